// Stand-in for Umeng feedback's com.umeng.fb.SyncListener (the SDK is not available here): the
// feedback-sync callbacks FeedBackActivity implements.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
