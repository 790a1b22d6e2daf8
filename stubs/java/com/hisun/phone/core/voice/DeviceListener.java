// Stand-in for the Hisun/Yuntongxun CCP voice SDK's com.hisun.phone.core.voice.DeviceListener (the
// SDK is not available here): the connection callbacks CCPHelper implements, with the reasons and
// event kinds they carry.
package com.hisun.phone.core.voice;

public interface DeviceListener {

    enum Reason {
        UNKNOWN("unknown error"),
        KICKEDOFF("account logged in elsewhere"),
        INVALIDPROXY("invalid proxy address"),
        NOTRESPONSE("no response");

        private final String value;

        Reason(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum CCPEvents { SYSCallComing }

    void onConnected();

    void onDisconnect(Reason reason);

    void onFirewallPolicyEnabled();

    void onReceiveEvents(CCPEvents event);
}
