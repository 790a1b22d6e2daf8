package com.zallato.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.videocall.AvActivity;
import com.zallato.gallery.videocall.InviteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video call to a frame, from the start-call broadcast to the call screen. */
public class VideoCallTest extends ServerTestBase {

    @Test
    public void callToFrameReachesCallScreenWithFrameInRoom() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // lets the ring tone play
        String phone = logIn();
        String sn = "SN" + newPhone();
        StubServer.addDevice(sn, "客厅");
        bindFrame(sn);
        Robolectric.buildActivity(HomeActivity_.class, new Intent().putExtra("bundle_key_username", phone)).setup();
        waitFor("the AV context", () -> GalleryApplication.getCallManager().isReady());

        // the frame as the family list has it
        AtomicReference<NetContactsData> contacts = new AtomicReference<>();
        GalleryApplication.getInstance2().getSpiceManager().execute(new GetContactsByTypeRequest(phone, 2),
                new RequestListener<NetContactsData>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }

                    @Override
                    public void onRequestSuccess(NetContactsData data) {
                        contacts.set(data);
                    }
                });
        waitFor("the frames", () -> contacts.get() != null);
        Author frame = contacts.get().data.getContacts().iterator().next();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zallato.gallery.videocall.mgr.vc.start.call")
                .putExtra("bundle_key_vc_friend", frame));
        waitFor("the invite screen", () -> started(null, InviteActivity.class));
        ActivityController<InviteActivity> inviteScreen = Robolectric.buildActivity(InviteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity invite = inviteScreen.get();
        waitFor("the call screen", () -> started(invite, AvActivity.class));
        Intent av = shadowOf(invite).getNextStartedActivity();
        assertEquals(String.valueOf(frame.qcloud.account), av.getStringExtra("identifier"));

        Activity call = Robolectric.buildActivity(AvActivity.class, av).setup().get();
        assertFalse(call.isFinishing());
        assertEquals(av.getStringExtra("identifier"), GalleryApplication.getCallManager().getMembers().get(0).identifier);
        // under the call screen the invite screen keeps the screen on
        inviteScreen.pause();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a network change on a device with Wi-Fi only keeps the call
        shadowOf((ConnectivityManager) call.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(AvActivity.class.getName())) {
                w.broadcastReceiver.onReceive(call, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        assertFalse(call.isFinishing());
    }

    private static boolean started(Activity from, Class<?> what) {
        Intent next = from == null ? shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                : shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(what.getName());
    }
}
