// Stand-in for the video recorder's com.zallato.gallery.videocapture.presets.Quality (a repackaged
// LandscapeVideoCamera, not in the tree): the share of the profile's video bit rate recorded with.
package com.zallato.gallery.videocapture.presets;

public enum Quality {
    HIGH(1f),
    MEDIUM(0.5f),
    LOW(0.25f);

    public final float bitRateFactor;

    Quality(float bitRateFactor) {
        this.bitRateFactor = bitRateFactor;
    }
}
