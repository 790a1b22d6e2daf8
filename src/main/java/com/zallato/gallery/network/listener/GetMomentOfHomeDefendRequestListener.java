package com.zallato.gallery.network.listener;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.NetHomeDefendMomentData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

import de.greenrobot.event.EventBus;

/**
 * 根据接收到的异常, 或成功的结果反向发射事件给对应的UI
 */
public final class GetMomentOfHomeDefendRequestListener extends BaseListener implements RequestListener<NetHomeDefendMomentData> {
    private static final String TAG = GetMomentOfHomeDefendRequestListener.class.getSimpleName();

    /**
     * Last array received, kept across calls and compared with the next result.
     */
    private NetPushMoment[] mNetMomentData;

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        AppLogger.logDebug(TAG, "onRequestFailure:" + spiceException);
        spiceException.printStackTrace();

        if (!(spiceException instanceof com.octo.android.robospice.exception.RequestCancelledException)) {
            NetStatus status = AppUtil2.parseErrorStatus(spiceException);

            ErrorMessages.showError(status);

            EventBus.getDefault().post(new Events.StatusTargetEvent(status, mReqClass));
        }

    }

    @Override
    public void onRequestSuccess(NetHomeDefendMomentData data) {
        AppLogger.logDebug(TAG, "onRequestSuccess:mReqKey:" + mReqKey);
        // On the first success mNetMomentData is null, so PushMomentsEvent is posted; a matching
        // repeat posts only a MessageEvent with the key.
        if (mNetMomentData != null && mNetMomentData.equals(data.data)) {
            //新老数据相同，则不返回事件给UI
            AppLogger.logDebug(TAG, "oldHomeDefendMomentData is not null and oldHomeDefendMomentData is " +
                    "equals netMoment ,so not post event to UI.");
            EventBus.getDefault().post(new Events.MessageEvent(mReqKey));
        } else {
            AppLogger.logDebug(TAG, "oldHomeDefendMomentData is null or oldHomeDefendMomentData not " +
                    "equals netMoment ,so post event to UI.");
            EventBus.getDefault().post(new Events.PushMomentsEvent(mReqKey, data.data));
        }

        //新老相同就当老的
        mNetMomentData = data.data;
    }
}
