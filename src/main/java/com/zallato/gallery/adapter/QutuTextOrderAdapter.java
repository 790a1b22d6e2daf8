/*
 * Lists the frames of a qutu for text editing and reordering. Each row shows the frame index, a
 * toggle that reveals a subtitle EditText, and a draggable grid of the frame's images. Typing is
 * written back into the Frame of the last touched EditText and announced with an EventBus
 * ConnectEvent. Tapping a grid image reports the frame and that galerie's id to the
 * TextOrderListener; long-pressing starts drag mode, and on drop the listener gets the frame index
 * with the start and end positions. dragFrom and dragTo live on the adapter, so every row's grid
 * writes the same pair.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.QutuUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * Handle qutu text edit and order.
 */
public class QutuTextOrderAdapter extends BaseAdapter implements TextWatcher, View.OnTouchListener {
    private List<Frame> frames = new ArrayList<Frame>();
    /**
     * The EditText touched last. afterTextChanged writes into its Frame, whichever row's EditText
     * fired the change.
     */
    private EditText focusedEdit;
    /**
     * Start and current position of the drag in progress, set by dragListener and read by
     * dropListener.
     */
    private int dragFrom;
    private int dragTo;
    private TextOrderListener listener;

    public QutuTextOrderAdapter(TextOrderListener listener) {
        this.listener = listener;
    }

    /**
     * Receives order changes and image taps; the adapter itself never reorders frames or galeries.
     */
    public interface TextOrderListener {
        void onOrderChanged(int frameIndex, int from, int to);
        void onFrameClicked(Frame frame, int select);
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    @Override
    public int getCount() {
        // Counts frames from the start up to the first one whose first galerie has no image; later
        // frames are not shown even if they have images. For example, first-image presence of yes,
        // yes, no, yes gives 2.
        int count = 0;
        for (Frame frame : frames) {
            if (frame.galerie.get(0).image != null) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_qutu_text_order, parent, false);
            viewHolder = new OrderViewHolder();
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.index);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.descView.setOnClickListener(descClickListener);
            viewHolder.imageGrid = (DynamicGridView) convertView.findViewById(R.id.images);
            viewHolder.textEdit = (EditText) convertView.findViewById(R.id.textEdit);

            // Each row gets its own grid adapter with 4 columns. Binding swaps its frame and
            // galeries rather than creating a new adapter.
            GalerieImageAdapter gimageAdapter = new GalerieImageAdapter(GalleryApplication.getAppContext(), 4);
            viewHolder.imageGrid.setAdapter(gimageAdapter);
            viewHolder.imageGrid.setOnItemClickListener(itemClickListener);
            viewHolder.imageGrid.setOnItemLongClickListener(itemLongClickListener);
            viewHolder.imageGrid.setOnDropListener(dropListener);
            viewHolder.imageGrid.setOnDragListener(dragListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        Frame frame = (Frame) this.getItem(position);

        viewHolder.indexView.setText(String.valueOf(frame.index));
        viewHolder.descView.setEnabled(frame.subtitle != null);

        // The same adapter is the touch listener and text watcher for every row. Removing it first
        // keeps a recycled EditText from holding it twice.
        viewHolder.textEdit.setOnTouchListener(this);
        viewHolder.textEdit.removeTextChangedListener(this);
        viewHolder.textEdit.addTextChangedListener(this);
        viewHolder.textEdit.setTag(frame);
        viewHolder.textEdit.setVisibility(frame.showText ? View.VISIBLE : View.GONE);
        // This runs after the watcher is attached, so binding a row also triggers
        // afterTextChanged. That call writes focusedEdit's current text into focusedEdit's own
        // Frame and posts a ConnectEvent whenever focusedEdit is set.
        viewHolder.textEdit.setText(frame.subtitle.text);
        // The desc toggle looks selected when the frame already has subtitle text.
        viewHolder.descView.setSelected(!TextUtils.isEmpty(frame.subtitle.text));
        // The desc view carries its row's EditText so the click handler can toggle it without the
        // holder.
        viewHolder.descView.setTag(viewHolder.textEdit);

        ((GalerieImageAdapter) viewHolder.imageGrid.getAdapter()).setFrame(frame);
        ((GalerieImageAdapter) viewHolder.imageGrid.getAdapter()).set(frame.galerie);
        return convertView;
    }

    /**
     * handle desc click action.
     */
    private View.OnClickListener descClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.desc:
                    EditText textEdit = (EditText) view.getTag();
                    int visibility = textEdit.getVisibility();

                    // Flips the EditText and stores the new state in Frame.showText, so a rebind
                    // of this row restores the same visibility. Hidden becomes shown with showText
                    // true, and shown becomes hidden with showText false.
                    textEdit.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
                    ((Frame) textEdit.getTag()).showText = (visibility != View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * handle the grid item click event, choose galerie to edit.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                GalerieImageAdapter gridAdapter = (GalerieImageAdapter) parent.getAdapter();
                // Passes the id of the tapped Galerie, not its grid position.
                listener.onFrameClicked(gridAdapter.getFrame(), ((Galerie) gridAdapter.getItem(position)).id);
            }
        }
    };

    /**
     * handle the grid item long click event, enable drag it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ((DynamicGridView) parent).startEditMode(position);
            // Returning true consumes the long press after startEditMode, so it does not also
            // count as a click.
            return true;
        }
    };

    /**
     * drag finished .
     */
    private DynamicGridView.OnDropListener dropListener = new DynamicGridView.OnDropListener() {
        @Override
        public void onActionDrop(DynamicGridView parent) {
            // Edit mode ends on every drop. A drop back at the start position reports nothing.
            parent.stopEditMode();
            AppLogger.logDebug("QutuTextOrderAdapter:", "onActionDrop:" + dragFrom + "->" + dragTo);
            if (dragFrom == dragTo) {
                return;
            }

            GalerieImageAdapter adapter = (GalerieImageAdapter) parent.getAdapter();
            if (listener != null) {
                // For example, dragging the image at position 1 to position 3 in a frame with
                // index 2 calls onOrderChanged(2, 1, 3).
                listener.onOrderChanged(adapter.getFrame().index, dragFrom, dragTo);
            }
        }
    };

    /**
     * watch drag action.
     */
    private DynamicGridView.OnDragListener dragListener = new DynamicGridView.OnDragListener() {
        @Override
        public void onDragStarted(final int draggingPosition) {
            AppLogger.logDebug("QutuTextOrderAdapter:", "onDragStarted:" + draggingPosition);
            // Both ends start at the dragged position, so a drop without movement compares equal.
            dragFrom = draggingPosition;
            dragTo = draggingPosition;
        }

        @Override
        public void onDragPositionsChanged(final int oldPosition, final int newPosition) {
            // Only the latest target is kept; intermediate moves are not reported.
            dragTo = newPosition;
        }
    };

    /**
     * handle drag on galerie images.
     */
    class GalerieImageAdapter extends BaseDynamicGridAdapter {
        /**
         * The frame whose galeries this grid shows, read back by the click and drop handlers.
         */
        private Frame frame;

        protected GalerieImageAdapter(Context context, int size) {
            super(context, size);
        }

        public void setFrame(Frame frame) {
            this.frame = frame;
        }

        public Frame getFrame() {
            return this.frame;
        }

        @Override
        public int getCount() {
            // Counts every galerie with an image, wherever it sits in the list, unlike the outer
            // getCount, which stops at the first gap.
            int count = 0;
            for (Galerie galerie : (List<Galerie>) (List) getItems()) {
                if (galerie.image != null) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_qutu_edit_image, parent, false);
                viewHolder = new ImageHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.qutu_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageHolder) convertView.getTag();
            }
            PhotoMetadata image = ((Galerie) getItem(position)).image;
            // Images load only from the local user file for the digest. Otherwise any pending load
            // is cancelled so it cannot overwrite the placeholder.
            if (QutuUtil.hasUserFile(image.digest)) {
                ImageLoader.getInstance().displayImage("file://" + QutuUtil.userFile(image.digest), viewHolder.image, ImageLoaderHelper.getPlaceholderOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setBackgroundResource(R.drawable.ic_loading);
            }
            return convertView;
        }
    }

    /**
     * handle qutu image.
     */
    class ImageHolder {
        ImageView image;
    }

    /**
     * holds the views of a frame row.
     */
    class OrderViewHolder {
        TextView indexView;
        TextView descView;
        DynamicGridView imageGrid;
        EditText textEdit;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.textEdit:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Records an analytics event through MobclickAgent on each tap release in
                        // a text field.
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05081");
                        // clear last focused edit
                        if (focusedEdit != null) {
                            focusedEdit.clearFocus();
                            focusedEdit.setCursorVisible(false);
                        }
                        // and set new focus
                        focusedEdit = (EditText) view;
                        focusedEdit.setCursorVisible(true);
                        break;
                }
                break;
        }
        // Returning false leaves the touch to the EditText, so its focus and cursor handling still
        // happen.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * notify for text changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Without a touched EditText nothing is written. The change is announced before the Frame
        // is updated.
        if (focusedEdit != null) {
            EventBus.getDefault().post(new Events.ConnectEvent());
            ((Frame) focusedEdit.getTag()).subtitle.text = focusedEdit.getText().toString();
        }
    }
}
