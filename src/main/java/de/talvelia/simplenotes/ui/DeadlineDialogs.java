/*
 * Runs a two-step deadline picker: a date dialog followed by a time dialog, both editing one
 * GregorianCalendar. initialize builds the object and shows the date dialog. OK there stores the
 * year, month and day and opens the time dialog, whose OK stores the hour and minute and marks the
 * deadline active; Remove on the date dialog marks it inactive instead. Both finishing buttons
 * clear canceled, dismiss the dialog and call the observer's Notify, after which the result can be
 * read through isCanceled, isActivated and getDate.
 */
package de.talvelia.simplenotes.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.io.Design;

import java.util.GregorianCalendar;

public class DeadlineDialogs implements View.OnClickListener {
    private GregorianCalendar date;
    private boolean newInitialization;
    /**
     * Starts true and is cleared only by Remove or by OK on the time dialog. Closing a dialog with
     * the back key leaves it true and notifies no observer.
     */
    private boolean canceled;
    private boolean activated;

    /**
     * Holds whichever dialog is showing. onClick looks up the pickers in it, so it must be the
     * dialog that owns the clicked button.
     */
    private Dialog currentDialog;
    private Context context;

    private DeadlineDialogsClosedObserver closedObserver;
    public interface DeadlineDialogsClosedObserver {
        void Notify();
        void setResult(DeadlineDialogs result);
        DeadlineDialogs getResult();
    }

    public boolean isCanceled() {
        return this.canceled;
    }
    public boolean isActivated() {
        return this.activated;
    }
    public GregorianCalendar getDate() { return this.date;}

    private DeadlineDialogs() {}
    private DeadlineDialogs(Context context, GregorianCalendar date, DeadlineDialogsClosedObserver obs) {
        this.context = context;
        this.closedObserver = obs;
        this.canceled = true;
        this.activated = false;

        // A null date means no deadline existed: the calendar starts at the current moment, and
        // the time picker offers 12:00 instead of the current time. A supplied calendar is kept by
        // reference, so the OK buttons change the caller's object too.
        newInitialization = date == null;
        this.date = (date == null) ? ((GregorianCalendar) GregorianCalendar.getInstance()) : date;
    }

    private void showDateDialog() {
        currentDialog = new Dialog(context, Design.getDialogTheme(context));
        currentDialog.setContentView(R.layout.dialog_deadline_date);
        currentDialog.setTitle(R.string.deadline);
        currentDialog.setCancelable(true);

        DatePicker datepicker = (DatePicker) currentDialog.findViewById(R.id.deadline_date);
        datepicker.setCalendarViewShown(false);
        datepicker.updateDate(
                date.get(GregorianCalendar.YEAR),
                date.get(GregorianCalendar.MONTH),
                date.get(GregorianCalendar.DAY_OF_MONTH)
        );


        Button okButton = (Button) currentDialog.findViewById(R.id.deadline_date_okbutton);
        okButton.setOnClickListener(this);
        Button removeButton = (Button) currentDialog.findViewById(R.id.deadline_date_removebutton);
        removeButton.setOnClickListener(this);

        currentDialog.show();
    }

    private void showTimeDialog() {
        currentDialog = new Dialog(context, Design.getDialogTheme(context));
        currentDialog.setContentView(R.layout.dialog_deadline_time);
        currentDialog.setTitle(R.string.deadline);
        currentDialog.setCancelable(true);

        TimePicker timePicker = (TimePicker) currentDialog.findViewById(R.id.deadline_time);
        timePicker.setIs24HourView(true);
        // Example: an existing deadline at 18:30 shows 18:30, while a new one shows 12:00 whatever
        // the clock says.
        timePicker.setCurrentHour(newInitialization ? 12 : date.get(GregorianCalendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(newInitialization ? 0 : date.get(GregorianCalendar.MINUTE));

        Button okButton = (Button)currentDialog.findViewById(R.id.deadline_time_okbutton);
        okButton.setOnClickListener(this);

        currentDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deadline_date_removebutton:
                activated = false;
                break;
            case R.id.deadline_date_okbutton:
                DatePicker datepicker = (DatePicker) currentDialog.findViewById(R.id.deadline_date);

                // Clearing focus commits a value still being typed into the picker before it is
                // read.
                datepicker.clearFocus();
                date.set(GregorianCalendar.YEAR, datepicker.getYear());
                date.set(GregorianCalendar.MONTH, datepicker.getMonth());
                date.set(GregorianCalendar.DAY_OF_MONTH, datepicker.getDayOfMonth());

                currentDialog.dismiss();
                // Returns early without notifying, because the time step still follows.
                showTimeDialog();
                return;
            case R.id.deadline_time_okbutton:
                TimePicker timePicker = (TimePicker) currentDialog.findViewById(R.id.deadline_time);

                timePicker.clearFocus();
                date.set(GregorianCalendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                // Seconds and milliseconds are left as they were; for a new deadline they come
                // from the moment the dialogs were created.
                date.set(GregorianCalendar.MINUTE, timePicker.getCurrentMinute());

                activated = true;
                break;
            default: break;
        }

        canceled = false;
        currentDialog.dismiss();
        closedObserver.Notify();
    }

    /**
     * The only way to create an instance, so the date dialog is always shown as soon as one is
     * created.
     */
    public static DeadlineDialogs initialize(Context context, GregorianCalendar date, DeadlineDialogsClosedObserver obs) {
        DeadlineDialogs dialogs = new DeadlineDialogs(context, date, obs);
        dialogs.showDateDialog();
        return dialogs;
    }
}
