/*
 * Configures the RoboSpice Retrofit/Gson service that runs the app's requests. It registers the
 * IAppApi interface on creation, picks the server base URL according to a test-file check, and
 * puts the request cache in the app's cache directory.
 */
package com.zallato.gallery.service;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.FileUtil;

import java.io.File;

public class AppRetrofitSpiceService extends RetrofitGsonSpiceService {

    private static final String TAG = AppRetrofitSpiceService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(IAppApi.class);
    }

    // server url: the test server is used while the test file exists
    @Override
    protected String getServerUrl() {
        String urlStr;
        // The check is made inside this method, so the server chosen depends on whether FileUtil
        // reports the test file at the moment RoboSpice asks for the URL.
        if (FileUtil.isTestFileExists()) {
            AppLogger.logDebug(TAG, "getServerUrl:check:http://staging.example");
            urlStr = "http://staging.example";
        } else {
            AppLogger.logDebug(TAG, "getServerUrl:nocheck:http://production.example");
            urlStr = "http://production.example";
        }
        return urlStr;
    }

    // cache folder
    @Override
    public File getCacheFolder() {
        return FileUtil.getCacheDirectory();
    }

}
