// Stand-in for DynamicGrid's org.askerov.dynamicgrid.BaseDynamicGridAdapter (the library is not
// available here): the adapter's item list, which DynamicGridView reorders while an item is dragged.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final List<Object> items = new ArrayList<Object>();

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
    }

    public List<Object> getItems() {
        return items;
    }

    public void set(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
