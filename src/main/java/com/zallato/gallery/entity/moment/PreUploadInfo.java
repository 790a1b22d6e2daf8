/*
 * Pairs one upload status record with a token string so both can be passed around as a single
 * value.
 */
package com.zallato.gallery.entity.moment;

import com.zallato.gallery.entity.upload.UploadStatusInfo;

public class PreUploadInfo {
    public UploadStatusInfo mUploadStatusInfo;
    public String token;

    public PreUploadInfo(UploadStatusInfo uploadInfo, String token) {
        mUploadStatusInfo = uploadInfo;
        this.token = token;
    }

    @Override
    public String toString() {
        // The status record is printed under the label mUploadInfo, not under its field name.
        return "PreUploadInfo{" +
                "token='" + token + '\'' +
                ", mUploadInfo=" + mUploadStatusInfo +
                '}';
    }
}
