package com.misatec;

/**
 * A default list row's content, filled by the engine in nativeGetDefaultItemData.
 */
public class ElipsListDefaultItemData {
	public String text;
	public String imagePath;
}
