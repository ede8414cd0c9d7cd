/*
 * Carries a music URL, a thumbnail bitmap, a title and a description for a music share. Every
 * field is a plain value with no checks. The Weibo engine has no branch for this type, so handing
 * it one ends in its unsupported-media error.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKMusicMedia extends GShareBaseMedia
{
	private String m_strDescription = null;
	private String m_strMusicUrl = null;
	private Bitmap m_bmpThumb = null;
	private String m_strTitle = null;
	
	public GShareVendorSDKMusicMedia()
	{
		super();
		
		setMediaName("音频");
	}
	
	public String getDescription() {
		return m_strDescription;
	}

	public String getMusicUrl() {
		return m_strMusicUrl;
	}

	public Bitmap getThumb() {
		return m_bmpThumb;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public void setDescription(String strDescription) {
		m_strDescription = strDescription;
	}

	public void setMusicUrl(String strMusicUrl) {
		this.m_strMusicUrl = strMusicUrl;
	}

	public void setThumb(Bitmap thumb) {
		this.m_bmpThumb = thumb;
	}

	public void setTitle(String strTitle) {
		this.m_strTitle = strTitle;
	}
}
