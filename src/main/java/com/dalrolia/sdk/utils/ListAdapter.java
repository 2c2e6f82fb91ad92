/*
 * Adapts a list of ListItemObj into rows, each a vertical LinearLayout built in code around one
 * centered TextView that shows the item's cName. It follows the same pattern as GridAdapter: the
 * constructor's list backs ArrayAdapter's getItem and is also copied into items. getView builds a
 * row and its ViewHolder once, then rebinds recycled rows through the holder stored in the tag.
 * Row ids come from cId.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.ListItemObj;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends ArrayAdapter<ListItemObj> {

    public Context context;
    public ArrayList<ListItemObj> items = null;

    public ListAdapter(Context context, List<ListItemObj> subData) {
        super(context, 0, subData);
        items = new ArrayList<ListItemObj>();
        this.setListData(subData);
        this.context = context;
    }

    /**
     * Refills items only; the rows shown come from the list ArrayAdapter holds, and a null data
     * makes addAll throw.
     */
    public void setListData(List<ListItemObj> data) {
        items.clear();
        items.addAll(data);
    }

    private static class ViewHolder {
        TextView mLblName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemObj item = getItem(position);
        ListAdapter.ViewHolder holder;
        // A row and its holder are built only when no view is passed in for reuse.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            row.setGravity(Gravity.CENTER);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackgroundColor(Color.TRANSPARENT);

            int space = GosuSDKUtils.pxFromDp(context, 10);
            holder = new ViewHolder();
            holder.mLblName = new TextView(context);
            LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mLblName.setLayoutParams(lpName);
            holder.mLblName.setPadding(space, space, space, space);
            // The size is given in raw pixels from a 10dp conversion, so unlike the one-argument
            // setTextSize it ignores the user's font scale.
            holder.mLblName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GosuSDKUtils.pxFromDp(context, 10));
            holder.mLblName.setTextColor(Color.BLACK);
            holder.mLblName.setGravity(Gravity.CENTER);
            row.addView(holder.mLblName);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ListAdapter.ViewHolder) convertView.getTag();
        }
        // Runs on every call so a recycled row shows this position's name rather than the previous
        // one.
        holder.mLblName.setText(item.cName);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // cId becomes the row id, and hasStableIds returning true requires it to stay fixed for
        // each item.
        ListItemObj item = getItem(position);
        return item.cId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
