/*
 * Fills a grid of users who liked a media item, with a like icon in the first cell followed by one
 * avatar-and-name cell per Author. The author list is a copy of MediaInfo.like, taken in the
 * constructor and again in setMediaInfo, so changes to the source show only after setMediaInfo and
 * a data-set notification. Every data position after 0 is shifted down by one to skip the icon
 * cell.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class LikeAuthorAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private int columnCount;
	private int avatarSize;
	private MediaInfo mediaInfo;
	private List<Author> authors;

	public LikeAuthorAdapter(Context context, LayoutInflater inflater, MediaInfo mediaInfo, int columnCount) {

		this.context = context;
		this.inflater = inflater;
		this.mediaInfo = mediaInfo;
		this.authors = new ArrayList<Author>(mediaInfo.like);
		this.columnCount = columnCount;
		avatarSize = (int) context.getResources().getDimension(R.dimen.ic_size_photo_comment);

	}

	public void setMediaInfo(MediaInfo mediaInfo) {

		this.mediaInfo = mediaInfo;
		this.authors = new ArrayList<Author>(mediaInfo.like);

	}

	@Override
	public int getCount() {

		// The icon cell is added only when there are likers: 3 authors give 4 cells, and 0 authors
		// give 0, with no icon.
		return authors.size() != 0 ? authors.size() + 1 : authors.size();

	}

	@Override
	public Object getItem(int position) {

		// Position 0 is the icon cell and has no Author; position n maps to authors.get(n - 1).
		return position == 0 ? null : authors.get(position - 1);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.gridview_item_photo_comment, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.avatar.setImageResource(R.drawable.ic_head);
			viewHolder.username = (TextView) convertView.findViewById(R.id.tv_username);
			// Makes the inflated cell square at the avatar dimension; inflating against the grid
			// parent yields the AbsListView.LayoutParams this cast expects.
			AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
			param.height = param.width = (int) context.getResources().getDimension(R.dimen.ic_size_photo_comment);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		if (position == 0) {

			// Clears any name a recycled cell still shows, and loads the icon through the image
			// loader so it replaces any avatar load pending for this view.
			viewHolder.username.setText("");
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_like_dark, viewHolder.avatar,
				ImageLoaderHelper.getPlaceholderOptions());

		} else {

			Author author = authors.get(position - 1);
			viewHolder.username.setText(author.getDisplay_name());
			if (TextUtils.isEmpty(author.getAvatar())) {

				// Cancels a load still running on the recycled view so an earlier author's avatar
				// cannot arrive after the default head image is set.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
				viewHolder.avatar.setImageResource(R.drawable.ic_head);

			} else {

				ImageLoader.getInstance().displayImage(author.getAvatar(), viewHolder.avatar, ImageLoaderHelper.getPlaceholderOptions());

			}

		}

		return convertView;

	}

	static class ViewHolder {

		ImageView avatar;
		TextView username;

	}

}
