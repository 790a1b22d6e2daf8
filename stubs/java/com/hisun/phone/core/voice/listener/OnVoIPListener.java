// Stand-in for the Hisun/Yuntongxun CCP voice SDK's
// com.hisun.phone.core.voice.listener.OnVoIPListener (the SDK is not available here): the call
// callbacks CCPHelper implements.
package com.hisun.phone.core.voice.listener;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

public interface OnVoIPListener {

    void onCallProceeding(String callid);

    void onCallAlerting(String callid);

    void onCallAnswered(String callid);

    void onCallReleased(String callid);

    void onCallPaused(String callid);

    void onCallPausedByRemote(String callid);

    void onCallTransfered(String callid, String destination);

    void onMakeCallFailed(String callid, DeviceListener.Reason reason);

    void onCallback(int status, String self, String destination);

    void onCallMediaUpdateRequest(String callid, int reason);

    void onCallMediaUpdateResponse(String callid, int reason);

    void onCallMediaInitFailed(String callid, int reason);

    void onCallMediaInitFailed(String callid, Device.CallType callType);

    void onCallVideoRatioChanged(String callid, String ratio);

    void onCallVideoRatioChanged(String callid, int width, int height);

    void onSwitchCallMediaTypeRequest(String callid, Device.CallType callType);

    void onSwitchCallMediaTypeResponse(String callid, Device.CallType callType);

    void onTransferStateSucceed(String callid, boolean result);

    void onDtmfReceived(String callid, char dtmf);
}
