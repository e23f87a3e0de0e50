/*
 * Draws each row of a selection list from UserBase items, with an optional icon and a name per
 * row. Row 0 is always collapsed out of view. getView and getDropDownView share the same layout
 * and the same binding, so both show identical rows.
 */
package com.fenteza.biorhythms.lite.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserBase;
import com.fenteza.biorhythms.lite.core.AppUtils;

import java.util.List;

public class SelectItemAdapter extends BaseListAdapter {

    public SelectItemAdapter(Context context, List<?> items) {
        super(context, items);
    }

    public View bindItemRow(int resource, int position, View convertView, ViewGroup parent) {
        View itemRow = getReusableView(resource, convertView, parent);
        TextView itemField = (TextView) itemRow.findViewById(R.id.text);
        LinearLayout itemLayout = (LinearLayout) itemRow.findViewById(R.id.layout);

        // The row height is 48 dp converted to pixels for this context's display.
        int rowHeight = AppUtils.dpToPxInt(48, context);
        int rowHeightZero = 0;

        // the first entry is hidden
        if (position == 0) {
            itemField.setMaxHeight(rowHeightZero);
            itemField.setVisibility(View.GONE);
            itemLayout.setMinimumHeight(rowHeightZero);
            itemLayout.setVisibility(View.GONE);
            return itemRow;
        } else {
            // Visible rows get their full height and VISIBLE state back. This is needed because a
            // recycled view may be the collapsed row 0.
            itemField.setMaxHeight(rowHeight);
            itemField.setVisibility(View.VISIBLE);
            itemLayout.setMinimumHeight(rowHeight);
            itemLayout.setVisibility(View.VISIBLE);
        }

        // Reached only for positions 1 and up. Row 0 returns before its item is read, so that item
        // is never shown.
        UserBase item = (UserBase) getItem(position);
        if (item == null) {
            if (convertView != null) {
                return convertView;
            } else {
                return null;
            }
        }

        // A positive getIconRes() is used as a left drawable resource id; 0 or less clears the
        // drawable a recycled row may still show.
        if (item.getIconRes() > 0) {
            itemField.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
        } else {
            itemField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        itemField.setText(item.getName());
        return itemRow;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindItemRow(R.layout.select_item_row, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemRow(R.layout.select_item_row, position, convertView, parent);
    }
}
