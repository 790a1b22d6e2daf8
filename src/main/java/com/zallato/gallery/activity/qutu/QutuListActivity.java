/*
 * Shows the user's saved Qutu list from QutuDatabase in a grid and opens the tapped one through
 * QutuControl. EventBus events keep the in-memory list in step: a TagEvent removes the entry whose
 * key matches, a QutuSelectEvent updates or appends one, and each change redraws the adapter. A
 * CountEvent with count 49 finishes the activity.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.adapter.QutuListAdapter;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QutuListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Qutu>  qutus;
    GridView gridView;

    MyActionbar actionbar;

    private QutuListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qutus = QutuDatabase.getMyQutus();
        adapter = new QutuListAdapter(1);
        adapter.setListType("KEY_MY_QUTU");

        adapter.setQutus(qutus);
    }
    void initViews() {
        actionbar.setMode(49, getString(R.string.qutu_my_list));

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QutuControl.openQutu(qutus.get(position), this);
    }

    /**
     * Removes only the first entry whose key equals the event's tag.
     */
    public void onEvent(Events.TagEvent e) {
        Qutu delete = null;
        for (Qutu qutu : qutus) {
            if (qutu.key.equals(e.tag)) {
                delete = qutu;
                break;
            }
        }
        qutus.remove(delete);
        adapter.notifyDataSetChanged();
    }
    /**
     * Entries match by key; a match takes only the new music and describe and keeps its other
     * fields, while an unknown key is appended at the end.
     */
    public void onEvent(Events.QutuSelectEvent e) {
        AppLogger.logDebug("QutuListActivity:","onEvent:OnQutuCreatedOrUpdate:"+e.qutu);
        boolean find=false;
        for (Qutu qutu : qutus) {
            if (qutu.key.equals(e.qutu.key)) {
                qutu.background_music = e.qutu.background_music;
                qutu.describe=e.qutu.describe;
                find=true;
                break;
            }
        }
        if(!find){
            qutus.add(e.qutu);
        }
        adapter.notifyDataSetChanged();
    }
    public void onEvent(Events.CountEvent e) {
        if (e.getCount() == 49) {
            finish();
        }
    }
}
