package com.velrizo.gshare.share_media;

/**
 * Base of all share media. The media name is the display name used in messages and logs.
 */
public class GShareBaseMedia
{
	private String m_strMediaName = null;

	public String getMediaName()
	{
		return m_strMediaName;
	}

	public void setMediaName(String strMediaName)
	{
		m_strMediaName = strMediaName;
	}
}
