/*
 * Builds an expandable list where each group is a string key and its single child row is a
 * GridView of the Qutu list stored under that key in childrenMap. Each child row gets its own
 * QutuListAdapter when inflated, and that adapter is refilled with the group's list and key on
 * every bind. Taps on grid items go through one shared listener. It reads the Qutu tagged on the
 * item's name view and the key held by that grid's adapter, then passes both to
 * OnQutuClickListener. Group headers handle the keys "KEY_MY_QUTU" and "KEY_RT_QUTU".
 */
package com.zallato.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.AppLogger;

import java.util.List;
import java.util.Map;

public class QutuAdapter extends BaseExpandableListAdapter {

	private static final String TAG = QutuAdapter.class.getSimpleName() + ":";

	/**
	 * Maps a group key to the list shown in its grid; a key with no entry hands null to the grid
	 * adapter.
	 */
	private Map<String, List<Qutu>> childrenMap;
	private List<String> groups;

	public OnQutuClickListener qutuClickListener;

	public QutuAdapter(Map<String, List<Qutu>> qutus, List<String> groups, OnQutuClickListener qutuClickListener) {

		this.childrenMap = qutus;
		this.groups = groups;
		this.qutuClickListener = qutuClickListener;

	}

	@Override
	public int getGroupCount() {

		return groups.size();

	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Each group has exactly one child, the whole grid, so a group's items are never separate
		// list children.
		return 1;

	}

	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		String type = getGroup(groupPosition).toString();
		// Returns the group's whole list, because the one child stands for the entire grid;
		// childPosition is not used.
		return childrenMap.get(type);

	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;

	}

	@Override
	public boolean hasStableIds() {

		return true;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupHolder holder;
		if (convertView == null) {

			// Inflates from the application context because the adapter holds no Context of its
			// own.
			convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_group, parent, false);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);

		} else {

			holder = (GroupHolder) convertView.getTag();

		}

		String type = getGroup(groupPosition).toString();
		int titleId = 0;
		// The count and arrow show only when QutuDatabase holds more than 2 of the user's entries,
		// e.g. 5 shows "5" with the arrow and 2 hides both; the count is read from the database on
		// each bind, not from childrenMap.
		if ("KEY_MY_QUTU".equals(type)) {

			titleId = R.string.qutu_my_list;
			int count = QutuDatabase.getMyQutus().size();
			if (count > 2) {

				holder.count.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.VISIBLE);
				holder.count.setText(String.valueOf(count));

			} else {

				holder.count.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.GONE);

			}

		} else if ("KEY_RT_QUTU".equals(type)) {

			titleId = R.string.qutu_recommend_template;
			holder.count.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);

		}
		// Only the two known keys set a title, and the string's format argument is
		// getChildrenCount, which is 1 for every group.
		if (titleId != 0) {

			holder.title.setText(GalleryApplication.getAppContext().getString(titleId, getChildrenCount(groupPosition)));

		}

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ChildHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(GalleryApplication.getAppContext())
					.inflate(R.layout.list_item_qutu_grid, parent, false);
			holder = new ChildHolder();
			holder.grid = (GridView) convertView.findViewById(R.id.qutu_grid);
			// One grid adapter per inflated row; a recycled row keeps its adapter and is only
			// refilled below.
			QutuListAdapter adapter = new QutuListAdapter(1);
			holder.grid.setAdapter(adapter);
			holder.grid.setOnItemClickListener(itemClickListener);
			convertView.setTag(holder);

		} else {

			holder = (ChildHolder) convertView.getTag();

		}

		String type = getGroup(groupPosition).toString();
		// Both the list and the key are set before notifyDataSetChanged so the grid redraws with
		// this group's items, and the key is what the click listener later reports.
		List<Qutu> qutus = childrenMap.get(type);
		((QutuListAdapter) holder.grid.getAdapter()).setQutus(qutus);
		((QutuListAdapter) holder.grid.getAdapter()).setListType(type);
		((QutuListAdapter) holder.grid.getAdapter()).notifyDataSetChanged();

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

	public interface OnQutuClickListener {

		public void onQutuClick(Qutu qutu, String type);

	}

	public final class GroupHolder {

		public TextView title;
		public TextView count;
		public ImageView arrow;

	}

	public final class ChildHolder {

		public GridView grid;

	}

	/**
	 * Shared by every child grid; the Qutu must have been set by QutuListAdapter as the tag of the
	 * clicked item's R.id.name view, and the type comes from that grid's adapter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

			AppLogger.logDebug(TAG, "onItemClick:position:" + position + ":id:" + id);
			if (qutuClickListener != null) {

				qutuClickListener.onQutuClick((Qutu) convertView.findViewById(R.id.name).getTag(),
					((QutuListAdapter) parent.getAdapter()).getListType());

			}

		}

	};

}
