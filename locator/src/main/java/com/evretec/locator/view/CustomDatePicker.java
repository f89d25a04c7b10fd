/*
 * Shows a dialog of five number wheels for year, month, day, hour and minute, limited to the span
 * between two formatted time strings, and hands the picked moment back as a formatted string. The
 * constructor parses the bounds, sets the wheel ranges and wires every wheel to readPickers.
 * readPickers rebuilds selectedCalendar from the wheels and passes it to setSelected, which clamps
 * it to the bounds and writes it back into the wheels. show sets the starting value and opens the
 * dialog, and the OK button reads the wheels once more before calling the handler.
 */
package com.evretec.locator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.evretec.locator.R;
import com.evretec.locator.utils.Utils;

import java.util.Calendar;

/**
 * 日期时间选择对话框，时间格式 yyyy-MM-dd HH:mm，选择范围为 start 到 end
 */
public class CustomDatePicker {

    /**
     * Receives the chosen time as formatted by Utils.getFormatTime.
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler mHandler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Shared by readPickers and setSelected. setSelected copies into it by milliseconds, so it
     * never becomes the same object as a bound calendar.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    private Dialog mDialog;
    private NumberPicker np_year, np_month, np_day, np_hour, np_minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        mHandler = resultHandler;
        startCalendar = parse(startDate);
        endCalendar = parse(endDate);
        mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(R.layout.dialog_date_picker);
        np_year = (NumberPicker) mDialog.findViewById(R.id.np_year);
        np_month = (NumberPicker) mDialog.findViewById(R.id.np_month);
        np_day = (NumberPicker) mDialog.findViewById(R.id.np_day);
        np_hour = (NumberPicker) mDialog.findViewById(R.id.np_hour);
        np_minute = (NumberPicker) mDialog.findViewById(R.id.np_minute);
        // Only the year wheel follows the bounds. Month and day stay full-range, and a combination
        // outside the bounds is pulled back by setSelected.
        np_year.setMinValue(startCalendar.get(Calendar.YEAR));
        np_year.setMaxValue(endCalendar.get(Calendar.YEAR));
        np_month.setMinValue(1);
        np_month.setMaxValue(12);
        np_day.setMinValue(1);
        // 31 is only the starting maximum; setSelected narrows it to the length of the selected
        // month.
        np_day.setMaxValue(31);
        np_hour.setMinValue(0);
        np_hour.setMaxValue(23);
        np_minute.setMinValue(0);
        np_minute.setMaxValue(59);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
            }
        };
        np_year.setOnValueChangedListener(changeListener);
        np_month.setOnValueChangedListener(changeListener);
        np_day.setOnValueChangedListener(changeListener);
        np_hour.setOnValueChangedListener(changeListener);
        np_minute.setOnValueChangedListener(changeListener);
        // Hour and minute start hidden. Their wheels still hold values from setSelected, so those
        // values still reach the result.
        showSpecificTime(false);

        mDialog.findViewById(R.id.btn_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.btn_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the wheels just before formatting, so the handler gets the wheel
                // values clamped to the range.
                readPickers();
                mHandler.handle(Utils.getFormatTime(selectedCalendar.getTimeInMillis()));
                mDialog.dismiss();
            }
        });
    }

    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        // The String overload turns the text into milliseconds. The OK button uses the long
        // overload to turn milliseconds back into text.
        calendar.setTimeInMillis(Utils.getFormatTime(time));
        return calendar;
    }

    // 读取各列的值，日期超出当月天数或范围时收回到范围内
    private void readPickers() {
        // Day 1 is set first so that setting the year and month cannot roll over. With the day
        // wheel at 31 and the month changed to February, setting day 31 directly would land in
        // March.
        selectedCalendar.set(np_year.getValue(), np_month.getValue() - 1, 1, np_hour.getValue(), np_minute.getValue());
        // The day wheel value is then capped at the month's real length, so 31 in a non-leap
        // February gives 28.
        selectedCalendar.set(Calendar.DAY_OF_MONTH,
                Math.min(np_day.getValue(), selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        setSelected(selectedCalendar);
    }

    private void setSelected(Calendar calendar) {
        // A value outside the bounds snaps to the nearer bound, hour and minute included.
        if (calendar.before(startCalendar)) {
            calendar = startCalendar;
        } else if (calendar.after(endCalendar)) {
            calendar = endCalendar;
        }
        selectedCalendar.setTimeInMillis(calendar.getTimeInMillis());
        np_year.setValue(selectedCalendar.get(Calendar.YEAR));
        np_month.setValue(selectedCalendar.get(Calendar.MONTH) + 1);
        // The maximum is raised before the value is set. NumberPicker clamps setValue to its
        // range, so day 31 would otherwise be lost after moving back from a short month.
        np_day.setMaxValue(selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        np_day.setValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
        np_hour.setValue(selectedCalendar.get(Calendar.HOUR_OF_DAY));
        np_minute.setValue(selectedCalendar.get(Calendar.MINUTE));
    }

    public void showSpecificTime(boolean show) {
        np_hour.setVisibility(show ? View.VISIBLE : View.GONE);
        np_minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * With wrapping on, a wheel scrolls from its maximum straight to its minimum.
     */
    public void setIsLoop(boolean isLoop) {
        np_year.setWrapSelectorWheel(isLoop);
        np_month.setWrapSelectorWheel(isLoop);
        np_day.setWrapSelectorWheel(isLoop);
        np_hour.setWrapSelectorWheel(isLoop);
        np_minute.setWrapSelectorWheel(isLoop);
    }

    /**
     * time must use the same format as the bounds; it is clamped to them before the dialog opens.
     */
    public void show(String time) {
        setSelected(parse(time));
        mDialog.show();
    }
}
