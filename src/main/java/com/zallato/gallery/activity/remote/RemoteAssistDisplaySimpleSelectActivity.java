/*
 * Shows a single-choice list for one remote display setting, picked by the "intent_flag_display"
 * extra (0 to 4), and writes the chosen value into the inherited displayConfig. initViews sets the
 * action bar mode and builds the option rows, each holding a string value, and checks the row
 * whose value equals the current displayConfig field. A tap on a row goes through
 * OptionAdapter.onClick, which checks only that row and copies its value into the matching field.
 * A CodeEvent carrying one of the page's action bar codes saves displayConfig, sends it as a
 * "display_control" request and closes the page; a matching CountEvent only closes it.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

import java.util.LinkedList;
import java.util.List;

/**
 * 远程协助页面
 * 初始化时间超时
 * 初始化字体大小
 * 初始化切换图片数量
 * 初始化切换图片停留时间
 * 初始化切换方式
 */
public class RemoteAssistDisplaySimpleSelectActivity extends RemoteAssistDisplayActivity {

    private static final String logTag2 = RemoteAssistDisplaySimpleSelectActivity.class.getSimpleName() + ":";
    /**
     * Page selector read from the intent; 0 to 4 pick the setting, and any other value, including
     * the default 1000, matches no case in initViews, so items stays null.
     */
    private int displayType;
    private OptionAdapter adapter;
    /**
     * Option rows of the current page; null until initViews fills it. Each selection loop and
     * onClick leave at most one row with selected set.
     */
    public List<OptionItem> items;
    private MyActionbar actionBar3;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        setContentView(R.layout.activity_display_simple_select_remote_assist);

        actionBar3 = (MyActionbar) findViewById(R.id.actionbar);
        displayType = getIntent().getIntExtra("intent_flag_display", 1000);

        listView = (ListView) findViewById(R.id.list);
        adapter = new OptionAdapter();
        // The adapter is attached before initViews fills items, so getCount checks items for null
        // and reports zero rows until then, and for an unknown page type.
        listView.setAdapter(adapter);
        initViews();
    }

    private void initViews() {
        //titles
        switch (displayType) {
            //初始化时间
            case 0:
                // Each page passes its own mode code (33, 32, 35, 36 or 37); these are the same
                // codes both onEvent handlers test for.
                actionBar3.setMode(33, getString(R.string.remote_assist_inner_page_timeout));
                items = new LinkedList<>();
                // Values count seconds: the one-minute row stores "60" and the thirty-minute row
                // stores "1800".
                items.add(new OptionItem(getString(R.string.cmd_display_second_count, 15), false, "15"));
                items.add(new OptionItem(getString(R.string.cmd_display_second_count, 30), false, "30"));
                items.add(new OptionItem(getString(R.string.cmd_display_minite_count, 1), false, "60"));
                items.add(new OptionItem(getString(R.string.cmd_display_minite_count, 2), false, "120"));
                items.add(new OptionItem(getString(R.string.cmd_display_minite_count, 5), false, "300"));
                items.add(new OptionItem(getString(R.string.cmd_display_minite_count, 10), false, "600"));
                items.add(new OptionItem(getString(R.string.cmd_display_minite_count, 30), false, "1800"));
                // Marks the row whose value string equals displayConfig.timeout exactly; a stored
                // "60" checks the one-minute row, while a null or unlisted value such as "45"
                // leaves every row unchecked.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).value.equals(displayConfig.timeout)) {
                        items.get(i).selected = true;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                break;
            //初始化字体大小
            case 1:
                actionBar3.setMode(32, getString(R.string.remote_assist_inner_page_fontsize));
                items = new LinkedList<>();
                // Values are scale factors kept as text, so matching is textual: a stored "1"
                // checks the normal row but "1.0" checks none.
                items.add(new OptionItem(getString(R.string.cmd_display_small), false, "0.9"));
                items.add(new OptionItem(getString(R.string.cmd_display_normal), false, "1"));
                items.add(new OptionItem(getString(R.string.cmd_display_big), false, "1.1"));
                items.add(new OptionItem(getString(R.string.cmd_display_more_big), false, "1.15"));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).value.toString().equals(displayConfig.font_size)) {
                        items.get(i).selected = true;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                break;
            //初始化切换图片数量
            case 2:
                actionBar3.setMode(35, getString(R.string.remote_assist_inner_page_slidenum));
                items = new LinkedList<>();
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 5), false, "5"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 10), false, "10"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 20), false, "20"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 30), false, "30"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 50), false, "50"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 100), false, "100"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 200), false, "200"));
                items.add(new OptionItem(getString(R.string.cmd_display_piece_count, 300), false, "300"));
                // "-1" is the value stored for the all option.
                items.add(new OptionItem(getString(R.string.cmd_display_all), false, "-1"));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).value.toString().equals(displayConfig.slide_num)) {
                        items.get(i).selected = true;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                break;
            //初始化切换图片停留时间
            case 3:
                actionBar3.setMode(36, getString(R.string.remote_assist_inner_page_slidetime));
                items = new LinkedList<>();
                // Builds 97 rows with values "3" through "99"; a stored slide_time outside that
                // range leaves no row checked.
                for (int i = 3; i < 100; i++) {
                    items.add(new OptionItem(getString(R.string.cmd_display_second_count, i), false, i+""));
                }
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).value.toString().equals(displayConfig.slide_time)) {
                        items.get(i).selected = true;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                break;
            //初始化切换方式
            case 4:
                actionBar3.setMode(37, getString(R.string.remote_assist_inner_page_slidemode));
                items = new LinkedList<>();
                // Transition values are the strings "0" to "6", one for each listed mode.
                items.add(new OptionItem(getString(R.string.cmd_display_fade_in_out), false, "0"));
                items.add(new OptionItem(getString(R.string.cmd_display_fly_out), false, "1"));
                items.add(new OptionItem(getString(R.string.cmd_display_horizontal_flip), false, "2"));
                items.add(new OptionItem(getString(R.string.cmd_display_vetical_flip), false, "3"));
                items.add(new OptionItem(getString(R.string.cmd_display_slide_left), false, "4"));
                items.add(new OptionItem(getString(R.string.cmd_display_slide_right), false, "5"));
                items.add(new OptionItem(getString(R.string.cmd_display_random), false, "6"));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).value.equals(displayConfig.slide_mode)) {
                        items.get(i).selected = true;
                    } else {
                        items.get(i).selected = false;
                    }
                }
                break;
        }
    }


    /**
     * One option row: title is the label shown in the list, value is what gets written into
     * displayConfig, and selected drives the row's check box.
     */
    public class OptionItem {
        public OptionItem(String title, boolean selected, String value) {
            this.title = title;
            this.selected = selected;
            this.value = value;
        }

        public String title;
        public boolean selected;
        public String value;
    }

    /**
     * Feeds items to the list and also serves as the click listener of every row view it inflates.
     */
    public class OptionAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onClick(View v) {
            AppRow row = (AppRow) v;
            // The tag is the OptionItem that getView last bound to this row. The loop below
            // matches rows by title, so titles on a page need to differ for exactly one row to end
            // up checked.
            OptionItem item = (OptionItem) row.getTag();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).title.equals(item.title)) {
                    items.get(i).selected = true;
                    // Copies the value only into the displayConfig field of the current page;
                    // nothing is saved or sent until the CodeEvent handler runs.
                    switch (displayType) {
                        case 0://初始化时间超时
                            displayConfig.timeout = items.get(i).value;
                            break;
                        case 1://初始化字体大小
                            displayConfig.font_size = items.get(i).value;
                            break;
                        case 2://初始化切换图片数量
                            displayConfig.slide_num = items.get(i).value;
                            break;
                        case 3://初始化切换图片停留时间
                            displayConfig.slide_time = items.get(i).value;
                            break;
                        case 4://初始化切换方式
                            displayConfig.slide_mode = items.get(i).value;
                            break;
                    }
                } else {
                    items.get(i).selected = false;
                }
            }
            // Redraws every visible row so the old check mark clears and the new one shows.
            adapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets its click listener once. Its check box is made non-clickable so
            // taps reach the row, and its checked state comes only from item.selected.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_display_simple_select_remote_assist, null);
                holder.row = (AppRow) convertView.findViewById(R.id.approw);
                holder.row.setOnClickListener(this);
                holder.row.getCheckSS().setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OptionItem item = items.get(position);
            holder.row.getCheckSS().setChecked(item.selected);
            holder.row.getTitleSS().setText(item.title);
            // The tag is rebound on every call because recycled row views move between positions.
            holder.row.setTag(item);

            return convertView;
        }

        class ViewHolder {
            public AppRow row;
        }
    }

    /**
     * Order matters: displayConfig is saved locally, then sent as a request for the current
     * username, and only then is the page closed.
     */
    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(logTag2, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCode());
        // action bar codes of the option pages
        if (event.getCode() == 32 || event.getCode() == 33
                || event.getCode() == 35 || event.getCode() == 36
                || event.getCode() == 37) {
            RemoteAssistDataCenter.peekInstance().saveDisplay(displayConfig);
            RemoteAssistManager.peekInstance().sendRequest(username, "com.songshuyun.pad.remote", "display_control", displayConfig.getParams());
            finish();
        }
    }

    @Override
    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag2, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCount());
        if (event.getCount() == 32 || event.getCount() == 33
                || event.getCount() == 35 || event.getCount() == 36
                || event.getCount() == 37) {
            finish();
        }
    }
}
