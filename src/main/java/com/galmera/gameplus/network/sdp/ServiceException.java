package com.galmera.gameplus.network.sdp;

import com.galmera.gameplus.utils.ErrorCodeUtil;

/**
 * A failed service call: the service's return code and message, or a client-side code whose
 * message comes from the code table.
 */
public class ServiceException extends Exception {

	private final long returnCode;
	private final String returnMessage;

	public ServiceException(long returnCode, String returnMessage) {
		super(returnMessage);
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
	}

	public ServiceException(long returnCode) {
		this(returnCode, ErrorCodeUtil.getMessageByErrorCode(String.valueOf(returnCode), ""));
	}

	/** A null code (a request that failed without one) counts as DefaultException. */
	public ServiceException(ResultCode code) {
		this((code == null ? ResultCode.DefaultException : code).code);
	}

	public long getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
