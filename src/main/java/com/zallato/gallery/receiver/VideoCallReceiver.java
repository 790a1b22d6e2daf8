/*
 * Starts outgoing video calls from broadcasts. A start-call broadcast stores the callee in the
 * static friend field and then picks one of two paths: InviteActivity through startTencentCall
 * when the callee's facetime type has bit 0x0004, or the VOIP path through startVoipCall.
 * startVoipCall needs a CCP Device; without one it registers the cached VOIP account, or first
 * fetches an account with GetVoipRequest and waits for a CcpAccountEvent in accountReceiver.
 * onRegisterResult (result 8192) and onEvent (when a device exists) call startVoipCall again,
 * which finally launches VideoActivity no more than once per 3 seconds. The class also builds a
 * selectable contact list from cached contacts and keeps the picks in a static list, so all
 * instances share one state.
 */
package com.zallato.gallery.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.hisun.phone.core.voice.Device;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.SelectableAuthorAdapter;
import com.zallato.gallery.activity.videocall.VideoActivity;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.entity.netdata.NetContactsData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.CreateVoipRequest;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.network.request.GetVoipRequest;
import com.zallato.gallery.network.request.VCInvite;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.InviteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VideoCallReceiver extends BroadcastReceiver implements CCPHelper.RegisterCallback {

    /**
     * Callee from the latest start-call broadcast; startCCPVoipCall reads it later, possibly after
     * asynchronous registration, so a newer broadcast changes the target of a pending call.
     */
    private static Author friend;

    /**
     * Within this class it is read only for logging in startTencentCall.
     */
    public static boolean isInVideoCall = false;

    /**
     * Time in milliseconds of the last VideoActivity launch; the initial 0 lets the first call
     * through because the gap to the current time is far above 3000.
     */
    private static long lastCallTime = 0;

    /**
     * Receives the CcpAccountEvent that GetVoipRequest posts after startVoipCall asked for the
     * account. It is subscribed just before that request and unsubscribes in onEvent.
     */
    private static VideoCallReceiver accountReceiver = new VideoCallReceiver();

    /**
     * Any message it receives retries startVoipCall; the message's what value is ignored.
     */
    private static Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            startVoipCall();
        }
    };

    /**
     * Broadcasts ACTION_INVITE_TIMEOUT, then retries startVoipCall through timeoutHandler one
     * second later.
     */
    private static Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            GalleryApplication.getAppContext().sendBroadcast(new Intent("ACTION_INVITE_TIMEOUT"));

            timeoutHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.logDebug("VideoCall:VideoCallReceiver:", "action:" + action);
        if ("com.zallato.gallery.videocall.mgr.vc.start.call".equals(action)) {
            friend = (Author) intent.getSerializableExtra("bundle_key_vc_friend");
            AppLogger.logDebug("VideoCall:VideoCallReceiver:", "friend:" + friend.ability);
            if (friend.ability != null && friend.ability.facetime != null) {

                // Bit 0x0004 is tested first, so a type with both bits set uses the invite path; a
                // type with neither bit set starts nothing. A missing ability or facetime falls
                // back to VOIP.
                if ((friend.ability.facetime.type & 0x0004) != 0) {
                    // tencent
                    int relationId = (String.valueOf(GalleryApplication.preferences.getInt("pref_key_qq_account", 0) + System.currentTimeMillis())).hashCode();
                    startTencentCall(1, friend, relationId);
                } else if ((friend.ability.facetime.type & 0x0001) != 0) {
                    startVoipCall();
                }
            } else {
                startVoipCall();
            }
        } else if ("com.zallato.gallery.videocall.mgr.vc.qq.call.failed".equals(action)) {
            // A failed invite-path call resets the call manager; the ccp failure action is
            // accepted but does nothing.
            GalleryApplication.getInstance2().getCallManager().reset();
        } else if (action.equals("com.zallato.gallery.videocall.mgr.vc.ccp.call.failed")) {
        }
    }

    @Override
    public void onRegisterResult(int result, String status) {
        AppLogger.logDebug("VideoCall:VideoCallReceiver:", "onRegisterResult:reason:" + result + ":msg:" + status);
        GalleryApplication.getInstance2().showToast(result + ":" + status);
        // Every result is shown as a toast. 8192 retries the call, 8193 broadcasts exit_ccp, and
        // 8202 re-registers with the cached account only if it has a voip id; other codes do
        // nothing more.
        switch (result) {
            case 8192:
                startVoipCall();
                break;
            case 8193:
                Context context = GalleryApplication.getAppContext();
                Intent intent = new Intent("exit_ccp");
                context.sendBroadcast(intent);
                break;
            case 8202: {
                CCPAccount account = CCPAccount.getCacheVOIP();
                if (account != null && !TextUtils.isEmpty(account.voip)) {
                    GalleryApplication.getInstance2().registerCCP2(account);
                }
                break;
            }
            default:
                break;
        }
    }

    public void onEvent(Events.CcpAccountEvent event) {
        // Unregisters first so each subscription handles one account event; startVoipCall
        // subscribes again the next time it needs an account.
        EventBus.getDefault().unregister(this);
        AppLogger.logDebug("VideoCall:VideoCallReceiver:", "onEvent:SucGetVoipEvent:" + event.account);
        // A missing account or voip id dispatches a CreateVoipRequest; this branch does not retry
        // the call itself.
        if (event.account == null || TextUtils.isEmpty(event.account.voip)) {
            GalleryApplication.getInstance2().showToast(R.string.voip_init_voip_acc);
            AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request",new CreateVoipRequest()));
        } else {
            Device device = CCPHelper.getInstance().getDevice();
            // Without a device, registration runs and the call continues through onRegisterResult;
            // with a device, the call starts directly.
            if (device == null) {
                GalleryApplication.getInstance2().registerCCP2(event.account);
            } else {
                startVoipCall();
            }
        }
    }

    /**
     * 发起一个QQ通话邀请
     *
     * @param type       邀请的方式
     * @param author     被邀请人
     * @param relationId 邀请的关联 id
     */
    public static void startTencentCall(int type, final Author author, int relationId) {
        AppLogger.logDebug("VideoCall:VideoCallReceiver:", "startTencentCall :isInVideoCall:" + isInVideoCall + ":type:" + type + ":author:" + author);
        // InviteActivity opens only if the call manager is initialized; otherwise the callee gets
        // a decline with status -2, and ACTION_START_CONTEXT_COMPLETE is broadcast with
        // av_error_result 1.
        if (GalleryApplication.getCallManager().isInitialized()) {
            Intent it = new Intent(GalleryApplication.getAppContext(), InviteActivity.class);
            it.putExtra("bundle_key_vc_friend", author);
            it.putExtra("relation_id", relationId);
            it.putExtra("type", type);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GalleryApplication.getAppContext().startActivity(it);
        } else {
            GalleryApplication.getInstance2().showToast(R.string.make_call_init);

            sendInviteDecline(-2, author);
            GalleryApplication.getInstance2().sendBroadcast(new Intent("com.zallato.gallery.ACTION_START_CONTEXT_COMPLETE")
                    .putExtra("av_error_result", 1));
        }
    }

    /**
     * Sends a "decline" VCInvite whose only recipient is the friend's username; a null friend
     * sends nothing, and failures are only written to the log file.
     */
    public static void sendInviteDecline(int status, Author friend) {
        if (friend == null) {
            return;
        }
        List<String> to = new ArrayList<String>();
        to.add(friend.getUsername());
        GalleryApplication.getInstance2().getSpiceManager().execute(new VCInvite(status, to, "decline"), new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException e) {
                AppLogger.logDebugToFile("VideoCall:VideoCallReceiver:", "onRequestFailure:" + e);
            }

            @Override
            public void onRequestSuccess(Object o) {
                onInviteStatus((NetStatus) o);
            }

            public void onInviteStatus(NetStatus status) {
                AppLogger.logDebug("VideoCall:VideoCallReceiver:", "onRequestSuccess:" + status);
            }
        });
    }

    /**
     * Shared by every list that buildContactList builds; each new list clears it, so only picks
     * from the most recent list remain.
     */
    private static List<Author> selectedFriends = new ArrayList<>();

    public static List<Author> getSelectedFriends() {
        return selectedFriends;
    }

    public static ListView buildContactList(Activity activity, final int maxCount) {
        ListView listView = new ListView(activity);

        // Contacts come only from the spice cache, under the key of a GetContactsByTypeRequest for
        // the current user and type 0; get() blocks until the cache lookup finishes.
        String cacheKey = new GetContactsByTypeRequest(GalleryApplication.getUsername(), 0).getCacheKey();
        NetContactsData result = null;
        try {
            result = GalleryApplication.getInstance2().getSpiceManager().getDataFromCache(NetContactsData.class,
                    cacheKey).get();

        } catch (CacheLoadingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A cache miss or a caught lookup error returns an empty ListView with no adapter.
        if (result == null) {
            return listView;
        }
        final SelectableAuthorAdapter adapter = new SelectableAuthorAdapter(new ArrayList<Author>(result.data.getContacts()));

        listView.setAdapter(adapter);

        selectedFriends.clear();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Author friend = (Author) adapterView.getItemAtPosition(position);

                // The selection is toggled first and then checked: with maxCount 3 and three
                // already picked, a fourth tap sets true, finds size 3 >= 3, sets it back to false
                // and shows the toast.
                friend.isSelected = !friend.isSelected;
                if (friend.isSelected) {
                    if (selectedFriends.size() >= maxCount) {
                        friend.isSelected = false;
                        GalleryApplication.getInstance2()
                                .showToast(GalleryApplication.getAppContext().getString(R.string.invite_max_count, maxCount));
                    } else {
                        selectedFriends.add(friend);
                    }
                } else {
                    selectedFriends.remove(friend);
                }

                // Redraws the rows so the adapter shows the new isSelected values.
                adapter.notifyDataSetChanged();
            }
        });


        return listView;
    }

    private static void startVoipCall() {
        Device device = CCPHelper.getInstance().getDevice();
        if (device == null) {
            GalleryApplication.getInstance2().showToast(R.string.voip_init_voip_device);

            CCPAccount account = CCPAccount.getCacheVOIP();
            // The isRegistered check keeps accountReceiver from registering twice when calls
            // repeat before the account arrives.
            if (TextUtils.isEmpty(account.voip)) {
                if (!EventBus.getDefault().isRegistered(accountReceiver)) {
                    EventBus.getDefault().register(accountReceiver);
                }
                AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new GetVoipRequest()));
            } else {
                GalleryApplication.getInstance2().registerCCP2(account);
            }
        } else {
            // Requests within 3000 ms of the last launch are refused: with the last launch at
            // 10000, a request at 12500 (gap 2500) is refused, and one at 13000 launches and sets
            // lastCallTime to 13000.
            if ((System.currentTimeMillis() - lastCallTime) < 3000) {
                GalleryApplication.getInstance2().showToast(R.string.voip_call_after_3_seconds);
            } else {
                lastCallTime = System.currentTimeMillis();
                startCCPVoipCall();
            }
        }
    }

    private static void startCCPVoipCall() {
        // Uses the static friend field, so it always calls the callee of the latest start-call
        // broadcast.
        AppLogger.logDebug("VideoCall:VideoCallReceiver:", "startCCPVoipCall:mFriend:" + friend);
        Intent it = new Intent(GalleryApplication.getAppContext(), VideoActivity.class);
        it.putExtra("bundle_key_vc_friend", friend);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GalleryApplication.getAppContext().startActivity(it);
    }
}
