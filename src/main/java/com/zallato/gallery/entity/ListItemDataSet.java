/*
 * List row data holding display text, one or two keys and a type code. The named type values live
 * in TYPE.
 */
package com.zallato.gallery.entity;

public class ListItemDataSet {
	
	public String mKey1;
	public String mKey2;
	public String mShowText; //显示文字
	public int mType;
	
	/**
	 * Non-static inner class used only as a container for constants. Its compile-time constants
	 * are reached as ListItemDataSet.TYPE.GROUP without any instance.
	 */
	public class TYPE {
		/** 显示群组 */
		public static final int GROUP = 1;
		/** 显示用户 */
		public static final int USER = 2;
	}
	
	/**
	 * Leaves mKey2 null; the four-argument constructor sets both keys.
	 */
	public ListItemDataSet(String showText, String prim_key, int type) {
		this.mShowText = showText;
		this.mKey1 = prim_key;
		this.mType = type;
	}
	
	public ListItemDataSet(String showText, String prim_key1, String prim_key2,int type) {
		this.mShowText = showText;
		this.mKey1 = prim_key1;
		this.mKey2 = prim_key2;
		this.mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getShowText() {
		return mShowText;
	}

	public void setShowText(String mShowText) {
		this.mShowText = mShowText;
	}

	public String getKey1() {
		return mKey1;
	}

	public void setKey1(String mKey1) {
		this.mKey1 = mKey1;
	}

	public String getKey2() {
		return mKey2;
	}

	public void setKey2(String mKey2) {
		this.mKey2 = mKey2;
	}
	
	

}
