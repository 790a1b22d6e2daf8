/*
 * Shows a swipeable pager of images in one of three modes read from the launching intent. Mode 0
 * pages through the application's media list, mode 1 pages through an icon list passed in the
 * intent, and mode 2 shows a single media item. initViews loads the data and sets currentIndex.
 * The page-change listener keeps currentIndex, currentMedia and currentIcon in step with the
 * visible page, and refreshUi rebuilds the title and bottom controls from them. Event handlers
 * react to delete, download and dialog results, and exitPage removes the pager fragments before
 * finishing. displayMode must be set before the adapter is asked for pages, since getCount and
 * getItem both switch on it.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.entity.Icon;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.fragment.ImageShowFragmentGenerated;
import com.zallato.gallery.network.request.DelMediaRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImgShowActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ImgShowActivity.class.getSimpleName() + ":";

    // fields
    private List<MediaInfo> mediaList = null;
    private List<Icon> iconList = null;
    /**
     * Selects the data source for the pager, title and controls. It is -1 when the intent has no
     * mode extra; then getCount returns 0 and refreshUi changes nothing.
     */
    private int displayMode;
    /**
     * In mode 0 this is kept equal to mediaList.get(currentIndex) by onPageSelected; in mode 2 it
     * is the only item shown.
     */
    private MediaInfo currentMedia;
    /**
     * In mode 1 this points at the element inside iconList, so onCheckedChanged edits the list
     * entry itself.
     */
    private Icon currentIcon;

    private ImagePagerAdapter pagerAdapter;
    // 无论访问哪个位置的Fragment,currentIndex在更新
    private int currentIndex;

    /**
     * Id of the media passed in the intent, used only to find its position in mediaList.
     */
    private int mediaId;

    /**
     * Set when a download starts and cleared only by onEvent(NoticeEvent). While it is true,
     * another tap on the download button shows a busy toast instead.
     */
    private boolean downloading = false;
    /**
     * Lets canManage show the right action bar button for media the current user did not author.
     */
    private boolean isManager;

    MyActionbar actionBar;

    ViewPager viewPager;

    TextView commentCountText;

    TextView voteText;

    ImageView downloadButton;

    CheckBox compressCheckBox;

    View compressHintView;

    View commentVoteView;

    View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so initViews, which runs after onCreate through view binding, can attach it
        // to the pager.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
    }

    /**
     * Both request-result handlers close the loading dialog; the text event also shows its message
     * unless it is null or empty.
     */
    public void onEvent(Events.StatusTargetEvent statusEvent) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent messageEvent) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + messageEvent.getText());
        if (!TextUtils.isEmpty(messageEvent.getText())) {
            showMessage(messageEvent.getText());
        }
    }

    /**
     * Builds one ImageShowFragmentGenerated per page. As a FragmentStatePagerAdapter, it destroys
     * pages out of view and keeps only their saved state.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This switch must agree with getCount(): mode 2 ignores position because it has exactly one
            // page. The fragment gets a MediaInfo or an Icon under the same key, told apart by the
            // mode stored beside it.
            final Bundle bundle = new Bundle();
            ImageShowFragmentGenerated fragment = new ImageShowFragmentGenerated();
            switch (displayMode) {
                case 0:
                    bundle.putSerializable("bundle_key_media_info", mediaList.get(position));
                    break;
                case 1:
                    bundle.putSerializable("bundle_key_media_info", iconList.get(position));
                    break;
                case 2:
                    bundle.putSerializable("bundle_key_media_info", currentMedia);
                    break;
            }
            bundle.putInt("bundle_key_mode_image_show", displayMode);
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public int getCount() {
            // Stays 0 for an unknown mode, so the pager shows no pages.
            int size = 0;
            switch (displayMode) {
                case 0:
                    size = mediaList.size();
                    break;
                case 1:
                    size = iconList.size();
                    break;
                case 2:
                    size = 1;
                    break;
                default:
                    break;
            }
            return size;
        }

        /**
         * 这个方法的作用，在于能够在调用了notifyDataSetChanged()方法后，重新加载该位置的Fragment,
         * 解决了：
         * <p/>
         * 如果没有这个方法，那么在调用适配器的notifyDataSetChanged()方法后，只会回调getItem(int)方法，并不会重新生成Fragment
         */
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. For example, after the icon at index 0 of three is
            // deleted, page 0 is rebuilt from the icon that moved into that slot.
            return -2;
        }
    }

    void initViews() {
        AppLogger.logDebug(TAG, "init");
        // Both lists start empty so getCount() and buildTitle can size whichever list the mode below does
        // not replace.
        mediaList = new ArrayList<MediaInfo>();
        iconList = new ArrayList<Icon>();
        actionBar.setMode(6);
        commentCountText.setOnClickListener(this);
        voteText.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        compressCheckBox.setOnCheckedChangeListener(this);
        compressHintView.setOnClickListener(this);

        // The adapter is attached while displayMode still holds its default 0 and mediaList is
        // empty. The notifyDataSetChanged() call at the end of this method comes after the data is loaded.
        viewPager.setAdapter(pagerAdapter);
        //关键方法，用于监听滑动翻页得到Fragment的状态
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Mode 2 has one page, so selection changes nothing. The size checks skip updates
                // while a list is empty.
                switch (displayMode) {
                    case 2:
                        break;
                    case 0:
                        if (mediaList.size() > 0) {
                            currentMedia = mediaList.get(i);
                            currentIndex = i;
                            refreshUi();
                        }
                        break;
                    case 1:
                        if (iconList.size() > 0) {
                            currentIcon = iconList.get(i);
                            currentIndex = i;
                            refreshUi();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        final Intent intent = getIntent();
        // A missing mode extra gives -1, which falls to the default branch and leaves both lists
        // empty.
        displayMode = intent.getIntExtra("bundle_key_mode_image_show", -1);
        isManager = intent.getBooleanExtra("bundle_key_is_manager", false);
        switch (displayMode) {
            case 0: // 表示后台返回的数据，才能在此请求
                // The list comes from the application instance; only the selected item comes
                // through the intent.
                mediaList = GalleryApplication.getInstance2().getMediaList();
                currentMedia = (MediaInfo) intent.getSerializableExtra("bundle_key_media_info");
                mediaId = currentMedia.media.id;
                // Finds the intent's media by id. For example, if mediaList holds ids 7, 9 and 12
                // and the intent carries 9, currentIndex becomes 1 and the title reads 2/3. If no
                // id matches, currentIndex keeps its earlier value.
                for (MediaInfo media : mediaList) {
                    if (media.media.id == mediaId) {
                        if (mediaList.size() > 0) {
                            currentIndex = mediaList.indexOf(media);
                        }
                        break;
                    }
                }
                break;
            case 1:
                iconList = (List<Icon>) intent.getSerializableExtra("bundle_key_icon_list");
                currentIcon = (Icon) intent.getSerializableExtra("bundle_key_icon_info");
                // Icons are matched by iconPath with equals, and currentIcon is replaced by the
                // list's own instance. Each list entry's iconPath must be non-null for the
                // comparison.
                for (Icon icon : iconList) {
                    if (icon.iconPath.equals(currentIcon.iconPath)) {
                        if (iconList.size() > 0) {
                            currentIndex = iconList.indexOf(icon);
                            currentIcon = icon;
                        }
                        break;
                    }
                }
                break;
            case 2:
                // mediaList is loaded, but getCount() and getItem(int) use only currentMedia in this mode.
                mediaList = GalleryApplication.getInstance2().getMediaList();
                currentMedia = (MediaInfo) intent.getSerializableExtra("bundle_key_media_info");
                currentIndex = 0;
                break;
            default:
                break;
        }
        refreshUi();
        // Makes the pager query getCount and getItem again now that displayMode and the lists are
        // set. The page is not moved here; onResume moves it to currentIndex.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(context);
        AppLogger.logDebug(TAG, "onResume");
        // Runs on every resume, so returning to this screen jumps back to currentIndex. On first
        // launch, this is where the pager leaves page 0 for the item chosen in initViews.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(context);
    }

    /**
     * In mode 0, a photo shows comment and like counts plus the download button, and a video shows
     * the counts without download. An item with neither leaves the controls as they were. Mode 1
     * shows the compress toggle, and mode 2 hides everything except the title.
     */
    private void refreshUi() {
        actionBar.getTitle().setText(buildTitle());
        switch (displayMode) {
            case 0:
                compressCheckBox.setVisibility(View.GONE);
                compressHintView.setVisibility(View.GONE);
                if (currentMedia.media.photo != null) { // 判断还要稍许细一点
                    commentCountText.setText(currentMedia.reviews.size() + "");
                    commentVoteView.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    // The like icon uses the pressed drawable for any non-empty like list, and the
                    // default drawable for an empty one.
                    if(currentMedia.like.size()==0){
                        voteText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.bg_img_show_vote), null, null, null);
                    }else{
                        voteText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.img_show_love_24_press), null, null, null);
                    }

                    voteText.setText(currentMedia.like.size() + "");
                    actionBar.getRightImage().setVisibility(canManage() ? View.VISIBLE : View.INVISIBLE);
                } else if (currentMedia.media.video != null) {
                    commentCountText.setText(currentMedia.reviews.size() + "");
                    voteText.setText(currentMedia.like.size() + "");
                    if(currentMedia.like.size()==0){
                        voteText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.bg_img_show_vote), null, null, null);
                    }else{
                        voteText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.img_show_love_24_press), null, null, null);
                    }
                    downloadButton.setVisibility(View.GONE);
                    actionBar.getRightImage().setVisibility(canManage() ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case 1:
                actionBar.getRightImage().setVisibility(View.VISIBLE);
                actionBar.getTitle().setTextColor(0xFFFFFFFF);
                commentVoteView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                compressCheckBox.setVisibility(View.VISIBLE);
                compressHintView.setVisibility(View.VISIBLE);
                if (currentIcon != null) { // 防止空指针
                    // setChecked calls onCheckedChanged only when the state actually changes. That
                    // call writes the same value back to mCompress and posts an IconEvent.
                    compressCheckBox.setChecked(!currentIcon.mCompress);
                }
                actionBar.getRightImage().setVisibility(canManage() ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2:
                compressCheckBox.setVisibility(View.GONE);
                compressHintView.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                voteText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                actionBar.getRightImage().setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-based label, for example 3/5 for currentIndex 2 in a list of five. Unknown
     * modes give an empty title.
     */
    private String buildTitle() {
        String title = "";
        switch (displayMode) {
            case 0:
                title = (currentIndex + 1) + "/" + mediaList.size();
                break;
            case 1:
                title = (currentIndex + 1) + "/" + iconList.size();
                break;
            case 2:
                title = "1/1";
                break;
            default:
                break;
        }
        return title;
    }

    public void onEvent(Events.DeleteEvent deleteEvent) {
        AppLogger.logDebug(TAG, "onEvent:SucDelMediaEvent:" + deleteEvent);
        // A delete event closes the page without checking which item it concerns.
        exitPage();
    }

    public void onEvent(Events.CountEvent countEvent) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + countEvent.getCount());
        // Only count 6 closes the page; other counts are logged and ignored.
        if (countEvent.getCount() == 6) {
            exitPage();
        }
    }

    /**
     * Removes every non-null fragment the manager holds in one transaction, then finishes.
     * commitAllowingStateLoss lets the removal go through after the activity state has been saved,
     * where commit would throw.
     */
    private void exitPage() {
        AppLogger.logDebug(TAG, "exitPage");
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            final List<Fragment> fragments = supportFragmentManager.getFragments();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (fragments != null) {
                for (final Fragment f : fragments) {
                    AppLogger.logDebug(TAG, "f:" + f);
                    if (f != null) {
                        transaction.remove(f);
                    }
                }
            }
            transaction.commitAllowingStateLoss();
        }
        finish();
    }

    public void onEvent(Events.CodeEvent codeEvent) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightButtonEvent:" + codeEvent.getCode());
        // Only code 6 opens the delete confirmation popup. Its confirm and cancel buttons both
        // call back into onClick.
        if (codeEvent.getCode() == 6) {
            final View view = LayoutInflater.from(context).inflate(R.layout.dlg_del_confirm, null);
            view.findViewById(R.id.confirm).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            PopupManager.getInstance().show(this, view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.logDebug(TAG, "onConfigurationChanged");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                PopupManager.getInstance().dismiss(this);
                break;
            case R.id.confirm:
                // Mode 0 only sends the delete request and closes the popup; the page stays open
                // until a DeleteEvent reaches onEvent and calls exitPage. Mode 1 deletes locally,
                // and any other mode only closes the popup.
                switch (displayMode) {
                    case 0:
                        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new DelMediaRequest("" + currentMedia.media.id)));
                        PopupManager.getInstance().dismiss(this);
                        break;
                    case 1:
                        // The icon at currentIndex is posted in an IconChangeEvent and then
                        // removed. An empty list closes the page. Otherwise the pager rebuilds and
                        // currentIcon becomes the icon now at that index; for example, deleting
                        // index 0 of three shows the former second icon titled 1/2.
                        final Icon currentIcon = iconList.get(currentIndex);
                        de.greenrobot.event.EventBus.getDefault().post(new Events.IconChangeEvent(currentIcon));
                        iconList.remove(currentIcon);
                        if (iconList.size() == 0) {
                            finish();
                            exitPage();
                            PopupManager.getInstance().dismiss(this);
                        } else {
                            pagerAdapter.notifyDataSetChanged();
                            this.currentIcon = iconList.get(currentIndex);
                            refreshUi();
                            PopupManager.getInstance().dismiss(this);
                        }
                        break;
                    default:
                        PopupManager.getInstance().dismiss(this);
                        break;
                }
                break;
            case R.id.comment:
            case R.id.vote:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05006");

                Intent intent = new Intent(this, PhotoCommentActivity.class);
                // Passes the list entry at currentIndex to the comment screen.
                intent.putExtra("mMediaInfo", mediaList.get(currentIndex));
                startActivity(intent);
                break;
            case R.id.downloadimg:
                AppLogger.logDebug(TAG, "before...download...");
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05012");
                if (downloading) {
                    AppLogger.logDebug(TAG, "downloading from server...");
                    showToast(R.string.photo_comment_toast_server_busy);
                    return;
                }
                AppLogger.logDebug(TAG, "begin downloading...");
                downloading = true; // 先要设置为true
                AppLogger.logDebug(TAG, "origin path:" + currentMedia.media.photo.getOrigin());
                // Uses the same tag string that onEvent(NoticeEvent) compares against.
                AppUtil.photoPath = "imgshow";
                AppUtil.loadImage(context, currentMedia.media.photo.getOrigin(), 1);
                break;
            case R.id.compress_hint:
                // Toggling the box runs onCheckedChanged, so tapping the hint area changes the
                // icon's compress flag too.
                compressCheckBox.setChecked(compressCheckBox.isChecked() ? false : true);
                break;
        }
    }

    public void onEvent(Events.NoticeEvent noticeEvent) {
        // Only notices tagged imgshow are handled. Code -1 passes the path in getTitle() to
        // FileUtils.scanMediaFile and shows a completion toast. Code -2 deletes that path, and -3
        // shows a toast. Each of these three clears downloading; other codes leave it set, so
        // later taps keep showing the busy toast.
        if (noticeEvent.getMessage().equals("imgshow")) {
            AppLogger.logDebug(TAG, "onEvent:DownloadMsg:" + noticeEvent.getCode());
            switch (noticeEvent.getCode()) {
                case -1:
                    FileUtils.scanMediaFile(context, noticeEvent.getTitle());
                    showToast(R.string.img_show_download_complete);
                    downloading = false;
                    break;
                case -2:
                    //清理出错文件
                    FileUtils.deleteRecursively(noticeEvent.getTitle());
                    downloading = false;
                    break;
                case -3:
                    showToast(R.string.img_show_already_sort);
                    downloading = false;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug(TAG, "onKeyDown..........");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shuts down the application's thread pool and closes the page, then still passes
            // the key to the base class.
            GalleryApplication.shutdownThreadPool();
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checkbox shows the inverse of mCompress, so checked means not compressed. The
        // changed icon is posted in an IconEvent.
        currentIcon.mCompress = !isChecked;
        de.greenrobot.event.EventBus.getDefault().post(new Events.IconEvent(currentIcon));
    }

    // 作者本人、管理员或编辑模式下可以管理
    private boolean canManage() {
        // True for the author of the current media, for a manager, or always in mode 1. The
        // comparison calls equals on GalleryApplication.getUsername(), so that value must not be
        // null.
        final boolean isCurrentUser = currentMedia != null && GalleryApplication.getUsername().equals(currentMedia.author.getUsername());
        return isCurrentUser || isManager || displayMode == 1 ;
    }

}
