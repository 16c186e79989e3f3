// Stand-in for the AMap search SDK error: code 0 is success (2.x SDK), as the callers check.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NO_RESULT = 32;

	private int errorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
