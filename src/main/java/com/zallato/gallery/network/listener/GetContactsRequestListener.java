/*
 * Receives the outcome of a contacts request and turns it into EventBus events for the UI. On
 * failure, anything but a cancellation is parsed into a NetStatus, shown through ErrorMessages and
 * posted as a StatusTargetEvent tagged with mReqClass. On success, the cache entry for mReqKey is
 * read and the network result is posted as a ContactsEvent keyed by mReqKey.
 */
package com.zallato.gallery.network.listener;

import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

public final class GetContactsRequestListener extends BaseListener implements RequestListener<NetContactsData> {
    private static final String TAG = GetContactsRequestListener.class.getSimpleName();

    /**
     * The key is the one the request was submitted under; it is echoed back in ContactsEvent so
     * subscribers can match a result to their own request.
     */
    public GetContactsRequestListener(String reqKey) {
        mReqKey = reqKey;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        AppLogger.logDebug(TAG, "onRequestFailure:" + spiceException);
        spiceException.printStackTrace();

        // Exceptions of type com.octo.android.robospice.exception.RequestCancelledException are only logged: no error is shown
        // and no status event is posted.
        if (!(spiceException instanceof com.octo.android.robospice.exception.RequestCancelledException)) {
            NetStatus status = AppUtil2.parseErrorStatus(spiceException);

            ErrorMessages.showError(status);

            EventBus.getDefault().post(new Events.StatusTargetEvent(status, mReqClass));
        }

    }

    @Override
    public void onRequestSuccess(NetContactsData data) {
        AppLogger.logDebug(TAG, "onRequestSuccess:mReqKey:" + mReqKey);
        // Failures of the blocking cache read are only printed, so the event below is posted
        // however the read ends.
        try {
            //根据classType和cacheKey获取缓存
            NetContactsData cachedData = (NetContactsData) GalleryApplication.getInstance2().getSpiceManager()
                    .getDataFromCache(NetContactsData.class, mReqKey).get();
        } catch (CacheLoadingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new Events.ContactsEvent(mReqKey, data.data));
    }
}
