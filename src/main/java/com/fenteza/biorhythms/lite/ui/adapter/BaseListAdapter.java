/*
 * Base adapter over a list of any type whose rows the subclasses draw. It holds the context, the
 * list reference and an inflater, and it answers count and item lookups with guards for a null
 * list and for positions past the end.
 */
package com.fenteza.biorhythms.lite.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected List<?> items;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row only when no recycled view is offered. Passing false for attachToRoot
     * leaves the attaching to the list view.
     */
    public View getReusableView(int resource, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return this.inflater.inflate(resource, parent, false);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
