// Stand-in for the Weibo SDK web page object.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
