package com.galmera.gameplus.impl.bean;

/**
 * One agreement of a lookup: type 0 privacy summary, 1 user service agreement, 2 privacy policy.
 */
public class AgreementDetail {
	public int type;
	public String url;
	public String content;
}
