/*
 * Fetches one page of moments, using mType to pick one of four blocking server queries: the
 * timeline, by publish ID, by in-publish ID, or by both IDs. The result is returned with the
 * requested page index written into its data, and the call time is logged. The cache key hashes
 * the token with every query field. setPageIndex and setFirstMomentCreated change the page and its
 * anchor time between fetches, and so change the key as well.
 */
package com.zallato.gallery.network.request;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetMomentData;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

/**
 * 获取时刻的网络请求
 */
public class GetMomentRequest extends AppAsyncRequest<NetMomentData, IAppApi> implements AppRequest {
    private static final String TAG = GetMomentRequest.class.getSimpleName() + ":";
    public static final int TYPE_NO_PUBLISH = 0;//时间轴
    public static final int TYPE_PUBLISH = 1;//按publishId获取的时刻
    public static final int TYPE_IN_PUBLISH = 2;//按inPublishId获取的时刻
    public static final int TYPE_PUBLISH_AND_IN_PUBLISH = 3;//同时按inPublishId和publishId获取的时刻

    /**
     * A value for mCate. Only the five-argument constructor sets mCate, and only the TYPE_PUBLISH
     * query sends it.
     */
    public static final int MOMENT_CATE_PHOTO = 1;//照片信息流

    private int mType;
    private String mInPublishId;
    private String mPublishId;
    private int pageIndex;
    private int pageSize;
    /**
     * Sent with every query, and stays 0 until setFirstMomentCreated is called.
     */
    private long firstMomentCreated;
    private int mCate;//时刻种类
    /**
     * Sets no IDs, so both stay null; this matches TYPE_NO_PUBLISH, which sends no ID.
     */
    public GetMomentRequest(int type,int pageIndex,int pageSize){
        super(NetMomentData.class, IAppApi.class);
        mType = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public GetMomentRequest(int type, String publishId, int pageIndex, int pageSize) {
        // Delegates to the next constructor with cate set to 0.
        this(type,publishId,pageIndex,pageSize,0);

    }

    public GetMomentRequest(int type, String publishId, int pageIndex, int pageSize,int cate) {
        super(NetMomentData.class, IAppApi.class);
        mType = type;
        // Stores publishId in the field that matches the type. For TYPE_NO_PUBLISH or
        // TYPE_PUBLISH_AND_IN_PUBLISH the ID is dropped and both fields stay null.
        switch (mType) {
            case TYPE_PUBLISH:
                mPublishId = publishId;
                break;
            case TYPE_IN_PUBLISH:
                mInPublishId = publishId;
                break;
        }
        this.mCate = cate;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    /**
     * 同时按inPublishId和publishId获取时刻
     */
    public GetMomentRequest(int type, String inPublishId, String publishId, int pageIndex, int pageSize) {
        super(NetMomentData.class, IAppApi.class);
        mType = type;
        // Sets both IDs whatever type is given, and leaves mCate at 0.
        mPublishId = publishId;
        this.mInPublishId = inPublishId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public NetMomentData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + toString());
        long start = System.currentTimeMillis();
        NetMomentData momentData = null;
        // Each case calls a blocking Retrofit method with the token, page fields and anchor time;
        // only the publish-ID query also sends mCate.
        switch (mType) {
            case TYPE_NO_PUBLISH://获取时间轴的时刻
                momentData = getService().getMomentOfTimeLine(GalleryApplication.getAuthorization(),pageIndex,pageSize,firstMomentCreated);
                break;
            case TYPE_PUBLISH://按publishId获取时刻
                momentData = getService().getMomentByPublishId(GalleryApplication.getAuthorization(),mPublishId,pageIndex,pageSize,firstMomentCreated,mCate);
                break;
            case TYPE_IN_PUBLISH://按inPublishId获取时刻
                momentData = getService().getMomentByInPublishId(GalleryApplication.getAuthorization(),mInPublishId,pageIndex,pageSize,firstMomentCreated);
                break;
            case TYPE_PUBLISH_AND_IN_PUBLISH://同时按inPublishId和publishId获取时刻
                momentData = getService().getMomentByInPublishIdAndPublishId(GalleryApplication.getAuthorization(),mInPublishId,mPublishId,pageIndex,pageSize,firstMomentCreated);
                break;
        }
        // Writes the requested page index onto the result; for example, a request for page 2 gives
        // data.mPageIndex equal to 2.
        momentData.data.mPageIndex = pageIndex;
        long end = System.currentTimeMillis();
        AppLogger.logDebug(TAG,"get moment from net duration:"+((end - start)/1000.0)+"s");
        return momentData;
    }

    @Override
    public String getCacheKey() {
        // The key covers token, type, both IDs, pageIndex, pageSize, firstMomentCreated and mCate.
        // A null ID appears as "null" in the text.
        String origin = GalleryApplication.getAuthorization() + ":type:" + mType + ":inPubId:" + mInPublishId + ":pubId:" + mPublishId + ":pageIndex:" + pageIndex + ":pageSize:" + pageSize
                + ":firstMomentCreated:" + firstMomentCreated + ":cate:" + mCate;
        // For example, type 1, publish ID p1, page 0, size 20, time 0 and cate 1 hash the token
        // followed by
        // ':type:1:inPubId:null:pubId:p1:pageIndex:0:pageSize:20:firstMomentCreated:0:cate:1'.
        return AppUtil2.md5Hex(origin);
    }

    @Override
    public Class getReqClass() {
        return getClass();
    }

    /**
     * Sets the anchor time that is sent with every query and included in the cache key.
     */
    public void setFirstMomentCreated(long firstMomentCreated) {
        this.firstMomentCreated = firstMomentCreated;
    }

    /**
     * Moves to another page; both the next fetch and getCacheKey use the new value.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        // mCate is left out of this text.
        return "GetMomentRequest{" +
                "mType='" + mType + '\'' +
                ", mInPublishId='" + mInPublishId + '\'' +
                ", mPublishId='" + mPublishId + '\'' +
                ", pageIndex=" + pageIndex +
                ", pageSize=" + pageSize +
                ", firstMomentCreated=" + firstMomentCreated +
                '}';
    }
}
