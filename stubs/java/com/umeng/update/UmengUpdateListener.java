// Stand-in for Umeng update's com.umeng.update.UmengUpdateListener (the SDK is not available here):
// the result of an update check (0 newer version, 1 no newer version, 2 no wifi, 3 time out).
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
