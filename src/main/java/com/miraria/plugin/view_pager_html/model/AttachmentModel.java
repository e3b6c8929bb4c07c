/*
 * Holds one attachment entry read from a string-keyed map, storing twelve known keys as strings.
 * The constructor copies each key that is present. getHashMap rebuilds a map under the same keys,
 * so a model can be turned back into map form. getThumbnail is the only getter that changes its
 * value: it prefixes the stored path with the server base URL.
 */
package com.miraria.plugin.view_pager_html.model;

import java.util.HashMap;
import java.util.Map;

import app.core.ServerUrl;

public class AttachmentModel
{
	private String ii;
	private String preview;
	private String preview2;
	private String preview3;
	private String charset;
	private String thumbnail;
	private String count;
	private String link;
	private String name;
	private String filesize;
	private String isremove;
	private String primaryKey;
	
	/**
	 * Keys missing from the map leave their field null. A key that is present with a null value
	 * throws a NullPointerException at toString.
	 */
	public AttachmentModel(Map<String, Object> dataMap)
	{
		// toString stores the string form of any value type, so a numeric 3 is kept as "3".
		if (dataMap.containsKey("ii")) {
			ii = dataMap.get("ii").toString();
		}
		
		if (dataMap.containsKey("preview")) {
			preview = dataMap.get("preview").toString();
		}
		
		if (dataMap.containsKey("preview2")) {
			preview2 = dataMap.get("preview2").toString();
		}
		
		if (dataMap.containsKey("preview3")) {
			preview3 = dataMap.get("preview3").toString();
		}
		
		if (dataMap.containsKey("charset")) {
			charset = dataMap.get("charset").toString();
		}
		
		if (dataMap.containsKey("thumbnail")) {
			thumbnail = dataMap.get("thumbnail").toString();
		}
		
		if (dataMap.containsKey("count")) {
			count = dataMap.get("count").toString();
		}
		
		if (dataMap.containsKey("link")) {
			link = dataMap.get("link").toString();
		}
		
		if (dataMap.containsKey("name")) {
			name = dataMap.get("name").toString();
		}
		if (dataMap.containsKey("filesize")) {
			filesize = dataMap.get("filesize").toString();
		}
		
		if (dataMap.containsKey("isremove")) {
			isremove = dataMap.get("isremove").toString();
		}
		
		if (dataMap.containsKey("primaryKey")) {
			primaryKey = dataMap.get("primaryKey").toString();
		}
	}
	
	/**
	 * Return Map
	 * 
	 * @return map of all fields
	 */
	public Map<String, Object> getHashMap()
	{
		// Every key is written even when its field is null. A model built from a map without
		// "count" gives back a map holding "count" mapped to null.
		Map<String, Object> map = new HashMap<>();
		map.put("ii", ii);
		map.put("preview", preview);
		map.put("preview2", preview2);
		map.put("preview3", preview3);
		map.put("charset", charset);
		map.put("thumbnail", thumbnail);
		map.put("count", count);
		map.put("link", link);
		map.put("name", name);
		map.put("filesize", filesize);
		map.put("isremove", isremove);
		map.put("primaryKey", primaryKey);
		return map;
	}
	
	public String getCharset()
	{
		return charset;
	}
	
	public String getCount()
	{
		return count;
	}
	
	public String getFilesize()
	{
		return filesize;
	}
	
	public String getIi()
	{
		return ii;
	}
	
	public String getIsremove()
	{
		return isremove;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPreview()
	{
		return preview;
	}
	
	public String getPreview2()
	{
		return preview2;
	}
	
	public String getPreview3()
	{
		return preview3;
	}
	
	public String getPrimaryKey()
	{
		return primaryKey;
	}
	
	public String getThumbnail()
	{
		// The base URL is added on each read while the field keeps the path as received.
		// getHashMap therefore returns the thumbnail without the prefix.
		return ServerUrl.getBaseUrl() + thumbnail;
	}
	
	public void setCharset(String charset)
	{
		this.charset = charset;
	}
	
	public void setCount(String count)
	{
		this.count = count;
	}
	
	public void setFilesize(String filesize)
	{
		this.filesize = filesize;
	}
	
	public void setIi(String ii)
	{
		this.ii = ii;
	}
	
	public void setIsremove(String isremove)
	{
		this.isremove = isremove;
	}
	
	public void setLink(String link)
	{
		this.link = link;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPreview(String preview)
	{
		this.preview = preview;
	}
	
	public void setPreview2(String preview2)
	{
		this.preview2 = preview2;
	}
	
	public void setPreview3(String preview3)
	{
		this.preview3 = preview3;
	}
	
	public void setPrimaryKey(String primaryKey)
	{
		this.primaryKey = primaryKey;
	}
	
	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	
}
