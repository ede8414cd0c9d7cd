/*
 * Text share media holding one string, which stays null until setText is called, and named 文本.
 */
package com.velrizo.gshare.share_media;

public class GShareTextMedia extends GShareBaseMedia
{
	private String m_strText = null;

	public GShareTextMedia()
	{
		super();

		setMediaName("文本");
	}

	public String getText()
	{
		return m_strText;
	}

	public void setText(String strText)
	{
		m_strText = strText;
	}
}
