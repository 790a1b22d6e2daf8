/*
 * Tracks one download of a template resource, identified by the template id, a digest and a
 * resource type of RES_TYPE_FLASH or RES_TYPE_MUSIC, with status codes 0 to 3.
 */
package com.zallato.gallery.entity.qutu;

import java.io.Serializable;

public class QutuDownInfo implements Serializable {

    public static final int STATUS_INIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD = 3;

    public static final int RES_TYPE_FLASH = 0;
    public static final int RES_TYPE_MUSIC = 1;

    public int qutu_id;
    public int resType;
    public String digest;
    public int downloadStatus;

    public QutuDownInfo(int qutu_id,String digest,int resType) {
        this.qutu_id = qutu_id;
        this.digest = digest;
        this.resType = resType;
        // Every new record starts at STATUS_INIT until a caller updates downloadStatus.
        this.downloadStatus = STATUS_INIT;
    }

}
