/*
 * Holds one row of local settings data as five public values: two ints, a type, a flag and a
 * loosely typed obj. They can be set all at once through the five-argument constructor, or left at
 * defaults and filled later.
 */
package com.zallato.gallery.entity.remote;

import java.io.Serializable;

public class RemoteAssistLocalData implements Serializable {
    /**
     *	参数1
     */
    public int image;
    /**
     *	参数2
     */
    public int text;
    /**
     *	参数3，目前用来显示设置详情
     */
    public int type;
    /**
     *	参数4，用来做开关控制
     */
    public int flag;
    /**
     *	参数5
     *	1.用于存放需要显示的内容数据如移动数据的数据量
     *	2.开关布尔型数据，如自动接听
     */
	public Object obj;
	
	/**
	 * Leaves the ints at 0 and obj null, so the fields can be filled one by one.
	 */
	public RemoteAssistLocalData() {
		
	}

	public RemoteAssistLocalData(int image, int text, int type, int flag, Object obj) {
		super();
		this.image = image;
		this.text = text;
		this.type = type;
		this.flag = flag;
		this.obj = obj;
	}

	@Override
	public String toString() {
		return "RemoteAssistLocalData{"
				+ "image=" + image
				+ ", text=" + text
				+ ", type=" + type
				+ ", flag=" + flag
				+ ", obj=" + obj
				+ '}';
	}
}
