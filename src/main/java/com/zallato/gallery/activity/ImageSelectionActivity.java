/*
 * Lets the user pick up to a requested number of images from the device's media library and
 * returns their file paths to the caller. initData loads the buckets and the full image list from
 * MediaLibrary and prepends a bucket holding all images; setupViews, which runs once views are
 * bound, attaches the grid and bucket adapters and the click handlers. Tapping a grid cell toggles
 * the item's isSelected flag and adds or removes its path in selectedPaths, after which
 * refreshSelectionUi restyles the action bar and confirm button. Choosing a bucket in the popup
 * swaps the grid contents, and confirming sends the path list back with result code -1.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.ImageBucketAdapter;
import com.zallato.gallery.adapter.ImageGridAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.ImageBucket;
import com.zallato.gallery.entity.ImageItem;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.MediaLibrary;
import com.zallato.gallery.view.MyActionbar;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageSelectionActivity extends BaseActivity
{
  private static final String TAG = ImageSelectionActivity.class.getSimpleName();
  List<ImageBucket> buckets;
  Button confirmButton;
  View buttonBar;
  GridView gridView;
  MyActionbar actionbar;
  private ListView bucketListView;

  ImageGridAdapter imageAdapter;
  List<ImageItem> images;
  private int columnCount = 3;

  TextView selectionText;
  MediaLibrary photoManager;

  /**
   * Paths in tap order; this list, not the items' isSelected flags, is what gets counted against
   * maxCount and returned on confirm.
   */
  private ArrayList<String> selectedPaths = new ArrayList();
  /**
   * Read from the launching intent; it is 0 when the extra is absent.
   */
  private int maxCount;
  private PopupWindow popupWindow;
  private ImageBucketAdapter bucketAdapter;
  /**
   * Reused buffer for the button bar's on-screen x and y, filled by getLocationOnScreen before
   * each popup display.
   */
  private int[] location;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppUtil.applyDefaultStatusBar(this);
    this.maxCount = getIntent().getIntExtra("bundle_key_req_photo_count", 0);
    AppLogger.logDebug(TAG, "onCreate:mReqCount:" + this.maxCount);
    // Runs before any view is bound, so the adapters already exist when setupViews attaches them.
    initData();
  }

  public void onEvent(Events.StatusTargetEvent event)
  {
    // Only closes the loading dialog; the event's content is not read.
    this.loadingDialog.dismiss();
  }

  public void onEvent(Events.TextValueEvent paramTextValueEvent)
  {
    this.loadingDialog.dismiss();
    AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + paramTextValueEvent.getText());
    // An empty or null text still closes the dialog but shows no toast.
    if (!TextUtils.isEmpty(paramTextValueEvent.getText()))
      showToast(paramTextValueEvent.getText());
  }

  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this.context);
  }

  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this.context);
  }

  void onViewsInjected()
  {
    setupViews();
  }

  private void initData()
  {
    this.selectedPaths.clear();
    this.photoManager = MediaLibrary.getInstance();
    this.photoManager.init(getApplicationContext());
    this.bucketListView = new ListView(this.context);
    this.location = new int[2];
    // The returned list gets an element inserted at index 0 further down, so it has to be mutable.
    this.buckets = this.photoManager.getBuckets(true);
    AppLogger.logDebug(TAG,"图片文件夹个数 : "+buckets.size());
    this.images = new ArrayList<ImageItem>();
    // The empty list created above is replaced at once by the library's list, and the all-images
    // bucket below holds this same list object.
    this.images = this.photoManager.getImageItems();
    AppLogger.logDebug(TAG,"图片总个数 : "+images.size());
    this.imageAdapter = new ImageGridAdapter(this.context, getLayoutInflater(), this.images, this.columnCount); //显示图片的adapter

    // Bucket covering every image; inserting it at index 0 shifts the library buckets by one, so
    // popup position 0 always means all images, which clearPicSelection relies on.
    ImageBucket imageBucket = new ImageBucket();
    imageBucket.isChoosed = false;
    imageBucket.bucketName = getResources().getString(R.string.imageselectionactivity_all_pic);
    imageBucket.imageList = new ArrayList();
    imageBucket.imageList = this.images;
    imageBucket.count = this.images.size();
    this.buckets.add(0, imageBucket);
    this.bucketAdapter = new ImageBucketAdapter(this, this.buckets, getLayoutInflater());
  }

  private void setupViews() {
    // Starts with nothing selected: mode 166 and a non-clickable right action-bar text, the same
    // state refreshSelectionUi restores when the selection becomes empty.
    this.buttonBar.bringToFront();
    this.actionbar.setMode(166, getString(R.string.photo_pic_title));
    this.actionbar.getRightText().setClickable(false);

    this.gridView.setAdapter(this.imageAdapter);
    this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    this.gridView.setNumColumns(this.columnCount);
    this.bucketListView.setAdapter(bucketAdapter);
    this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScroll(AbsListView view,
                           int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Picasso requests tagged with the grid adapter class pause during a fling (state 2) and
        // resume when idle (0) or touch-scrolling (1), cutting load work while the grid moves
        // fast.
        switch (scrollState) {
          case 0:
            Picasso.with(ImageSelectionActivity.this.context).resumeTag(ImageGridAdapter.class);
            break;

          case 1:
            Picasso.with(ImageSelectionActivity.this.context).resumeTag(ImageGridAdapter.class);
            break;

          case 2:
            Picasso.with(ImageSelectionActivity.this.context).pauseTag(ImageGridAdapter.class);
        }
      }

    });
    this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // Uses this.images, which selectBucket keeps in step with the list handed to the grid
        // adapter.
        ImageItem todoIt = (ImageItem)ImageSelectionActivity.this.images.get(position);
        boolean b = !todoIt.isSelected;
        if (b) {
          // The limit is checked only when adding: with maxCount 3 and three paths stored, the
          // toast appears and the item stays unselected. With maxCount 0 the very first tap
          // already lands here.
          if (ImageSelectionActivity.this.selectedPaths.size() == ImageSelectionActivity.this.maxCount) {
            ImageSelectionActivity.this.showToast(ImageSelectionActivity.this.getString(R.string.moment_at_most_pic, new Object[] { Integer.valueOf(ImageSelectionActivity.this.maxCount) }));
            return;
          }

          todoIt.isSelected = b;
          ImageSelectionActivity.this.selectedPaths.add(todoIt.imagePath);
          ImageSelectionActivity.this.refreshSelectionUi();
        }
        else
        {
          todoIt.isSelected = b;
          // remove(Object) drops the first equal path string.
          ImageSelectionActivity.this.selectedPaths.remove(todoIt.imagePath);
          ImageSelectionActivity.this.refreshSelectionUi();
        }
      }

    });
    this.confirmButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // An empty selection shows a toast and keeps the screen open.
        if (ImageSelectionActivity.this.selectedPaths.size() > 0) {
          Intent i = new Intent();
          i.putExtra("bundle_key_paths_string", ImageSelectionActivity.this.selectedPaths);
          // -1 is Activity.RESULT_OK; the isSelected flags of the all-images bucket are reset
          // before finishing.
          ImageSelectionActivity.this.setResult(-1, i);
          ImageSelectionActivity.this.resetSelection();
          ImageSelectionActivity.this.finish();
        } else{
          ImageSelectionActivity.this.showToast(ImageSelectionActivity.this.getResources().getString(R.string.image_select_equal_zero));
        }
      }

    });
    this.selectionText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AppLogger.logDebug(TAG,"selection : onClick");
        // The popup is built on the first tap and then reused, so its width is the button bar's
        // width at that first moment.
        if (ImageSelectionActivity.this.popupWindow == null) {
          ImageSelectionActivity.this.popupWindow = new PopupWindow(ImageSelectionActivity.this);
          ImageSelectionActivity.this.popupWindow.setWidth(ImageSelectionActivity.this.buttonBar.getWidth());
          AppLogger.logDebug(TAG, "rl_button.getWidth() : " + ImageSelectionActivity.this.buttonBar.getWidth());
          // Two thirds of the screen height, e.g. a height of 1920 gives 1280 pixels.
          ImageSelectionActivity.this.popupWindow.setHeight(2 * GalleryApplication.screenHeight / 3);
          ImageSelectionActivity.this.popupWindow.setBackgroundDrawable(ImageSelectionActivity.this.getResources().getDrawable(R.drawable.d_white));
          ImageSelectionActivity.this.popupWindow.setOutsideTouchable(true);
          ImageSelectionActivity.this.popupWindow.setFocusable(true);
          ImageSelectionActivity.this.popupWindow.setContentView(ImageSelectionActivity.this.bucketListView);

          ImageSelectionActivity.this.popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        }
        //减去mPopupWindow.getHeight()是为了显示在按钮栏的上面
        ImageSelectionActivity.this.buttonBar.getLocationOnScreen(ImageSelectionActivity.this.location);
        AppLogger.logDebug(TAG,"location[0] : "+location[0]+" ... location[1] : "+location[1]);
        // With the bar's top at y 1700 and a popup height of 1280, the popup is placed at y 420,
        // so its bottom edge meets the bar.
        ImageSelectionActivity.this.popupWindow.showAtLocation(ImageSelectionActivity.this.buttonBar, Gravity.NO_GRAVITY, ImageSelectionActivity.this.location[0], ImageSelectionActivity.this.location[1] - ImageSelectionActivity.this.popupWindow.getHeight());

        AppLogger.logDebug(TAG,"mPopupWindow.getHeight() : "+ImageSelectionActivity.this.popupWindow.getHeight()+" ... mPopupWindow.getWidth() : "+ImageSelectionActivity.this.popupWindow.getWidth());

        // Scrolls the bucket list to the chosen bucket; if several were flagged the last one wins,
        // and if none is, the list is not moved.
        for (int i = 0; i < ImageSelectionActivity.this.buckets.size(); i++)
          if (((ImageBucket)ImageSelectionActivity.this.buckets.get(i)).isChoosed)
            ImageSelectionActivity.this.bucketListView.setSelection(i);
      }
    });
    bucketListView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
                AppLogger.logDebug(TAG,"mListView : setOnItemClickListener  :  onItemClick : position  :  " + position);
                AppLogger.logDebug(TAG," mListView.getAdapter().getItem(position)" + bucketListView.getAdapter().getItem(position));
                selectBucket(position);
                ImageSelectionActivity.this.popupWindow.dismiss();
              }
            });
  }

  /**
   * Shows the tapped bucket's images and marks it as the only chosen one. The grid scrolls to the
   * top and this.images is repointed so grid taps index the new list; selectedPaths is kept across
   * bucket changes.
   */
  private void selectBucket(int position)
  {
    String menuItem = ((ImageBucket)this.bucketAdapter.getItem(position)).bucketName;//相册名称
    this.gridView.smoothScrollToPositionFromTop(0, 0);// 滾動到頂部
    this.selectionText.setText(menuItem);

    this.images = ((ImageBucket)this.bucketAdapter.getItem(position)).imageList;
    this.imageAdapter.setItems(this.images);
    this.imageAdapter.notifyDataSetChanged();

    // The flag is written through this.buckets while the name and images come from the adapter, so
    // both must hold the buckets in the same order.
    Iterator localIterator1 = this.buckets.iterator();
    while (localIterator1.hasNext())
      ((ImageBucket)localIterator1.next()).isChoosed = false;
    ((ImageBucket)this.buckets.get(position)).isChoosed = true;
    this.bucketAdapter.setBuckets(this.buckets);
    this.bucketAdapter.notifyDataSetChanged();
  }

  private void resetSelection()
  {
    clearPicSelection();
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    clearPicSelection();
  }

  /**
   * Resets isSelected on every item of adapter entry 0, the all-images bucket from initData;
   * selectedPaths is left as it is here.
   */
  private void clearPicSelection() {
    ImageBucket bucket = (ImageBucket)this.bucketAdapter.getItem(0);
    Iterator localIterator = bucket.imageList.iterator();
    while (localIterator.hasNext())
      ((ImageItem)localIterator.next()).isSelected = false;
  }

  public void onEvent(Events.CountEvent paramCountEvent)
  {
    AppLogger.logDebug(TAG, "OnclickActionbarLeftButtonEvent:" + paramCountEvent);
    // 16 and 166 match the two values passed to actionbar.setMode; either one resets the flags and
    // closes without setting a result.
    if ((paramCountEvent.getCount() == 16) || (paramCountEvent.getCount() == 166))
    {
      resetSelection();
      finish();
    }
  }

  public void onEvent(Events.CodeEvent paramCodeEvent)
  {
    AppLogger.logDebug(TAG, "OnclickActionbarRightButtonEvent:" + paramCodeEvent);
    // Only code 16, the mode used while something is selected, clears the whole selection: paths,
    // item flags and UI state.
    if (paramCodeEvent.getCode() == 16)
    {
      this.selectedPaths.clear();
      clearPicSelection();
      refreshSelectionUi();
    }
  }

  /**
   * Called after every selection change: an empty list returns to mode 166 with the right text
   * disabled and the idle button; otherwise mode 16, enabled text and the active button.
   */
  private void refreshSelectionUi()
  {
    this.imageAdapter.notifyDataSetChanged();
    if (this.selectedPaths.size() == 0)
    {
      this.actionbar.setMode(166, getString(R.string.photo_pic_title));
      this.actionbar.getRightText().setClickable(false);
      styleConfirmIdle();
      return;
    }

    this.actionbar.setMode(16, getString(R.string.photo_pic_title));
    this.actionbar.getRightText().setClickable(true);
    styleConfirmActive();
  }

  private void styleConfirmIdle() {
    this.confirmButton.setBackgroundResource(R.drawable.bg_dialog_image_selection_confirm_normal);
    this.confirmButton.setText(getResources().getString(R.string.image_selection_bottom_text_common));
    this.confirmButton.setTextColor(getResources().getColor(R.color.ssy_common_text_color));
  }

  private void styleConfirmActive()
  {
    this.confirmButton.setBackgroundResource(R.drawable.bg_dialog_image_selection_confirm_count);
    this.confirmButton.setTextColor(getResources().getColor(R.color.ssy_actionbar_text_color));
    // A single-image request keeps the plain label; otherwise the count shown is
    // selectedPaths.size() + (9 - maxCount), e.g. maxCount 4 with 2 picked shows 7.
    if (this.maxCount == 1){
      this.confirmButton.setText(getString(R.string.image_selection_bottom_text_common));
    }else{
      this.confirmButton.setText(getString(R.string.image_selection_bottom_text_count, new Object[] { Integer.valueOf(selectedPaths.size() + (9 - maxCount)) }));
    }
  }
}
