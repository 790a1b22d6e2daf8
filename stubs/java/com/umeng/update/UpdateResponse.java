// Stand-in for Umeng update's com.umeng.update.UpdateResponse (the SDK is not available here): the
// update information handed to UmengUpdateListener; the app reads none of it.
package com.umeng.update;

public class UpdateResponse {
}
