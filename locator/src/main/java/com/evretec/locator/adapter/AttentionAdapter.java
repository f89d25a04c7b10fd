/*
 * Backs a list of pending attention verifications, one row per AttentionVerify showing its content
 * and formatted verify time with accept and cancel buttons. Pressing either button passes
 * ClickListen.YES or ClickListen.CANCLE together with that row's verify id to the callback given
 * to the constructor. Rows are recycled through a ViewHolder stored in the view tag.
 * setAttentionVerifys only swaps the list reference, so the list view shows the new data after the
 * caller notifies the adapter.
 */
package com.evretec.locator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.AttentionVerify;
import com.evretec.locator.utils.Utils;

import java.util.ArrayList;

public class AttentionAdapter extends BaseAdapter
{
    /**
     * Must not be null while the adapter is attached: getCount and getView call it directly.
     */
    private ArrayList<AttentionVerify> attentionVerifies;
    private Context mContext;
    private ClickListen clickListen;

    public AttentionAdapter(Context context, ArrayList<AttentionVerify> attentionVerifies, ClickListen clickListen)
    {
        this.clickListen = clickListen;
        this.mContext = context;
        this.attentionVerifies = attentionVerifies;
    }

    public void setAttentionVerifys(ArrayList<AttentionVerify> attentionVerifys)
    {
        this.attentionVerifies = attentionVerifys;
    }

    @Override
    public int getCount()
    {
        return attentionVerifies.size();
    }

    @Override
    public Object getItem(int position)
    {
        return attentionVerifies.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A recycled view already carries its ViewHolder in the tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView != null)
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = View.inflate(mContext, R.layout.attention_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time_text = (TextView) convertView.findViewById(R.id.tv_time_text);
            viewHolder.yes = (Button) convertView.findViewById(R.id.yes);
            viewHolder.cancle = (Button) convertView.findViewById(R.id.cancle);
            convertView.setTag(viewHolder);
        }
        viewHolder.tv_content.setText(attentionVerifies.get(position).getContent());
        viewHolder.tv_time_text.setText(Utils.getFormatTime(attentionVerifies.get(position).getVerifyTime()));
        // The id is captured per bind and both listeners are replaced on every bind, so a recycled
        // row reports the verify id of the item it now shows, not the one it was created for.
        final String id = attentionVerifies.get(position).getVerifyId();
        viewHolder.yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no callback supplied, both buttons do nothing.
                if (clickListen != null)
                {
                    clickListen.click(ClickListen.YES, id);
                }
            }
        });
        viewHolder.cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListen != null)
                {
                    clickListen.click(ClickListen.CANCLE, id);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder
    {
        TextView tv_content;
        TextView tv_time_text;
        Button yes, cancle;
    }

    public interface ClickListen
    {
        /**
         * Values passed as the type argument of click: 1 for accept, 0 for cancel.
         */
        int YES = 1;
        int CANCLE = 0;

        void click(int type, String id);

    }
}
