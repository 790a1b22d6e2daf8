/*
 * Makes a string request body that Retrofit sends with the application/json MIME type.
 */
package com.zallato.gallery.network;

import retrofit.mime.TypedString;

/**
 * Description ： 默认 Json Post 类型
 */
public class TypedJsonString extends TypedString {
    public TypedJsonString(String body) {
        super(body);
    }
    @Override public String mimeType() {
        return "application/json";
    }
}
