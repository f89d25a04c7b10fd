/*
 * Shows who manages and who follows a device as one flat list with two title rows. Positions map
 * as follows: 0 is the manager title, 1 is list entry 0, 2 is the followers title, and position p
 * from 3 on is entry p - 2; an empty list gives no rows at all. Binding position 1 decides whether
 * the signed-in user is the manager, stores that in the shared isManager field, and later rows use
 * it to show or hide their change-manager and unbind buttons. Both buttons report the row's user
 * id, device id, user name and isManager to the ClickListen callback.
 */
package com.evretec.locator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.ManagerAndAttention;
import com.evretec.locator.utils.BitmapUtils;
import com.evretec.locator.utils.Utils;

import java.util.ArrayList;

public class ManagerAdapter extends BaseAdapter
{
    private ArrayList<ManagerAndAttention> managerAndAttentions;
    private Context mContext;
    /**
     * Holds the two title strings in display order; index 0 is the manager title, index 1 the
     * followers title.
     */
    private ArrayList<String> groupKey = new ArrayList<>();
    /**
     * Set while binding position 1 and read by later rows and by click handlers, so its value
     * depends on position 1 having been bound first.
     */
    private boolean isManager = false;
    private ClickListen clickListen;
    public ManagerAdapter(Context context, ArrayList<ManagerAndAttention> managerAndAttentions,ClickListen clickListen)
    {
        this.managerAndAttentions = managerAndAttentions;
        this.mContext = context;
        this.clickListen=clickListen;
        groupKey.add(context.getString(R.string.tv_user_manager));
        groupKey.add(context.getString(R.string.tv_user_atten));
    }

    public void setManagerAndAttentions(ArrayList<ManagerAndAttention> managerAndAttentions)
    {
        this.managerAndAttentions = managerAndAttentions;
    }

    @Override
    public int getCount()
    {
        // Two title rows are added only when there is data: 3 entries give 5 rows, and 1 entry
        // gives 3 rows, the last being the followers title with nobody under it.
        if (managerAndAttentions.size() > 0)
        {
            return managerAndAttentions.size() + groupKey.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The header rows are their titles, which isEnabled looks for.
        if (position == 0 || position == 2) {
            // position / 2 maps row 0 to title 0 and row 2 to title 1; row 1 is entry 0, and row 4
            // is entry 2.
            return groupKey.get(position / 2);
        }
        return managerAndAttentions.get(position == 1 ? 0 : position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows whose item is one of the title strings are disabled, so the list treats the two
        // title rows as not selectable or clickable.
        if (groupKey.contains(getItem(position))) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // Title rows are inflated fresh every time and get no tag, so when one comes back as
        // convertView for a user row its null tag is caught below and a new manager_item is
        // inflated.
        if (position == 0)
        {
            convertView = View.inflate(mContext, R.layout.manager_item_head, null);
            TextView head_title = (TextView) convertView.findViewById(R.id.head_title);
            head_title.setText(groupKey.get(0));
            head_title.setBackgroundResource(R.drawable.red_re_bg);
        }
        else if (position == 2)
        {
            convertView = View.inflate(mContext, R.layout.manager_item_head, null);
            TextView head_title = (TextView) convertView.findViewById(R.id.head_title);
            head_title.setText(groupKey.get(1));
            head_title.setBackgroundResource(R.drawable.blue_re_bg);
        }
        else
        {
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null)
                {
                    convertView = View.inflate(mContext, R.layout.manager_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
                    viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                    viewHolder.change_manage = (Button) convertView.findViewById(R.id.change_manage);
                    viewHolder.unbind = (Button) convertView.findViewById(R.id.unbind);
                    convertView.setTag(viewHolder);
                }
            }
            else
            {
                convertView = View.inflate(mContext, R.layout.manager_item, null);
                viewHolder = new ViewHolder();
                viewHolder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.change_manage = (Button) convertView.findViewById(R.id.change_manage);
                viewHolder.unbind = (Button) convertView.findViewById(R.id.unbind);
                convertView.setTag(viewHolder);
            }
            // Filled from the entry bound to this row and captured as finals, so the button
            // callbacks report this row's user even after the view is recycled.
            String userId="";
            String deviceId="";
            String userName="";
            // Row 1 is the manager. Its change-manager button is always hidden and its unbind
            // button shows only when the signed-in user is that manager.
            if (position == 1)
            {
                if (TextUtils.isEmpty(managerAndAttentions.get(0).getUserName())){
                    viewHolder.user_name.setText(managerAndAttentions.get(0).getUserId());
                }else{
                    viewHolder.user_name.setText(managerAndAttentions.get(0).getUserName());
                }
                if (managerAndAttentions.get(0).getHeadPic()!=null){
                    BitmapUtils.getInstance(mContext).loadImage(viewHolder.user_icon,managerAndAttentions.get(0).getHeadPic());
                }else{
                    viewHolder.user_icon.setImageResource(R.drawable.ic_user_icon);
                }
                viewHolder.change_manage.setVisibility(View.GONE);
                viewHolder.unbind.setText(R.string.tv_unbind);
                // Compares the signed-in user id with the manager's user id; this is the only
                // place isManager is assigned.
                if (Utils.getUserInfo().getUserId().equals(managerAndAttentions.get(0).getUserId())){
                    isManager = true;
                    viewHolder.unbind.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.unbind.setVisibility(View.GONE);
                    isManager = false;
                }
                userId=managerAndAttentions.get(0).getUserId();
                deviceId=managerAndAttentions.get(0).getDeviceId();
                userName=managerAndAttentions.get(0).getUserName();
            }
            else
            {
                // Followers' rows show both buttons only when the signed-in user is the manager.
                if (isManager)
                {
                    viewHolder.change_manage.setVisibility(View.VISIBLE);
                    viewHolder.unbind.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.change_manage.setVisibility(View.GONE);
                    viewHolder.unbind.setVisibility(View.GONE);
                }

                // The signed-in user's own follower row always shows the un-attention button, even
                // when that user is not the manager.
                if (Utils.getUserInfo().getUserId().equals(managerAndAttentions.get(position - 2).getUserId())){
                    viewHolder.unbind.setVisibility(View.VISIBLE);
                }
                viewHolder.unbind.setText(R.string.tv_un_attention);
                if (TextUtils.isEmpty(managerAndAttentions.get(position - 2).getUserName())){
                    viewHolder.user_name.setText(managerAndAttentions.get(position - 2).getUserId());
                }else{
                    viewHolder.user_name.setText(managerAndAttentions.get(position - 2).getUserName());
                }
                if (managerAndAttentions.get(position - 2).getHeadPic()!=null){

                    BitmapUtils.getInstance(mContext).loadImage(viewHolder.user_icon,managerAndAttentions.get(position - 2).getHeadPic());
                }else{
                    viewHolder.user_icon.setImageResource(R.drawable.ic_user_icon);
                }
                userId=managerAndAttentions.get(position-2).getUserId();
                deviceId=managerAndAttentions.get(position-2).getDeviceId();
                userName=managerAndAttentions.get(position-2).getUserName();
            }

            final String userIdValue=userId;
            final String deviceIdValue=deviceId;
            final String userNameValue=userName;
            viewHolder.unbind.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickListen!=null){
                        // isManager is read when the button is pressed, not when the row was
                        // bound, so it reports the value left by the latest bind of position 1.
                        clickListen.unbindClick(userIdValue,deviceIdValue,userNameValue,isManager);
                    }
                }
            });
            viewHolder.change_manage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickListen!=null){
                        clickListen.changeManageClick(userIdValue,deviceIdValue,userNameValue,isManager);
                    }
                }
            });

        }
        return convertView;
    }

    static class ViewHolder
    {
        ImageView user_icon;
        TextView user_name;
        Button change_manage, unbind;
    }

   /**
    * Both methods receive the row's user id, device id and user name; the last argument tells
    * whether the signed-in user is the manager.
    */
   public interface ClickListen{
        void unbindClick(String userId,String deviceId,String userName,boolean isManager);
        void changeManageClick(String userId,String deviceId,String userName,boolean isManager);
   }
}
