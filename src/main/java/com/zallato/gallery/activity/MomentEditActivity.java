/*
 * Edits and sends a moment made of up to nine images, an optional voice clip, an optional text and
 * a set of chosen recipients. iconList holds the image tiles followed by a trailing add tile; the
 * grid, the image viewer, the pick dialog and onActivityResult all read or change it, while
 * onResume and addImagePaths put the add tile back or drop it at the nine-image limit. A
 * hold-to-talk button drives a timed state machine through Handler runnables and
 * updateRecordState, backed by the shared AudioRecorder. Contacts come back as a ContactsEvent
 * after initViews sends the request, are split into two lists and preselected from a set kept in
 * preferences. sendMoment packs everything into an UploadMomentInfo, dispatches it to AppManager
 * and finishes.
 */
package com.zallato.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.AuthorListAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Icon;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.upload.UploadInfo;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.AudioRecorder;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.MediaLibrary;
import com.zallato.gallery.view.AudioLayout;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Handles grid taps through onItemClick, button taps through onClick and the pick popup through
 * onPicked. The public onEvent overloads each react to the Events type they take, and several of
 * them change the same fields the UI callbacks use.
 */
public class MomentEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AppUtil.PickCallback {
    private static final String TAG = "MomentEditActivity:";

    /**
     * Keys under which the tile list and the camera output Uri survive activity recreation.
     */
    private static final String BUNDLE_EXTRA_LIST_ICON = "mListIcon";
    private static final String BUNDLE_EXTRA_TAKE_PHOTO_URI = "mTakePhotoUri";

    /**
     * Request codes that onActivityResult checks to tell a gallery pick from a camera shot.
     */
    private static final int REQCODE_PICK_IMAGE = 1001;
    private static final int REQCODE_TAKE_PHOTO = 1002;

    /**
     * touchMode says whether the finger is still down. updateRecordState branches on it first and
     * on touchState second.
     */
    private static final int MODE_TOUCH_DOWN = 0;
    private static final int MODE_LEAVE_UP = 1;

    /**
     * Stages in the order one press goes through them: STATE_RECORD_1 on touch, STATE_RECORD_2 500
     * ms later, then STATE_RECORD_START a further 600 ms later, when recording begins.
     * STATE_RECORD_CANCEL is set only by a long vertical drag.
     */
    private static final int STATE_RECORD_1 = 0;
    private static final int STATE_RECORD_START = 1;
    private static final int STATE_RECORD_2 = 2;
    private static final int STATE_RECORD_CANCEL = 3;

    private Vibrator vibrator;

    private InputMethodManager inputMethodManager;

    /**
     * initViews dereferences every view field here, so all of them must be bound before it runs.
     */
    MyActionbar actionBar;
    GridView gridView;
    EditText editText;

    TextView groupTitle;
    
    ListView authorListView;

    TextView deviceTip;
    
    ListView deviceListView;

    ImageView playButtonIcon;
    
    // Views
    View audioDeleteView;
    Button holdTalkButton;
    Button audioPlayButton;
    ScrollView scrollView;
    AudioLayout audioLayout;
    TextView emptyTip;
    View shareView;

    // Data
    private Uri takePhotoUri;
    /**
     * Tile count right after onCreate built the list; onRestoreInstanceState compares against it.
     */
    private int originalIconCount;
    /**
     * Image tiles (type 1) come first, newest at index 0, followed by at most one add tile (type
     * 2) as the last entry. Nine images leave no add tile, which caps the list at nine images.
     */
    private ArrayList<Icon> iconList = new ArrayList<Icon>();
    /**
     * Row height of the contact lists, read once in onCreate and used by refreshContactLists to
     * size both ListViews.
     */
    private int itemHeight;

    private MediaLibrary mediaLibrary;
    private IconAdapter iconAdapter;
    private AuthorListAdapter authorAdapter;
    
    private AuthorListAdapter deviceAdapter;

    /**
     * Gap between grid cells in dp; converted to pixels at each use in itemSize and
     * updateGridHeight.
     */
    private static final float itemPadding = 14.0F;

    private int columnCount = 5;
    /**
     * Five columns across the screen width, minus contentPadding on both sides and four gaps. For
     * example, 1080 px width, 30 px contentPadding and a 42 px gap give (1080 - 60 - 168) / 5 = 170
     * px. Computed once, when the field is initialised.
     */
    protected int itemSize = (GalleryApplication.screenWidth - 2 * contentPadding - (columnCount - 1) * AppUtil2.dpToPx(itemPadding)) / columnCount;
    /**
     * Usernames of the chosen recipients. Contact preselection, both list click listeners and
     * ToggleAuthorEvent all write to it; sendMoment joins it into the upload.
     */
    private Set<String> selectedUsernames = new HashSet<String>();

    /**
     * Every runnable below is posted on this handler, and the touch listener removes pending ones
     * to break a chain before it finishes.
     */
    private Handler handler = new Handler();

    /**
     * Posted 200 ms after a release that was too short. It resets the button label and removes the
     * tip again after 600 ms.
     */
    private Runnable showHoldTipRunnable = new Runnable() {
        @Override
        public void run() {
            // 显示"说话时间太短"
            audioLayout.setState(4);
            holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
            handler.postDelayed(hideHoldTipRunnable, 600);
        }
    };

    /**
     * After another 300 ms, showEditRunnable brings back the text box that ACTION_DOWN hid.
     */
    private Runnable hideHoldTipRunnable = new Runnable() {
        @Override
        public void run() {
            // 隐藏"说话时间太短"
            audioLayout.setState(-1);
            handler.postDelayed(showEditRunnable, 300);
        }
    };

    private Runnable showEditRunnable = new Runnable() {
        @Override
        public void run() {
            editText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted 500 ms after ACTION_DOWN; ACTION_UP or ACTION_CANCEL removes it if the finger lifts
     * first. lastTouchState is kept in step so that dragging back out of the cancel zone returns
     * to this stage.
     */
    private Runnable startRecordRunnable = new Runnable() {
        public void run() {
            touchState = STATE_RECORD_2;
            lastTouchState = touchState;
            updateRecordState();
            handler.postDelayed(startTimerRunnable, 600);
        }
    };

    /**
     * Stamps the start time used to measure the clip on release, then enters STATE_RECORD_START,
     * where updateRecordState starts the recorder. Recording therefore begins 1100 ms after touch
     * down.
     */
    private Runnable startTimerRunnable = new Runnable() {
        public void run() {
            recordStartTime = SystemClock.uptimeMillis();
            touchState = STATE_RECORD_START;
            lastTouchState = touchState;
            updateRecordState();
        }
    };

    /**
     * Updates the level image every 100 ms by reposting itself; the loop ends only through
     * removeCallbacks in ACTION_UP or ACTION_CANCEL.
     */
    private Runnable updateVoiceRunnable = new Runnable() {
        public void run() {
            AudioRecorder.getInstance().updateVoiceIcon(audioLayout.getVoice_bj_img());
            handler.postDelayed(updateVoiceRunnable, 100);
        }
    };

    /**
     * recordDuration is the release time minus recordStartTime, both from uptimeMillis, so wall
     * clock changes do not affect it.
     */
    private long recordStartTime;
    private long recordDuration;
    /**
     * The last* copies hold the mode and stage from before a drag entered the cancel zone, so
     * ACTION_MOVE can fall back to them.
     */
    private int touchMode;
    private int lastTouchMode;
    private int touchState;
    private int lastTouchState;

    /**
     * Set when the recorder reports its length limit. ACTION_UP then skips the duration check,
     * because the clip is already finished and shown. Cleared on each ACTION_DOWN.
     */
    private boolean maxDurationReached = false;

    /**
     * True only while a kept clip exists; sendMoment attaches audio only when it is set.
     */
    private boolean hasRecording;

    /**
     * Static, so it is shared by every instance of this screen and outlives it. It is cleared on
     * send, on delete and when playback completes.
     */
    public static boolean isAudioPlaying = false;

    /**
     * Flips the tapped author's isSelected, mirrors the change into selectedUsernames and redraws
     * the list so the check mark follows.
     */
    private AdapterView.OnItemClickListener authorClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Author author = (Author) authorAdapter.getItem(position);

            author.isSelected = !author.isSelected;
            if (author.isSelected) {
                selectedUsernames.add(author.getUsername());
            } else {
                selectedUsernames.remove(author.getUsername());
            }

            authorAdapter.notifyDataSetChanged();
            AppLogger.logDebug(TAG, "onItemSelected:" + selectedUsernames.toString());
        }
    };
    
    /**
     * Same toggle as authorClickListener, for the device list. Both listeners feed the one
     * selectedUsernames set.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Author author = (Author) deviceAdapter.getItem(position);

            author.isSelected = !author.isSelected;
            if (author.isSelected) {
                selectedUsernames.add(author.getUsername());
            } else {
                selectedUsernames.remove(author.getUsername());
            }

            deviceAdapter.notifyDataSetChanged();
            AppLogger.logDebug(TAG, "onItemSelected:" + selectedUsernames.toString());
        }
    };

    /**
     * myContacts gathers every username seen in the contacts reply. savedContacts is the set read
     * back from preferences; usernames in it start unselected.
     */
    private Set<String> myContacts = new HashSet<String>();
    private GetContactsByTypeRequest contactsRequest;
    private Set<String> savedContacts = new HashSet<String>();
    private List<Author> authorList = new ArrayList<Author>();
    private List<Author> deviceList = new ArrayList<Author>();

    /**
     * Icons the viewer reported deleted. They are applied to iconList only in onResume, so the
     * list does not change while the viewer is showing it.
     */
    private Vector<Icon> removedIcons = new Vector<Icon>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        AppLogger.logDebug(TAG, "onCreate");

        // Keeps the keyboard hidden when the screen opens, so the text box does not raise it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("bundle_key_paths_string");
        // Each non-empty path is inserted at index 0, which keeps the add tile last and reverses
        // the order: paths [a, b] give [b, a, add]. Exactly nine paths get no add tile, and null
        // paths give only the add tile.
        if (paths == null || paths.size() != 9) {
            iconList.add(new Icon("", 2));
        }
        if (paths != null) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    iconList.add(0, new Icon(path, 1));
                }
            }
        }
        // Recorded before any restore, so onRestoreInstanceState can tell whether the list is
        // still the one built here.
        originalIconCount = iconList.size();

        itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);

        iconAdapter = new IconAdapter();

        hasRecording = false;

        mediaLibrary = MediaLibrary.getInstance();
        // MediaLibrary is a singleton, initialised with the application context rather than this
        // activity.
        mediaLibrary.init(getApplicationContext());

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved because onActivityResult may run in a recreated instance, where it falls back to
        // takePhotoUri when the result Intent carries no Uri.
        outState.putParcelable(BUNDLE_EXTRA_TAKE_PHOTO_URI, takePhotoUri);
        AppLogger.logDebug(TAG, "......保存参数......mListIcon size:" + iconList.size());
        outState.putSerializable(BUNDLE_EXTRA_LIST_ICON, iconList);
        AppLogger.logDebug(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A Uri that is already set, for example by UriEvent, is kept over the saved one.
        if (takePhotoUri == null) {
            takePhotoUri = savedInstanceState.getParcelable(BUNDLE_EXTRA_TAKE_PHOTO_URI);
        }
        AppLogger.logDebug(TAG, "......读取参数......temp_count:" + originalIconCount + "......mListIcon.size():" + iconList.size());
        // The saved list is taken only when the current list is exactly the fresh one, as
        // onCreate built it. IconAdapter reads the iconList field directly, so reassigning
        // it is enough.
        if (iconList.size() == originalIconCount) {
            iconList = (ArrayList<Icon>) savedInstanceState.getSerializable(BUNDLE_EXTRA_LIST_ICON);
        }
        AppLogger.logDebug(TAG, "onRestoreInstanceState");
    }

    /**
     * Both events close the loading dialog; TextValueEvent also shows its text as a toast when it
     * is not empty.
     */
    public void onEvent(Events.StatusTargetEvent e) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent e) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:"+e.getText());
        if (!TextUtils.isEmpty(e.getText())) {
            showToast(e.getText());
        }
    }

    
    
	/**
	 * Wires the hold-to-talk state machine, the grid and both contact lists, then sends the
	 * contacts request whose reply arrives as ContactsEvent.
	 */
	void initViews() {
		
		// set listener
        playButtonIcon.setOnClickListener(this);
        audioPlayButton.setOnClickListener(this);
        shareView.setOnClickListener(this);

        audioDeleteView.setVisibility(View.GONE);
        actionBar.setMode(4, getString(R.string.moment_title));

        // The listener returns true for every event, so the button keeps receiving MOVE and UP
        // after DOWN.
        holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05021");
                        maxDurationReached = false;
                        // Stops the ScrollView from taking over the gesture while the finger
                        // moves; ACTION_UP gives it back.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        editText.setVisibility(View.INVISIBLE);
                        AppLogger.logDebug(TAG, "ACTION DOWN");

                        // Drops any pending too-short tip from an earlier press, so it cannot hide
                        // the new overlay or show the text box in the middle of this press.
                        handler.removeCallbacks(showHoldTipRunnable);
                        handler.removeCallbacks(hideHoldTipRunnable);
                        handler.removeCallbacks(showEditRunnable);

                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();

                        vibrator.vibrate(100);

                        // Current and last values start equal, so a drag that returns from the
                        // cancel zone restores STATE_RECORD_1.
                        touchMode = MODE_TOUCH_DOWN;
                        touchState = STATE_RECORD_1;
                        lastTouchMode = touchMode;
                        lastTouchState = touchState;
                        updateRecordState();
                        handler.postDelayed(startRecordRunnable, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Cancels when the vertical travel exceeds both the horizontal travel and
                        // 130 px. For example, 150 px up with 40 px sideways cancels, while 140 px
                        // up with 150 px sideways does not. Only touchState changes, so
                        // lastTouchState still holds the stage to return to.
                        if (Math.abs((int) event.getRawY() - startY) > Math.abs((int) event.getRawX() - startX) && Math.abs((int) event.getRawY() - startY) > 130) {
                            touchState = STATE_RECORD_CANCEL;
                            AppLogger.logDebug(TAG, "ACTION MOVE...mode:" + touchMode + "...state:" + touchState);
                            audioLayout.setState(3);
                            holdTalkButton.setText(getResources().getString(R.string.voice_text_cancle));
                        } else {
                            // Outside the cancel zone the stage saved by the runnables is
                            // restored, and a later ACTION_UP acts on that stage.
                            touchMode = lastTouchMode;
                            touchState = lastTouchState;
                            AppLogger.logDebug(TAG, "ACTION MOVE...mode:" + touchMode + "...state:" + touchState);
                            audioLayout.setState(2);
                            holdTalkButton.setText(getResources().getString(R.string.voice_text_recording));
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        AppLogger.logDebug(TAG, "ACTION CANCEL");
                        // A cancelled gesture stops the recorder and every pending runnable. It
                        // neither deletes the file nor changes touchMode or touchState.
                        AudioRecorder.getInstance().finishRecording();
                        handler.removeCallbacks(startRecordRunnable);
                        handler.removeCallbacks(startTimerRunnable);
                        handler.removeCallbacks(updateVoiceRunnable);
                        audioLayout.setState(-1);
                        editText.setVisibility(View.VISIBLE);
                        holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
                        break;
                    case MotionEvent.ACTION_UP:
                        AppLogger.logDebug(TAG, "ACTION UP");
                        editText.setVisibility(View.VISIBLE);
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        // The pending runnables are removed before updateRecordState runs, so a
                        // release before 1100 ms never starts the recorder, and the level loop
                        // stops.
                        handler.removeCallbacks(startRecordRunnable);
                        handler.removeCallbacks(startTimerRunnable);
                        handler.removeCallbacks(updateVoiceRunnable);
                        touchMode = MODE_LEAVE_UP;
                        updateRecordState();
                        break;
                }
                return true;
            }
        });
        
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05020");
                }
            }
        });

        // init grid view
        gridView.setNumColumns(columnCount);
        // Uses the same columnCount as itemSize and updateGridHeight, so tiles, columns and grid
        // height agree.
        gridView.setAdapter(iconAdapter);
        gridView.setOnItemClickListener(this);

        // init list view
        selectedUsernames.clear();
        authorListView.setVisibility(View.VISIBLE);
        authorAdapter = new AuthorListAdapter(context, new ArrayList<Author>(), 2, 1);
        deviceAdapter = new AuthorListAdapter(context, new ArrayList<Author>(), 2, 1);
        authorListView.setAdapter(authorAdapter);
        authorListView.setOnItemClickListener(authorClickListener);
        
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(deviceClickListener);
        // selectedUsernames was cleared above and is refilled when the reply arrives.
        // ContactsEvent accepts only replies that carry this request's cache key.
        contactsRequest = new GetContactsByTypeRequest(GalleryApplication.getUsername(), 2);
        service.fetchContacts(contactsRequest, new GetContactsRequestListener(contactsRequest.getCacheKey()));
		
	}

	/**
	 * Applies the current touchMode and touchState pair. While the finger is down it only updates
	 * the overlay and label, except STATE_RECORD_START, which also starts the recorder and the
	 * level loop. On release it decides what happens to the clip: STATE_RECORD_1 just resets,
	 * STATE_RECORD_2 (released between 500 and 1100 ms) shows the too-short tip,
	 * STATE_RECORD_CANCEL deletes the clip, and STATE_RECORD_START keeps the clip if it is long
	 * enough.
	 */
	private void updateRecordState() {
        AppLogger.logDebug(TAG, "checkState : mode : " + touchMode + "...state : " + touchState);
        if (touchMode == MODE_TOUCH_DOWN) {
            switch (touchState) {
                case STATE_RECORD_1:
                    audioLayout.setState(-1);
                    holdTalkButton.setText(getResources().getString(R.string.voice_text_recording));
                    break;
                case STATE_RECORD_START:
                    audioLayout.setState(2);
                    holdTalkButton.setText(getResources().getString(R.string.voice_text_recording));
                    // This tag must match the getKey check in onEvent(KeyEvent2).
                    // Limit events tagged by other screens are ignored.
                    AudioRecorder.recordingPath = "momentedit";
                    AudioRecorder.getInstance().startRecord();
                    handler.postDelayed(updateVoiceRunnable, 0);
                    break;
                case STATE_RECORD_2:
                    audioLayout.setState(1);
                    holdTalkButton.setText(getResources().getString(R.string.voice_text_recording));
                    break;
            }
        } else if (touchMode == MODE_LEAVE_UP) {
            switch (touchState) {
                case STATE_RECORD_1:
                    audioLayout.setState(-1);
                    holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
                    break;
                case STATE_RECORD_START:
                    if (!maxDurationReached) {
                        // Example: started at 10000 ms and released at 10700 ms gives 700 ms,
                        // below the 1000 ms minimum, so the clip is deleted and the tip shown. A
                        // release at 12500 ms keeps a 2500 ms clip.
                        recordDuration = SystemClock.uptimeMillis() - recordStartTime;

                        audioLayout.setState(-1);
                        holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
                        if (recordDuration < 1000) {
                            // 录音时间过短
                            AudioRecorder.getInstance().finishRecording();
                            AudioRecorder.getInstance().deleteAudio();
                            handler.postDelayed(showHoldTipRunnable, 200);
                            break;
                        }

                        AudioRecorder.getInstance().finishRecording();

                        // When the recorder flags needsReset, the clip is not kept and
                        // hasRecording stays false.
                        if (AudioRecorder.needsReset) {
                            editText.setVisibility(View.VISIBLE);
                            holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
                        } else {
                            // An empty file after a long enough press means nothing was captured,
                            // so the user gets the no-permission toast and the file is deleted.
                            File amrFile = new File(AudioRecorder.getInstance().getAmrPath());
                            if (amrFile.length() == 0) {
                                showToast(getResources().getString(R.string.forbid_audio_record));
                                AudioRecorder.getInstance().deleteAudio();
                                editText.setVisibility(View.VISIBLE);
                            } else {
                                // A kept clip sets hasRecording and shows the delete and play
                                // controls. The hold button stays hidden until the clip is
                                // deleted.
                                hasRecording = true;
                                editText.setVisibility(View.VISIBLE);
                                audioDeleteView.setVisibility(View.VISIBLE);
                                holdTalkButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case STATE_RECORD_2:
                    audioLayout.setState(-1);
                    handler.postDelayed(showHoldTipRunnable, 200);

                    break;
                case STATE_RECORD_CANCEL:
                    audioLayout.setState(-1);
                    editText.setVisibility(View.VISIBLE);
                    holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));

                    AudioRecorder.getInstance().finishRecording();
                    AudioRecorder.getInstance().deleteAudio();
                    break;
            }
        }
    }

    /**
     * Reaches the same end state as a kept clip in updateRecordState. It is used when the recorder
     * stops itself at the length limit.
     */
    private void showRecordedState() {
        audioLayout.setState(-1);
        holdTalkButton.setText(getResources().getString(R.string.moment_hold_talk));
        hasRecording = true;
        editText.setVisibility(View.VISIBLE);
        audioDeleteView.setVisibility(View.VISIBLE);
        holdTalkButton.setVisibility(View.GONE);
    }

	/**
	 * Acts only on events keyed "momentedit", the tag set before startRecord. The clip is kept
	 * with no duration or size check, and maxDurationReached makes the later ACTION_UP skip its
	 * own handling.
	 */
	public void onEvent(Events.KeyEvent2 e) {
        AppLogger.logDebug(TAG, "onEvent : e.getFromWhere : " + e.getKey());
        if (e.getKey().equals("momentedit")) {
            showToast(getResources().getString(R.string.exceed_max_audio_record));
            maxDurationReached = true;
            AudioRecorder.getInstance().finishRecording();
            showRecordedState();
        }
    }

    /**
     * Toggles on the static flag. Starting playback sets the flag at once; the listener sets it
     * again on start and clears it on completion, updating the button label each time.
     */
    void toggleAudioPlay() {
        if (isAudioPlaying) {
            isAudioPlaying = false;
            AudioPlayer.getInstance().stop();
            updatePlayButton(isAudioPlaying);
        } else {
            isAudioPlaying = true;
            AudioPlayer.getInstance().play(AudioRecorder.getInstance().getAmrPath(), new AudioPlayer.PlayListener() {
                @Override
                public void onPlayComplete(String uripath) {
                    isAudioPlaying = false;
                    updatePlayButton(isAudioPlaying);
                }

                @Override
                public void onPlayStart(String uripath) {
                    isAudioPlaying = true;
                    updatePlayButton(isAudioPlaying);
                }
            });
        }
    }

    private void updatePlayButton(boolean isAudioPlaying) {
        audioPlayButton.setText(isAudioPlaying ? getString(R.string.moment_audio_pause) : getString(R.string.moment_audio_play));
    }

    /**
     * Applies the queued deletions from the viewer by matching iconPath, removing only the first
     * match for each. It then restores the add tile, which includes the one onItemClick removed
     * before opening the viewer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05018");

        AppLogger.logDebug(TAG, "onResume:" + iconList.size());
        for (Icon removedIcon : removedIcons) {
            for (Icon icon: iconList) {
                if (icon.iconPath.equals(removedIcon.iconPath)) {
                    iconList.remove(icon);
                    break;
                }
            }
        }
        // Example: nine images with two deleted leave seven. The last tile is not the add tile and
        // the size is not 9, so the add tile is appended, giving eight tiles.
        if (iconList.size() > 0 && iconList.get(iconList.size() - 1).type != 2) {
            if (iconList.size() != 9) {
                iconList.add(new Icon("", 2));
            }
        }
        // An emptied list still gets the add tile, and updateGridHeight relies on that for at
        // least one row.
        if (iconList.size() == 0) {
            iconList.add(new Icon("", 2));
        }
        removedIcons.clear();
        iconAdapter.notifyDataSetChanged();
        updateGridHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        // Clears the player's listener, so playback callbacks stop updating this screen while it
        // is paused.
        AudioPlayer.getInstance().clearListener();
    }

    /**
     * Finishes any running recording first. One tile or fewer means no image, because a single
     * tile is the add tile, so sending is refused. With no recipients the user must confirm, and
     * continuing sends anyway.
     */
    void attemptSend() {
        if (AudioRecorder.isRecording) {
            AudioRecorder.getInstance().finishRecording();
        }
        if (iconList.size() <= 1) {
            showToast(getString(R.string.moment_add_icon_warn));
            return;
        }
        if (selectedUsernames.size() == 0) {
            new CommonDialog.Builder(this).setMessageRes(R.string.moment_send_device_warn).setPositiveButtonRes(R.string.txt_continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendMoment();
                }
            }).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create(R.layout.dlg_msg_with_2btn).show();
        } else {
            sendMoment();
        }
    }

    private void sendMoment() {
    	
    	// 这里的参数是从编辑界面获取
        UploadMomentInfo info = new UploadMomentInfo();
        AppLogger.logDebug(TAG, "......send : mAuthorSelected.toString() : " + selectedUsernames.toString());
        
        // Set.toString gives "[u1, u2]"; removing the brackets and the spaces leaves "u1,u2". With
        // nothing selected, mIds is left unset.
        if (selectedUsernames.size() > 0) {
            String str = selectedUsernames.toString();
            info.mIds = str.substring(1, str.length() - 1).replaceAll(" ", "");
        }
        
        // Stores the contacts left unselected. The next ContactsEvent preselects everyone not in
        // this set, so this send's choices carry over. The key "myContects" plus the username must
        // match the ones in onEvent(ContactsEvent) and refreshContactLists.
        myContacts.removeAll(selectedUsernames);
        GalleryApplication.preferences.edit().putStringSet("myContects" + GalleryApplication.getUsername(), myContacts).commit();
        AppLogger.logDebug(TAG, "myContacts : " + myContacts + "... mAuthorSelected : " + selectedUsernames);
        
        // The text is trimmed and URL-encoded; text made only of whitespace is not sent.
        if (!TextUtils.isEmpty(editText.getEditableText().toString().trim())) {
            info.mDesc = AppUtil2.urlEncode(editText.getEditableText().toString().trim());
        }
        
        // The audio goes in first and gets index 0. Each later entry takes the current list size
        // as its index.
        if (hasRecording && !TextUtils.isEmpty(AudioRecorder.getInstance().getAmrPath())) {
            info.mUploadInfoList.add(new UploadStatusInfo(info.mUploadInfoList.size(), 3, new UploadInfo(AudioRecorder.getInstance().getAmrPath(), 2)));
            info.mAudioKey = AppUtil.fileMd5Key(AudioRecorder.getInstance().getAmrPath());
        }
        
        // Only type 1 tiles are uploaded, newest first, each with its mCompress choice; the add
        // tile is skipped.
        for (Icon icon : iconList) {
            if (icon.type == 1) {
                info.mUploadInfoList.add(new UploadStatusInfo(info.mUploadInfoList.size(), 3, new UploadInfo(icon.iconPath, 0, icon.mCompress)));
            }
        }
        
        info.mUploadMomentType = 1;
        
        // The upload is handed to AppManager, and the screen finishes right after dispatch, which
        // also releases the recorder.
        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_upload_moment_request", info));
        exitActivity();
    }

    /**
     * The clip is deleted and the recorder released, so no recording is left behind after leaving
     * with back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AudioRecorder.getInstance().deleteAudio();
        exitActivity();
    }

    /**
     * Sending, back and the CountEvent with count 4 all exit through here, and each of them
     * releases the recorder.
     */
    private void exitActivity() {
        AudioRecorder.getInstance().releaseRecorder();
        finish();
    }

    /**
     * Changes only the set, not the author's isSelected, unlike the two click listeners.
     */
    public void onEvent(Events.ToggleAuthorEvent e) {
        if (e.getChecked()) {
            selectedUsernames.add(e.getAuthor().getUsername());
        } else {
            selectedUsernames.remove(e.getAuthor().getUsername());
        }
        AppLogger.logDebug(TAG, "event:OnclickAuthorItemCheckbox:" + selectedUsernames.toString());
    }

    /**
     * Ignores replies to other requests by comparing cache keys, and rebuilds both lists from
     * scratch. A contact starts selected unless its username is in the saved set, so contacts not
     * seen before are selected by default.
     */
    public void onEvent(Events.ContactsEvent e) {
        AppLogger.logDebug(TAG, "event:SucGetContactsByTypeEvent:" + e.getTag());
        if (contactsRequest.getCacheKey().equals(e.getTag()) && e.getContacts() != null) {
            authorList.clear();
            deviceList.clear();
            if (e.getContacts().getContacts().size() > 0) {
                AppLogger.logDebug(TAG, "onEvent : mAuthorSelected" + selectedUsernames + "... myContacts : " + myContacts);
                savedContacts = GalleryApplication.preferences.getStringSet("myContects" + GalleryApplication.getUsername(), new HashSet<String>());
                AppLogger.logDebug(TAG, "onEvent : sharedPrefMyContacts : " + savedContacts);
                for (Author a : e.getContacts().getContacts()) {
                    if (!savedContacts.contains(a.getUsername())) {
                        a.isSelected = true;
                        selectedUsernames.add(a.getUsername());
                    } else {
                        a.isSelected = false;
                    }
                    myContacts.add(a.getUsername());

                    // Contacts whose user_model reports isZallaToDevice() false go to the device
                    // list. All others, including those with no user_model, go to the author list.
                    if (a.user_model != null && !a.user_model.isZallaToDevice()) {
                        deviceList.add(a);
                    } else {
                        authorList.add(a);
                    }
                }
            }
            refreshContactLists();
        }
    }

    /**
     * With no authors, the saved set in preferences is cleared, so every contact starts selected
     * next time. The tip, title and adapters are updated before the heights are set.
     */
    public void refreshContactLists() {
        if (authorList.size() == 0) {
            groupTitle.setText("");
            emptyTip.setVisibility(View.VISIBLE);
            GalleryApplication.preferences.edit().putStringSet("myContects" + GalleryApplication.getUsername(), new HashSet<String>()).commit();
        } else {
            groupTitle.setText(getResources().getString(R.string.moment_choose_group));
            emptyTip.setVisibility(View.GONE);
        }
        if (deviceList.size() > 0) {
            deviceTip.setVisibility(View.VISIBLE);
            deviceTip.setText(R.string.moment_choose_tv);
        } else {
            deviceTip.setVisibility(View.GONE);
        }
        authorAdapter.setAuthors(authorList);
        authorAdapter.notifyDataSetChanged();
        deviceAdapter.setAuthors(deviceList);
        deviceAdapter.notifyDataSetChanged();
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) authorListView.getLayoutParams();
        // Each list is sized to show every row: rows times (itemHeight + 1) px. For example,
        // itemHeight 120 with 3 authors gives 363 px, and an empty list gets height 0.
        p.height = (itemHeight + 1) * authorList.size();
        AppLogger.logDebug(TAG, "mAuthorList:height:" + p.height + ":size:" + authorList.size());
        authorListView.setLayoutParams(p);
        
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) deviceListView.getLayoutParams();
        p2.height = (itemHeight + 1) * deviceList.size();
        AppLogger.logDebug(TAG, " mTvDevices : height = " + p2.height + " **** size = " + deviceList.size());
        deviceListView.setLayoutParams(p2);
        
    }

    /**
     * Only count 4 is handled, the same value passed to actionBar.setMode in initViews; other
     * counts are ignored.
     */
    public void onEvent(Events.CountEvent e) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + e.getCount());
        switch (e.getCount()) {
            case 4:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05023");
                exitActivity();
                break;
        }
    }

    /**
     * Code 4 stops playback and clears the flag before attemptSend.
     */
    public void onEvent(Events.CodeEvent e) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightEvent:" + e.getCode());
        switch (e.getCode()) {
            case 4:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05019");
                isAudioPlaying = false;
                AudioPlayer.getInstance().stop();
                attemptSend();
                break;
        }
    }

    /**
     * The deletion is only queued here; onResume removes the matching tile from iconList.
     */
    public void onEvent(Events.IconChangeEvent e) {
        Icon deletedIcon = e.getIcon();
        removedIcons.add(deletedIcon);
    }
    
    /**
     * Copies the compression choice to the first tile with the same path; sendMoment passes
     * mCompress into each image upload.
     */
    public void onEvent(Events.IconEvent e) {
        Icon passedIcon = e.getIcon();
        for (Icon icon : iconList) {
            if (icon.iconPath.equals(passedIcon.iconPath)) {
                icon.mCompress = passedIcon.mCompress;
                break;
            }
        }
    }
    
    /**
     * Stored before the camera opens and used as the fallback when the result Intent has no Uri.
     */
    public void onEvent(Events.UriEvent e) {
        AppLogger.logDebug(TAG, "onEvent:PreTakePhotoUriEvent:" + e.getUri());
        takePhotoUri = e.getUri();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(TAG, "requestCode:" + requestCode + "----data:" + data + ":mTakePhotoUri:" + takePhotoUri);

        ArrayList<String> paths = new ArrayList<String>();
        Uri uri;
        switch (requestCode) {
            case REQCODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picked paths go to addImagePaths, which inserts them and trims the add
                    // tile.
                    paths = (ArrayList<String>) data.getSerializableExtra("bundle_key_paths_string");
                    addImagePaths(paths);
                }
                break;
            case REQCODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    uri = null;
                    // The Uri from the result Intent is preferred, then takePhotoUri. FileUtil
                    // resolves it to a file path before it is added.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else if (takePhotoUri != null) {
                        uri = takePhotoUri;
                    }
                    if (uri != null) {
                        paths.add(FileUtil.getPathFromUri(this, uri));
                        addImagePaths(paths);
                    }
                }
                break;
        }
    }

    /**
     * 添加图片路径
     *
     * @param paths 图片路径
     */
    private void addImagePaths(ArrayList<String> paths) {
        // Each path is reported to the media scanner, then inserted at index 0 only if the file
        // exists; a missing file only shows a toast.
        for (String path : paths) {
            AppLogger.logDebug(TAG, "handle path:" + path);
            mediaLibrary.notifyMediaScanner(path);
            if (new File(path).exists()) {
                iconList.add(0, new Icon(path, 1));
            } else {
                showToast(getString(R.string.moment_err_file_not_exist));
            }
        }
        // Ten tiles with the add tile last means nine images, so the add tile is dropped. Example:
        // 8 images plus add is 9 tiles; one new image makes 10, the add tile is removed and nine
        // images remain.
        if (iconList.get(iconList.size() - 1).type == 2 && iconList.size() == 10) {
            iconList.remove(iconList.size() - 1);
        }
        updateGridHeight();

        iconAdapter.notifyDataSetChanged();
    }

    private void updateGridHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Ceiling division. For example, 7 tiles give (7 + 4) / 5 = 2 rows, and the height is 2 *
        // itemSize + 1 gap + 2 * contentPadding. onResume keeps the list non-empty, so there is at
        // least one row.
        int rowNum = (iconList.size() + columnCount - 1) / columnCount;
        int gridHeight = rowNum * itemSize + (rowNum - 1) * AppUtil2.dpToPx(itemPadding) + 2 * contentPadding;
        layoutParams.height = gridHeight;
        AppLogger.logDebug(TAG, "updateGridLayout:height:" + gridHeight);
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Caches the ImageView, so recycled cells skip findViewById.
     */
    public class IconViewHolder {
        ImageView icon;
    }

    /**
     * Reads the iconList field on every call, so reassigning the field, as onRestoreInstanceState
     * does, takes effect at the next notify.
     */
    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public Object getItem(int position) {
            return iconList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconViewHolder holder;
            // The overlays are hidden and the square itemSize is set once per inflated view;
            // recycled views keep both.
            if (convertView == null) {
                holder = new IconViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_moment, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.findViewById(R.id.img_fore1).setVisibility(View.GONE);
                convertView.findViewById(R.id.img_fore2).setVisibility(View.GONE);
                convertView.findViewById(R.id.select).setVisibility(View.GONE);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }
            Icon icon = iconList.get(position);
            // Type 1 loads the image file from disk, and type 2 shows the add image from assets.
            // Any other type leaves what the recycled view last showed.
            switch (icon.type) {
                case 1:
                    ImageLoader.getInstance().displayImage("file://" + icon.iconPath, holder.icon, ImageLoaderHelper.getPlaceholderOptions());
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage("assets://ic_pic_add_default.png", holder.icon);
                    break;
            }

            return convertView;
        }

    }

    /**
     * Tapping an image opens the viewer; tapping the add tile opens the picker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (iconList.get(position).type) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(context, ImgShowActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_key_mode_image_show", 1);
                // The add tile is removed from the shared list, so the viewer gets images only.
                // Images sit before the add tile, so position stays valid. onResume puts the add
                // tile back.
                if (iconList.get(iconList.size() - 1).type == 2) {
                    iconList.remove(iconList.size() - 1);
                }
                bundle.putSerializable("bundle_key_icon_list", iconList);
                bundle.putSerializable("bundle_key_icon_info", iconList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 2:
                if (iconList.size() >= 10) {
                    showToast(getString(R.string.moment_at_most_pic, 9));
                    break;
                }
                // The count passed is the number of free slots, with the add tile counted as one
                // of them: three tiles (two images plus add) give 9 - 3 + 1 = 7.
                View pickView = AppUtil.showPickDialogWithCount(this, 1000, 3, 9 - iconList.size() + 1, this);
                PopupManager.getInstance().show(this, pickView);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                // More than one tile means at least one image exists; index 0 holds the most
                // recently added one.
                if (iconList.size() > 1) {
                    AppUtil.shareContent(this, null, iconList.get(0).iconPath, editText.getText().toString(), "http://www.gallery.example");
                }
                break;
            case R.id.audio_play:
                toggleAudioPlay();
                break;
            case R.id.audio_del:
                // Stops playback before deleting the file, then clears the recording state so the
                // hold button comes back.
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05022");
                AudioPlayer.getInstance().stop();
                isAudioPlaying = false;
                updatePlayButton(isAudioPlaying);

                AudioRecorder.getInstance().deleteAudio();
                hasRecording = false;
                editText.setVisibility(View.VISIBLE);
                audioDeleteView.setVisibility(View.GONE);
                holdTalkButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPicked() {
        // Closes the pick popup once the user has chosen a source.
        PopupManager.getInstance().dismiss(this);
    }

    /**
     * Back deletes the clip and clears hasRecording before super, which then goes on to
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AudioPlayer.getInstance().stop();
            AudioRecorder.getInstance().deleteAudio();
            hasRecording = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
