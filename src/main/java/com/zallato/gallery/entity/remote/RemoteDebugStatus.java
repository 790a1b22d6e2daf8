/*
 * Pairs a response code with the Debug state from RemoteAssistOriData and prints both through
 * toString.
 */
package com.zallato.gallery.entity.remote;

public class RemoteDebugStatus {
    public int responseCode;
    public RemoteAssistOriData.Debug debug;

    @Override
    public String toString() {
        return "RemoteDebugStatus{" +
                "responseCode=" + responseCode +
                ", debug=" + debug +
                '}';
    }
}
