package com.galmera.gameplus.network.sdp;

/**
 * A service answer: return_code 0 on success, return_message, and data of the caller's type.
 */
public class Response<T> {
	public int return_code;
	public String return_message;
	public T data;
}
