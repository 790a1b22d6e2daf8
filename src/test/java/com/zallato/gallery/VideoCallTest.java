package com.zallato.gallery;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: a video call to a frame, from the start-call broadcast to the call screen. */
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
        Activity invite = Robolectric.buildActivity(InviteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the call screen", () -> started(invite, AvActivity.class));
        Intent av = shadowOf(invite).getNextStartedActivity();
        assertEquals(String.valueOf(frame.qcloud.account), av.getStringExtra("identifier"));

        Activity call = Robolectric.buildActivity(AvActivity.class, av).setup().get();
        assertFalse(call.isFinishing());
        assertEquals(av.getStringExtra("identifier"), GalleryApplication.getCallManager().getMembers().get(0).identifier);
    }

    private static boolean started(Activity from, Class<?> what) {
        Intent next = from == null ? shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                : shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(what.getName());
    }
}
