/*
 * Three NumberPickers cover 1900 to the current year, months 1 to 12 and days 1 to 31, and start
 * on 1 January 2000. The day wheel's upper bound follows the chosen year and month. The host sets
 * the public listener field. Confirm passes the date's seconds as a string, and cancel only calls
 * onDismiss. Both buttons do nothing while listener is null.
 */
package com.belribex.prettygirls.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belribex.prettygirls.PageFragment;
import com.cameras.prettygirls.R;

import java.util.Calendar;

/**
 * The birthday picker: year, month and day wheels (TextNumberPicker); confirm hands over the day
 * chosen as seconds since the epoch (local midnight).
 */
public class BirthdayPickerFragment extends PageFragment {
    public interface Callback {
        void onDismiss();

        void onConfirm(String time);
    }

    public Callback listener;
    private NumberPicker year, month, day;

    public static BirthdayPickerFragment newInstance() {
        return new BirthdayPickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birthday_picker, container, false);
        // The year bound is read once, when the view is created.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        year = wheel(view, R.id.birthday_year, 1900, thisYear, 2000);
        month = wheel(view, R.id.birthday_month, 1, 12, 1);
        day = wheel(view, R.id.birthday_day, 1, 31, 1);
        // Year and month share this listener, but the day wheel has none. It sets the 1st of the
        // chosen month and reads that month's length. February 2001 gives 28 and February 2000
        // gives 29. NumberPicker clamps a larger current day down to the new maximum.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // Clearing first drops the current time fields, so only the date set below counts.
                // The month is reduced by one because Calendar months start at zero.
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        view.findViewById(R.id.birthday_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(String.valueOf(chosenSeconds()));
                }
            }
        });
        view.findViewById(R.id.birthday_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        return view;
    }

    private static NumberPicker wheel(View root, int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) root.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // With wrapping off, scrolling stops at the bounds instead of jumping from 31 back to 1.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /**
     * Clearing leaves the time at local midnight in the default zone. In a UTC zone, 1 January
     * 2000 gives 946684800000 ms, which is sent as 946684800. Years before 1970 give negative
     * seconds.
     */
    private long chosenSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        return c.getTimeInMillis() / 1000;
    }
}
