/*
 * Fills device list rows from DeviceInfo items, reusing row views through a ViewHolder in the view
 * tag. Each bind sets the name, falling back to the IMEI when the name is empty, the head picture
 * loaded by BitmapUtils or a default icon, the remaining battery as percentage text and as a
 * BatteryView level, and a label for the user's relation to the device. setDeviceInfos only
 * replaces the list reference; the list view refreshes once the caller notifies the adapter.
 */
package com.evretec.locator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.utils.BitmapUtils;
import com.evretec.locator.view.BatteryView;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter
{
    /**
     * Must not be null while attached, since getCount and getView read it directly.
     */
    private ArrayList<DeviceInfo> deviceInfos;
    private Context mContext;

    public DeviceAdapter(Context context, ArrayList<DeviceInfo> deviceInfos)
    {
        this.deviceInfos = deviceInfos;
        this.mContext = context;
    }

    public void setDeviceInfos(ArrayList<DeviceInfo> deviceInfos)
    {
        this.deviceInfos = deviceInfos;
    }

    @Override
    public int getCount()
    {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return deviceInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // Every field of the holder is set on each bind, including the default icon and the
        // cleared relation label, because a recycled view still shows the previous row's values.
        if (convertView != null)
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = View.inflate(mContext, R.layout.device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_device_icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            viewHolder.iv_battery = (BatteryView) convertView.findViewById(R.id.iv_battery);
            viewHolder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            viewHolder.tv_imei = (TextView) convertView.findViewById(R.id.tv_imei);
            viewHolder.tv_battery_text = (TextView) convertView.findViewById(R.id.tv_battery_text);
            viewHolder.tv_bund = (TextView) convertView.findViewById(R.id.tv_bund);
            convertView.setTag(viewHolder);
        }
        DeviceInfo deviceInfo = deviceInfos.get(position);
        viewHolder.tv_imei.setText(deviceInfo.getImei());
        // An empty or null name shows the IMEI in both text views, so every row still has a
        // readable title.
        if (!TextUtils.isEmpty(deviceInfo.getName())){
            viewHolder.tv_device_name.setText(deviceInfo.getName());
        }else{
            viewHolder.tv_device_name.setText(deviceInfo.getImei());
        }
        // Only null falls back to the default drawable; an empty picture string is still handed to
        // BitmapUtils.loadImage.
        if (deviceInfo.getHeadPic()!=null){
            BitmapUtils.getInstance(mContext).loadImage(viewHolder.iv_device_icon,deviceInfo.getHeadPic());

        }else{
            viewHolder.iv_device_icon.setImageResource(R.drawable.ic_device_default);
        }
        // The same value drives the text and the BatteryView: 0 gives "0%" in red, 45 gives "45%"
        // in the gray color resource.
        int power = deviceInfo.getDumpenergy();
        if (power==0){
            viewHolder.tv_battery_text.setTextColor(Color.RED);
        }else{
            viewHolder.tv_battery_text.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        viewHolder.tv_battery_text.setText(power+"%");
        viewHolder.iv_battery.setPower(power);
        // Only "BUND" and "ATTENTION" have a text. Any other relation, including null, shows none.
        if("BUND".equals(deviceInfo.getRelation())){
            viewHolder.tv_bund.setText(R.string.tv_has_bund);
        }else if("ATTENTION".equals(deviceInfo.getRelation())){
            viewHolder.tv_bund.setText(R.string.tv_has_attention);
        }else{
            viewHolder.tv_bund.setText("");
        }
        return convertView;

    }

    static class ViewHolder
    {
        ImageView iv_device_icon;
        BatteryView iv_battery;
        TextView tv_device_name;
        TextView tv_imei, tv_battery_text, tv_bund;
    }
}
