/*
 * Base for RoboSpice Retrofit requests, adding a refresh flag callers can set and a needToken hook
 * that defaults to true; BindEmailAccountRequest and BindPhoneAccountRequest override it to false.
 */
package com.zallato.gallery.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * 抽象了是否需要token
 */
public abstract class AppAsyncRequest<T, R> extends RetrofitSpiceRequest<T, R> {

    private boolean isRefresh;//是否刷新标志

    public AppAsyncRequest(Class<T> clazz,
                           Class<R> retrofittedInterfaceClass) {
        super(clazz, retrofittedInterfaceClass);
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * 是否需要token
     */
    public boolean needToken() {
        return true;
    }
}
