/*
 * Feeds a ListView from a list of Notify records, reusing row views through a ViewHolder kept in
 * each view's tag. getView picks the row title from the record's type and formats its time with
 * Utils.getFormatTime, and setMessages swaps in a whole new list.
 */
package com.evretec.locator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.Notify;
import com.evretec.locator.utils.Utils;

import java.util.ArrayList;

/**
 * One row per message: its kind (authorization or device), content and time.
 */
public class MessagesAdapter extends BaseAdapter
{
    private ArrayList<Notify> notifies;
    private Context mContext;

    public MessagesAdapter(Context context, ArrayList<Notify> notifies)
    {
        this.notifies = notifies;
        this.mContext = context;
    }

    /**
     * Only replaces the reference; notifyDataSetChanged must still be called for the list to
     * redraw.
     */
    public void setMessages(ArrayList<Notify> notifies)
    {
        this.notifies = notifies;
    }

    @Override
    public int getCount()
    {
        // The list must not be null, as counting and every lookup go through it.
        return notifies.size();
    }

    @Override
    public Object getItem(int position)
    {
        return notifies.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView != null)
        {
            // A recycled row already carries the holder set below, so its views need no new
            // lookup.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = View.inflate(mContext, R.layout.messages_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time_text = (TextView) convertView.findViewById(R.id.tv_time_text);
            convertView.setTag(viewHolder);
        }
        Notify notify = notifies.get(position);
        // Only the type ATTENTION gets the authorization title; any other value, null included,
        // gets the device title.
        if ("ATTENTION".equals(notify.getNotifyType()))
        {
            viewHolder.tv_title.setText(R.string.tv_authorize_notify);
        }
        else
        {
            viewHolder.tv_title.setText(R.string.tv_device_notify);
        }
        viewHolder.tv_content.setText(notify.getContent());
        viewHolder.tv_time_text.setText(Utils.getFormatTime(notify.getNotifyTime()));
        return convertView;
    }

    static class ViewHolder
    {
        TextView tv_title, tv_content, tv_time_text;
    }
}
