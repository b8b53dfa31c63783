/*
 * Builds an AlertDialog around two NumberPickers. The month runs from 1 to 12 and the year from
 * ten years back to the current year, and both start at today's month and year. setListener must
 * be called before the dialog is shown, because OK calls the listener directly; Cancel only closes
 * the dialog.
 */
package panorama.alqassim.intshardeliveryagent.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import panorama.alqassim.intshardeliveryagent.R;

/**
 * Picks a month (1 to 12) and a year; OK hands them to the listener's onDateSet as year and month,
 * with no DatePicker and day 0.
 */
public class MonthYearPickerDialog extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        View view = getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
        final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = view.findViewById(R.id.picker_year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from zero, so adding 1 matches the picker's range: in March it
        // returns 2 and the picker shows 3.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        int year = calendar.get(Calendar.YEAR);
        // With a current year Y, the range runs from Y-10 to Y, which is eleven values.
        yearPicker.setMinValue(year - 10);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
