/*
 * Holds one category record as public fields: a code, twenty-five name strings catenm01 to
 * catenm25, an image URL and a checked flag, all set and read directly by callers.
 */
package com.cyrinix.photocrackerpro.update;

public class UpdateCategoryData {

	public String catecode;
	
	public String catenm01;
	public String catenm02;
	public String catenm03;
	public String catenm04;
	public String catenm05;
	public String catenm06;
	public String catenm07;
	public String catenm08;
	public String catenm09;
	public String catenm10;
	public String catenm11;
	public String catenm12;
	public String catenm13;
	public String catenm14;
	public String catenm15;
	public String catenm16;
	public String catenm17;
	public String catenm18;
	public String catenm19;
	public String catenm20;
	public String catenm21;
	public String catenm22;
	public String catenm23;
	public String catenm24;
	public String catenm25;
	public String imageUrl;
	/**
	 * Starts false for each new record; nothing in this class changes it.
	 */
	public boolean checked = false;
}
