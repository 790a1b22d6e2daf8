/*
 * Shared Retrofit callback whose failure path logs the error with its response and cause, converts
 * it to a NetStatus, shows it through ErrorMessages and posts a StatusTargetEvent tagged with
 * getRequestClass.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * 用来处理Asynchronous Execution的Callback回调
 */
public abstract class AppNetCallback<T> implements Callback<T> {

    /**
     * Package-private, so only subclasses in this package can implement it; the returned class
     * lets subscribers tell which request failed.
     */
    abstract Class getRequestClass();

    private static final String TAG = AppNetCallback.class.getSimpleName() + ":";

    @Override
    public void failure(RetrofitError retrofitError) {
        AppLogger.logDebug(TAG, "failure:" + retrofitError + ":reqClass:" + getRequestClass() +
                ":isNetworkError:" + retrofitError.isNetworkError());
        AppLogger.logDebug(TAG, "failure:resp:" + retrofitError.getResponse() + ":cause:" +
                retrofitError.getCause());
        NetStatus status = AppUtil2.parseErrorStatus(retrofitError);
        ErrorMessages.showError(status);

        EventBus.getDefault().post(new Events.StatusTargetEvent(status, getRequestClass()));
    }
}
