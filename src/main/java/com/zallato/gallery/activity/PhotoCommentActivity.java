/*
 * Shows the likes and reviews of one moment and lets the user like it, post a text review, or
 * record and upload a voice review. The MediaInfo passed in the intent seeds the screen.
 * refreshMoment then fetches the moment, rebuilds mediaInfo from the response, and bindAdapters
 * feeds the avatar grid and the review list; several onEvent handlers call refreshMoment again.
 * Vote and text-review requests go out as AppManager commands and are guarded by the requesting
 * flag, which only the refetch callbacks clear. Voice input is a press-and-hold state machine: the
 * touch listener and timed Runnables on one Handler set mode and state, and checkState turns each
 * pair into display changes and AudioRecorder calls, ending in uploadAudio.
 */
package com.zallato.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.LikeAuthorAdapter;
import com.zallato.gallery.adapter.ReviewAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.Review;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.netdata.NetPushMomentData;
import com.zallato.gallery.entity.upload.UploadInfo;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.CreateReviewForMomentRequest;
import com.zallato.gallery.network.request.CreateVoteForMomentRequest;
import com.zallato.gallery.network.request.DelReviewByIdRequest;
import com.zallato.gallery.network.request.GetMomentByMomentIdRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.AudioRecorder;
import com.zallato.gallery.view.AudioLayout;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the voice toggle, the text toggle, the vote button and the
 * send button; onClick switches on the view id.
 */
public class PhotoCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhotoCommentActivity.class.getSimpleName()
            + ":";

    private MyActionbar actionbar;
    private MediaInfo mediaInfo;
    private ListView reviewList;
    private GridView avatarGrid;
    private LikeAuthorAdapter likeAdapter;
    private ReviewAdapter reviewAdapter;
    private boolean requesting = false;
    private LinearLayout avatarLayout;

    private Author author;
    /**
     * Number of avatar columns, used both for the grid and to split the screen width into
     * itemWidth.
     */
    private int columnCount = 4;
    private int itemWidth;

    private View funcLayout, textLayout, buttonLayout;
    private ImageView voiceFuncButton, commentFuncButton;
    private EditText commentEdit;
    private TextView voiceText;
    private AudioLayout audioLayout;
    private ImageView voteButton;
    private Button sendButton;
    /**
     * Whether the current user is in the like list. It is first derived from the intent's
     * mediaInfo and recomputed after each refetch; a vote tap also flips it so the request carries
     * the new value.
     */
    private boolean voted = false;
    /**
     * Last moment returned by the refetch; null until the first success, and also when a response
     * carries no data.
     */
    private NetPushMoment moment = null;
    private InputMethodManager inputMethodManager;

    /**
     * Set by the review long-click so that the click that can follow the same touch does not start
     * audio playback.
     */
    private boolean longPressed = false;
    /**
     * Chooses between creating the adapters and updating the existing ones in bindAdapters.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtil.applyDefaultStatusBar(this);
        // Keeps the soft keyboard hidden when the screen opens, even if the comment field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_photo_comment);

        // initData must run before the view setup because initInputViews paints the vote button
        // from voted. refreshMoment runs last because its callbacks touch voiceText and the views
        // bound in bindAdapters.
        initData();
        initListViews();
        initInputViews();
        refreshMoment();
    }

    /**
     * Only closes the loading dialog; the event's content is not read.
     */
    public void onEvent(Events.StatusTargetEvent e) {
        loadingDialog.dismiss();
    }

    /**
     * Closes the loading dialog and shows the event's text as a toast unless that text is null or
     * empty.
     */
    public void onEvent(Events.TextValueEvent e) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + e.getText());
        if (!TextUtils.isEmpty(e.getText())) {
            showToast(e.getText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    private void initData() {

        // The MediaInfo extra is looked up under a key taken from a string resource, so the
        // launching screen must use the same key; a missing extra makes the like loop below throw
        // a NullPointerException.
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra(
                getResources().getString(R.string.photo_comment_intent_from_imgshow));

        // Marks voted as soon as the signed-in username appears among the likers; equals is called
        // on each liker's name, so every liker needs a non-null username.
        for (Author like : mediaInfo.like) {
            if (like.getUsername().equals(
                    GalleryApplication.getUsername())) {
                voted = true;
                break;
            }
        }

        // Integer division: a 1080-pixel-wide screen gives 1080 / 4 = 270 pixels per cell, and any
        // remainder is dropped.
        itemWidth = GalleryApplication.screenWidth / columnCount;
        author = (Author) getIntent().getSerializableExtra("bundle_key_author");
    }


    /**
     * mode and state are the inputs of checkState. lastMode and lastState hold the values to
     * restore when a finger that slid into the cancel zone moves back.
     */
    private int mode;
    private int lastMode;
    private int state;
    private int lastState;
    private Vibrator vibrator;

    private void initListViews() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        actionbar = (MyActionbar) findViewById(R.id.actionbar);
        actionbar.setMode(100,getResources().getString(R.string.photo_comment_actionbar_title));
        reviewList = (ListView) findViewById(R.id.lv_comment);
        reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The long-click listener returns false, so the framework can still deliver a
                // click for the same touch. This branch swallows that click, and the flag is
                // cleared below either way.
                if (longPressed) {
                } else {

                    hideKeyboard();

                    AppLogger.logDebug(TAG, "parent:" + parent + "...view:" + view
                            + "...id:" + id);

                    // Only reviews with an audio attachment react to a plain tap. The tag passed
                    // to playAudio is matched in the ContentEvent handler, which then plays or
                    // deletes the file.
                    Review temp = (Review) parent.getAdapter().getItem(position);
                    if (temp.audio != null) {

                        AppLogger.logDebug(TAG, "position:" + position
                                + ", temp.audio.src:" + temp.audio.src);
                        // Stops the animation of any previously playing item before the tapped one
                        // starts.
                        AppUtil.resetPlayingAnimation();
                        AppUtil.playAudio(R.id.video_record,
                                R.drawable.audio_review, view, temp.audio, "friendprofileactivity");
                    }
                }

                longPressed = false;
            }
        });
        reviewList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                longPressed = true;
                hideKeyboard();

                final Review record = (Review) parent.getAdapter().getItem(
                        position);
                // Only the author of a review gets the delete dialog; for other reviews a long
                // press just hides the keyboard. Confirming dispatches DelReviewByIdRequest with
                // no local removal, so the list changes only when a later refreshMoment rebinds
                // it.
                if (GalleryApplication.getUsername().equals(
                        record.user.getUsername())) {

                    new CommonDialog.Builder(context)
                            .setMessageRes(R.string.dlg_del_comment_message)
                            .setPositiveButtonRes(
                                    R.string.dlg_del_comment_btn_positiveButton,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            AppManager.getInstance(context).dispatch(
                                                    new AppManager.Cmd("cmd_retrofit_spice_request", new DelReviewByIdRequest(record.id))
                                            );
                                        }
                                    })

                            .setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create(R.layout.dlg_msg_with_2btn).show();
                }
                // Returning false leaves the long press unconsumed, which is why longPressed
                // exists.
                return false;
            }
        });
        reviewList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard, here and on the avatar grid below.
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        avatarGrid = (GridView) findViewById(R.id.gv_avatar);
        // The grid's click and long-click handlers only hide the keyboard and never consume the
        // long press.
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideKeyboard();
            }
        });
        avatarGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        hideKeyboard();
                        return false;
                    }
                });
        avatarGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The column count is the same columnCount that LikeAuthorAdapter receives in
        // bindAdapters.
        avatarGrid.setNumColumns(columnCount);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_gridview);
        audioLayout = (AudioLayout) findViewById(R.id.audio_layout);
    }

    /**
     * Wires the bottom input bar: a toggle pair that swaps the hold-to-talk text for the text
     * field, and one slot where either the vote button or the send button shows.
     */
    private void initInputViews() {
        funcLayout = findViewById(R.id.rl_func);
        voiceFuncButton = (ImageView) findViewById(R.id.voice_func);
        voiceFuncButton.setOnClickListener(this);

        commentFuncButton = (ImageView) findViewById(R.id.comment_func);
        commentFuncButton.setOnClickListener(this);

        textLayout = findViewById(R.id.rl_text);
        voiceText = (TextView) findViewById(R.id.voice_text);
        voiceText.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the press, used to measure the swipe in ACTION_MOVE.
            int downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the talk button stops audio playback, so playback and recording
                // never overlap.
                AudioPlayer.getInstance().stop();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05010");
                        // The review list is disabled while the finger is down, so taps there
                        // cannot start playback mid-press. UP, CANCEL and the length-limit handler
                        // enable it again.
                        reviewList.setEnabled(false);
                        audioExceeded = false;
                        voiceText.setBackgroundResource(R.drawable.general_textview_gray_press);
                        AppLogger.logDebug(TAG, "ACTION DOWN");
                        // Pending feedback timers from the previous press are cancelled so they
                        // cannot overwrite this press's display.
                        handler.removeCallbacks(normalTextTask);
                        handler.removeCallbacks(resetAudioTask);
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();

                        vibrator.vibrate(100);
                        // A press starts in mode 0, state 0, and checkState resets the display.
                        // preRecordTask fires 500 ms later and moves to state 2. recordTask
                        // follows 600 ms after that and starts recording about 1.1 s after the
                        // press.
                        mode = 0;
                        state = 0;
                        lastMode = mode;
                        lastState = state;
                        checkState();
                        handler.postDelayed(preRecordTask, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The swipe counts as a cancel only when it is mostly vertical and longer
                        // than 130 pixels in either direction, since both differences pass through
                        // Math.abs. For example, down at y=900 and now at y=750 with 20 pixels of
                        // horizontal drift gives 150 > 130 and 150 > 20, so state becomes 3.
                        if (Math.abs((int) event.getRawY() - downY) > Math.abs((int) event.getRawX()
                                - downX) && Math.abs((int) event.getRawY() - downY) > 130) // 滑动超过130px，认为是手指上滑
                        {
                            state = 3;
                            AppLogger.logDebug(TAG, "ACTION MOVE...mode:" + mode + "...state:"
                                    + state);
                            audioLayout.setState(3);
                            voiceText.setText(getResources().getString(R.string.voice_text_cancle));
                        } else {
                            // Otherwise the mode and state from before the swipe are restored, so
                            // sliding back undoes the cancel. After the length limit this is
                            // skipped, so the reset display stays.
                            if (!audioExceeded) {
                                mode = lastMode;
                                state = lastState;
                                AppLogger.logDebug(TAG, "ACTION MOVE...mode:" + mode + "...state:"
                                        + state);
                                audioLayout.setState(2);
                                voiceText.setText(getResources().getString(R.string.voice_text_recording));
                            }
                        }
                        break;
                    // Release cancels every pending timer and the amplitude loop. checkState with
                    // mode 1 then acts on how far the press got: state 0 resets, state 2 shows the
                    // normal text, state 1 evaluates the recording and state 3 discards it.
                    case MotionEvent.ACTION_UP:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05011");
                        reviewList.setEnabled(true);
                        voiceText.setBackgroundResource(R.drawable.text_for_input_button_not);
                        AppLogger.logDebug(TAG, "ACTION UP");
                        handler.removeCallbacks(preRecordTask);
                        handler.removeCallbacks(recordTask);
                        handler.removeCallbacks(amplitudeTask);
                        mode = 1;
                        checkState();
                        break;
                    // A cancelled gesture stops the recorder and resets the display without going
                    // through checkState, so nothing is uploaded.
                    case MotionEvent.ACTION_CANCEL:
                        AppLogger.logDebug(TAG, "ACTION CANCEL");
                        reviewList.setEnabled(true);
                        voiceText.setBackgroundResource(R.drawable.text_for_input_button_not);
                        handler.removeCallbacks(preRecordTask);
                        handler.removeCallbacks(recordTask);
                        handler.removeCallbacks(amplitudeTask);
                        AudioRecorder.getInstance().finishRecording();
                        resetAudioLayout();
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps this gesture's MOVE and UP events coming to this
                // view.
                return true;
            }
        });
        commentEdit = (EditText) findViewById(R.id.comment_text);
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Unlike the send check, this test does not trim, so whitespace-only text shows
                // the send button, and tapping it then gives the check_notnull toast.
                if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                    voteButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    voteButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonLayout = findViewById(R.id.rl_btn);
        voteButton = (ImageView) findViewById(R.id.vote_btn);
        voteButton.setOnClickListener(this);
        // Paints the vote icon from the value initData computed; the first refetch repaints it
        // from the server's like list.
        updateVoteButton(voted);
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
    }

    /**
     * Hides the avatar container when there are no likes and the review list when there are no
     * reviews; both lists must be non-null.
     */
    private void updateLayoutVisibility() {
        if (mediaInfo.like.size() > 0) {
            avatarLayout.setVisibility(View.VISIBLE);
        } else {
            avatarLayout.setVisibility(View.GONE);
        }
        if (mediaInfo.reviews.size() > 0) {
            reviewList.setVisibility(View.VISIBLE);
        } else {
            reviewList.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // 隐藏屏幕盘
        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(),
                0);
    }

    /**
     * Changes only the icon; callers own the voted field.
     */
    private void updateVoteButton(boolean isVoted) {
        voteButton
                .setImageResource(isVoted ? R.drawable.comment_love_press
                        : R.drawable.comment_love_default);
    }

    /**
     * Finishes the screen on count 100, the same value passed to actionbar.setMode in
     * initListViews; other counts are ignored.
     */
    public void onEvent(Events.CountEvent e) {

        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:"
                + e);

        switch (e.getCount()) {
            case 100:
                finish();
                break;
        }
    }

    /**
     * Closes the loading dialog and refetches, so the visible data always comes from the server
     * response rather than a local edit.
     */
    public void onEvent(Events.FinishEvent e) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:SucCreateReviewForMomentEvent:" + e);
        refreshMoment();
    }

    /**
     * Same as the FinishEvent handler: dismiss, then refetch the moment.
     */
    public void onEvent(Events.RetryEvent e) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:SucCreateVoteForMoment:" + e);
        refreshMoment();
    }

    /**
     * Shows the loading dialog and requests the moment by mediaInfo.id. Both listener callbacks
     * close the dialog and enable the talk button if it is showing, which undoes the disable in
     * the length-limit handler.
     */
    public void refreshMoment() {

        loadingDialog.show();

        AppLogger.logDebug(TAG, "ALEX ID++++++++++++++++++++" + mediaInfo.id);

        AppManager.getInstance(PhotoCommentActivity.this).dispatch(
                new AppManager.Cmd("cmd_retrofit_spice_request",
                        new GetMomentByMomentIdRequest(mediaInfo.id),
                        new RequestListener() {
                            @Override
                            public void onRequestFailure(SpiceException e) {
                                AppLogger.logDebug(TAG,
                                        "onRequestFailure:" + e);
                                loadingDialog.dismiss();
                                // Clearing requesting lets the user try a vote or review again;
                                // the screen keeps its previous data.
                                requesting = false;
                                if (voiceText.getVisibility() == View.VISIBLE)
                                    voiceText.setEnabled(true);

                            }

                            @Override
                            public void onRequestSuccess(Object result) {
                                // voted is reset before the like scan so that a removed like takes
                                // effect. If the user unliked and the server no longer lists them,
                                // the loop never sets it back to true.
                                voted = false;
                                loadingDialog.dismiss();
                                if (voiceText.getVisibility() == View.VISIBLE)
                                    voiceText.setEnabled(true);

                                // The listener result is cast straight to NetPushMomentData, so
                                // the request must produce that type.
                                moment = ((NetPushMomentData) result).data;
                                AppLogger.logDebug(TAG,
                                        "onEvent:SucGetMomentByMomentIdEvent:"
                                                + moment);
                                if (moment != null) {
                                    for (Author like : moment.getLike()) {
                                        if (like.getUsername().equals(
                                                GalleryApplication.getUsername())) {
                                            moment.isVote = true;
                                            voted = true;
                                            break;
                                        }
                                    }
                                }

                                updateVoteButton(voted);
                                if (moment != null) {
                                    // Only the local media object survives the rebuild; id, time,
                                    // author, description, reviews and likes all come from the
                                    // response.
                                    Media media = mediaInfo.media;
                                    mediaInfo = new MediaInfo(media, moment.id,
                                            moment.created, moment.author,
                                            moment.desc, moment.getReviews(),
                                            moment.getLike(), 1, "",
                                            "");
                                }
                                // bindAdapters also runs when moment is null: it rebinds the
                                // unchanged mediaInfo and clears requesting.
                                bindAdapters();
                            }
                        }));
    }

    /**
     * Triggers a refetch; the event itself is not read.
     */
    public void onEvent(Events.TimeoutEvent e) {

        AppLogger.logDebug(TAG,
                "onEvent:SucCreateReviewAudioForMomentEvent");
        refreshMoment();
    }

    private void bindAdapters() {

        if (firstLoad) {
            AppLogger.logDebug(TAG, "isFirst : " + firstLoad);
            // The visibility of the like grid and review list is set before the adapters are
            // built over the current mediaInfo.
            updateLayoutVisibility();
            // Adapters are created once, on the first successful refetch; later calls reuse them.
            // Both branches clear firstLoad and requesting.
            likeAdapter = new LikeAuthorAdapter(PhotoCommentActivity.this,
                    getLayoutInflater(), mediaInfo, columnCount);

            reviewAdapter = new ReviewAdapter(PhotoCommentActivity.this,
                    getLayoutInflater(), mediaInfo);

            avatarGrid.setAdapter(likeAdapter);
            reviewList.setAdapter(reviewAdapter);
            firstLoad = false;
            requesting = false;
        } else {
            AppLogger.logDebug(TAG, "isFirst : " + firstLoad);
            updateLayoutVisibility();
            // Each adapter is handed the new mediaInfo before it is notified, because
            // refreshMoment replaces the object rather than changing it in place.
            likeAdapter.setMediaInfo(mediaInfo);
            likeAdapter.notifyDataSetChanged();
            reviewAdapter.setMediaInfo(mediaInfo);
            reviewAdapter.notifyDataSetChanged();

            firstLoad = false;
            requesting = false;
        }
    }

    /**
     * Another refetch trigger; the view updates only through the resulting bindAdapters call.
     */
    public void onEvent(Events.UpdateEvent e) {
        AppLogger.logDebug(TAG,
                "onEvent:SucDelReviewById : " + e);
        refreshMoment();
    }

    public void onEvent(Events.ContentEvent e) {

        // Handles only events carrying the tag this screen passes to AppUtil.playAudio. Types -1
        // and -3 clear the download flag and play the file at the title path. Type -2 clears both
        // flags, resets the animation and deletes that path. Any other type is ignored.
        if (e.getContent().equals("friendprofileactivity")) {
            AppLogger.logDebug(TAG, "onEvent:PlayAudioMsg:" + e.getType());
            switch (e.getType()) {
                case -3:
                case -1:
                    AppUtil.isDownloading = false;
                    AudioPlayer.getInstance().play(e.getTitle(),
                            AppUtil.playerListener);
                    break;
                case -2:
                    AppUtil.isDownloading = false;
                    AppUtil.isPlaying = false;
                    AppUtil.resetPlayingAnimation();

                    FileUtils.deleteRecursively(e.getTitle());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Switches to hold-to-talk. The vote button is forced back because the send button
            // only applies to typed text.
            case R.id.voice_func:
                hideKeyboard();
                voiceFuncButton.setVisibility(View.GONE);

                commentFuncButton.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.VISIBLE);
                commentEdit.setVisibility(View.GONE);
                voteButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);

                break;
            // Returns to text input and recomputes the vote/send slot from the current text by the
            // same rule as onTextChanged.
            case R.id.comment_func:
                commentFuncButton.setVisibility(View.GONE);

                voiceFuncButton.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                    voteButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    voteButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.vote_btn:

                AudioPlayer.getInstance().stop();

                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05009");
                if (AppUtil2.isNetworkAvailable()) {
                    // The request sends the flipped value: 1 when voted becomes true, 0 when it
                    // becomes false. The refetch that follows sets voted again from the server's
                    // like list.
                    voted = !voted;
                    AppLogger.logDebug(TAG, "isVoting:" + voted);
                    // requesting is set when a vote or review is dispatched. It is cleared when the
                    // moment refetch that follows succeeds or fails; until then, further taps only
                    // show the busy toast.
                    if (!requesting) {
                        AppManager.getInstance(this).dispatch(
                                new AppManager.Cmd("cmd_retrofit_spice_request", new CreateVoteForMomentRequest(mediaInfo.id,
                                        voted ? 1 : 0))
                        );
                        requesting = true;
                    } else {
                        Toast.makeText(PhotoCommentActivity.this, getResources().getString(R.string.photo_comment_toast_server_busy),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showMessageRes(R.string.error_network_rename);
                }
                break;
            case R.id.send_btn:

                AudioPlayer.getInstance().stop();

                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05008");
                if (AppUtil2.isNetworkAvailable()) {
                    if (!requesting) {
                        if (!TextUtils
                                .isEmpty(commentEdit.getText().toString().trim())) {
                            // Text is trimmed and URL-encoded before dispatch. The field is
                            // cleared right after dispatch, so the text is not kept for another
                            // attempt.
                            String input = commentEdit.getText().toString().trim();

                            AppManager.getInstance(this).dispatch(
                                    new AppManager.Cmd("cmd_retrofit_spice_request", new CreateReviewForMomentRequest(mediaInfo.id, AppUtil2
                                            .urlEncode(input)))
                            );
                            requesting = true;
                            commentEdit.setText("");
                            hideKeyboard();
                        } else {
                            Toast.makeText(PhotoCommentActivity.this,
                                    R.string.check_notnull, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhotoCommentActivity.this, getResources().getString(R.string.photo_comment_toast_server_busy),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showMessageRes(R.string.error_network_rename);
                }
                break;
        }

    }

    /**
     * Packages one recorded file into an UploadMomentInfo and dispatches it as an upload command;
     * an empty path only shows a toast.
     */
    private void uploadAudio(String filePath) {
        AppLogger.logDebug(TAG, "recordComplete:" + filePath);

        if(TextUtils.isEmpty(filePath)){
            Toast.makeText(context,R.string.audio_not_recorded,Toast.LENGTH_SHORT).show();
            return;
        }
        UploadMomentInfo uploadMomentInfo = new UploadMomentInfo();

        List<UploadStatusInfo> listUploadStatusInfo = new ArrayList<>();

        // The list holds a single entry whose index is the list size before adding, which is 0.
        listUploadStatusInfo.add(new UploadStatusInfo(listUploadStatusInfo.size(),
                3, new UploadInfo(filePath, 4)));

        String audioKey = AppUtil.fileMd5Key(filePath);
        // The slug is a signature over a query-style string joining the moment id and the file
        // key, for example mid=42&audio= followed by the key for moment 42.
        String slugOrigin = "mid=" + mediaInfo.id + "&audio="
                + audioKey;
        uploadMomentInfo.mUploadInfoList = listUploadStatusInfo;
        uploadMomentInfo.mMomentId = mediaInfo.id;
        uploadMomentInfo.mAudioKey = audioKey;
        uploadMomentInfo.mSlug = AppUtil.generateSignature(slugOrigin);

        uploadMomentInfo.mUploadMomentType = 3;

        AppManager.getInstance(PhotoCommentActivity.this).dispatch(
                new AppManager.Cmd("cmd_upload_moment_request", uploadMomentInfo)
        );
    }

    // mode: 0 = finger down, 1 = finger up; state: 0 = idle, 1 = recording, 2 = preparing, 3 = cancelling
    private void checkState() {
        AppLogger.logDebug(TAG, "checkState : mode : " + mode + "...state : "
                + state);
        switch (mode) {
            case 0:
                switch (this.state) {
                    // Press start: only the display changes; nothing is being recorded yet.
                    case 0:
                        audioLayout.setState(-1);
                        voiceText.setText(getResources().getString(R.string.voice_text_recording));
                        break;
                    // Reached from recordTask. It tags the recorder with the string the KeyEvent2
                    // handler checks, starts recording and runs the amplitude loop at once.
                    case 1:
                        audioLayout.setState(2);
                        voiceText.setText(getResources().getString(R.string.voice_text_recording));

                        AudioRecorder.recordingPath = "photocomment";
                        AudioRecorder.getInstance().startRecord();
                        handler.postDelayed(amplitudeTask, 0);
                        break;
                    // Reached from preRecordTask, 500 ms after the press and before any recording
                    // starts.
                    case 2:
                        audioLayout.setState(1);
                        voiceText.setText(getResources().getString(R.string.voice_text_recording));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.state) {
                    // Released before preRecordTask fired, so only the display is reset.
                    case 0:
                        resetAudioLayout();
                        break;
                    case 1:
                        // The guard keeps a recording already finished and uploaded by the
                        // length-limit handler from being handled a second time.
                        if (!audioExceeded) {
                            // Length is measured from recordTask's start, not from the press. With
                            // recordTask at 1100 ms and release at 1800 ms, the interval is 700
                            // ms, under 1000, so the file is discarded and the normal text returns
                            // 200 ms later.
                            recordInterval = SystemClock.uptimeMillis()
                                    - recordStartTime;
                            AppLogger.logDebug(TAG, "interTime : " + recordInterval);
                            resetAudioLayout();

                            if (recordInterval < 1000) {
                                AudioRecorder.getInstance().finishRecording();
                                AudioRecorder.getInstance().deleteAudio();
                                handler.postDelayed(normalTextTask, 200);
                            } else {
                                AudioRecorder.getInstance().finishRecording();
                                // needsReset is checked first. Otherwise a zero-length file means
                                // nothing was captured, so a toast is shown and the file removed;
                                // only a non-empty file is uploaded.
                                if (AudioRecorder.needsReset) {
                                    resetAudioLayout();
                                } else if (new File(AudioRecorder.getInstance()
                                        .getAmrPath()).length() == 0) {
                                    showToast(getResources().getString(R.string.forbid_audio_record));
                                    AudioRecorder.getInstance().deleteAudio();
                                } else {
                                    uploadAudio(AudioRecorder.getInstance()
                                            .getAmrPath());
                                }
                            }
                        }

                        break;
                    // Released during the wait before recording: no recorder was started, so only
                    // the display returns, after 200 ms.
                    case 2:
                        audioLayout.setState(-1);
                        handler.postDelayed(normalTextTask, 200);
                        break;
                    // Released in the cancel zone: the recording is stopped and deleted, never
                    // uploaded.
                    case 3:
                        audioLayout.setState(-1);
                        voiceText.setText(getResources().getString(R.string.voice_text_normal));
                        AudioRecorder.getInstance().finishRecording();
                        AudioRecorder.getInstance().deleteAudio();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every timer runs on this Handler, which is created with the activity on the main thread, so
     * the Runnables may touch views. removeCallbacks on it is how a press cancels pending steps.
     */
    private Handler handler = new Handler();
    private long recordStartTime;
    private long recordInterval;
    /**
     * Second step of a press, 500 ms after DOWN. It stores state 2 in lastState so a swipe-back
     * restores it, then schedules recordTask 600 ms later.
     */
    private Runnable preRecordTask = new Runnable() {
        @Override
        public void run() {
            state = 2;
            lastState = state;
            checkState();
            handler.postDelayed(recordTask, 600);
        }
    };
    /**
     * Third step: stamps the start time used for the 1000 ms minimum and enters state 1, where
     * checkState starts the recorder.
     */
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            recordStartTime = SystemClock.uptimeMillis();
            state = 1;
            lastState = state;
            checkState();
        }
    };
    /**
     * Post-release feedback: shows display state 4 with the normal text, then clears the display
     * 800 ms later; the next DOWN removes both tasks.
     */
    private Runnable normalTextTask = new Runnable() {
        @Override
        public void run() {
            audioLayout.setState(4);
            voiceText.setText(getResources().getString(
                    R.string.voice_text_normal));
            handler.postDelayed(resetAudioTask, 800);
        }
    };
    private Runnable resetAudioTask = new Runnable() {
        @Override
        public void run() {
            audioLayout.setState(-1);
        }
    };
    /**
     * Refreshes the volume image from the recorder every 100 ms by reposting itself until UP or
     * CANCEL removes it.
     */
    private Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            AudioRecorder.getInstance().updateVoiceIcon(
                    audioLayout.getVoice_bj_img());
            handler.postDelayed(amplitudeTask, 100);
        }
    };

    private void resetAudioLayout() {
        audioLayout.setState(-1);
        voiceText.setText(getResources().getString(R.string.voice_text_normal));
    }

    /**
     * Set by the length-limit event and cleared at each new press. It blocks the move handler's
     * restore and checkState's recording branch.
     */
    private boolean audioExceeded = false;

    public void onEvent(Events.KeyEvent2 e) {
        AppLogger.logDebug(TAG, "onEvent : e.getFromWhere : " + e.getKey());

        // Reacts only to the tag this screen stores in AudioRecorder.recordingPath. It forces
        // state 0 so the coming release only resets the display, and it disables the talk button
        // until a refetch callback enables it. Then it finishes and uploads the recording made so
        // far.
        if (e.getKey().equals("photocomment")) {
            showToast(getResources().getString(R.string.exceed_max_audio_record));
            audioExceeded = true;
            resetAudioLayout();
            voiceText.setBackgroundResource(R.drawable.text_for_input_button_not);
            reviewList.setEnabled(true);

            if (voiceText.getVisibility() == View.VISIBLE) {
                voiceText.setEnabled(false);
            }

            state = 0;

            AudioRecorder.getInstance().finishRecording();
            uploadAudio(AudioRecorder.getInstance().getAmrPath());
        }
    }

}
