/*
 * Shows one row per upload, with a preview and either a progress area or a result area chosen by
 * uploadStatus. getView recycles rows through a ViewHolder and hands the binding to bindItem.
 * bindItem is public and takes a holder, so it can be called on any row's holder outside getView.
 * The refresh button of a row posts an EventBus TextEvent carrying that upload's file key.
 */
package com.zallato.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;

import java.util.List;

/**
 * Adapter class for upload view.
 */
public class UploadAdapter extends BaseAdapter {
    private static final String logTag = UploadAdapter.class.getSimpleName() + ":";
    /**
     * Held by reference from the constructor; getCount and getView read it directly.
     */
    private List<UploadStatusInfo> uploads;

    public UploadAdapter(List<UploadStatusInfo> list) {
        this.uploads = list;
    }

    @Override
    public int getCount() {
        return uploads.size();
    }

    @Override
    public Object getItem(int position) {
        return uploads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the list places the row itself.
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.view_upload, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.previewView = (ImageView) convertView.findViewById(R.id.preview_icon);
            viewHolder.progressLayout = convertView.findViewById(R.id.progress_layout);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            viewHolder.progressText = (TextView) convertView.findViewById(R.id.progress_text);
            viewHolder.resultLayout = convertView.findViewById(R.id.upload_result_layout);
            viewHolder.refreshButton = (ImageView) convertView.findViewById(R.id.refresh);
            // One shared listener serves all rows. The upload is found through the button's tag,
            // which getView resets on each bind.
            viewHolder.refreshButton.setOnClickListener(refreshListener);
            viewHolder.resultInfo = (TextView) convertView.findViewById(R.id.result_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UploadStatusInfo status = uploads.get(position);
        bindItem(viewHolder, status);
        // Tagged after binding so a click always refers to the upload now shown in this recycled
        // row.
        viewHolder.refreshButton.setTag(status);

        return convertView;
    }

    /**
     * bind upload status
     */
    public void bindItem(ViewHolder viewHolder, UploadStatusInfo status) {
        // Status 1 shows progress. Statuses 0, 2 and 3 show the result area with the success,
        // failure or preparing text, and only status 2 shows the refresh button. Other values
        // leave the recycled views as they were.
        switch (status.uploadStatus) {
            case 1:
                // Progress text and bar value come from UploadStatusInfo's own helpers, so their
                // units are defined there.
                viewHolder.progressText.setText(((UploadStatusInfo) status).getProgressSizeStr());
                viewHolder.progressBar.setProgress(status.getProgressViewValue());

                // Media types 0 and 5 preview the local file, while types 2 and 1 use fixed voice
                // and video icons. Any other type keeps the previous preview.
                switch (status.mUploadInfo.mUploadMediaType) {
                    case 0:
                    case 5:
                        ImageLoader.getInstance().displayImage("file://" + status.mUploadInfo.mFilePath, viewHolder.previewView);
                        break;
                    case 2:
                        viewHolder.previewView.setImageResource(R.drawable.ic_moment_voice);
                        break;
                    case 1:
                        viewHolder.previewView.setImageResource(R.drawable.ic_video_play);
                        break;
                }
                // Shows the progress layout and hides the result layout and refresh button,
                // undoing any result state a recycled row carried.
                viewHolder.progressLayout.setVisibility(View.VISIBLE);
                viewHolder.resultLayout.setVisibility(View.GONE);
                viewHolder.refreshButton.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 0:
                // Outside status 1, the preview always loads the local file path, whatever the
                // media type.
                ImageLoader.getInstance().displayImage("file://" + status.mUploadInfo.mFilePath, viewHolder.previewView);
                viewHolder.resultInfo.setText(R.string.moment_upload_suc);
                viewHolder.progressLayout.setVisibility(View.GONE);
                viewHolder.resultLayout.setVisibility(View.VISIBLE);
                viewHolder.refreshButton.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                break;
            case 2:
                ImageLoader.getInstance().displayImage("file://" + status.mUploadInfo.mFilePath, viewHolder.previewView);
                viewHolder.resultInfo.setText(R.string.moment_upload_fail);
                viewHolder.progressLayout.setVisibility(View.GONE);
                viewHolder.resultLayout.setVisibility(View.VISIBLE);
                viewHolder.refreshButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                ImageLoader.getInstance().displayImage("file://" + status.mUploadInfo.mFilePath, viewHolder.previewView);
                viewHolder.resultInfo.setText(R.string.moment_upload_prepare);
                viewHolder.progressLayout.setVisibility(View.GONE);
                viewHolder.resultLayout.setVisibility(View.VISIBLE);
                viewHolder.refreshButton.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * refresh action
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the refresh button is handled here; what happens next is up to the subscriber
            // of the TextEvent carrying mQNFileKey.
            switch (view.getId()) {
                case R.id.refresh:
                    UploadStatusInfo info = (UploadStatusInfo) view.getTag();
                    EventBus.getDefault().post(new Events.TextEvent(info.mUploadInfo.mQNFileKey));
                    break;
            }
        }
    };

    /**
     * handle an view holder
     */
    public final class ViewHolder {
        public ImageView previewView;
        public View progressLayout;
        public ProgressBar progressBar;
        public TextView progressText;
        public View resultLayout;
        public ImageView refreshButton;
        public TextView resultInfo;
    }
}
