/*
 * Fetches one page of moments for a home-defend device in a blocking call, returns it, and logs
 * how long the call took. It implements AppRequest with a cache key that hashes the token together
 * with the device name, page index and page size. The page index can be changed through
 * setPageIndex, and that also changes the cache key.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetHomeDefendMomentData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

/**
 * 获取某一个家防设备的时刻的网络请求
 */
public class GetMomentOfHomeDefendRequest extends AppAsyncRequest<NetHomeDefendMomentData, IAppApi> implements AppRequest {
    private static final String TAG = GetMomentOfHomeDefendRequest.class.getSimpleName() + ":";
    private String mDeviceUsername;
    private int pageIndex;
    private int pageSize;

    public GetMomentOfHomeDefendRequest(String deviceUsername, int pageIndex, int pageSize) {
        super(NetHomeDefendMomentData.class, IAppApi.class);
        mDeviceUsername = deviceUsername;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public NetHomeDefendMomentData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        long start = System.currentTimeMillis();
        // Page size is passed before page index, and both go as strings; this order must match the
        // parameter order of the service method.
        NetHomeDefendMomentData momentData = getService().getMomentOfHomeDefend(GalleryApplication.getAuthorization(), mDeviceUsername, String.valueOf(pageSize), String.valueOf(pageIndex));
        long end = System.currentTimeMillis();
        // Logs the elapsed wall time in seconds: for example, a start of 1000 ms and an end of
        // 2500 ms logs 1.5s.
        AppLogger.logDebug(TAG, "get moment from net duration:" + ((end - start) / 1000.0) + "s");
        return momentData;
    }

    @Override
    public String getCacheKey() {
        // the token is part of the key but is kept out of the log
        String params = ":username:" + mDeviceUsername + ":pageIndex:" + pageIndex + ":pageSize:" + pageSize;
        // Unlike GetContactsByTypeRequest, this key text has no class name. The hash is logged
        // next to the params only, without the token.
        String md5Key = AppUtil2.md5Hex(GalleryApplication.getAuthorization() + params);
        AppLogger.logDebug(TAG, "origin key:" + params + "   :md5Key:" + md5Key);
        return md5Key;
    }

    @Override
    public Class getReqClass() {
        return getClass();
    }

    /**
     * A new page index is used both by the next fetch and by getCacheKey.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "GetMomentOfHomeDefendRequest{" +
                "pageIndex=" + pageIndex +
                ", pageSize=" + pageSize +
                ", mDeviceUsername='" + mDeviceUsername + '\'' +
                '}';
    }
}
