/*
 * Runs the app's main four-page screen: a ViewPager fed by the inner HomePagerAdapter, a sliding
 * tab indicator, an action bar whose mode follows the selected page, and an upload button that
 * opens a media pick dialog. onCreate builds the adapter, registers with EventBus, prepares two
 * bottom popups, opens the SnappyDB database and starts push setup; initView then wires the pager,
 * tabs, listeners and avatar loading, and needs the view fields set beforehand. The onEvent
 * overloads react to upload, push, login and error events and reach the page fragments through
 * four fields that the adapter fills. onActivityResult turns picker, camera and video results into
 * editor screens, carrying the camera URI in mTakePhotoUri across recreation.
 */
package com.zallato.gallery.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.download.AvatarDownloadListener;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.fragment.PicFlowFragment;
import com.zallato.gallery.fragment.ProfileFragment2;
import com.zallato.gallery.fragment.QutuFragment;
import com.zallato.gallery.fragment.ScopedFamilyFragment;
import com.zallato.gallery.fragment.BaseFragment;
import com.zallato.gallery.push.PushHandler;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.service.UploadFileService;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.util.MediaLibrary;
import com.zallato.gallery.util.PageSwitchHandler;
import com.zallato.gallery.util.setup.AppSetup;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.pageindicator.PagerSource;
import com.zallato.gallery.widget.pageindicator.SlidingTabPageIndicator;
import com.zallato.gallery.widget.pageindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, AppUtil.PickCallback {
    /**
     * Reassigned in every onResume from the current intent's extra, and onNewIntent replaces that
     * intent, so it always reflects the latest launch; being public and static, any code can read
     * it without a reference to this activity.
     */
    public static boolean isStartFromNotify;

    /**
     * These view fields are dereferenced without null checks in initView, onResume and several
     * event handlers, so they must be assigned before any of those runs.
     */
    SlidingTabPageIndicator tabIndicator;
    ViewPager viewPager;
    MyActionbar actionBar;
    View uploadButton;
    View hintView;

    View rootView;

    private HomePagerAdapter pagerAdapter;

    /**
     * Each field holds the single instance of one page, filled either from restored fragments in
     * the adapter constructor or lazily in getItem; the onEvent handlers null-check them because a
     * page fragment exists only after one of those paths has run.
     */
    private PicFlowFragment timeLineFragment;
    private ScopedFamilyFragment familyFragment;
    private QutuFragment qutuFragment;
    private ProfileFragment2 profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("HomeActivity:", "onCreate:savedInstanceState:" + savedInstanceState);
        AppSetup.init();
        AppUtil.setStatusBarColor(this, AppUtil.getDefaultBarColor());
        // The adapter's constructor adopts fragments already held by the FragmentManager.
        // super.onCreate() restores those fragments after the process is recreated, so the adapter
        // must be built after it. Built any earlier, the fields would stay null and getItem(int) would
        // create duplicate fragments.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        // Registration makes every public onEvent overload below a subscriber for its event type;
        // it is undone in onDestroy so the bus keeps no reference to a destroyed activity.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // The shared MediaLibrary is initialised with the application context, not the activity,
        // and is used later in onActivityResult for media scanning and video thumbnails.
        appHelper = MediaLibrary.getInstance();
        appHelper.init(getApplicationContext());


        //友盟升级
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // The update check runs over any network, and its result pops up automatically because of
        // the auto-popup setting above; update(this) starts the check.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        // Full-height bottom dialog with no window animation and no dimming, used for the one-time
        // overlay on the family page; it is public so other classes can reach it.
        familyPopup = new BottomDialog(this);
        familyPopup.setWindowAnim(0);
        familyPopup.setDimAmount(0);
        familyPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        // Same setup as familyPopup, but this one hosts the media pick dialog opened from the
        // upload button and is dismissed either by a tap on it or by onPicked.
        pickPopup = new BottomDialog(this);
        pickPopup.setWindowAnim(0);
        pickPopup.setDimAmount(0);
        pickPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        // A failed open is only logged (see openDatabase), so the activity goes on without a
        // database being set in GalleryApplication.
        openDatabase();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


        // The same push setup is run again when McAccountEvent or PushIpsEvent delivers new data.
        PushHandler.initPushService();

        //这里发送广播,不知道根据什么进行控制.
        sendBroadcast(new Intent("com.zallato.gallery.ACTION_START_CONTEXT_COMPLETE").putExtra(
                "av_error_result", 1));
    }

    /**
     * Opens the default SnappyDB database for this context and hands it to GalleryApplication; a
     * SnappydbException is printed and logged, never rethrown.
     */
    private void openDatabase() {
        try {
            GalleryApplication.setDatabase(DBFactory.open(this));
        } catch (SnappydbException e) {
            e.printStackTrace();
            AppLogger.log("HomeActivity:", "e:" + e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to mTakePhotoUri while this activity may be destroyed, so the URI is
        // kept in the saved state to be available when the 1002 result arrives in a recreated
        // instance.
        outState.putParcelable("mTakePhotoUri", mTakePhotoUri);
        AppLogger.log("HomeActivity:", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved value is used only if nothing set the field earlier in this instance, for
        // example a UriEvent or a result handled first.
        if (mTakePhotoUri == null) {
            mTakePhotoUri = savedInstanceState.getParcelable("mTakePhotoUri");
        }
        AppLogger.log("HomeActivity:", "onRestoreInstanceState");
    }

    /**
     * The page listener in initView hides this view whenever the pager's scroll state changes.
     */
    public View getHintView() {
        return hintView;
    }

    /**
     * Resolves the author avatar to a local file named from AppUtil.extractMd5 of the avatar URL
     * inside FileUtil.getHFolder() with a .jpg suffix; if extractMd5 returns "a1b2", the file is
     * <HFolder>/a1b2.jpg. The in-memory author is tried first, and the URL cached under
     * pref_key_author_avatar is the fallback. A TitleEvent carries null when there is no avatar,
     * or the local path when the file exists; otherwise a download is started.
     */
    void loadAuthorAvatar() {
        if (GalleryApplication.getCurAuthor() != null) {
            AppLogger.log("HomeActivity:", "...............内存中存在CurAuthor:" + GalleryApplication.getCurAuthor());
            if (TextUtils.isEmpty(GalleryApplication.getCurAuthor().getAvatar())) {
                AppLogger.log("HomeActivity:", "...............用户没设置头像");
                de.greenrobot.event.EventBus.getDefault().post(new Events.TitleEvent(null));
                GalleryApplication.preferences.edit().putString("", "").commit();
            } else {
                AppLogger.log("HomeActivity:", "...............用户设置了头像:" + GalleryApplication.getCurAuthor().getAvatar());
                // Caching the URL is what lets the else branch below find the avatar when no
                // author object is in memory.
                GalleryApplication.preferences.edit().putString("pref_key_author_avatar", GalleryApplication.getCurAuthor().getAvatar()).commit();

                String avatarMd5 = AppUtil
                        .extractMd5(GalleryApplication.getCurAuthor().getAvatar());
                String localFilePath = FileUtil.getHFolder().getAbsolutePath() + File.separator + avatarMd5 + ".jpg";
                // An existing file with this name is reused as is, so the title is updated from
                // disk without a network request.
                if (new File(localFilePath).exists()) {
                    AppLogger.log("HomeActivity:", "...............本地文件存在:" + localFilePath);
                    de.greenrobot.event.EventBus.getDefault().post(new Events.TitleEvent(localFilePath));
                    GalleryApplication.preferences.edit().putString("", localFilePath).commit();
                } else {
                    AppLogger.log("HomeActivity:", "...............本地头像不存在");
                    // The file recorded under pref_key_profile_head_path is deleted and the key
                    // cleared before the new download, so the key never points at a file removed
                    // here.
                    String headPath = GalleryApplication.preferences.getString("pref_key_profile_head_path", "");
                    if (!TextUtils.isEmpty(headPath)) {
                        AppLogger.log("HomeActivity:", "...............删除旧的头像:" + headPath);
                        FileUtils.deleteRecursively(headPath);
                    }
                    GalleryApplication.preferences.edit().putString("pref_key_profile_head_path", "").commit();
                    downloadAvatar(GalleryApplication.getCurAuthor().getAvatar()
                            , localFilePath);
                }
            }
        } else {
            AppLogger.log("HomeActivity:", "...............内存中不存在CurAuthor");
            // Without an author object, the cached URL is the only source; unlike the branch
            // above, no old head file is removed here.
            if (TextUtils.isEmpty(GalleryApplication.preferences.getString("pref_key_author_avatar", ""))) {
                AppLogger.log("HomeActivity:", "...............用户没设置头像");
                de.greenrobot.event.EventBus.getDefault().post(new Events.TitleEvent(null));
                GalleryApplication.preferences.edit().putString("", "").commit();
            } else {
                AppLogger.log("HomeActivity:", "...............用户设置了头像:" + GalleryApplication.preferences.getString("pref_key_author_avatar", ""));
                String avatarMd5 = AppUtil
                        .extractMd5(GalleryApplication.preferences.getString("pref_key_author_avatar", ""));
                String localFilePath = FileUtil.getHFolder().getAbsolutePath() + File.separator + avatarMd5 + ".jpg";
                if (new File(localFilePath).exists()) {
                    AppLogger.log("HomeActivity:", "...............本地文件存在:" + localFilePath);
                    de.greenrobot.event.EventBus.getDefault().post(new Events.TitleEvent(localFilePath));
                    GalleryApplication.preferences.edit().putString("", localFilePath).commit();
                } else {
                    AppLogger.log("HomeActivity:", "...............本地头像不存在");
                    downloadAvatar(GalleryApplication.preferences.getString("pref_key_author_avatar", ""),
                            localFilePath);
                }
            }
        }
    }

    // 下载头像到本地
    private void downloadAvatar(String source_path, String save_path) {
        AppLogger.log("HomeActivity:", "...............下载头像:" + "source_path:" + source_path + "...save_path:" + save_path);
        // Queues a HIGH priority request on the application's shared download queue;
        // AvatarDownloadListener receives the save path so it knows which file the download wrote.
        GalleryApplication.getThreadPool()
                .add(new com.thin.downloadmanager.DownloadRequest(Uri.parse(source_path))
                        .setDestinationURI(Uri.parse(save_path))
                        .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                        .setDownloadListener(new AvatarDownloadListener(save_path)));
    }

    /**
     * Order matters here: the avatar lookup posts its TitleEvent first, then the adapter is
     * attached before the indicator binds to the pager, and the listeners are set before
     * setCurrentItem picks the start page.
     */
    void initView() {
        AppLogger.log("HomeActivity:", "init start");

        GalleryApplication.preferences.edit().putString("", "").commit();
        //用户头像
        loadAuthorAvatar();

        uploadButton.setOnClickListener(this);
        // The offscreen limit set below is 4 while the farthest page is only 3 positions away, so
        // with four pages none of them is ever dropped from the pager's cache.
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Cache all fragment
        viewPager.setOffscreenPageLimit(4);


        // Tapping the already selected tab while its notify dot is visible hides the dot and
        // reloads the timeline from page 1; showMomentNotify only ever sets the dot on tab 0.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener()
        {
            @Override
            public void onTabReselected(int oldPosition, int position)
            {
                AppLogger.log("HomeActivity:"
                        , "oldPosition:" + oldPosition + ":newPosition:" + position + ":new child:" + tabIndicator.getChildAt(position));
                View tabView = tabIndicator.getChildAt(position);
                // Each tab view must contain R.id.tab_notify, since findViewById is dereferenced
                // directly.
                if (oldPosition == position && tabView != null && tabView.findViewById(R.id.tab_notify).getVisibility() == View.VISIBLE)
                {
                    tabView.findViewById(R.id.tab_notify).setVisibility(View.GONE);
                    timeLineFragment.reloadPage(1, true);
                }
            }
        });

        // Page changes are observed through the indicator, which is bound to the pager above.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The switch handler is notified on every page change before any page-specific
                // work.
                PageSwitchHandler.getInstance().onPageSwitched();
                AppLogger.log("HomeActivity:", "position:" + position);
                // Page 0 recomputes the upload indicator through updateUploadView, which also sets
                // the action bar mode; the other pages set their own action bar modes, and a
                // position outside 0 to 3 only logs.
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05026");
                        updateUploadView();
                        break;
                    case 1:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05027");
                        actionBar.setMode(2);
                        // The flag is cleared before the overlay is shown, so it appears at most
                        // once; initView uses the same flag to choose the start page.
                        if (GalleryApplication.preferences.getBoolean("first_login_family", true)) {
                            View v = View.inflate(HomeActivity.this, R.layout.view_family_firstlogin, null);
                            GalleryApplication.preferences.edit().putBoolean("first_login_family", false).commit();
                            familyPopup.showView(v);
                            // A tap anywhere on the overlay closes it.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    familyPopup.dismiss();
                                }
                            });
                        }
                        break;
                    case 2:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05071");
                        actionBar.setMode(42);
                        break;
                    case 3:
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05046");
                        actionBar.setMode(3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change, including the start of a drag, hides a visible hint
                // view and the timeline's input together.
                if (hintView.getVisibility() == View.VISIBLE)
                {
                    hintView.setVisibility(View.GONE);
                    timeLineFragment.hideInput();
                }
            }
        });

        // This callback fires on every layout pass of the window; adjustForKeyboard ignores passes
        // where the visible height has not changed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
        // While the family overlay has not been shown, the pager opens on page 1; once the page
        // listener has cleared the flag, later launches open on page 0.
        if (GalleryApplication.preferences.getBoolean("first_login_family", true)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        AppLogger.log("HomeActivity:", "init end");
    }

    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int lastVisibleHeight;

    /**
     * With a root height of 1920 and a visible height of 1800, the covered part is 120, which is
     * at most 1920 / 4 = 480, so the keyboard counts as closed and the timeline input panel is
     * hidden; at a visible height of 1100 the covered 820 exceeds 480 and the panel stays.
     * Recording the height means the layout pass triggered by requestLayout finds no change and
     * stops.
     */
    private void adjustForKeyboard() {
        final int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            final int rootViewHeight = rootView.getRootView().getHeight();
            // If more than 25% of the screen is covered, it's assumed to be
            // open.
            if ((rootViewHeight - visibleHeight) <= rootViewHeight / 4 && timeLineFragment != null) {
                timeLineFragment.hideInputPanel();
            }

            rootView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * Page 0 always gets action bar mode 1; the upload count is shown and refreshed only while
     * isUploading is true.
     */
    private void updateUploadView() {
        actionBar.setMode(1);
        if (isUploading()) {
            actionBar.setUploadViewVisibility(View.VISIBLE);
            actionBar.refreshUploadCount();
        } else {
            actionBar.setUploadViewVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the upload service exists, has a non-zero count for status 1 and
     * reports a moment upload; a missing service gives false.
     */
    private boolean isUploading() {
        UploadFileService service = AppManager.getInstance(GalleryApplication.getAppContext()).getUploadService();
        boolean isUploading = false;
        if (service != null) {
            if (service.countByStatus(1) != 0 && service.isMomentUpload()) {
                isUploading = true;
            }
        }
        return isUploading;
    }


    private void setUploadEnabled(boolean enabled) {
        uploadButton.setEnabled(enabled);
    }

    /**
     * The window's visible display frame excludes the area hidden by the soft keyboard, so its
     * height shrinks when the keyboard opens.
     */
    private int getVisibleHeight() {
        final Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    /**
     * The cast picks the String overload of updateHeadImage, and a null path makes the profile
     * page refresh its head image without a new file.
     */
    public void onEvent(Events.TagNameEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:RenameNicknameEvent:" + event.getName());
        if (profileFragment != null) {
            profileFragment.updateHeadImage((String) null);
        }
    }

    /**
     * FailureEvent and EmptyResultEvent both make the family page reload its contacts, if that
     * page exists yet.
     */
    public void onEvent(Events.FailureEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:GroupCreatedEvent:" + event);
        if (familyFragment != null) {
            familyFragment.loadContacts();
        }
    }

    public void onEvent(Events.EmptyResultEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:ContactAddedEvent:" + event);
        if (familyFragment != null) {
            familyFragment.loadContacts();
        }
    }

    public BottomDialog familyPopup;
    private BottomDialog pickPopup;
    /**
     * Created once, on the first SimpleEvent, and reused afterwards.
     */
    CommonDialog dialog;

    private MediaLibrary appHelper;

    /**
     * The dot on tab 0 is shown only when the timeline does not already hold the moment; if the
     * timeline page has not been created, the dot is always shown.
     */
    public void onEvent(Events.PushMomentReplyEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:NetUploadPhotoEvent:" + event);
        boolean inMomentPage = false;
        if (timeLineFragment != null) {
            inMomentPage = timeLineFragment.containsMoment(event.getMoment().id);
        }
        if (!inMomentPage) {
            showMomentNotify(true);
        }
    }

    /**
     * false makes the dot INVISIBLE, keeping its layout space; a tab not yet built is skipped.
     */
    public void showMomentNotify(boolean isShow)
    {
        View timeLineTab = tabIndicator.getChildAt(0);
        AppLogger.log("HomeActivity:","showMomentNotify:show:"+isShow+":timeLineTab:"+timeLineTab);
        if (timeLineTab != null)
            timeLineTab.findViewById(R.id.tab_notify).setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Acts only on page 0 and only for media types 0, 1, 2 and 5; type 3, which UploadJsonEvent
     * routes to the profile head image, and any other type leave the action bar unchanged.
     */
    public void onEvent(Events.UploadEndEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:FailNetUploadPhotoEvent:" + event.getUploadStatus().mIndex);
        if (viewPager.getCurrentItem() == 0) {
            switch (event.getUploadStatus().mUploadInfo.mUploadMediaType) {
                case 0:
                case 1:
                case 2:
                case 5:
                    // Mode 1 is the mode updateUploadView sets for page 0, so the upload view
                    // appears only while that mode is active.
                    int mode = actionBar.getMode() == 1 ? View.VISIBLE : View.GONE;
                    actionBar.setUploadViewVisibility(mode);
                    actionBar.refreshUploadCount();
                    break;
            }
        }
    }

    /**
     * Status code 401 logs out and opens EntryActivity_ only while pref_key_authorization is
     * stored; every other status code is ignored.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        switch (event.getStatus().status_code) {
            case 401:
                if (GalleryApplication.preferences.contains("pref_key_authorization")) {
                    GalleryApplication.logout();
                    AppUtil2.startActivity(this, EntryActivity_.class);
                }
                break;
        }
    }

    /**
     * The received account is cached first, then the same push setup as in onCreate runs again.
     */
    public void onEvent(Events.McAccountEvent event) {
        event.getAccount().cache();
        PushHandler.initPushService();
    }

    /**
     * The received push addresses are cached first, then push setup runs again.
     */
    public void onEvent(Events.PushIpsEvent event) {
        event.getPushIps().cache();
        PushHandler.initPushService();
    }

    /**
     * Finishes this activity; the re-login dialog posts this event after logging out.
     */
    public void onEvent(Events.ResetEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:OnAppLogout.");
        finish();
    }

    /**
     * Hides the upload view, but only while page 0 is shown.
     */
    public void onEvent(Events.RefreshDataEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:CancelNetUploadPhotoEvent:" + event);
        if (viewPager.getCurrentItem() == 0) {
            actionBar.setUploadViewVisibility(View.GONE);
        }
    }

    /**
     * The upload button is disabled for every such event, but the action bar is refreshed only on
     * page 0 and only when the status carries no upload info.
     */
    public void onEvent(Events.UploadStatusEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:UploadPhotoPrepareEvent:" + event.getUploadStatus().mIndex);
        setUploadEnabled(false);
        if (viewPager.getCurrentItem() == 0) {
            if (event.getUploadStatus().mUploadInfo == null) {
                int mode = actionBar.getMode() == 1 ? View.VISIBLE : View.GONE;
                actionBar.setUploadViewVisibility(mode);
                actionBar.refreshUploadCount();
            }
        }
    }

    /**
     * Disables the upload button and, on page 0, refreshes the action bar for media types 0, 1, 2
     * and 5; unlike UploadStatusEvent, this handler reads mUploadInfo without a null check.
     */
    public void onEvent(Events.UploadInfoEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:UploadPhotoPrepareEvent:" + event.getUploadStatus().mIndex);
        setUploadEnabled(false);
        if (viewPager.getCurrentItem() == 0) {
            switch (event.getUploadStatus().mUploadInfo.mUploadMediaType) {
                case 0:
                case 1:
                case 2:
                case 5:
                    int mode = actionBar.getMode() == 1 ? View.VISIBLE : View.GONE;
                    actionBar.setUploadViewVisibility(mode);
                    actionBar.refreshUploadCount();
                    break;
            }
        }
    }

    /**
     * Sets the upload button's enabled state to the value the event carries.
     */
    public void onEvent(Events.EnabledEvent event) {
        setUploadEnabled(event.getEnabled());
    }

    /**
     * Completion path for a moment upload: the upload view is hidden on page 0, a toast is shown,
     * the button is enabled again and the timeline reloads from page 1.
     */
    public void onEvent(Events.PushMomentEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:SucUploadMomentEvent:" + event);
        if (viewPager.getCurrentItem() == 0) {
            actionBar.setUploadViewVisibility(View.GONE);
        }
        Toast.makeText(this, R.string.moment_upload_suc, Toast.LENGTH_SHORT).show();
        setUploadEnabled(true);

        AppLogger.log("HomeActivity:", "onEvent:SucUploadMomentEvent:frag_timeLine:" + timeLineFragment);
        if (timeLineFragment != null)
            timeLineFragment.reloadPage(1, true);
    }

    /**
     * Opens UploadActivity_ whatever the event carries.
     */
    public void onEvent(Events.ErrorEvent event) {
        Intent intent = new Intent();
        intent.setClass(this, UploadActivity_.class);
        startActivity(intent);
    }

    /**
     * Empty or null text shows no toast.
     */
    public void onEvent(Events.TextValueEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText()))
            Toast.makeText(this, event.getText(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only media type 3 updates the profile head image, using the uploaded file's path.
     */
    public void onEvent(Events.UploadJsonEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:SucUploadFileEvent");

        UploadStatusInfo info = event.getUploadStatus();

        if (info.mUploadInfo.mUploadMediaType == 3 && profileFragment != null) {
            profileFragment.updateHeadImage(info.mUploadInfo.mFilePath);
        }
    }

    /**
     * Each event asks for re-login through one shared dialog; the isShowing check stops repeated
     * events from stacking it. Confirming logs out, opens EntryActivity_, posts ResetEvent and
     * finishes.
     */
    public void onEvent(Events.SimpleEvent event) {
        if (dialog == null) {
            dialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.dlg_re_login)
                    .setPositiveButtonRes(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GalleryApplication.logout();
                            AppUtil2.startActivity(HomeActivity.this, EntryActivity_.class);
                            de.greenrobot.event.EventBus.getDefault().post(new Events.ResetEvent());
                            finish();
                        }
                    })
                    .setNegativeButton(null, null)
                    .create(R.layout.dlg_msg_with_btn);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Set by UriEvent before the camera starts, by 1001 results, and from saved state after
     * recreation.
     */
    private Uri mTakePhotoUri;

    public void onEvent(Events.UriEvent event) {
        AppLogger.log("HomeActivity:", "onEvent:PreTakePhotoUriEvent:" + event.getUri());
        mTakePhotoUri = event.getUri();
    }

    /**
     * Only RESULT_OK results are handled. The first switch collects paths for 1001 and 1002, or
     * opens the video editor for 1003; the second switch sends the collected paths for 1001 and
     * 1002 to MomentEditActivity_.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Starts empty so that 1002 can append one path; 1001 replaces the list with the returned
        // one.
        ArrayList<String> paths = new ArrayList<String>();

        if (Activity.RESULT_OK == resultCode) {
            AppLogger.log("HomeActivity:", "requestCode:" + requestCode + "----data:" + data);
            String source;
            switch (requestCode) {
                case 1001:
                    paths = (ArrayList<String>) data.getSerializableExtra("bundle_key_paths_string");
                    // The loop leaves mTakePhotoUri at the last non-empty path: for ["a.jpg", "",
                    // "b.jpg"] it points at b.jpg.
                    for (String s : paths) {
                        if (!TextUtils.isEmpty(s)) {
                            mTakePhotoUri = Uri.fromFile(new File(s));
                        }
                    }
                    break;
                case 1002:
                    Uri uri = null;
                    // A URI returned in the result is preferred; otherwise the URI stored before
                    // the camera started is used, and mTakePhotoUri always ends up holding the one
                    // chosen.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else if (mTakePhotoUri != null) {
                        uri = mTakePhotoUri;
                    }

                    if (uri != null) {
                        mTakePhotoUri = uri;
                    }

                    source = FileUtil.getPathFromUri(getApplicationContext(), mTakePhotoUri);
                    paths.add(source);

                    // The media scanner is told about the new photo so it shows up in the device's
                    // media store.
                    appHelper.notifyMediaScanner(source);
                    break;
                case 1003:
                    // The video path comes from the recorder's extra; a thumbnail is saved next
                    // and both paths go to MomentVideoEditActivity_.
                    String strVideoPath = data
                            .getStringExtra("com.jmolsmobile.extraoutputfilename");
                    String thumb = appHelper.saveVideoThumbnail(strVideoPath);
                    AppLogger.log("HomeActivity:", "strVideoPath:" + strVideoPath + ":thumb:" + thumb);
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, MomentVideoEditActivity_.class);
                    intent.putExtra("bundle_key_video_path", strVideoPath);
                    intent.putExtra("bundle_key_thumbnail_path", thumb);
                    startActivity(intent);
                    break;
            }
            switch (requestCode) {
                case 1001:
                case 1002:
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, MomentEditActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_paths_string", paths);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.log("HomeActivity:", "onConfigurationChanged:" + newConfig);
    }

    /**
     * setIntent makes the next onResume read this intent's bundle_value_start_from_notify extra
     * instead of the original one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AppLogger.log("HomeActivity:", "onNewIntent.....................................");
    }

    /**
     * On page 0 the upload view is refreshed, and the upload button stays disabled while a moment
     * upload runs. The visibility preference is true between here and onPause. Opening from a
     * notification with a pending moment message switches to page 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager.getCurrentItem() == 0) {
            updateUploadView();
        }
        setUploadEnabled(!isUploading());

        GalleryApplication.preferences.edit().putBoolean("bundle_value_can_user_see_the_app", true).commit();

        MobclickAgent.onResume(this);

        isStartFromNotify = getIntent().getBooleanExtra("bundle_value_start_from_notify", false);

        boolean hasNetMomentMessage = GalleryApplication.preferences.getBoolean("pref_key_new_moment_message", false);
        AppLogger.log("HomeActivity:", "onResume:isStartFromNotify:" + isStartFromNotify + ":hasNetMomentMessage:" + hasNetMomentMessage);
        if (isStartFromNotify && hasNetMomentMessage) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log("HomeActivity:", "onPause");

        GalleryApplication.preferences.edit().putBoolean("bundle_value_can_user_see_the_app", false).commit();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only R.id.tab_camera is handled: it shows the pick dialog inside pickPopup, and a tap on the
     * dialog's root view closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_camera:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05015");

                View view = AppUtil.inflatePickDialog(this, 1000, 1, 9, this, R.layout.dlg_pick_in_home);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickPopup.dismiss();
                    }
                });
                pickPopup.showView(view);
                break;
        }
    }

    /**
     * Called through AppUtil.PickCallback once a choice is made in the pick dialog, closing the
     * popup.
     */
    @Override
    public void onPicked() {
        pickPopup.dismiss();
    }

    /**
     * Serves four pages in a fixed order (timeline, family, qutu, profile) and, through
     * PagerSource, a title and an icon resource for each position.
     */
    class HomePagerAdapter extends FragmentPagerAdapter implements PagerSource {

        /**
         * After a restore, the FragmentManager already holds the old page fragments. Copying them
         * into the activity's fields lets getItem(int) reuse them instead of creating a second instance
         * of each page. Event handlers then also reach the fragment that is actually on screen.
         */
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            // re create old fragment
            if (fm != null) {
                List<Fragment> fragmentList = fm.getFragments();

                if (fragmentList != null) {
                    for (Fragment f : fragmentList) {
                        AppLogger.log("HomeActivity:", "f:" + f);
                        if (f != null) {
                            // Fragments are matched by type; if the manager holds two of one type,
                            // the later one in the list wins.
                            if (f instanceof PicFlowFragment) {
                                HomeActivity.this.timeLineFragment = (PicFlowFragment) f;
                            }
                            else if (f instanceof ScopedFamilyFragment) {
                                HomeActivity.this.familyFragment = (ScopedFamilyFragment) f;
                            }
                            else if (f instanceof QutuFragment) {
                               HomeActivity.this.qutuFragment = (QutuFragment) f;
                            }

                            if (f instanceof ProfileFragment2)
                                HomeActivity.this.profileFragment = (ProfileFragment2) f;

                        }
                    }
                }
            }
        }

        /**
         * The field instance is reused or created. Pages 0 and 1 get a fresh argument bundle with
         * the current username on every call, while pages 2 and 3 get no arguments. A position
         * outside 0 to 3 returns null.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;
            Bundle bundle = new Bundle();

            switch (position) {
                case 0:
                    if (HomeActivity.this.timeLineFragment == null) {
                        HomeActivity.this.timeLineFragment = new PicFlowFragment();
                    }

                    bundle.putString("bundle_key_username", GalleryApplication.getUsername());
                    HomeActivity.this.timeLineFragment.setArguments(bundle);
                    f = HomeActivity.this.timeLineFragment;
                    break;
                case 1:
                    if (HomeActivity.this.familyFragment == null) {
                        HomeActivity.this.familyFragment = new ScopedFamilyFragment();
                    }

                    bundle.putString("bundle_key_username", GalleryApplication.getUsername());
                    HomeActivity.this.familyFragment.setArguments(bundle);
                    f = HomeActivity.this.familyFragment;
                    break;
                case 2:
                    if (HomeActivity.this.qutuFragment == null) {
                        HomeActivity.this.qutuFragment = new QutuFragment();
                    }

                    f = HomeActivity.this.qutuFragment;
                    break;
                case 3:
                    if (HomeActivity.this.profileFragment == null) {
                        HomeActivity.this.profileFragment = new ProfileFragment2();
                    }

                    f = HomeActivity.this.profileFragment;
                    break;
            }

            AppLogger.log("HomeActivity:", "getItem:" + position + ":" + f);
            return f;
        }

        /**
         * A position outside 0 to 3 gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String mTitle = "";
            switch (position) {
                case 0:
                    mTitle = HomeActivity.this.getString(R.string.tab_timeLine);
                    break;
                case 1:
                    mTitle = HomeActivity.this.getString(R.string.tab_family);
                    break;
                case 2:
                    mTitle = HomeActivity.this.getString(R.string.qutu);
                    break;
                case 3:
                    mTitle = HomeActivity.this.getString(R.string.tab_profile);
                    break;
            }
            return mTitle;
        }

        /**
         * A position outside 0 to 3 gets 0, which is not a valid resource id.
         */
        @Override
        public int getIconResId(int suggestion) {
            int id = 0;
            switch (suggestion) {
                case 0:
                    id = R.drawable.tab_timeline;
                    break;
                case 1:
                    id = R.drawable.tab_family;
                    break;
                case 2:
                    id = R.drawable.tab_qutu;
                    break;
                case 3:
                    id = R.drawable.tab_profile;
                    break;
            }
            return id;
        }

        @Override
        public int getCount() {
            // The pager holds four pages. Adding a page means extending getItem(int), getPageTitle(int),
            // getIconResId and the page listener's switch together.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always rebuilt
            return -2;
        }
    }
}
