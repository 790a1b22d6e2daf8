/*
 * Shows templates in a two-group expandable list: the user's recent templates from the local
 * database and remote templates fetched over the network. loadData fills qutuMap under two string
 * keys and attaches the adapter. A later network callback replaces the remote group and marks each
 * entry's download status. Event handlers then keep both groups current. Taps, either from the
 * adapter listener or from a QutuEvent, go through handleQutuClick, which opens a saved template
 * or clones or downloads a remote one using the attached activity.
 */
package com.zallato.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.activity.qutu.QutuListActivity_;
import com.zallato.gallery.activity.qutu.QutuSelectActivity_;
import com.zallato.gallery.adapter.QutuAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.NetQutuTLData;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetQutuTemplatesRequest;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QutuListFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, QutuAdapter.OnQutuClickListener {

    PinnedHeaderExpandableListView listView;

    /**
     * Set in onAttach and cleared in onDetach; handleQutuClick builds intents from it, so it is
     * only usable while attached.
     */
    private Activity activity2;

    private QutuAdapter adapter;//列表适配器

    private List<String> groupKeys = new ArrayList<>();

    /**
     * Keyed by the same strings held in groupKeys; the lists hold the rows of each group.
     */
    private Map<String, List<Qutu>> qutuMap = new HashMap<>();


    void loadData() {
        // Clearing first keeps a second call from duplicating the two group keys.
        groupKeys.clear();
        groupKeys.add("KEY_MY_QUTU");
        groupKeys.add("KEY_RT_QUTU");

        List<Qutu> mTestData = QutuDatabase.getRecentQutus();

        qutuMap.put("KEY_MY_QUTU", mTestData);
        // The remote group starts empty and is filled when the template request succeeds.
        qutuMap.put("KEY_RT_QUTU", new ArrayList<Qutu>());

        adapter = new QutuAdapter(qutuMap, groupKeys, this);
        listView.setAdapter(adapter);
        // Both groups are expanded up front; onGroupClick returning true stops taps from
        // collapsing them.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        GetQutuTemplatesRequest getQutuTemplatesRequest = new GetQutuTemplatesRequest();
        GalleryApplication.getInstance2().getSpiceManager().execute(getQutuTemplatesRequest, new  RequestListener() {


            @Override
            public void onRequestSuccess(Object o) {
                handleTemplates((NetQutuTLData) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                AppLogger.logDebug("QutuFrag:", "onRequestFailure");
            }

            public void handleTemplates(NetQutuTLData netQutuTLData) {
                AppLogger.logDebug("QutuFrag:", "onRequestSuccess:" + netQutuTLData);
                // 2 when the template is already available locally, 3 otherwise
                for (Qutu qutu : netQutuTLData.data) {
                    // Status is recomputed locally rather than taken from the server, so a
                    // template already on disk shows as ready at once.
                    qutu.downloadStatus = QutuUtil.isTemplateReady(qutu) ? 2 : 3;
                }
                qutuMap.put("KEY_RT_QUTU", netQutuTLData.data);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void onEvent(Events.DismissDialogEvent event) {
        // progressDialog is dismissed without a null check, so this event assumes a dialog was
        // shown.
        progressDialog.dismiss();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        AppLogger.logDebug("QutuFrag:", "onGroupClick:" + groupPosition + ":id:" + id);

        // Group 0 opens the full list only when more than two templates are saved: with 3 it
        // navigates, with 2 the tap does nothing.
        if (groupPosition == 0 && QutuDatabase.getMyQutus().size() > 2) {
            Intent intent = new Intent();
            intent.setClass(activity2, QutuListActivity_.class);
            startActivity(intent);
        }
        // Returning true marks the click as handled, so the list never runs its default expand or
        // collapse.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppLogger.logDebug("QutuFrag:", "onChildClick:groupPosition:" + groupPosition + ":childPosition:" + childPosition + ":id:" + id + ":view:" + v);
        // Returning false leaves child taps unconsumed; template selection arrives through
        // onQutuClick.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug("QutuFrag:", "onResume");
        // Clears the shared photo selection each time the screen returns to the foreground.
        QutuControl.getInstance().getPhotos().clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity2 = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity2 = null;
    }


    public void onEvent(Events.TagEvent event) {
        // The list is refilled in place rather than replaced, so the existing map entry stays the
        // same object.
        qutuMap.get("KEY_MY_QUTU").clear();
        qutuMap.get("KEY_MY_QUTU").addAll(QutuDatabase.getRecentQutus());
        adapter.notifyDataSetChanged();
    }

    public void onEvent(Events.QutuSelectEvent event) {
        AppLogger.logDebug("QutuFrag:", "onEvent:OnQutuCreatedOrUpdate:" + event.qutu);
        boolean existed = false;
        // Matching is by key; a match only refreshes its music and description.
        for (Qutu qutu : qutuMap.get("KEY_MY_QUTU")) {
            if (qutu.key.equals(event.qutu.key)) {
                qutu.background_music = event.qutu.background_music;
                qutu.describe = event.qutu.describe;
                existed = true;
                break;
            }

        }
        // A new template is appended only while the group has fewer than two entries: with 1 entry
        // it grows to 2, with 2 it is left unchanged.
        if (!existed && qutuMap.get("KEY_MY_QUTU").size() < 2) {
            qutuMap.get("KEY_MY_QUTU").add(event.qutu);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onQutuClick(Qutu qutu, String Qutukey) {
        handleQutuClick(qutu, Qutukey);
    }

    public void onEvent(Events.QutuEvent event) {
        // Only resType 1 is handled, with the event's digest used as the group key; every other
        // type is ignored.
        switch (event.resType) {
            case 1:
                handleQutuClick(event.qutu, event.digest);
                break;
        }
    }

    private void handleQutuClick(final Qutu qutu, String Qutukey) {
        // The group key picks the action: saved templates open directly, remote ones are cloned or
        // downloaded.
        if ("KEY_MY_QUTU".equals(Qutukey)) {

            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05072");
            QutuControl.openQutu(qutu, activity2);


        } else if ("KEY_RT_QUTU".equals(Qutukey)) {
            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05073");
            // A remote entry with status 1 ignores the tap entirely.
            if (qutu.downloadStatus == 1) {
                return;
            }
            if (QutuUtil.isTemplateReady(qutu)) {
                try {
                    QutuControl.getInstance().saveDescribeTo(qutu.shape.digest);
                    // Working on a deep copy leaves the list entry untouched; the clone then gets
                    // a fresh key, so saving creates a new template rather than overwriting the
                    // remote one.
                    Qutu fromQutu = qutu.deepClone();
                    QutuControl.getInstance().setQutu(fromQutu);
                    Intent intent = new Intent();
                    intent.setClass(activity2, QutuSelectActivity_.class);
                    fromQutu.key = QutuDatabase.newKey();
                    // The select screen is limited to the template's maximum slot count.
                    intent.putExtra("bundle_key_max_select", fromQutu.describe.getMaxSlotCount());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } catch (IOException e) {
                    // On a clone failure the error is only logged to file, and no screen opens.
                    AppLogger.logDebugToFile("QutuFrag:", e + "");
                } catch (ClassNotFoundException e) {
                    AppLogger.logDebugToFile("QutuFrag:", e + "");
                }
            } else {
                QutuUtil.downloadQutu(qutu);
            }
        }
    }

    public void onEventMainThread(Events.QutuDownloadEvent event) {
        AppLogger.logDebug("QutuFrag:", "" + event);
        // Entries are matched by id and the loop stops at the first match; notifyDataSetChanged
        // runs even when no entry matches.
        for (Qutu qutu : qutuMap.get("KEY_RT_QUTU")) {
            if (qutu.id == event.qutuId) {
                qutu.progress = event.progress;
                qutu.downloadStatus = event.downloadStatus;
                // A reported status 2 with the template still not ready locally starts the
                // download again.
                if (event.downloadStatus == 2 && !QutuUtil.isTemplateReady(qutu)) {
                    QutuUtil.downloadQutu(qutu);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

}
