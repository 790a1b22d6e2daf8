// Stand-in for DynamicGrid's org.askerov.dynamicgrid.DynamicGridView (the library is not available
// here). Working replacement: startEditMode(position) starts dragging that item; while the finger
// moves the item swaps places with the one under it, the BaseDynamicGridAdapter's list is reordered
// and the drag listener told; lifting the finger calls the drop listener.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop(DynamicGridView parent);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener dropListener;
    private OnDragListener dragListener;
    private boolean editMode;
    private int draggedPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        if (position != INVALID_POSITION) {
            draggedPosition = position;
            // keep the enclosing list from taking over the gesture
            requestDisallowInterceptTouchEvent(true);
            if (dragListener != null) {
                dragListener.onDragStarted(position);
            }
        }
    }

    public void stopEditMode() {
        editMode = false;
        draggedPosition = INVALID_POSITION;
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != draggedPosition
                        && getAdapter() instanceof BaseDynamicGridAdapter) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(draggedPosition, target);
                    int from = draggedPosition;
                    draggedPosition = target;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(from, target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.onActionDrop(this);
                }
                return true;
            default:
                return true;
        }
    }
}
