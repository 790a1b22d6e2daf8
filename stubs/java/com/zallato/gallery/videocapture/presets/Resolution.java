// Stand-in for the video recorder's com.zallato.gallery.videocapture.presets.Resolution (a
// repackaged LandscapeVideoCamera, not in the tree): the recording size, as a CamcorderProfile
// quality level.
package com.zallato.gallery.videocapture.presets;

import android.media.CamcorderProfile;

public enum Resolution {
    RES_1080P(CamcorderProfile.QUALITY_1080P),
    RES_720P(CamcorderProfile.QUALITY_720P),
    RES_480P(CamcorderProfile.QUALITY_480P);

    public final int profile;

    Resolution(int profile) {
        this.profile = profile;
    }
}
