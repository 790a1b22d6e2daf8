/*
 * Shows a paged, pull-to-refresh timeline of moments and handles votes, comments, audio, video and
 * device links on each entry. loadPage reuses one GetMomentRequest and one listener and hands them
 * to requestManager; the answer arrives in onEvent(MomentEvent), which keeps only events tagged
 * with the current request's cache key, collects the entries that have media into pendingMoments
 * and calls refreshList to merge them into the list the adapter shows. requestRunning lets only
 * one page request run at a time and is cleared by the result handlers. Votes and comments redraw
 * the visible row at once through findMomentView, then dispatch a request through AppManager.
 */
package com.zallato.gallery.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.DevicesActivity_;
import com.zallato.gallery.activity.HomeActivity;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.PhotoCommentActivity;
import com.zallato.gallery.activity.PlayVideoActivity_;
import com.zallato.gallery.adapter.TimeLineAdapter;
import com.zallato.gallery.adapter.TimeLineAdapter.TimeLineListener;
import com.zallato.gallery.adapter.TimeLineAdapter.ViewHolder;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.Review;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.event.Events.AuthorEvent;
import com.zallato.gallery.event.Events.ClickEvent;
import com.zallato.gallery.event.Events.CodeEvent;
import com.zallato.gallery.event.Events.ContentEvent;
import com.zallato.gallery.event.Events.DeleteEvent;
import com.zallato.gallery.event.Events.FinishEvent;
import com.zallato.gallery.event.Events.IndexNameEvent;
import com.zallato.gallery.event.Events.InfoEvent;
import com.zallato.gallery.event.Events.MessageEvent;
import com.zallato.gallery.event.Events.MomentEvent;
import com.zallato.gallery.event.Events.RetryEvent;
import com.zallato.gallery.event.Events.StatusTargetEvent;
import com.zallato.gallery.event.Events.TextValueEvent;
import com.zallato.gallery.event.Events.UpdateEvent;
import com.zallato.gallery.event.Events.WarningEvent;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.CreateReviewForMomentRequest;
import com.zallato.gallery.network.request.CreateVoteForMomentRequest;
import com.zallato.gallery.network.request.DelReviewByIdRequest;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil.PickCallback;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshBase;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TimeLineFragment extends BaseFragment implements View.OnClickListener,TimeLineListener,PickCallback{
    /**
     * Both views are assigned from outside this class before initViews runs, which dereferences
     * both.
     */
    PullToRefreshListView momentList;
    ImageView guideImage;
    private TimeLineAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so it is changed in place with
     * clear and addAll rather than replaced.
     */
    private List<NetPushMoment> moments;
    private NetPushMoment selectedMoment;
    private BottomDialog popup;
    /**
     * Static, so it is shared by every instance and outlives the fragment; holds the created value
     * of the first entry of the latest page-1 answer.
     */
    private static long lastFirstMomentCreated = 0;
    
    /**
     * Next page to request; after an answer that has a next link it becomes the answered page plus
     * one.
     */
    private int pageIndex = 1;
    private boolean hasMore = false;
    private boolean requestRunning = false;
    private GetMomentRequest momentRequest;
    private GetMomentRequestListener requestListener;
    
    /**
     * Filtered entries of the latest answer, waiting for refreshList to add them to moments.
     */
    private List<NetPushMoment> pendingMoments = new ArrayList<NetPushMoment>();
    /**
     * True when the latest answer was page 1, which tells refreshList to replace the list instead
     * of appending.
     */
    private boolean isFirstPage = false;

	private View inputPanel;

	private EditText inputEdit;

	private InputMethodManager inputMethodManager;

	private Button sendButton;


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppLogger.logDebug("TimeLineFrag:", "onCreate");
        
        moments = new ArrayList<NetPushMoment>();
        adapter = new TimeLineAdapter(moments);
        adapter.setListener(this);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    
    public void onEvent(StatusTargetEvent event){
		finishRefresh();
    }
    
    public void onEvent(TextValueEvent event){
		finishRefresh();
    }

	/**
	 * Ends the loading state: dismisses the progress dialog, clears requestRunning so the next
	 * loadPage can start, and stops the pull indicator.
	 */
	private void finishRefresh() {
		progressDialog.dismiss();
		requestRunning = false;
		momentList.onRefreshComplete();

	}
    
    /**
     * While a request is running the call is only logged and dropped, so a reload asked for during
     * a page load does not happen.
     */
    public void loadPage(int pageIndex, boolean refresh) {
    	if(pageIndex == 1 && refresh){
    		MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05004");
    	}
        AppLogger.logDebug("TimeLineFrag:", "query:page_index:" + pageIndex + ":refresh:" + refresh + ":isTaskRunning:" + requestRunning);
        if (!requestRunning) {
        	requestRunning = true;
        	// The same request object is reused, so the cache key compared in the event handlers
        	// is always that of the newest request.
        	momentRequest = buildRequest(pageIndex);
            requestManager.fetchMoment(momentRequest,obtainListener(momentRequest.getCacheKey()), refresh);
        }
    }

	/**
	 * One listener is shared; its mReqKey is overwritten on every call, so it carries only the
	 * newest request's key.
	 */
	private GetMomentRequestListener obtainListener(String mReqKey) {
		if(requestListener == null){
			requestListener = new GetMomentRequestListener();
		}
		requestListener.mReqKey = mReqKey;
		return requestListener;
	}

	private GetMomentRequest buildRequest(int pageIndex) {
		if(momentRequest == null){
			// Created on the first call only; later calls just change the page index and the
			// first-created value.
			momentRequest = new GetMomentRequest(0, pageIndex, 12);
		}
		momentRequest.setPageIndex(pageIndex);
		// Page 1 sends 0; later pages send the value saved from the first entry of the last page-1
		// answer, e.g. a page-1 first entry created at 5000 makes page 2 send 5000.
		momentRequest.setFirstMomentCreated(pageIndex == 1?0:lastFirstMomentCreated);
		return momentRequest;
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		AppLogger.logDebug("TimeLineFrag:", "onViewCreated");
    }
    
    /**
     * Called once the views are bound; the cast requires the hosting activity to be HomeActivity_,
     * whose hint view holds the comment input and send button.
     */
    void initViews() {
		AppLogger.logDebug("TimeLineFrag:", "init");
        popup = new BottomDialog(activity);
        inputPanel = ((HomeActivity_) getActivity()).getHintView();
        inputEdit = (EditText) inputPanel.findViewById(R.id.text_for_input_edittext);
        sendButton = (Button) inputPanel.findViewById(R.id.text_for_input_send_button);
        sendButton.setOnClickListener(this);
        ListView listView = momentList.getRefreshableView();
        listView.setAdapter(adapter);
        momentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
				AppLogger.logDebug("TimeLineFrag:", "onRefresh:page:" + pageIndex);
                // A pull starts over from page 1 with refresh set, only when the list allows
                // refreshing.
                if (momentList.isRefreshable()) {
                    pageIndex = 1;
                    loadPage(pageIndex, true);
                }
            }
        });
        momentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
				AppLogger.logDebug("TimeLineFrag:", "onLastItemVisible:page:" + pageIndex + ":hasMore:" + hasMore);
                // hasMore comes from the latest answer, and pageIndex already points at the next
                // page, so no increment is needed here.
                if (hasMore) {
                    momentList.setRefreshing(true);
                    loadPage(pageIndex, true);
                } else {
                    GalleryApplication.getInstance2().showToast(R.string.pull_to_refresh_no_more_data);
                }
            }
        });
        
        ListView refreshableView = momentList.getRefreshableView();
		// Any touch on the list closes the comment panel and keyboard; returning false leaves
		// scrolling and clicks to the list.
		refreshableView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				hideInput();
				
				return false;
			}
		});
        
        // The guide starts hidden; refreshList shows it only when the list ends up empty.
        guideImage.setVisibility(View.GONE);
        guideImage.setImageDrawable(null);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
		AppLogger.logDebug("TimeLineFrag:", "onResume:user visible:" + getUserVisibleHint());
        // When the new-moment flag is set and the app was opened from a notification, page 1 is
        // refreshed and the flag cleared; otherwise a request is made only while the list is
        // empty, so resuming with data loads nothing.
        boolean isHasNetMessage = GalleryApplication.preferences.getBoolean("pref_key_new_moment_message", false);
		AppLogger.logDebug("TimeLineFrag:", "init:isStartFromNotify:" + HomeActivity.isStartFromNotify + ":hasNetMomentMessage:" + isHasNetMessage);
        if (isHasNetMessage && HomeActivity.isStartFromNotify) {
            reloadPage(1, true);
            GalleryApplication.preferences.edit().putBoolean("pref_key_new_moment_message", false).commit();
        } else {
            if (moments.size() == 0) {
                reloadPage(1, false);
            }
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
		AppLogger.logDebug("TimeLineFrag:", "setUserVisibleHint:" + isVisibleToUser);

    }
    
    /**
     * Scrolls up and shows the indicator before loading; the load itself can still be dropped by
     * loadPage if a request is running.
     */
    public void reloadPage(int pageIndex, boolean refresh) {
        scrollToTop();
        momentList.setRefreshing();
        this.pageIndex = pageIndex;
        loadPage(pageIndex, refresh);
    }
    
    public void onEvent(CodeEvent e) {
		AppLogger.logDebug("TimeLineFrag:", "onEvent:OnclickActionbarRightButtonEvent:" + e.getCode());

        switch (e.getCode()) {
        case 1:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05015");
            // The picker view is shown inside the bottom popup with this fragment as callback, so
            // onPicked closes the popup.
            View view = AppUtil.showPickDialogWithCount(activity, 1000, 1, 9, this);
            popup.showView(view);
            break;

        default:
            break;
        }
    }
    
    public void onEvent(FinishEvent event){
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucCreateReviewForMomentEvent:" + event);

    }
    
    public void onEvent(RetryEvent event){
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucCreateVoteForMoment:" + event);
    }
    
    /**
     * Events whose tag differs from the current request's cache key are ignored, so answers to
     * superseded requests change nothing.
     */
    public void onEvent(MomentEvent event) {
    	AppLogger.logDebug("TimeLineFrag:", "onEvent:SucGetMomentEvent:" + event.getTag() + "::req key:" + momentRequest.getCacheKey());
    	if(momentRequest.getCacheKey().equals(event.getTag())){
    		 NetMoment netMoment = event.getMoment();
    	        AppLogger.logDebug("TimeLineFrag:", "onEvent:SucGetMomentEvent:page:" + pageIndex + ":return pageIndex:" + netMoment.mPageIndex);
    	        if (netMoment != null) {
    	    		// The page number in the answer, not the one requested, decides whether
    	    		// refreshList replaces the list.
    	    		if(netMoment.mPageIndex == 1){
    	    			isFirstPage = true;
    	    		}else {
    	    			isFirstPage = false;
    				}
    	            Collection<NetPushMoment> results;
    	            // Cleared for every answer so refreshList adds only this answer's entries.
    	            pendingMoments.clear();
    	    		int i = 0;
    	            results = netMoment.getResults();
    	            AppLogger.logDebug("TimeLineFrag:", "results.length:" + results.size());
    	            for (NetPushMoment netMoment0 : results) {
    	            	// The counter makes only the first entry of a page-1 answer update
    	            	// lastFirstMomentCreated.
    	            	if(i == 0 && netMoment.mPageIndex == 1){
    	            		lastFirstMomentCreated = netMoment0.created;
    	            		AppLogger.logDebug("TimeLineFrag:", "sListFirstMomentCreated:" + lastFirstMomentCreated);
    	            		i++;
    	            	}
    	                // Entries with an empty media collection are skipped; the others are
    	                // marked isVote when the current username appears among their likes.
    	                if (netMoment0.getMedia().size() != 0) {
							for (Author author : netMoment0.getLike()) {
								if(author.getUsername().equals(GalleryApplication.getUsername())){
									netMoment0.isVote = true;
									break;
								}
							}
							pendingMoments.add(netMoment0);
						}

    	            }
    	            // A next link means more pages, e.g. an answer for page 2 makes the next load
    	            // ask for page 3; without it hasMore is false and reaching the end only shows
    	            // a toast.
    	            if (netMoment.next != null) {
    	                this.pageIndex = netMoment.mPageIndex + 1;
    	                hasMore = true;
    	            }else {
    					hasMore = false;
					}
    	            // Dispatched virtually, so an override can defer the merge to the main thread.
    	            refreshList();
    	            // After a refreshed page 1 the home activity's moment notice is hidden and
    	            // notification id 1 is cancelled.
    	            if (momentRequest.isRefresh() && momentRequest.getPageIndex() == 1) {
						if(activity instanceof HomeActivity){
							((HomeActivity) activity).showMomentNotify(false);
	    	                GalleryApplication.getNotificationManager().cancel(1);
						}
					}
    	        }
    	        requestRunning = false;
    	}
    }
    
    /**
     * For the current request this advances pageIndex and ends the loading state without touching
     * the list.
     */
    public void onEvent(MessageEvent event){
    	AppLogger.logDebug("TimeLineFrag:", "onEvent:CacheDataEqualNetDataEvent:" + event.getTag() + "::req key:" + momentRequest.getCacheKey());
    	if(momentRequest.getCacheKey().equals(event.getTag())){
            this.pageIndex++;
            momentList.onRefreshComplete();
            progressDialog.dismiss();
            requestRunning = false;
    	}
    }
    
    public void onEvent(ClickEvent event){
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucDelMomentEvent:" + event);
        // pageIndex is reset before loadPage, which does nothing while another request is running.
        pageIndex = 1;
        loadPage(pageIndex, true);
    }
    
    public void onEvent(DeleteEvent event){
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucDelMediaEvent:" + event);
        pageIndex = 1;
        loadPage(pageIndex, true);
    }
    
    public void onEvent(UpdateEvent event){
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucDelReviewById : " + event);
        pageIndex = 1;
        loadPage(pageIndex, true);
    }
    
    public void onEvent(WarningEvent event) {
		AppLogger.logDebug("TimeLineFrag:", "onEvent:OnclickActionbarTitleEvent:" + event);
        scrollToTop();
    }

    /**
     * Selection is posted through runOnUiThread, so this may be called from any thread.
     */
    public void scrollToTop() {
        if (moments != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    momentList.getRefreshableView().setSelection(0);
                }
            });
        }
    }
    
    /**
     * Linear scan comparing ids; returns false on an empty list.
     */
    public boolean containsMoment(int id){
        for(NetPushMoment moment : moments){
            if(moment.id == id){
                return true;
            }
        }
        return false;
    }

	public void onEvent(IndexNameEvent e) {
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucUpdateContactPrivacyEvent:" + e);

		// Only index 1 reloads page 1; other values are only logged.
		switch (e.index) {
		case 1:
			AppLogger.logDebug("TimeLineFrag:", "mUpdateType : " + e.index);
			pageIndex  = 1;
			loadPage(pageIndex, true);
			break;
		}
	}
	
	/**
	 * Must run on the UI thread: a page-1 answer replaces the list, later pages append; an empty
	 * result hides the list and shows the guide, otherwise the guide's drawable is released.
	 */
	void refreshList(){
		momentList.onRefreshComplete();
        if (isFirstPage) {
            moments.clear();
        }
        moments.addAll(pendingMoments);
        adapter.notifyDataSetChanged();
        if (moments.size() == 0) {
            momentList.setVisibility(View.GONE);
            guideImage.setImageResource(R.drawable.timeline_guide);
            guideImage.setVisibility(View.VISIBLE);
        } else {
        	momentList.setVisibility(View.VISIBLE);
        	guideImage.setVisibility(View.GONE);
        	guideImage.setImageDrawable(null);
        }
	}
	
	public void scrollToPosition(int position){
		if (moments != null) {
			// The row for a moment sits one below its position in the ListView, the same offset
			// findMomentView uses.
			momentList.getRefreshableView().setSelection(position + 1);
		}
	}
	
	@Override
	public void onReviewClick(View view) {
		// show input keyboard
		selectedMoment = (NetPushMoment) view.getTag();
		showInputFor(selectedMoment.position);
	}
	
	public void showInputFor(int position){
		scrollToPosition(position);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputPanel.setVisibility(View.VISIBLE);
		// Focusable in touch mode is set first so requestFocus can take effect after a touch.
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
	}
	
	public void hideInput(){
		hideInputPanel();
		inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	public void hideInputPanel() {
		inputPanel.setVisibility(View.GONE);
		// Clearing here means any close of the panel, including a touch on the list, discards an
		// unsent draft.
		inputEdit.setText("");
	}
	

	public void sendReview() {
		// Read before hideInput, which clears the edit field.
		final String trimMsg = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(trimMsg)) {
			Toast.makeText(activity, R.string.check_notnull, Toast.LENGTH_SHORT).show();
		}else{
			hideInput();
			// The URL-encoded text is both shown locally and sent in CreateReviewForMomentRequest
			// for selectedMoment.
			String commentString = AppUtil2.urlEncode(trimMsg);
			addReviewLocally(selectedMoment, commentString);
			AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request",new CreateReviewForMomentRequest(selectedMoment.id, commentString)));
		}
	}
	
	private View findMomentView(NetPushMoment moment){
		int  firstRef = momentList.getRefreshableView().getFirstVisiblePosition();
		AppLogger.logDebug("TimeLineFrag:", "position:" + moment.position + ":firstVisiblePosition:" + firstRef);
		// Child index is position + 1 - first visible, e.g. position 4 with first visible 3 gives
		// child 2; getChildAt returns null for rows off screen, and callers then skip the redraw.
		View view  = momentList.getRefreshableView().getChildAt(moment.position + 1 - firstRef);
		return view;
	}
	
    /**
     * Adds a new review to the view.
     */
    void addReviewLocally(NetPushMoment moment, String text) {
    	// Only a visible row whose tag holds a ViewHolder is updated; otherwise the review is not
    	// added to the moment at all.
    	View view = findMomentView(moment);
    	if(view != null && view.getTag() != null){
    		ViewHolder viewHolder = (ViewHolder)view.getTag();
    		Collection<Review> reviewList = moment.getReviews();
    		Review newReview = new Review();
    		Author author = new Author();
    		author.setDisplay_name(GalleryApplication.getNickname());
			author.setUsername(GalleryApplication.getUsername());
			author.setAvatar(GalleryApplication.preferences.getString("pref_key_author_avatar",""));
    		newReview.user = author;
    		newReview.body = text;
    		// Stored in whole seconds, dividing the millisecond clock by 1000.
    		newReview.created = System.currentTimeMillis()/1000;
    		reviewList.add(newReview);
    		// The adapter binds a copy of the moment's review collection.
    		adapter.bindReviews(viewHolder, new ArrayList<Review>(reviewList));
    	}
    }

    /**
     * Expects moment.isVote to be flipped already, as onVoteClick does: when voted it shows the
     * filled icon and adds the current user if absent, otherwise the white icon and removes the
     * first matching voter.
     */
    void toggleVoteView(NetPushMoment moment){
    	View view = findMomentView(moment);
    	if(view != null && view.getTag() != null){
    		ViewHolder viewHolder = (ViewHolder)view.getTag();
    		Collection<Author> voterList = moment.getLike();
    		Author newAuthor = new Author();
    		newAuthor.setDisplay_name(GalleryApplication.getNickname());
    		newAuthor.setUsername(GalleryApplication.getUsername());
    		newAuthor.setAvatar(GalleryApplication.preferences.getString("pref_key_author_avatar",""));
    		
    		if(moment.isVote){
    			viewHolder.voteIcon.setImageResource(R.drawable.ic_do_vote);
    			boolean isNotContains = true;
    			for (Author author : voterList) {
    				if (author.getUsername().equals(GalleryApplication.getUsername())) {
    					isNotContains = false;
    					break;
    				}
    			}
    			if(isNotContains)voterList.add(newAuthor);
    		}else {
    			viewHolder.voteIcon.setImageResource(R.drawable.ic_do_vote_white);
    			for (Author author : voterList) {
    				if (GalleryApplication.getUsername().equals(author.getUsername())) {
    					voterList.remove(author);
    					break;
    				}
    			}
			}
    		List<Author> voters = new ArrayList<Author>();
    		// The list given to bindVotes always begins with the voter mark, followed by the
    		// voters in collection order.
    		voters.add(Author.getVoterMark());
    		for (Author author : voterList) {
    			voters.add(author);
    		}
    		adapter.bindVotes(viewHolder, voters );
    	}
    }
    
	public void onEvent(AuthorEvent event) {
		AppLogger.logDebug("TimeLineFrag:", "onEvent:SucGetFriendChangedDisplaynameOrAvatar:" + event);
	}
	
	public void onEvent(ContentEvent event) {
		// Only events whose content is "timeline", the tag passed to AppUtil.playAudio here, are
		// handled; -3 and -1 play the path in the title, -2 resets the playing state and deletes
		// that path.
		if(event.getContent().equals("timeline")){
			AppLogger.logDebug("TimeLineFrag:", "onEvent:PlayAudioMsg:" + event.getType());
			switch (event.getType()) {
			case -3:
			case -1:
				AppUtil.isDownloading = false;
				AudioPlayer.getInstance().play(event.getTitle(),AppUtil.playerListener);
				break;
			case -2:
				AppUtil.isDownloading = false;
				AppUtil.isPlaying = false;
				AppUtil.resetPlayingAnimation();
				FileUtils.deleteRecursively(event.getTitle());
				break;
			default:
				break;
			}
		}
	}
	
	public void onEvent(InfoEvent event) {
		// Only events whose body is "timeline" are handled; -3 opens the video player in mode 100,
		// -4 first removes the saved-url preference and opens mode 200, -2 deletes the path in the
		// title.
		if(event.getBody().equals("timeline")){
			AppLogger.logDebug("TimeLineFrag:", "onEvent:DownloadMsg:" + event.getLevel());
			switch (event.getLevel()) {
			case -3:
				Intent intent = new Intent(activity,PlayVideoActivity_.class);
				intent.putExtra("bundle_key_video_url",event.getTitle());
				intent.putExtra("bundle_key_video_mode", 100);
				startActivity(intent);
				break;
			case -2:
				FileUtils.deleteRecursively(event.getTitle());
				break;
			case -4:
				GalleryApplication.preferences.edit().remove("currentVideoUrlIsSaved").commit();
				Intent intent0 = new Intent(activity,PlayVideoActivity_.class);
				intent0.putExtra("bundle_key_video_url",event.getTitle());
				intent0.putExtra("bundle_key_video_mode", 200);
				startActivity(intent0);
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public void onReviewItemClick(View view) {
		Review review = (Review) view.getTag();
		// Reviews without audio do nothing on click.
		if(review.audio != null){
			AppLogger.logDebug("TimeLineFrag:", "audio.src:" + review.audio.src);
			AppUtil.resetPlayingAnimation();
			AppUtil.playAudio(R.id.video_record, R.drawable.audio_review, view, review.audio, "timeline");
		}

	}
	
	@Override
	public void onVoteClick(View view){
		selectedMoment = (NetPushMoment) view.getTag();
		// The flag is flipped before the redraw; the request then sends 1 when the moment is now
		// voted and 0 when not.
		selectedMoment.isVote = !selectedMoment.isVote;
    	toggleVoteView(selectedMoment);
		AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request",new CreateVoteForMomentRequest(selectedMoment.id, !selectedMoment.isVote?0:1)));
	}

	@Override
	public void onDeviceClick(View view) {
		selectedMoment = (NetPushMoment) view.getTag();
    	// One device opens its moments directly, several open DevicesActivity_ with them copied
    	// into an ArrayList extra, none does nothing.
    	if(selectedMoment.getDevices().size() == 1){
    		for (Author author : selectedMoment.getDevices()) {
    			AppUtil.showDeviceMoment(activity, author, 1);
			}
    	}else if(selectedMoment.getDevices().size() > 1){
    		Intent intent = new Intent();
    		intent.setClass(activity, DevicesActivity_.class);
    		intent.putExtra("bundle_key_mode_devices", 0);
    		ArrayList<Author> devices = new ArrayList<Author>();
    		for (Author author : selectedMoment.getDevices()) {
    			devices.add(author);
			}
    		intent.putExtra("bundle_key_devices", devices);
    		startActivity(intent);
    	}
	}

	@Override
	public void onAudioClick(View view) {
		AppLogger.logDebug("TimeLineFrag:", "parent:" + view);
		Media media = (Media) view.getTag();
		AppUtil.resetPlayingAnimation();
		AppUtil.playAudio(R.id.voice_anim, R.drawable.voice_play, view, media.audio, "timeline");
	}

	@Override
	public void openIntent(Intent intent) {
		startActivity(intent);
	}
	
	@Override
	public void onReviewLongClick(View view){
		final Review review = (Review)view.getTag();
		
		// Only the review's own author gets the delete dialog; confirming dispatches
		// DelReviewByIdRequest for the review id.
		if(GalleryApplication.getUsername().equals(review.user.getUsername())){
			new CommonDialog.Builder(activity).setMessageRes(R.string.dlg_del_comment_message).setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AppManager.getInstance(GalleryApplication.getAppContext()).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request",new DelReviewByIdRequest(review.id)));
				}
			}).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create(R.layout.dlg_msg_with_2btn).show();
		}
	}

	@Override
	public void onMoreCommentClick(View view) {
		selectedMoment = (NetPushMoment) view.getTag();
		// The moment's id, author, text, reviews and likes are packed into MediaInfo and passed
		// under a key read from string resources.
		final MediaInfo info = new MediaInfo(null, selectedMoment.id,
				selectedMoment.created, selectedMoment.author,
				selectedMoment.desc, selectedMoment.getReviews(),
				selectedMoment.getLike(), 1, "", "");
		
		Intent intent = new Intent(activity, PhotoCommentActivity.class);
		intent.putExtra(
				activity.getResources().getString(R.string.photo_comment_intent_from_imgshow),
				info);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the send button of the comment panel is handled here.
		case R.id.text_for_input_send_button:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05003");
			sendReview();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPicked() {
		// Closes the bottom popup opened for the picker in onEvent(CodeEvent).
		popup.dismiss();
	}
}
