package com.galmera.gameplus.model.sdp;

/**
 * Result type of the ServiceApi call of that name (only named as a type parameter).
 */
public class PhoneTicketResult {
}
