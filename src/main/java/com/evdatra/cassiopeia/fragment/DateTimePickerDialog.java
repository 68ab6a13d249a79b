/*
 * dateTimePicKDialog inflates the datetime layout, starts both pickers on the current date and
 * time, and shows the dialog at once. When OK is pressed, the pickers are read and the text is
 * formatted and passed to datePicked. Cancel only closes the dialog, so the callback is never
 * called then. The dialog is built on the activity passed to the constructor.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.evdatra.cassiopeia.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and time) picker in a dialog (layout datetime). It starts on today; OK hands the picked
 * value to IDatePicked as text, "yyyy-MM-dd" for TYPE_DATE, else "yyyy-MM-dd HH:mm".
 */
public class DateTimePickerDialog {
	/** 只选日期 */
	public static final int TYPE_DATE = 1;

	/**
	 * Receives the picked text; it is called only from the OK button.
	 */
	private IDatePicked datePicked;
	/**
	 * Supplies the layout inflater and the dialog's context.
	 */
	private Activity activity;

	public DateTimePickerDialog(IDatePicked datePicked, Activity activity) {
		this.datePicked = datePicked;
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	public AlertDialog dateTimePicKDialog(final int type) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as DatePicker expects, so it is passed unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// In 24-hour mode getCurrentHour gives 0 to 23, which fills the HH field directly.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The time picker is still initialised but hidden, and its value is not read for
		// TYPE_DATE.
		if (type == TYPE_DATE) {
			timePicker.setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(activity)
				.setView(dateTimeLayout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 月份从0起
						String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth());
						if (type != TYPE_DATE) {
							date += String.format(Locale.US, " %02d:%02d", timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						}
						datePicked.onDatePicked(date);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Callback for the OK button, given the formatted text.
	 */
	public interface IDatePicked {
		void onDatePicked(String date);
	}
}
