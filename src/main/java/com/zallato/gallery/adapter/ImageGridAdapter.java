/*
 * Shows local image files in a three-column grid of square cells, each loaded from
 * ImageItem.imagePath through Picasso, with a marker icon shown when the item is selected. The
 * cell size is computed from the screen width when a cell is inflated and stored in the static
 * itemSize, which then sets both the cell layout and Picasso's resize target. setItems swaps the
 * list without notifying, so the grid redraws only after the caller calls notifyDataSetChanged.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.ImageItem;
import com.zallato.gallery.util.AppUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

	private final String className = this.getClass().getSimpleName();
	public Map<String, String> extras = new HashMap<String, String>();
	private final int columnCount;
	/**
	 * Static, so every adapter instance shares it, and it is 0 until the first cell is inflated.
	 */
	public static int itemSize;

	private Context context;
	private final LayoutInflater inflater;

	private List<ImageItem> items;

	public ImageGridAdapter(Context context, LayoutInflater inflater, List<ImageItem> items, int columnCount) {

		this.context = context;
		this.items = items;
		this.inflater = inflater;
		this.columnCount = columnCount;

	}

	public void setItems(List<ImageItem> items) {

		this.items = items;

	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the grid shows nothing.
		return items != null ? items.size() : 0;

	}

	@Override
	public Object getItem(int position) {

		return null;

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);

			// 动态调整大小
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
			// Two 5dp and two 14dp margins come off the width before it is split into three; if
			// they total 114px on a 1080px screen, each side is (1080 - 114) / 3 = 322px.
			int space = AppUtil2.dpToPx(context, 5.0F) * 2 + AppUtil2.dpToPx(context, 14.0F) * 2;
			params.width = (GalleryApplication.screenWidth - space) / 3;
			params.height = itemSize = params.width;
			// The cell itself gets the same square size so the grid rows fit the image.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(params.height, params.height);
			convertView.setLayoutParams(param);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		ImageItem item = items.get(position);
		viewHolder.image.setTag(item);

		// Requests are tagged with the adapter class so they can be paused or cancelled together,
		// and calling into() on a recycled ImageView replaces its earlier request.
		Picasso.with(context)
			.load(new File(item.imagePath))
			.tag(ImageGridAdapter.class)
			.placeholder(R.drawable.ic_loading)
			.error(R.drawable.ic_loading)
			.resize(itemSize, itemSize)
			.centerCrop()
			.into(viewHolder.image);

		// Both branches set visibility because a recycled cell may still carry the previous item's
		// state.
		if (item.isSelected) {

			viewHolder.selectedIcon.setVisibility(View.VISIBLE);

		} else {

			viewHolder.selectedIcon.setVisibility(View.GONE);

		}

		return convertView;

	}

	class ViewHolder {

		private ImageView image;
		private ImageView selectedIcon;

	}

}
