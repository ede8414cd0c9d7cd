package com.nornetia.gameplus.upgradeutil.exception;

/**
 * A failed request: the HTTP status code, or 0 when no answer came.
 */
public class HttpException extends Exception
{
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message)
	{
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause)
	{
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode()
	{
		return exceptionCode;
	}
}
