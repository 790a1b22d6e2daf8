/*
 * Lets the user edit the Qutu held by the QutuControl singleton: photos, name, music, cover,
 * template and the photo order inside each frame, with a surface view previewing playback.
 * onResume pulls the current Qutu and photo list from QutuControl, fills the rows and adapters and
 * saves the describe data. Child screens for name, cover and music report back through
 * onActivityResult, while photo selection is read again on the next resume. Template and
 * text-order changes mutate currentQutu's frames, push them to QutuControl and save. EventBus
 * handlers react to action bar, download, page and connection events, and the exit dialog either
 * reloads the stored version or deletes an unsaved user file before finishing.
 */
package com.zallato.gallery.activity.qutu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.NQutu;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.QutuListAdapter;
import com.zallato.gallery.adapter.QutuTextOrderAdapter;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.activity.StringEditActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.entity.qutu.Music;
import com.zallato.gallery.entity.qutu.NetQutuTLData;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetQutuTemplatesRequest;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.view.QutuSurfaceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class QutuEditActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, AdapterView.OnItemClickListener, QutuTextOrderAdapter.TextOrderListener, AbsListView.RecyclerListener {

    private BottomDialog optionsDialog;

    AppRow coverRow;

    AppRow musicRow;

    AppRow nameRow;

    MyActionbar actionbar;

    QutuSurfaceView play_surface;

    ImageView cover;

    View playButton;

    TextView editInfoTab;

    TextView editTextOrderTab;

    TextView editTemplateTab;

    View infoLayout;

    View textOrderLayout;

    GridView templateGrid;

    ListView textOrderList;
    View holderView;

    /**
     * Static so the chosen tab survives when this activity is recreated or reopened; onResume
     * restores it through selectTab, and each path in this class that calls finish resets it to 0
     * so the next editing session starts on the info tab.
     */
    private static int currentTab = 0;

    Button addPhotoButton;

    /**
     * Starts empty and is replaced wholesale by the fetched template list; the download handler
     * walks this field, so download events that arrive before the fetch completes match nothing.
     */
    private List<Qutu> templates = new ArrayList<>();
    private QutuListAdapter templateAdapter;
    private QutuTextOrderAdapter textOrderAdapter;

    /**
     * The Qutu being edited: read from QutuControl on every resume, replaced by the stored copy
     * when the exit dialog is confirmed, and otherwise changed in place by the handlers below.
     */
    private Qutu currentQutu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only non-view objects are built here; the view fields are bound and initViews is called
        // after the content view is set, by which time these adapters already exist.
        super.onCreate(savedInstanceState);
        optionsDialog = new BottomDialog(this);
        templateAdapter = new QutuListAdapter(2);
        templateAdapter.setListType("KEY_RT_QUTU");
        textOrderAdapter = new QutuTextOrderAdapter(this);
    }

    /**
     * Must run after the view fields are bound, since it dereferences every one of them; it wires
     * listeners, sizes the preview, attaches the adapters and starts the template fetch.
     */
    void initViews() {
        AppLogger.logDebug("QutuEditActivity:", "afterViews");
        play_surface.setOnClickListener(this);
        playButton.setOnClickListener(this);
        play_surface.getHolder().addCallback(this);
        // The preview holder is made as wide as the screen, with its height derived from
        // QutuSurfaceView.DESIGN_RATIO and truncated by the int cast; the existing params object
        // is changed in place. With a 1080-pixel width and a ratio of 1.5, for example, the height
        // is 720.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderView.getLayoutParams();
        params.width = GalleryApplication.screenWidth;
        params.height = (int) (GalleryApplication.screenWidth / QutuSurfaceView.DESIGN_RATIO);
        AppLogger.logDebug("QutuEditActivity:", "holder size:" + params.width + "x" + params.height);
        editInfoTab.setOnClickListener(this);
        editTemplateTab.setOnClickListener(this);
        editTextOrderTab.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        musicRow.setOnClickListener(this);
        coverRow.setOnClickListener(this);
        actionbar.setMode(44, getString(R.string.qutu_edit));

        // The grid first gets the empty list so it is valid before the network result arrives.
        templateAdapter.setQutus(templates);
        templateGrid.setAdapter(templateAdapter);
        textOrderList.setAdapter(textOrderAdapter);

        templateGrid.setOnItemClickListener(this);
        textOrderList.setRecyclerListener(this);

        GetQutuTemplatesRequest request = new GetQutuTemplatesRequest();
        // -1 as cache duration: always fetch fresh templates
        GalleryApplication.getInstance2().getSpiceManager().execute(request, request.getCacheKey(), -1L, new RequestListener<NetQutuTLData>() {

            @Override
            public void onRequestSuccess(NetQutuTLData result) {
                handleTemplates(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                AppLogger.logDebug("QutuEditActivity:", "onRequestFailure:" + spiceException);
            }

            public void handleTemplates(NetQutuTLData data) {
                AppLogger.logDebug("QutuEditActivity:", "onRequestSuccess:" + data);
                // The response's list replaces the field itself, so later download events update
                // the same Qutu objects the grid shows.
                templates = data.data;
                templateAdapter.setQutus(templates);
                templateAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logDebug("QutuEditActivity:", "onNewIntent.");
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.logDebug("QutuEditActivity:", "onResume");

        MobclickAgent.onResume(this);

        getIntent();
        // Re-read on every resume because openPhotoSelect starts its screen without expecting a
        // result; the photo list is taken from QutuControl here instead.
        currentQutu = QutuControl.getInstance().getQutu();

        // The frames are refilled from QutuControl's photo list and saved before the UI is
        // populated, so the text-order list below shows the current photos.
        currentQutu.describe.setImages(QutuControl.getInstance().getPhotos());
        QutuControl.getInstance().saveDescribe();
        // With no cover chosen yet, the first photo becomes the cover; this needs at least one
        // photo in QutuControl, since get(0) on an empty list throws.
        if (currentQutu.coverData == null) {
            currentQutu.coverData = (PhotoMetadata) QutuControl.getInstance().getPhotos().get(0);
            currentQutu.cover.src = currentQutu.coverData.getSmallThumb();
            currentQutu.cover.digest = currentQutu.coverData.digest;
        }

        selectTab(currentTab);
        templateAdapter.setSelectedId(currentQutu.id);
        // A null or empty custom name falls back to the Qutu's name, and that value is stored in
        // describe so the name editor receives it.
        if(TextUtils.isEmpty(currentQutu.describe.custom_name)) {
            currentQutu.describe.custom_name = currentQutu.name;
        }
        nameRow.getTextSS().setText(currentQutu.describe.custom_name);
        musicRow.getTextSS().setText(currentQutu.background_music.name);
        showCover(currentQutu.coverData);
        textOrderAdapter.setFrames(currentQutu.describe.frames);
        textOrderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Playback stops whenever the activity leaves the foreground.
        QutuControl.getInstance().stop();
    }

    public void onEvent(Events.CountEvent e) {
        // Events with any other count are ignored.
        if (e.getCount() == 44) {
            showExitDialog();
        }
    }

    public void onEvent(Events.CodeEvent e) {
        // With no photos only a warning toast appears; otherwise QutuControl's photos are cleared
        // before the create screen starts, an ExitEvent is posted and this screen finishes with
        // the tab reset.
        if (e.getCode() == 44) {
            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05082");
            if (QutuControl.getInstance().getPhotos().size() == 0) {
                GalleryApplication.getInstance2().showToast(R.string.qutu_select_warn);
            } else {
                QutuControl.getInstance().getPhotos().clear();
                Intent gotoQutuCreateIntent = new Intent();
                gotoQutuCreateIntent.setClass(this, QutuCreateActivity_.class);
                startActivity(gotoQutuCreateIntent);

                EventBus.getDefault().post(new Events.ExitEvent());

                currentTab = 0;
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The request codes passed below (1 name, 3 music, 2 cover) must match the cases in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.play:
            case R.id.play_surface:
                togglePlayback();
                break;
            case R.id.edit_info:
                selectTab(0);
                break;
            case R.id.edit_template:
                selectTab(1);
                break;
            case R.id.edit_text_order:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05080");
                selectTab(2);
                break;
            case R.id.add_photo:
                openPhotoSelect();
                break;
            case R.id.delete:
                // Leaves without saving, reloading or deleting anything, unlike the confirmed exit
                // dialog.
                optionsDialog.dismiss();

                currentTab = 0;
                finish();
                break;
            case R.id.cancel:
                optionsDialog.dismiss();
                break;
            case R.id.edit:
                optionsDialog.dismiss();
                break;
            case R.id.action_name:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05076");
                Intent gotoStringEditIntent = new Intent();
                gotoStringEditIntent.setClass(this, StringEditActivity_.class);
                gotoStringEditIntent.putExtra("bundle_key_string_updated", currentQutu.describe.custom_name);
                startActivityForResult(gotoStringEditIntent, 1);
                break;
            case R.id.action_music:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05077");
                Intent gotoMusicSelectIntent = new Intent();
                gotoMusicSelectIntent.setClass(this, QutuMusicActivity_.class);
                gotoMusicSelectIntent.putExtra("music", currentQutu.background_music);
                startActivityForResult(gotoMusicSelectIntent, 3);
                break;
            case R.id.action_cover:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05078");
                Intent gotoCoverSelectIntent = new Intent();
                gotoCoverSelectIntent.setClass(this, QutuSelectActivity_.class);
                gotoCoverSelectIntent.putExtra("type", 2);
                gotoCoverSelectIntent.putExtra("cover", currentQutu.coverData);
                startActivityForResult(gotoCoverSelectIntent, 2);
                break;
        }
    }

    /**
     * With no photos the user is sent to photo selection instead of calling play on QutuControl.
     */
    private void togglePlayback() {
        if (QutuControl.getInstance().getPhotos().size() == 0) {
            openPhotoSelect();
        } else {
            QutuControl.getInstance().play();
        }
    }

    /**
     * The selection is capped by getMaxSlotCount() of the current describe, and type 1 tells this
     * request apart from the cover picker, which passes type 2; the chosen photos are picked up
     * from QutuControl in onResume.
     */
    private void openPhotoSelect() {
        Intent gotoQutuSelectIntent = new Intent();
        gotoQutuSelectIntent.setClass(this, QutuSelectActivity_.class);
        gotoQutuSelectIntent.putExtra("bundle_key_max_select", currentQutu.describe.getMaxSlotCount());
        gotoQutuSelectIntent.putExtra("type", 1);
        startActivity(gotoQutuSelectIntent);
    }

    /**
     * Exactly one of the three panes is shown and its tab marked selected; a value outside 0 to 2
     * changes no views but is still stored in currentTab.
     */
    private void selectTab(int tab) {
        switch (tab) {
            case 0://TAB_INFO
                editInfoTab.setSelected(true);
                editTemplateTab.setSelected(false);
                editTextOrderTab.setSelected(false);
                infoLayout.setVisibility(View.VISIBLE);
                templateGrid.setVisibility(View.GONE);
                textOrderLayout.setVisibility(View.GONE);
                break;
            case 1: //TAB_TEMPLATE
                editInfoTab.setSelected(false);
                editTemplateTab.setSelected(true);
                editTextOrderTab.setSelected(false);
                infoLayout.setVisibility(View.GONE);
                templateGrid.setVisibility(View.VISIBLE);
                textOrderLayout.setVisibility(View.GONE);
                break;
            case 2: //TAB_TEXT_ORDER
                editInfoTab.setSelected(false);
                editTemplateTab.setSelected(false);
                editTextOrderTab.setSelected(true);
                infoLayout.setVisibility(View.GONE);
                templateGrid.setVisibility(View.GONE);
                textOrderLayout.setVisibility(View.VISIBLE);
                break;
        }
        currentTab = tab;
    }

    /**
     * Shared by both exit-dialog buttons; only the positive button does anything beyond
     * dismissing.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // In-memory edits are discarded by reloading the Qutu stored under the same
                    // key and handing it, with its photos, back to QutuControl.
                    currentQutu = QutuDatabase.getQutu(currentQutu.key);
                    if (currentQutu != null) {
                        QutuControl.getInstance().setQutu(currentQutu);
                        QutuControl.getInstance().loadPhotos(currentQutu);
                    } else if(QutuUtil.hasUserFile(QutuControl.getInstance().getQutu().xmlName)){
                        FileUtils.deleteRecursively(QutuUtil.userFile(QutuControl.getInstance().getQutu().xmlName).toString());
                    }
                    currentTab = 0;
                    finish();
                    break;
            }
            dialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results apply only on RESULT_OK, so a cancelled child screen leaves currentQutu
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The edited name is URL-decoded before it is stored and shown.
                    currentQutu.describe.custom_name = AppUtil2.urlDecode(data.getStringExtra("bundle_key_string_updated"));
                    nameRow.getTextSS().setText(currentQutu.describe.custom_name);
                    break;
                case 2:
                    currentQutu.coverData = (PhotoMetadata) data.getSerializableExtra("cover");
                    // Same src and digest derivation as the default cover set in onResume.
                    currentQutu.cover.src = currentQutu.coverData.getSmallThumb();
                    currentQutu.cover.digest = currentQutu.coverData.digest;
                    showCover(currentQutu.coverData);
                    break;
                case 3:
                    currentQutu.background_music = (Music) data.getSerializableExtra("music");
                    musicRow.getTextSS().setText(currentQutu.background_music.name);
                    break;
            }
        }
        AppLogger.logDebug("QutuEditActivity:", "onActivityResult:reqCode:" + requestCode + ":result:" + resultCode);
    }

    private void showCover(PhotoMetadata cover) {
        if (QutuUtil.hasUserFile(cover.digest)) {
            ImageLoader.getInstance().displayImage("file://" + QutuUtil.userFile(cover.digest), this.coverRow.getImgSS());
            Bitmap bitmap = BitmapFactory.decodeFile(QutuUtil.userFile(cover.digest).toString());
            this.cover.setBackgroundDrawable(new BitmapDrawable(bitmap));
            this.cover.setVisibility(View.VISIBLE);
        } else {
            this.coverRow.getImgSS().setBackgroundResource(R.drawable.ic_loading);
        }
    }

    @Override
    public void onFrameClicked(Frame frame, int pos) {
        AppLogger.logDebug("QutuEditActivity:", "onImageClick:" + frame.index + ":" + pos);
        pausePlayback();
        for (Frame currentFrame : currentQutu.describe.frames) {
            if (currentFrame.index == frame.index) {
                for (Galerie galerie : currentFrame.galerie) {
                    if (galerie.id == pos) {
                        galerie.image = null;
                        break;
                    }
                }
                break;
            }
        }
        ArrayList<PhotoMetadata> newImages = new ArrayList<>();
        for (Frame currentFrame : currentQutu.describe.frames) {
            for (Galerie galerie : currentFrame.galerie) {
                if (galerie.image != null) {
                    newImages.add(galerie.image);
                }
            }
        }
        currentQutu.describe.setImages(newImages);
        // QutuControl reloads the photos from the rebuilt describe and saves it before the list
        // redraws.
        QutuControl.getInstance().loadPhotos(currentQutu);

        QutuControl.getInstance().saveDescribe();
        textOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOrderChanged(int frameIndex, int from, int to) {
        pausePlayback();
        for (Frame currentFrame : currentQutu.describe.frames) {
            if (currentFrame.index == frameIndex) {
                PhotoMetadata temp = currentFrame.galerie.get(from).image;
                currentFrame.galerie.get(from).image = currentFrame.galerie.get(to).image;
                currentFrame.galerie.get(to).image = temp;
                QutuControl.getInstance().updateFrame(currentFrame);
                break;
            }
        }
        textOrderAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Events.PageEvent event) {
        // Page 0 shows the cover and play button, page 1 hides both, and page 2 shows only the
        // play button, leaving the cover as it is; other pages change nothing.
        switch (event.page) {
            case 0:
                cover.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                cover.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            case 2:
                playButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Qutu clickQutu = (Qutu) templateAdapter.getItem(position);
        selectTemplate(clickQutu);
    }

    public void onEvent(Events.QutuEvent event) {
        // Only resType 2 selects a template; other types are ignored.
        switch (event.resType) {
            case 2:
                selectTemplate(event.qutu);
                break;
        }
    }

    /**
     * Copies progress and status onto the matching fetched template. When the status is 2 but
     * QutuUtil.isTemplateReady still reports false, the download is started again; the grid is
     * redrawn even when no template matched.
     */
    public void onEventMainThread(Events.QutuDownloadEvent event) {
        AppLogger.logDebug("QutuEditActivity:", "" + event);
        for (Qutu qutu : templates) {
            if (qutu.id == event.qutuId) {
                qutu.progress = event.progress;
                qutu.downloadStatus = event.downloadStatus;
                if (event.downloadStatus == 2 && !QutuUtil.isTemplateReady(qutu)) {
                    QutuUtil.downloadQutu(qutu);
                }
                break;
            }
        }
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * Picking the current template does nothing; a template with status 1 returns after stopping
     * playback, a ready template is merged into currentQutu, and any other one starts a download
     * instead.
     */
    private void selectTemplate(Qutu qutu) {
        //selected is current
        if (qutu.id == currentQutu.id) {
            return;
        }
        pausePlayback();
        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05079");
        if (qutu.downloadStatus == 1) {
            return;
        } else {
            if (QutuUtil.isTemplateReady(qutu)) {
                // The current describe is saved under the new template's shape digest before its
                // frames are replaced.
                QutuControl.getInstance().saveDescribeTo(qutu.shape.digest);
                //merge user current and qutu

                currentQutu.id = qutu.id;
                currentQutu.shape = qutu.shape;

                // Only id, shape, frames and right_quantity come from the template; name, custom
                // name, music and cover stay as the user set them.
                currentQutu.describe.frames = qutu.describe.frames;
                currentQutu.describe.right_quantity = qutu.describe.right_quantity;

                // The current photos are poured into the new frames and saved, then both adapters
                // redraw with the new selection.
                currentQutu.describe.setImages(QutuControl.getInstance().getPhotos());
                QutuControl.getInstance().saveDescribe();

                textOrderAdapter.setFrames(currentQutu.describe.frames);
                textOrderAdapter.notifyDataSetChanged();
                templateAdapter.setSelectedId(qutu.id);

                templateAdapter.notifyDataSetChanged();
            } else {
                QutuUtil.downloadQutu(qutu);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    CommonDialog confirmDialog;

    /**
     * Works as a toggle: a visible dialog is dismissed, otherwise the dialog is built once on
     * first use and shown.
     */
    private void showExitDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        } else {
            if (confirmDialog == null) {
                confirmDialog = new CommonDialog.Builder(context)
                        .setMessageRes(R.string.qutu_edit_cancel_warn)
                        .setPositiveButtonRes(R.string.txt_confirm, dialogListener)
                        .setNegativeButtonRes(R.string.txt_cancel, dialogListener)
                        .create(R.layout.dlg_msg_with_2btn);
            }
            confirmDialog.show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The renderer is sized to the actual surface frame and registered as QutuControl's
        // listener; surfaceDestroyed clears it again so QutuControl keeps no listener for a
        // surface that is gone.
        int width = holder.getSurfaceFrame().width();
        int height = holder.getSurfaceFrame().height();
        play_surface.setSize(width, height, 15);
        QutuControl.getInstance().setListener(play_surface);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        QutuControl.getInstance().setListener((NQutu.Listener) null);
    }

    public void onEvent(Events.ConnectEvent event) {
        // Any connection event stops playback.
        pausePlayback();
    }

    private void pausePlayback() {
        QutuControl.getInstance().stop();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Recycled text-order rows drop focus, so focus does not stay on a view about to be reused
        // for another row.
        view.clearFocus();
    }

}
