/*
 * Stores the request key and class shared by request listeners.
 */
package com.zallato.gallery.network.listener;

public abstract class BaseListener {

    //用于标识某个RequestListener对应的请求
    public String mReqKey;

    //用于标识某个RequestListener对应的请求的类型
    Class mReqClass;
}
