/*
 * Holds only a callback type that reports a selection as vid and item.
 */
package com.evretec.locator.view;

/**
 * 折线图的选中回调接口（应用只用到它）
 */
public class LineChartView {

    public interface SelectItem {
        void onSelectItem(int vid, int item);
    }
}
