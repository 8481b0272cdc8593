/*
 * Holds one text sticker's settings as public fields: text, font, shadow, colours, opacity,
 * background, style flags and alignment. Being Serializable, it can be written and restored as a
 * whole.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import java.io.Serializable;

public class TextStickerInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String text;
	public int fontType;
	public String fontName;
	public int fontIndex;
	public float shadowSize;
	public int shadowColor;
	public float rule;
	public int fontColor;
	public float alpha;
	public int backPos;
	public float backAlpha;
	public boolean isItalic;
	public boolean isBold;
	public boolean isBorder;
	public int align;
	public int borderColor;
}
