package com.galmera.gameplus.network.sdp;

/**
 * Codes of failures found on the client side of a request.
 */
public enum ResultCode {
	/** The request failed before a usable answer came back (network or malformed response). */
	DefaultException(-10869801);

	public final int code;

	ResultCode(int code) {
		this.code = code;
	}
}
