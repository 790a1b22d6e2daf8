/*
 * Contract for a request exposing its cache key and request class.
 */
package com.zallato.gallery.network.request;

public interface AppRequest {
    String getCacheKey();

    Class getReqClass();
}
