/*
 * Sends one of two per-contact settings to the server, either a display alias or a pair of sight
 * values, depending on which constructor built the request. loadDataFromNetwork returns null at
 * once, and the outcome arrives later through an AppNetCallback. On success, an alias update posts
 * an EventBus event, while a sight update writes two booleans for that contact into the shared
 * preferences. The mode field is set only by the constructors and is read both to pick the service
 * overload and to tag the alias event.
 */
package com.zallato.gallery.network.request;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.UserPrivacy;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.IAppApi;
import com.zallato.gallery.util.AppLogger;

import retrofit.client.Response;

public class UpdateContactPrivacyRequest extends AppAsyncRequest<Void, IAppApi> {

    public static final int UPDATE_SIGHT = 2;
    public static final int UPDATE_ALIAS = 1;
    private static final String TAG = UpdateContactPrivacyRequest.class.getSimpleName();
    private String mContactName;
    private String mAlias;
    private int mSight;
    private int mInSight;
    /**
     * The initializer makes sight mode the default, so the three-argument constructor needs no
     * assignment and only the alias constructor switches the mode.
     */
    private int mUpdateType = UPDATE_SIGHT;

    public UpdateContactPrivacyRequest(String contactName, int sight, int inSight) {
        super(Void.class, IAppApi.class);
        mContactName = contactName;
        mSight = sight;
        mInSight = inSight;
    }

    public UpdateContactPrivacyRequest(String contactName, String alias) {
        super(Void.class, IAppApi.class);
        this.mUpdateType = UPDATE_ALIAS;
        mContactName = contactName;
        mAlias = alias;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        AppLogger.logDebug(TAG, "" + toString());
        // Both branches call an overloaded updateContactPrivacy, and Java picks the overload from
        // the argument types: a String alias versus two int sight values. Only the two
        // constructors set the mode, so no other value reaches this switch.
        switch (mUpdateType) {
            case UPDATE_ALIAS:
                getService().updateContactPrivacy(GalleryApplication.getAuthorization(), GalleryApplication.getUsername(), mContactName, mAlias, new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return UpdateContactPrivacyRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        // The event carries the mode constant (1 here) along with the alias.
                        EventBus.getDefault().post(new Events.IndexNameEvent(mUpdateType, mAlias));
                    }
                });
                break;
            case UPDATE_SIGHT:
                getService().updateContactPrivacy(GalleryApplication.getAuthorization(), GalleryApplication.getUsername(), mContactName, mSight, mInSight, new AppNetCallback<Void>() {
                    @Override
                    Class getRequestClass() {
                        return UpdateContactPrivacyRequest.class;
                    }

                    @Override
                    public void success(Void aVoid, Response response) {
                        // Keys are the prefix followed by the raw contact name, so contact "bob"
                        // gives "pref_key_friend_sightbob". The stored value is the UserPrivacy
                        // verdict on the sent int, not the int itself, and each line commits its
                        // own edit.
                        GalleryApplication.preferences.edit().putBoolean("pref_key_friend_sight" + mContactName, UserPrivacy.isNoSight(mSight)).commit();
                        GalleryApplication.preferences.edit().putBoolean("pref_key_friend_in_sight" + mContactName, UserPrivacy.isNoInSight(mInSight)).commit();
                    }
                });
                break;
        }
        return null;
    }

    @Override
    public String toString() {
        return "UpdateContactPrivacyRequest{" +
                "mContactName='" + mContactName + '\'' +
                ", mAlias='" + mAlias + '\'' +
                ", mSight=" + mSight +
                ", mInSight=" + mInSight +
                ", mUpdateType=" + mUpdateType +
                '}';
    }
}
