// Stand-in for the video recorder's com.zallato.gallery.videocapture.CaptureConfiguration (a
// repackaged LandscapeVideoCamera, not in the tree): what VideoCaptureActivity records, handed to
// it as a Parcelable extra. A limit of 0 or less means none.
package com.zallato.gallery.videocapture;

import android.os.Parcel;
import android.os.Parcelable;

import com.zallato.gallery.videocapture.presets.Quality;
import com.zallato.gallery.videocapture.presets.Resolution;

public class CaptureConfiguration implements Parcelable {

    final Resolution resolution;
    final Quality quality;
    final int maxDurationSecs;
    final int maxFileSizeMb;

    public CaptureConfiguration(Resolution resolution, Quality quality, int maxDurationSecs, int maxFileSizeMb) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFileSizeMb = maxFileSizeMb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution.ordinal());
        dest.writeInt(quality.ordinal());
        dest.writeInt(maxDurationSecs);
        dest.writeInt(maxFileSizeMb);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(Resolution.values()[in.readInt()], Quality.values()[in.readInt()],
                    in.readInt(), in.readInt());
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };

    @Override
    public String toString() {
        return "CaptureConfiguration{" + resolution + ", " + quality + ", maxDurationSecs=" + maxDurationSecs
                + ", maxFileSizeMb=" + maxFileSizeMb + "}";
    }
}
