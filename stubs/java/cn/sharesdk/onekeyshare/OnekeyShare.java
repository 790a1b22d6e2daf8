// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the SDK and the social platforms it
// opens are not available here): takes the share content the app sets; show() has no platform to
// share to, so it only writes the content to the Android log.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    private String title, titleUrl, text, imagePath, url, comment, site, siteUrl, platform;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void show(Context context) {
        Log.d("OnekeyShare", "share platform=" + platform + " title=" + title + " titleUrl=" + titleUrl
                + " text=" + text + " imagePath=" + imagePath + " url=" + url + " comment=" + comment
                + " site=" + site + " siteUrl=" + siteUrl);
    }
}
