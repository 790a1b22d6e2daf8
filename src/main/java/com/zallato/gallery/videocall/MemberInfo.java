package com.zallato.gallery.videocall;

/**
 * 房间成员信息
 */
public class MemberInfo {
    public String identifier;
    public String name;
    // 头像地址
    public String faceUrl;
    public boolean hasAudio = false;
    public boolean hasVideo = false;
    public boolean hasCameraVideo = false;
    public boolean hasScreenVideo = false;
    public boolean hasMediaVideo = false;
    public boolean isSpeaking = false;

    @Override
    public String toString() {
        return "MemberInfo{identifier='" + identifier + "', name='" + name + "', faceUrl='" + faceUrl
                + "', hasAudio=" + hasAudio + ", hasVideo=" + hasVideo + ", hasCameraVideo=" + hasCameraVideo
                + ", hasScreenVideo=" + hasScreenVideo + ", hasMediaVideo=" + hasMediaVideo
                + ", isSpeaking=" + isSpeaking + "}";
    }
}
