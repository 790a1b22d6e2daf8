// Stand-in for Umeng feedback's com.umeng.fb.model.Reply (the SDK is not available here): one
// feedback reply; the app reads none of its fields.
package com.umeng.fb.model;

public class Reply {
}
