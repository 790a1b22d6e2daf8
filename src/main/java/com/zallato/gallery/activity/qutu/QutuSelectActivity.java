/*
 * Lets the user pick photos for a qutu (type 1) or choose its cover (type 2) from a grid. In type
 * 1 it pages the user's moments through the async service, 12 per page, and merges their photos
 * into photoList, marking those already in selectedList. It loads more pages when scrolling stops
 * at the bottom. Confirming stores the selection in QutuControl, saves it, downloads missing
 * thumbnails one at a time and opens the edit screen. In type 2 it lists the photos already in
 * QutuControl and returns the tapped one. queryMoments, the event handlers and the scroll listener
 * share the page counter, the loading flag and one reused request object.
 */
package com.zallato.gallery.activity.qutu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.PhotoAdapter;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.LoadingDialog;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QutuSelectActivity extends BaseActivity
  implements AdapterView.OnItemClickListener, DownloadStatusListener
{
  private int mediaType;
  /**
   * Creation time of the first moment in the latest page-1 response, sent as the anchor for later
   * pages; it is static, so all instances share it and it outlives this activity.
   */
  private static long firstMomentCreated;
  private GetMomentRequest momentRequest;
  private GetMomentRequestListener requestListener;
  /**
   * The next page to request starts at 1. It rises when a response has a next link or cached data
   * matched network data, and is reset to 1 before the follow-up refresh.
   */
  private int page;
  /**
   * True while a request is outstanding; queryMoments ignores calls until a matching event handler
   * clears it.
   */
  private boolean loading = false;
  private List<PhotoMetadata> photoList;
  private boolean hasNextPage = false;
  /**
   * Cell width for four columns with three gaps; for example, screen 1080 and spacing 8 give (1080
   * - 24) / 4 = 264.
   */
  private int columnWidth = (GalleryApplication.screenWidth - QutuSelectActivity.gridIconSpacing * 3) / 4;
  private ArrayList<PhotoMetadata> selectedList;
  private int maxSelect;
  MyActionbar actionBar;
  GridView gridView;
  TextView emptyView;
  TextView notifyView;
  private PhotoAdapter adapter;
  View bottomLayout;
  private LoadingDialog loadingDialog;
  private List<PhotoMetadata> pendingList;
  /**
   * Position in pendingList of the running download; it equals pendingList.size() once every
   * pending photo is done.
   */
  private int downloadIndex;

 
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

public QutuSelectActivity()
  {
    this.photoList = new ArrayList();
    this.page = 1;

    this.selectedList = new ArrayList();

    this.pendingList = new ArrayList();
  }

  void initView()
  {
    // type 1 picks the qutu photos, type 2 picks the cover among them
    this.mediaType = getIntent().getIntExtra("type", 1);
    this.adapter = new PhotoAdapter(this.columnWidth, this.photoList, this.mediaType);
    switch (this.mediaType)
    {
    // Cover mode makes no network request: only the photo whose id equals the passed cover's id is
    // marked, and none is marked when no cover extra was passed.
    case 2:
      this.actionBar.setMode(47, getString(R.string.qutu_select_cover_title));
      this.bottomLayout.setVisibility(8);
      PhotoMetadata cover = (PhotoMetadata)getIntent().getSerializableExtra("cover");
      List coverCandidates = new ArrayList();
      for (PhotoMetadata photo : QutuControl.getInstance().getPhotos())
      {
        photo.select = (cover == null ? false : cover.id == photo.id);
        coverCandidates.add(photo);
      }
      this.photoList.addAll(coverCandidates);
      break;
    case 1:
      // Defaults to 0 when the extra is absent, in which case every tap on an unmarked photo is
      // refused.
      this.maxSelect = getIntent().getIntExtra("bundle_key_max_select", 0);
      this.actionBar.setMode(46, getString(R.string.qutu_select_title, new Object[] { Integer.valueOf(0), Integer.valueOf(this.maxSelect) }));
      this.notifyView.setText(getString(R.string.qutu_select_notify, new Object[] { Integer.valueOf(QutuControl.getInstance().getQutu().describe.right_quantity) }));
      // A copy, so taps change QutuControl's photo list only when the selection is confirmed.
      this.selectedList = new ArrayList(QutuControl.getInstance().getPhotos());
      queryMoments(false);
    }

    this.gridView.setAdapter(this.adapter);
    this.gridView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        switch (QutuSelectActivity.this.mediaType)
        {
        case 1:
          // load the next page once scrolling stops at the last item
          if ((scrollState == 0) && (QutuSelectActivity.this.hasNextPage) && (QutuSelectActivity.this.gridView.getLastVisiblePosition() == QutuSelectActivity.this.adapter.getCount() - 1))
            QutuSelectActivity.this.queryMoments(true);
          break;
        }
      }

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
      }
    });
    this.gridView.setOnItemClickListener(this);
    this.emptyView.setVisibility(8);
    this.loadingDialog = new LoadingDialog(this);
  }

  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
    switch (this.mediaType)
    {
    case 1:
      GalleryApplication.getInstance2().getSpiceManager().cancel(this.momentRequest);
    }
  }

  private void queryMoments(boolean isRefresh)
  {
    AppLogger.logDebug("QutuSelectActivity:", "query :" + this.page + ":isRefresh:" + isRefresh);
    if (!this.loading)
    {
      this.loading = true;
      // The dialog is skipped only for a refresh of page 1, which is the silent reload issued from
      // onEvent; scroll loads of later pages still show it.
      if ((!isRefresh) || (this.page != 1))
        super.loadingDialog.show();
      this.momentRequest = getMomentRequest(this.page);
      // The listener carries this request's cache key, and the event handlers act only on events
      // tagged with that same key.
      this.service.fetchMoment(this.momentRequest, getRequestListener(this.momentRequest.getCacheKey()), isRefresh);
    }
  }

  private GetMomentRequestListener getRequestListener(String reqKey)
  {
    // One listener is reused for every request; only its key changes.
    if (this.requestListener == null)
      this.requestListener = new GetMomentRequestListener();
    this.requestListener.mReqKey = reqKey;
    return this.requestListener;
  }

  private GetMomentRequest getMomentRequest(int pageIndex)
  {
    // Created once with page size 12; later calls change only the page index and the anchor.
    if (this.momentRequest == null)
      this.momentRequest = new GetMomentRequest(1, GalleryApplication.getUsername(), pageIndex, 12, 1);
    this.momentRequest.setPageIndex(pageIndex);
    // Page 1 sends 0 as the anchor; later pages send the creation time stored from page 1.
    this.momentRequest.setFirstMomentCreated(pageIndex == 1 ? 0L : firstMomentCreated);
    return this.momentRequest;
  }

  public void onEvent(Events.MomentEvent momentEvent)
  {
    AppLogger.logDebug("QutuSelectActivity:", "onEvent:SucGetMomentEvent:" + momentEvent.getTag());
    // Events for other requests are ignored, so the loading flag stays set until a matching event
    // arrives.
    if (this.momentRequest.getCacheKey().equals(momentEvent.getTag()))
    {
      super.loadingDialog.dismiss();
      NetMoment moment = momentEvent.getMoment();
      if (moment != null)
      {
        // A response with no previous link is a first page, so it replaces the list instead of
        // appending to it.
        if (moment.previous == null)
          this.photoList.clear();
        int i = 0;
        Iterator momentIterator = moment.getResults().iterator();
        while (momentIterator.hasNext())
        {
          NetPushMoment pushMoment = (NetPushMoment)momentIterator.next();
          // i is raised only here, so only the first moment of a page-1 response sets the anchor.
          if ((i == 0) && (moment.mPageIndex == 1))
          {
            firstMomentCreated = pushMoment.created;
            AppLogger.logDebug("QutuSelectActivity:", "sListFirstMomentCreated:" + firstMomentCreated);
            i++;
          }
          Iterator mediaIterator = pushMoment.getMedia().iterator();
          while (mediaIterator.hasNext())
          {
            Media media = (Media)mediaIterator.next();
            if (media.photo != null)
            {
              this.photoList.add(media.photo);
              Iterator selectedIterator = this.selectedList.iterator();
              while (selectedIterator.hasNext())
              {
                PhotoMetadata selected = (PhotoMetadata)selectedIterator.next();
                // A loaded photo is marked when its id matches any selected one, so selections
                // carry over to reloads that return new objects.
                if (selected.id == media.photo.id)
                {
                  media.photo.select = true;
                  break;
                }
              }
            }
          }
        }
        // A next link means another page exists, and page then points at it for the scroll
        // listener.
        if (moment.next != null)
        {
          this.page += 1;
          this.hasNextPage = true;
        }
        else
        {
          this.hasNextPage = false;
        }
        AppLogger.logDebug("QutuSelectActivity:", "mPhotoList.size():" + this.photoList.size() + ":mRequestMoment.isRefresh():" + this.momentRequest.isRefresh());
        refreshView();
      }
      this.loading = false;
      // a non-refresh load is followed by a refresh of the first page
      if (!this.momentRequest.isRefresh())
      {
        // Example: initView fetches page 1 with isRefresh false. After that result, page is set
        // back to 1 and page 1 is fetched again with isRefresh true, without the dialog. When that
        // request reports a refresh, its result starts no further query.
        this.page = 1;
        queryMoments(true);
      }
    }
  }

  /**
   * Cached data equal to network data: page advances and the loading state clears, while photoList
   * and hasNextPage stay unchanged.
   */
  public void onEvent(Events.MessageEvent messageEvent)
  {
    AppLogger.logDebug("QutuSelectActivity:", "onEvent:CacheDataEqualNetDataEvent:" + messageEvent.getTag());
    if (this.momentRequest.getCacheKey().equals(messageEvent.getTag()))
    {
      this.page += 1;
      super.loadingDialog.dismiss();
      this.loading = false;
    }
  }

  /**
   * Shows the empty message in place of the grid when no photos are loaded; in type 1 the title
   * shows the selected count over maxSelect.
   */
  void refreshView()
  {
    this.adapter.notifyDataSetChanged();
    if (this.photoList.size() == 0)
    {
      this.emptyView.setText(R.string.empty_upload_pics);
      this.emptyView.setVisibility(0);
      this.gridView.setVisibility(8);
    }
    else
    {
      this.emptyView.setVisibility(8);
      this.gridView.setVisibility(0);
    }
    switch (this.mediaType)
    {
    case 1:
      this.actionBar.getTitle().setText(getString(R.string.qutu_select_title, new Object[] { Integer.valueOf(this.selectedList.size()), Integer.valueOf(this.maxSelect) }));
      break;
    }
  }

  public void onEvent(Events.CountEvent countEvent)
  {
    // Finishes on count 46 or 47, the same values passed to actionBar.setMode in initView.
    if ((countEvent.getCount() == 46) || (countEvent.getCount() == 47))
      finish();
  }

  /**
   * Code 46 confirms the type 1 selection; an empty selection only produces a toast.
   */
  public void onEvent(Events.CodeEvent codeEvent)
  {
    if (codeEvent.getCode() == 46)
    {
      MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05075");
      if (this.selectedList.size() == 0)
        GalleryApplication.getInstance2().showToast(R.string.qutu_select_warn);
      else
      {
        // The selection is stored in QutuControl and saved before downloads start, whatever their
        // outcome.
        QutuControl.getInstance().setPhotos(this.selectedList);
        this.pendingList.clear();
        this.downloadIndex = 0;
        // only photos without a local file need downloading
        Iterator selectedIterator = this.selectedList.iterator();
        while (selectedIterator.hasNext())
        {
          PhotoMetadata photo = (PhotoMetadata)selectedIterator.next();
          if (!QutuUtil.hasUserFile(photo.digest))
            this.pendingList.add(photo);
        }
        this.loadingDialog.show();
        QutuControl.getInstance().saveXml();
        // If every selected photo already has a local file, the edit screen opens at once;
        // otherwise downloads run one at a time from index 0.
        if (this.pendingList.size() == 0)
          openEditPage();
        else
          downloadPhoto((PhotoMetadata)this.pendingList.get(this.downloadIndex));
      }
    }
  }

  private void openEditPage()
  {
    this.loadingDialog.dismiss();
    Intent intent = new Intent();
    intent.setClass(this, QutuEditActivity_.class);
    startActivity(intent);
    finish();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    PhotoMetadata clickedPhoto = (PhotoMetadata)this.adapter.getItem(position);
    switch (this.mediaType)
    {
    case 1:
    {
      // A new pick is refused once the limit is reached, but unpicking is always allowed. For
      // example, with maxSelect 9 and 9 chosen, tapping an unmarked photo shows a toast and
      // changes nothing.
      if ((!clickedPhoto.select) && (this.selectedList.size() >= this.maxSelect))
      {
        GalleryApplication.getInstance2().showToast(getString(R.string.qutu_select_max_warn, new Object[] { Integer.valueOf(this.maxSelect) }));
        break;
      }
      // The flag is flipped first; membership in selectedList is then decided by an id search,
      // independent of the flag.
      clickedPhoto.select = (!clickedPhoto.select);
      Iterator selectedIterator = this.selectedList.iterator();
      PhotoMetadata selectMetadata;
      boolean alreadySelected;
      while (true)
      {
        if (!selectedIterator.hasNext())
        {
          selectMetadata = null;
          alreadySelected = false;
          break;
        }
        selectMetadata = (PhotoMetadata)selectedIterator.next();
        if (selectMetadata.id == clickedPhoto.id)
        {
          alreadySelected = true;
          break;
        }
      }
      if (alreadySelected)
      {
        // Removes the stored entry found by id, which may be a different object from the tapped
        // one.
        this.selectedList.remove(selectMetadata);
        view.findViewById(R.id.select).setVisibility(8);
      }
      else
      {
        this.selectedList.add(clickedPhoto);
        view.findViewById(R.id.select).setVisibility(0);
      }
      this.actionBar.getTitle().setText(getString(R.string.qutu_select_title, new Object[] { Integer.valueOf(this.selectedList.size()), Integer.valueOf(this.maxSelect) }));
      AppLogger.logDebug("QutuSelectActivity:", "mSelectList:" + this.selectedList.size());
      break;
    }
    case 2:
    {
      // Cover mode returns the tapped photo as the cover extra with RESULT_OK and closes.
      Intent intent = new Intent();
      intent.putExtra("cover", clickedPhoto);
      setResult(-1, intent);
      finish();
      break;
    }
    }
  }

  private void downloadPhoto(PhotoMetadata photo)
  {
    // Fetches the photo's small thumbnail into the user file named by its digest, at high
    // priority, with this activity receiving the status callbacks.
    GalleryApplication.getThreadPool().add(new DownloadRequest(Uri.parse(photo.getSmallThumb())).setDestinationURI(Uri.fromFile(QutuUtil.userFile(photo.digest))).setPriority(DownloadRequest.Priority.HIGH).setDownloadListener(this));
  }

  public void onDownloadComplete(int downloadId)
  {
    AppLogger.logDebug("QutuSelectActivity:", "onDownloadComplete:id:" + downloadId);
    // Each completion advances the chain; for example, with 3 pending, completions show 1/3, 2/3
    // and 3/3, and the third opens the edit screen.
    this.downloadIndex += 1;
    showDownloadProgress(this.downloadIndex, this.pendingList.size());
    if (this.downloadIndex == this.pendingList.size())
      openEditPage();
    else
      downloadPhoto((PhotoMetadata)this.pendingList.get(this.downloadIndex));
  }

  public void onDownloadFailed(int downloadId, int errorCode, String errorMessage)
  {
    AppLogger.logDebug("QutuSelectActivity:", "onDownloadFailed:id:" + downloadId + ":errorCode:" + errorCode + ":errorMessage:" + errorMessage);
    GalleryApplication.getInstance2().showToast(R.string.qutu_down_fail);
    this.loadingDialog.dismiss();
    // Deletes the file of the photo at downloadIndex, the one that failed; no further download
    // starts, so the confirm flow ends here.
    FileUtils.deleteRecursively(QutuUtil.userFile(((PhotoMetadata)this.pendingList.get(this.downloadIndex)).digest).toString());
  }

  public void onProgress(int downloadId, long totalBytes, int progress)
  {
    AppLogger.logDebug("QutuSelectActivity:", "onProgress:id:" + downloadId + ":progress:" + progress);
    // Shows the 1-based position of the running download; for example, 1/3 while the first of
    // three is in progress.
    showDownloadProgress(this.downloadIndex + 1, this.pendingList.size());
  }

  private void showDownloadProgress(int current, int total)
  {
    // The message is the downloading text followed by current/total, and the dialog is shown on
    // each call.
    this.loadingDialog.setMessage(getString(R.string.qutu_down_ing) + current + "/" + total);
    this.loadingDialog.show();
  }
}
