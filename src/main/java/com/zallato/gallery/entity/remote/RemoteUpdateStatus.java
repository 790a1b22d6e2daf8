/*
 * Holds two codes for an update, the general responseCode and ota_response_code, and prints both
 * through toString.
 */
package com.zallato.gallery.entity.remote;

/**
 * 更新管理
 */
public class RemoteUpdateStatus {
    public int responseCode;
    public int ota_response_code;

    @Override
    public String toString() {
        return "RemoteUpdateStatus{" +
                "responseCode=" + responseCode +
                ", ota_response_code=" + ota_response_code +
                '}';
    }
}
