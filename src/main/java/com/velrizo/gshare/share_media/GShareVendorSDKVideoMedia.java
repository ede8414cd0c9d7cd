/*
 * Carries a video location with an optional thumbnail, title and description. The Weibo engine
 * treats the video URL as a local file path, rejects it unless it names an existing regular file,
 * and sends the description as the post text.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKVideoMedia extends GShareBaseMedia
{
	private String m_strDescription = null;
	private String m_strVideoUrl = null;			//不能为空
	private Bitmap m_bmpThumb = null;
	private String m_strTitle = null;

	public GShareVendorSDKVideoMedia()
	{
		super();
		
		setMediaName("视频");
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

	public String getVideoUrl() {
		return m_strVideoUrl;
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

	public void setVideoUrl(String strVideoUrl) {
		m_strVideoUrl = strVideoUrl;
	}
}
