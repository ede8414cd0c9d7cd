/*
 * Carries a bitmap plus optional title and description for sharing as an image. The Weibo engine
 * reads only the bitmap, saving it to a file and sending a size-capped copy.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKImageMedia extends GShareBaseMedia
{
	private Bitmap m_bmpImage = null;			//不能为空
	private String m_strDescription = null;
	private String m_strTitle = null;

	public GShareVendorSDKImageMedia()
	{
		super();


		// The display name is fixed per media class through the base class.
		setMediaName("图片");
	}
	
	public String getDescription() {
		return m_strDescription;
	}

	public Bitmap getImage() {
		return m_bmpImage;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public void setDescription(String strDescription) {
		m_strDescription = strDescription;
	}

	public void setImage(Bitmap bmpImage) {
		this.m_bmpImage = bmpImage;
	}

	public void setTitle(String strTitle) {
		this.m_strTitle = strTitle;
	}
}
