/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): no ad server is reached from here.
 */
package com.amazon.device.ads;

public class AdError {
	public enum ErrorCode {
		NETWORK_ERROR
	}

	private final ErrorCode code;
	private final String message;

	AdError(ErrorCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
