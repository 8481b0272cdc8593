/*
 * Describes one font choice: its source type, name, path and selection flag.
 */
package com.cyrinix.photocrackerpro.edit.utils;

public class TextFontInfo {
	public int type; //0:def 1:asset 2:package
	public String name;
	public String path;
	public boolean isSelect;
}
