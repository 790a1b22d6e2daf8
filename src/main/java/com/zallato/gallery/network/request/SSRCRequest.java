/*
 * Sends a command, with its package and parameter strings, for the target identified by mSN, using
 * the stored authorization. On success it posts the response data as a CommandEvent.
 * loadDataFromNetwork logs the request and returns null, because the result arrives later on the
 * callback.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.CommandData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class SSRCRequest extends AppAsyncRequest<CommandData, IAppApi> {
    private static final String TAG = SSRCRequest.class.getSimpleName() + ":";
    private String mSN;
    private String mPackage;
    private String mCmd;
    private String mParams;

    public SSRCRequest(String sn, String pkg, String cmd, String params) {
        super(CommandData.class, IAppApi.class);
        this.mSN = sn;
        this.mPackage = pkg;
        // mParams is assigned before mCmd, but each field takes its own argument, and the service
        // call passes them in constructor order: sn, pkg, cmd, params.
        this.mParams = params;
        this.mCmd = cmd;
    }

    @Override
    public CommandData loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "loadDataFromNetwork:" + this.toString());
        getService().ssrcRequest(GalleryApplication.getAuthorization(), mSN, mPackage, mCmd, mParams,
                new AppNetCallback<CommandData>() {

                    @Override
                    Class getRequestClass() {
                        return SSRCRequest.class;
                    }

                    @Override
                    public void success(CommandData commandData, Response response) {
                        AppLogger.logDebug(TAG, "SSRCRequest:success:" + commandData);
                        EventBus.getDefault().post(new Events.CommandEvent(commandData.data));
                    }
                });
        return null;
    }

    @Override
    public String toString() {
        // Every field is printed in clear, mParams included, because nothing here is masked.
        return "SSRCRequest{" +
                "mSN='" + mSN + '\'' +
                ", mPackage='" + mPackage + '\'' +
                ", mCmd='" + mCmd + '\'' +
                ", mParams='" + mParams + '\'' +
                '}';
    }
}
