package com.evretec.locator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 折线图；应用只用到它的选中回调接口
 */
public class LineChartView extends View {

    public interface SelectItem {
        void onSelectItem(int vid, int item);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
