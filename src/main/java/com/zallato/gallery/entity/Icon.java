/*
 * Serializable icon entry with a path, a kind code (icon or add) and a compress flag.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class Icon implements Serializable {
    
	public static final int TYPE_ICON = 1;
    public static final int TYPE_ADD = 2;
    
    public static final boolean DEFAULT_COMPRESS = true;
    
    public String iconPath;
    public int type;
    /**
     * Both constructors overwrite this initializer. The two-argument constructor passes
     * DEFAULT_COMPRESS, which is true.
     */
    public boolean mCompress = true;
    
    public Icon(String path , int type) {
    	this(path , type , DEFAULT_COMPRESS);
    }
    
    public Icon(String path , int type , boolean compress) {
    	this.iconPath = path;
    	this.type = type;
    	this.mCompress = compress;
    }
    
    
}
