// Stand-in for the AMap search SDK city suggestion; the local search suggests none.
package com.amap.api.services.core;

public class SuggestionCity {
}
