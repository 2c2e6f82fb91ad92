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

/**
 * Builds each grid cell in code, with no layout resource.
 */
public class GridAdapter extends ArrayAdapter<FloatingItemObj> {

    public Context context;
    public ArrayList<FloatingItemObj> items = null;

    public GridAdapter(Context context, List<FloatingItemObj> subData) {
        // getItem and getCount read the list passed to super. items is a separate list filled by
        // setListData.
        super(context, 0, subData);
        items = new ArrayList<FloatingItemObj>();
        this.setListData(subData);
        this.context = context;
    }

    /**
     * Passing items itself empties it, because the clear runs before the addAll. A null data
     * argument throws.
     */
    public void setListData(List<FloatingItemObj> data) {
        items.clear();
        items.addAll(data);
    }

    /**
     * Caches a cell's child views so recycled cells skip the lookup and creation.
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
        // Only fresh cells are built and tagged here. The cast in the else branch relies on every
        // convertView coming from this branch.
        if (convertView == null) {
            LinearLayout rl = new LinearLayout(context);
            rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rl.setGravity(Gravity.CENTER);
            rl.setOrientation(LinearLayout.VERTICAL);
            rl.setBackgroundColor(Color.TRANSPARENT);

            // kt is the base spacing unit for the margins and padding below.
            int kt = GosuSDKUtils.pxFromDp(context, 10);
            holder = new ViewHolder();

            holder.mImgView = new ImageView(context);
            LinearLayout.LayoutParams ghlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ghlp.setMargins(kt, kt, kt, kt);

            holder.mImgView.setLayoutParams(ghlp);
            holder.mImgView.setScaleType(ScaleType.FIT_XY);
            holder.mImgView.setAdjustViewBounds(true);
            rl.setPadding(0, kt, 0, kt);
            rl.addView(holder.mImgView);

            holder.mImgLine = new ImageView(context);
            LinearLayout.LayoutParams isvgp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(context, 1));
            // kt / 2 is integer division, so an odd kt rounds down: 25 gives 12.
            isvgp.setMargins(kt * 2, kt / 2, kt * 2, kt / 2);
            holder.mImgLine.setLayoutParams(isvgp);
            holder.mImgLine.setScaleType(ScaleType.FIT_XY);
            rl.addView(holder.mImgLine);

            holder.mLblName = new TextView(context);
            LinearLayout.LayoutParams tvgp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.mLblName.setLayoutParams(tvgp);
            holder.mLblName.setPadding(0, kt, 0, kt);
            // The single-argument setTextSize is in sp.
            holder.mLblName.setTextSize(17);
            holder.mLblName.setTextColor(Color.BLACK);
            rl.addView(holder.mLblName);
            rl.setTag(holder);
            convertView = rl;
        } else {
            holder = (GridAdapter.ViewHolder) convertView.getTag();
        }
        // These are assigned on every call, fresh or recycled, so a reused cell never keeps the
        // previous item's icon or name.
        holder.mImgView.setImageBitmap(item.mIcon);
        holder.mImgLine.setImageBitmap(item.mLine);
        holder.mLblName.setText(item.mName);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        FloatingItemObj item = getItem(position);
        return item.mId;
    }

    /**
     * Stable ids require each mId to be unique and unchanged for its item.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
