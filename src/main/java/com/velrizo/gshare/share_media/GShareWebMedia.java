/*
 * Carries a web page URL, title, description and thumbnail for a link share. The Weibo engine
 * copies each of these into the SDK's webpage object, turning the thumbnail into bytes and the URL
 * into the action link.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareWebMedia extends GShareBaseMedia
{
	private String m_strWebPageUrl = null;
	private String m_strDescription = null;
	private Bitmap m_bmpThumb = null;
	private String m_strTitle = null;
	
	public GShareWebMedia()
	{
		super();
		
		setMediaName("网页");
	}
	
	public String getDescription() {
		return m_strDescription;
	}

	public Bitmap getThumb() {
		return m_bmpThumb;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public String getWebPageUrl() {
		return m_strWebPageUrl;
	}

	public void setDescription(String strDescription) {
		m_strDescription = strDescription;
	}

	public void setThumb(Bitmap bmpThumb) {
		m_bmpThumb = bmpThumb;
	}

	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}

	public void setWebPageUrl(String strWebPageUrl) {
		m_strWebPageUrl = strWebPageUrl;
	}
}
