package com.galmera.gameplus.callback;

import java.util.Map;

/**
 * Result of a ticket request: the code, the ticket (or the failure message) and the data map
 * holding "ticket".
 */
public interface GetTicketCallback {
	void callback(int errorCode, String callbackData, Map<String, String> data);
}
