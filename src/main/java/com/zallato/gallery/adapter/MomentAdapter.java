/*
 * Shows MediaInfo entries as square thumbnails and draws each by the media kind it carries: a
 * photo thumbnail, a speaker icon for audio, or a video snapshot under a play icon. The size comes
 * from the constructor and the display mode from setMode. In mode 2, a selected entry gets a
 * colored mask and the select icon. The mode is read on every bind, so existing rows change only
 * after the caller refreshes the list.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.List;

public class MomentAdapter extends BaseAdapter {

	private static final String TAG = MomentAdapter.class.getSimpleName() + ":";

	private Context context;

	private int imageSize;
	private List<MediaInfo> medias;

	/**
	 * Defaults to 0; modes 0 and 1 set up rows the same way, and only mode 2 changes what a bind
	 * shows.
	 */
	private int mode;

	public MomentAdapter(Context context, int imageSize, List<MediaInfo> medias) {

		this.context = context;
		this.medias = medias;
		this.imageSize = imageSize;

	}

	@Override
	public int getCount() {

		return medias.size();

	}

	@Override
	public Object getItem(int position) {

		return medias.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_moment, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.foreground1 = (ImageView) convertView.findViewById(R.id.img_fore1);
			viewHolder.foreground2 = (ImageView) convertView.findViewById(R.id.img_fore2);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
			// Both listed modes start a new row with its overlays and select icon hidden; the
			// media branches below set these again on every bind.
			switch (mode) {

			case 0:
				viewHolder.foreground1.setVisibility(View.GONE);
				viewHolder.foreground2.setVisibility(View.GONE);
				viewHolder.selectIcon.setVisibility(View.GONE);
				break;

			case 1:
				viewHolder.foreground1.setVisibility(View.GONE);
				viewHolder.foreground2.setVisibility(View.GONE);
				viewHolder.selectIcon.setVisibility(View.GONE);
				break;

			default:
				break;

			}

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.icon.getLayoutParams();
			// Forces the icon into a square of imageSize, e.g. 200 gives a 200x200 icon whatever
			// the layout declares.
			params.width = params.height = imageSize;
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		MediaInfo info = medias.get(position);
		Media media = info.media;
		// Checks photo, then audio, then video, so an entry carrying more than one kind is drawn
		// as the first one found.
		if (media.photo != null) {

			viewHolder.foreground1.setVisibility(View.GONE);
			viewHolder.foreground2.setVisibility(View.GONE);
			viewHolder.selectIcon.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(media.photo.getThumb(), viewHolder.icon, ImageLoaderHelper.getDarkOptions());

		} else if (media.audio != null) {

			viewHolder.foreground1.setVisibility(View.GONE);
			viewHolder.foreground2.setImageResource(R.drawable.ic_volume);
			viewHolder.selectIcon.setVisibility(View.GONE);
			viewHolder.foreground2.setVisibility(View.VISIBLE);
			// Audio has no image, so the icon is hidden and only the speaker overlay shows.
			viewHolder.icon.setVisibility(View.GONE);

		} else if (media.video != null) {

			viewHolder.foreground1.setVisibility(View.GONE);
			viewHolder.foreground2.setImageResource(R.drawable.ic_video_play);
			viewHolder.foreground2.setVisibility(View.VISIBLE);
			viewHolder.selectIcon.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			// Uses the origin URL of the first snapshot; with no snapshot the pending load is
			// cancelled and the icon cleared, so a recycled row does not keep an earlier image.
			if (media.video.getMySnapshot() != null && media.video.getMySnapshot().size() >= 1) {

				AppLogger.logDebug(TAG, "media.video.snapshot[0].getOrigin():"
					+ ((PhotoMetadata) media.video.getMySnapshot().get(0)).getOrigin());
				ImageLoader.getInstance().displayImage(((PhotoMetadata) media.video.getMySnapshot().get(0)).getOrigin(), viewHolder.icon,
					ImageLoaderHelper.getDarkOptions());

			} else {

				ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
				viewHolder.icon.setImageDrawable(null);

			}

		}
		// Runs after the media branch, so in mode 2 the selection state overrides the hidden
		// select icon, and foreground1 becomes a color mask shown only for selected entries.
		switch (mode) {

		case 2:
			viewHolder.selectIcon.setVisibility(info.selected ? View.VISIBLE : View.GONE);
			viewHolder.foreground1.setBackgroundColor(context.getResources().getColor(R.color.select_mask));
			viewHolder.foreground1.setVisibility(info.selected ? View.VISIBLE : View.GONE);
			break;

		default:
			break;

		}

		return convertView;

	}

	public void setMode(int mode) {

		this.mode = mode;

	}

	public final class ViewHolder {

		public ImageView icon;
		public ImageView foreground1;
		public ImageView foreground2;
		public ImageView selectIcon;

	}

}
