/*
 * Describes one sharing target: a platform name, a drawable resource id, a string resource id and
 * a share_url value. getShareInfos builds a fixed list of six targets, and getShareUrl turns
 * share_url into a full API URL through AppUtil and logs it.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.R;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ShareInfo {

    private static final String TAG = "ShareInfo:";
    
    /**
     * Platform names; each entry built by getShareInfos carries one of them in its platform field.
     */
    private static final String SHARE_WECHAT          = "Wechat";
    private static final String SHARE_WECHATMOMENTS   = "WechatMoments";
    private static final String SHARE_QZONE           = "QZone";
    private static final String SHARE_QQ              = "QQ";
    private static final String SHARE_SINAWEIBO       = "SinaWeibo";
    private static final String SHARE_TENCENTWEIBO    = "TencentWeibo";
    
    public String share_url;
    public String platform;
    public int iconId;
    public int textId;

    /**
     * share_url is not set here, so it stays null until a caller assigns it.
     */
    public ShareInfo(String platform,int iconId,int textId) {
        this.platform = platform;
        this.iconId = iconId;
        this.textId = textId;
    }

    /**
     * Returns a new list on each call, so a caller may change it; share_url is unset in every
     * entry.
     */
    public static List<ShareInfo> getShareInfos() {
        List<ShareInfo> infoList = new ArrayList<>();
        infoList.add(new ShareInfo(SHARE_WECHAT, R.drawable.logo_wechat,R.string.wechat));
        infoList.add(new ShareInfo(SHARE_WECHATMOMENTS, R.drawable.logo_wechatmoments,R.string.wechatmoments));
        infoList.add(new ShareInfo(SHARE_QZONE, R.drawable.logo_qzone,R.string.qzone));
        infoList.add(new ShareInfo(SHARE_QQ, R.drawable.logo_qq,R.string.qq));
        infoList.add(new ShareInfo(SHARE_SINAWEIBO, R.drawable.logo_sinaweibo,R.string.sinaweibo));
        infoList.add(new ShareInfo(SHARE_TENCENTWEIBO, R.drawable.logo_tencentweibo,R.string.tencentweibo));
        return infoList;
    }

    public String getShareUrl() {
        String url =  AppUtil.buildApiUrl(share_url);
        // Logs the built URL at debug level before returning it.
        AppLogger.logDebug(TAG, "url:" + url);
        return url;
    }

    @Override
    public String toString() {
        return "ShareInfo{" +
                "share_url='" + share_url + '\'' +
                '}';
    }

}
