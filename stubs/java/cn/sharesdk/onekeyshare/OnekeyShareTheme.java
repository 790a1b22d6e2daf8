// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme (the SDK is not available here):
// the share dialog's look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC }
