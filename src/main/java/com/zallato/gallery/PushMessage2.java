/*
 * Plain data holder for one pushed message; it is Serializable so it can travel as an Intent
 * extra, which PushMsgReceiver reads back under BUNDLE_KEY_PUSH_MSG.
 */
package com.zallato.gallery;

import java.io.Serializable;

public class PushMessage2 implements Serializable {
    public int pushType; // 唯一消息类型码标记
    public int senderId; // 消息发送者id
    public int targetId; // 消息接收者id
    public int timestamp; // 发送消息的时间戳
    public String content; // 消息内容
    public PushMessage2(int pushType,int senderId,int targetId,int timestamp,String content){
        this.pushType = pushType;
        this.senderId=senderId;
        this.targetId = targetId;
        this.timestamp=timestamp;
        this.content=content;
    }
}
