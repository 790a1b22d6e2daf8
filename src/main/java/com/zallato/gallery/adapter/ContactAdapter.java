/*
 * Backs an expandable contact list with two fixed groups: group 0 shows the PhoneStatus entries
 * stored under "key_installed" and group 1 those under "key_not_install", each with its own child
 * view type. Group headers come from the ListViewGroup list. Child counts, items and rows are all
 * read from the shared phoneStatusMap, so that map must hold a list under both keys before the
 * list is shown. Each child button carries its PhoneStatus as a tag, and one shared click listener
 * reads that tag and passes the number to OnApplyListener.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.ListViewGroup;
import com.zallato.gallery.entity.PhoneStatus;
import com.zallato.gallery.util.AppLogger;

import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseExpandableListAdapter {

	private static final String TAG = ContactAdapter.class.getSimpleName();

	private Context context;
	private List<ListViewGroup> groups;

	private OnApplyListener listener;
	/**
	 * Assigned, not copied, so changes the caller makes to these lists appear the next time the
	 * list asks for counts and rows.
	 */
	private Map<String, List<PhoneStatus>> phoneStatusMap;

	private int itemHeight;

	public ContactAdapter(Context context, OnApplyListener l, List<ListViewGroup> groups, Map<String, List<PhoneStatus>> phoneStatusMap) {

		this.context = context;
		this.groups = groups;
		this.listener = l;
		this.phoneStatusMap = phoneStatusMap;
		itemHeight = (int) context.getResources().getDimension(R.dimen.list_item_height);

	}

	@Override
	public int getGroupCount() {

		return groups.size();

	}

	@Override
	public int getChildrenCount(int groupPosition) {

		int size = 0;
		// Only group positions 0 and 1 have children and any other position reports 0; if a key is
		// absent the map returns null and the size call throws.
		switch (groupPosition) {

		case 0:
			size = phoneStatusMap.get("key_installed").size();
			break;

		case 1:
			size = phoneStatusMap.get("key_not_install").size();
			break;

		default:
			break;

		}

		return size;

	}

	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		Object result = null;
		switch (groupPosition) {

		case 0:
			result = phoneStatusMap.get("key_installed").get(childPosition);
			break;

		case 1:
			result = phoneStatusMap.get("key_not_install").get(childPosition);
			break;

		default:
			break;

		}

		return result;

	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are positions within a group, so the same id occurs in both groups; hasStableIds
		// returning false keeps the list from relying on them.
		return childPosition;

	}

	@Override
	public boolean hasStableIds() {

		return false;

	}

	@Override
	public int getChildTypeCount() {

		// Two types keep recycled installed rows apart from recycled not-installed rows;
		// getChildType must stay within 0 and 1 to match this count.
		return 2;

	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {

		int result = 0;
		switch (groupPosition) {

		case 0:
			result = 0;
			break;

		case 1:
			result = 1;
			break;

		default:
			result = super.getChildType(groupPosition, childPosition);
			break;

		}

		return result;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupHolder holder;
		if (convertView == null) {

			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);

		} else {

			holder = (GroupHolder) convertView.getTag();

		}

		ListViewGroup group = groups.get(groupPosition);
		holder.title.setText(group.title);

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ChildHolder holder;
		if (convertView == null) {

			// Done once per inflated row: the user_type and deny views are hidden and the shared
			// listener is attached, so a reused row only needs its text, button visibility and tag
			// rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_apply, parent, false);
			holder = new ChildHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.findViewById(R.id.user_type).setVisibility(View.GONE);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
			holder.applyButton = (Button) convertView.findViewById(R.id.apply);
			holder.applyButton.setOnClickListener(applyClickListener);
			convertView.findViewById(R.id.deny).setVisibility(View.GONE);
			convertView.setTag(holder);

		} else {

			holder = (ChildHolder) convertView.getTag();

		}

		// The type picks which map list the position indexes, e.g. childPosition 3 in group 1
		// reads the fourth "key_not_install" entry.
		int type = getChildType(groupPosition, childPosition);
		PhoneStatus ps;
		switch (type) {

		case 0:
			ps = phoneStatusMap.get("key_installed").get(childPosition);
			holder.title.setText(ps.getName());
			holder.subTitle.setText(ps.getNumber());
			// Status 0 hides the button, and status 1 shows it labelled as registered and tags it
			// with the entry that the click listener reads.
			switch (ps.getStatus()) {

			case 0:
				holder.applyButton.setVisibility(View.GONE);
				break;

			case 1:
				holder.applyButton.setText(R.string.phone_contact_has_reg);
				holder.applyButton.setVisibility(View.VISIBLE);
				holder.applyButton.setTag(ps);
				break;

			}
			break;

		case 1:
			ps = phoneStatusMap.get("key_not_install").get(childPosition);
			holder.title.setText(ps.getName());
			holder.subTitle.setText(ps.getNumber());
			// Only status 2 shows the button here, labelled as an invite; every other status hides
			// it.
			switch (ps.getStatus()) {

			case 2:
				holder.applyButton.setText(R.string.phone_contact_invite);
				holder.applyButton.setVisibility(View.VISIBLE);
				holder.applyButton.setTag(ps);
				break;

			default:
				holder.applyButton.setVisibility(View.GONE);
				break;

			}
			break;

		default:
			break;

		}

		return convertView;

	}

	/**
	 * One instance serves every child button: a status 1 entry calls onApply and a status 2 entry
	 * calls onInvite with its number, and nothing happens when no listener is set.
	 */
	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			PhoneStatus ps = (PhoneStatus) v.getTag();
			AppLogger.logDebug(TAG, "apply btn click:" + ps.getNumber());
			switch (ps.getStatus()) {

			case 1:// 申请
				if (listener != null) {

					listener.onApply(ps.getNumber());

				}
				break;

			case 2:// 邀请
				if (listener != null) {

					listener.onInvite(ps.getNumber());

				}
				break;

			default:
				break;

			}

		}

	};

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

	public final class GroupHolder {

		public TextView title;

	}

	public final class ChildHolder {

		public ImageView icon;
		public TextView title;
		public TextView subTitle;
		public Button applyButton;

	}

	/**
	 * Receives only the phone number of the tapped entry.
	 */
	public interface OnApplyListener {

		public void onApply(String number);

		public void onInvite(String number);

	}

}
