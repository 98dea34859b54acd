/*
 * Holds one feed item's fields as key-value strings; add stores a null, empty or lone-newline
 * value as an empty string, so has is true for every key ever added.
 */
package com.pridatra.wineratings.feed;

import java.util.HashMap;
import java.util.Map;

public class StoryXml
{
	Map<String, String> rawItem = new HashMap<>();

	public void add(String key, String value)
	{
		if (value != null && value.length() > 0 && !value.equals("\n"))
		{
			rawItem.put(key, value);
		}
		else
		{
			rawItem.put(key, "");
		}
	}

	public String get(String key)
	{
		// Null only for keys never added.
		return rawItem.get(key);
	}

	public boolean has(String key)
	{
		return rawItem.containsKey(key);
	}
}
