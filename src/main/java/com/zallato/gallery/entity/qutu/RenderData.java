/*
 * Bundles a byte buffer with its length, width, height and a time value, all passed to the
 * constructor; the array is stored as given, not copied, so later writes to it show through.
 */
package com.zallato.gallery.entity.qutu;

public class RenderData {
    public byte[] mData;
    public int mLength;
    public int mWidth;
    public int mHeigth;
    public int mCurTime;

    public RenderData(byte[] mData, int mLength, int mWidth, int mHeigth, int mCurTime) {
        this.mData = mData;
        this.mLength = mLength;
        this.mWidth = mWidth;
        this.mHeigth = mHeigth;
        this.mCurTime = mCurTime;
    }

    @Override
    public String toString() {
        // mData prints as the array's type and hash code, not its contents.
        return "RenderData{" +
                "mData=" + mData +
                ", mLength=" + mLength +
                ", mWidth=" + mWidth +
                ", mHeigth=" + mHeigth +
                ", mCurTime=" + mCurTime +
                '}';
    }
}
