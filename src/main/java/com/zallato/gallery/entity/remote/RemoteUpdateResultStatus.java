/*
 * Wraps a single update result code and prints it through toString.
 */
package com.zallato.gallery.entity.remote;

public class RemoteUpdateResultStatus {

    public int updateResultStatus;

    @Override
    public String toString() {
        return "RemoteUpdateResultStatus{" +
                "updateResultStatus=" + updateResultStatus +
                '}';
    }
}
