/*
 * Lists the reviews of a media item, each row with the reviewer's avatar, a date, an optional
 * audio duration and a text line where the name is styled ahead of the URL-decoded body. Reviews
 * are copied from MediaInfo.reviews in the constructor and in setMediaInfo, so changes to the
 * source show only after setMediaInfo and a data-set notification. The styled text is built per
 * row in a SpannableStringBuilder field, and each bind replaces it.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.Review;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {

	private static final String TAG = ReviewAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Rebuilt for every row that has text, so it holds only the most recently bound comment.
	 */
	private SpannableStringBuilder spannable;
	private StyleSpan boldSpan;

	private int iconSize;
	private List<Review> reviews = new ArrayList<Review>();

	public ReviewAdapter(Context context, LayoutInflater inflater, MediaInfo mediaInfo) {

		this.reviews = new ArrayList<Review>(mediaInfo.reviews);
		this.context = context;
		this.inflater = inflater;
		this.boldSpan = new StyleSpan(Typeface.BOLD);
		iconSize = (int) context.getResources().getDimension(R.dimen.ic_size_photo_listview_comment);

	}

	public void setMediaInfo(MediaInfo mediaInfo) {

		this.reviews = new ArrayList<Review>(mediaInfo.reviews);

	}

	@Override
	public int getCount() {

		return reviews.size();

	}

	@Override
	public Object getItem(int position) {

		return reviews.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_photo_comment, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.commentContainer = convertView.findViewById(R.id.ll_commentanddate);
			holder.audio = (TextView) convertView.findViewById(R.id.audio_comment);
			holder.video = (ImageView) convertView.findViewById(R.id.video_record);
			holder.avatarContainer = convertView.findViewById(R.id.ll_avatar);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		Review review = reviews.get(index);
		Author user = review.user;
		String username = user.getDisplay_name();

		// A row with audio keeps the audio object on the comment container's tag and shows the
		// duration formatted from review.audio.duration; otherwise the container is hidden.
		if (review.audio != null) {

			holder.commentContainer.setTag(review.audio);
			holder.username.setText(username);
			((TextView) holder.commentContainer.findViewById(R.id.audio_comment)).setText(AppUtil2
				.formatDuration(review.audio.duration));
			holder.commentContainer.setVisibility(View.VISIBLE);

		} else {

			holder.commentContainer.setVisibility(View.GONE);

		}
		// Treats review.created as seconds and scales it by 1000 to milliseconds; the long literal
		// makes the product long, so 1500000000 becomes 1500000000000 without overflowing int.
		holder.date.setText(DateUtils.format(review.created * 1000L, DateUtils.monthDayFormat));

		if (TextUtils.isEmpty(review.body)) {

			holder.comment.setVisibility(View.GONE);

		} else {

			// The text is the name, then " :  ", then the decoded body. For "Ann" (length 3), the
			// color span covers offsets 0 to 5, the name plus " :", and the bold span covers 3 to
			// 6, the separator " : ".
			spannable = new SpannableStringBuilder(username + " :  " + AppUtil2.urlDecode(review.body));
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ssy_common_text_blue)), 0, username
				.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannable
				.setSpan(boldSpan, username.length(), username.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.comment.setText(spannable);

			holder.comment.setVisibility(View.VISIBLE);

		}
		// A reviewer without an avatar gets a drawable loaded through the same loader, which also
		// replaces any load pending on the recycled view.
		if (TextUtils.isEmpty(user.getAvatar())) {

			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_not_registered, holder.avatar,
				ImageLoaderHelper.getPlaceholderOptions());

		} else {

			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, ImageLoaderHelper.getPlaceholderOptions());

		}

		return convertView;

	}

	static class ViewHolder {

		ImageView avatar;
		TextView username;
		TextView comment;
		View commentContainer;
		TextView audio;
		ImageView video;
		View avatarContainer;
		TextView date;

	}

}
