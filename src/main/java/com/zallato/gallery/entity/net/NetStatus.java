package com.zallato.gallery.entity.net;

/**
 * The response envelope's status: {"status_code": .., "detail": ..}. The *Data response
 * entities extend it with their "data" field.
 */
public class NetStatus {
    public int status_code;
    public String detail;

    public NetStatus() {
    }

    public NetStatus(int status_code, String detail) {
        this.status_code = status_code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "NetStatus{" +
                "status_code=" + status_code +
                ", detail='" + detail + '\'' +
                '}';
    }
}
