package com.galmera.gameplus.network.sdp;

/**
 * A service answer read only for its code and the failure reason some services put in
 * data.failReason.
 */
public class HpsResponse<T extends HpsResponse.Data> {
	public int return_code;
	public String return_message;
	public T data;

	public static class Data {
		public String failReason;
	}
}
