/*
 * Feeds a ListView from a list of RailInfo records, one row each, reusing inflated rows through a
 * ViewHolder stored in the view's tag; setRailInfos replaces the list.
 */
package com.evretec.locator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.RailInfo;

import java.util.ArrayList;

/**
 * One row per geofence: name, radius and centre address.
 */
public class RailAdapter extends BaseAdapter
{
    private ArrayList<RailInfo> railInfos;
    private Context mContext;

    public RailAdapter(Context context, ArrayList<RailInfo> railInfos)
    {
        this.railInfos = railInfos;
        this.mContext = context;
    }

    public void setRailInfos(ArrayList<RailInfo> railInfos)
    {
        // Doesn't refresh the list by itself; notifyDataSetChanged has to follow.
        this.railInfos = railInfos;
    }

    @Override
    public int getCount()
    {
        return railInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return railInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView != null)
        {
            // Recycled rows bring the holder stored in their tag when they were first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = View.inflate(mContext, R.layout.rail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_rail_name = (TextView) convertView.findViewById(R.id.tv_rail_name);
            viewHolder.tv_radius = (TextView) convertView.findViewById(R.id.tv_radius);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        }
        RailInfo railInfo = railInfos.get(position);
        viewHolder.tv_rail_name.setText(railInfo.getRailName());
        // The int radius is the single format argument of tv_rail_radius, so any wording around
        // the number comes from that resource.
        viewHolder.tv_radius.setText(mContext.getString(R.string.tv_rail_radius, railInfo.getRadius()));
        viewHolder.tv_address.setText(railInfo.getAddress());
        return convertView;
    }

    static class ViewHolder
    {
        TextView tv_rail_name, tv_radius, tv_address;
    }
}
