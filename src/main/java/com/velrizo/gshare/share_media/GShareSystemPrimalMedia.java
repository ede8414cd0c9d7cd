/*
 * Holds a media type string fixed at construction, an optional description, and an ordered list of
 * media paths. Paths are appended in call order, duplicates and nulls are kept, and getMediaPaths
 * returns the live list, so edits made through it change this object.
 */
package com.velrizo.gshare.share_media;

import java.util.ArrayList;
import java.util.List;

public class GShareSystemPrimalMedia extends GShareBaseMedia
{
	private String m_strMediaType = null;
	private String m_strDescription = null;
	private List<String> m_listMediaPath = new ArrayList<String>();

	public GShareSystemPrimalMedia(String strMediaType)
	{
		super();
		
		m_strMediaType = strMediaType;
	}
	
	public void addMediaPath(String strMediaPath)
	{
		m_listMediaPath.add(strMediaPath);
	}
	
	public void clearMediaPath()
	{
		m_listMediaPath.clear();
	}
	
	public String getDescription()
	{
		return m_strDescription;
	}

	public List<String> getMediaPaths()
	{
		return m_listMediaPath;
	}
	
	public String getMediaType()
	{
		return m_strMediaType;
	}
	
	public void setDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}
}
