/*
 * Adapts a list of FloatingItemObj into grid cells, each built in code as a vertical LinearLayout
 * holding an icon, a divider line and a name. The list passed to the constructor goes both to
 * ArrayAdapter, which backs getItem, and into a separate copy in items. getView builds a cell and
 * its ViewHolder once, stores the holder as the cell's tag, and on later calls only rebinds a
 * recycled cell to the item at the given position. Row ids come from each item's mId and are
 * declared stable.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.FloatingItemObj;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends ArrayAdapter<FloatingItemObj> {

    public Context context;
    /**
     * A separate copy of the data; getItem, and through it getView and getItemId, read the list
     * held by ArrayAdapter instead.
     */
    public ArrayList<FloatingItemObj> items = null;

    public GridAdapter(Context context, List<FloatingItemObj> subData) {
        super(context, 0, subData);
        // items must exist before setListData runs, since setListData clears and then fills it.
        items = new ArrayList<FloatingItemObj>();
        this.setListData(subData);
        this.context = context;
    }

    /**
     * Replaces the contents of items only, leaving the list ArrayAdapter shows unchanged; a null
     * data makes addAll throw.
     */
    public void setListData(List<FloatingItemObj> data) {
        items.clear();
        items.addAll(data);
    }

    /**
     * Caches the three child views of a cell so a recycled cell is rebound without searching its
     * children.
     */
    private static class ViewHolder {
        ImageView mImgView;
        ImageView mImgLine;
        TextView mLblName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FloatingItemObj item = getItem(position);
        GridAdapter.ViewHolder holder;
        // A null convertView means no cell is available for reuse, so a new one is built;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.setGravity(Gravity.CENTER);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setBackgroundColor(Color.TRANSPARENT);

            // space is the base spacing unit for the margins and padding below.
            int space = GosuSDKUtils.pxFromDp(context, 10);
            holder = new ViewHolder();

            holder.mImgView = new ImageView(context);
            LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpIcon.setMargins(space, space, space, space);

            holder.mImgView.setLayoutParams(lpIcon);
            holder.mImgView.setScaleType(ScaleType.FIT_XY);
            holder.mImgView.setAdjustViewBounds(true);
            cell.setPadding(0, space, 0, space);
            cell.addView(holder.mImgView);

            holder.mImgLine = new ImageView(context);
            LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(context, 1));
            // space / 2 is integer division, so an odd space rounds down: 25 gives 12.
            lpLine.setMargins(space * 2, space / 2, space * 2, space / 2);
            holder.mImgLine.setLayoutParams(lpLine);
            holder.mImgLine.setScaleType(ScaleType.FIT_XY);
            cell.addView(holder.mImgLine);

            holder.mLblName = new TextView(context);
            LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mLblName.setLayoutParams(lpName);
            holder.mLblName.setPadding(0, space, 0, space);
            // The one-argument setTextSize takes scaled pixels, so the name follows the user's
            // font size setting.
            holder.mLblName.setTextSize(17);
            holder.mLblName.setTextColor(Color.BLACK);
            cell.addView(holder.mLblName);
            // Storing the holder as the tag is what lets the else branch recover it on reuse.
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (GridAdapter.ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled cells alike, so a recycled cell never keeps the
        // previous item's icon, line or name.
        holder.mImgView.setImageBitmap(item.mIcon);
        holder.mImgLine.setImageBitmap(item.mLine);
        holder.mLblName.setText(item.mName);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The item's mId becomes the row id; because hasStableIds returns true, each item's id
        // must stay fixed and differ from the others for the grid to track items across data
        // changes.
        FloatingItemObj item = getItem(position);
        return item.mId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
