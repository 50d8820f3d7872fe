/*
 * Holds the note editor's title and text fields and, for to-do notes, a deadline button. The
 * hosting activity copies a note in through the setters and reads the edited values back through
 * the getters. The deadline lives in a field, not a widget. A button click opens the deadline
 * dialogs, whose observer writes the chosen date back through setDeadline, or null when the
 * deadline is removed.
 */
package de.talvelia.simplenotes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.talvelia.simplenotes.R;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public class EditTextNoteFragment extends Fragment implements View.OnClickListener {
    EditText title, message;
    Button deadlineButton;
    private GregorianCalendar deadline;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edittextnote, container, false);

        title = (EditText) view.findViewById(R.id.edittextnote_title);
        message = (EditText) view.findViewById(R.id.edittextnote_note);
        deadlineButton = (Button) view.findViewById(R.id.edittextnote_deadline);
        deadlineButton.setOnClickListener(this);

        view.findViewById(R.id.edittextnote_android2Footer).setVisibility(View.GONE);

        return view;
    }
    public void setTitle(String value){
        title.setText(value);
    }
    public String getTitle(){
        return title.getText().toString();
    }

    public void setNote(String value){
        message.setText(value);
    }
    public String getNote(){
        return message.getText().toString();
    }
    /**
     * Null until setDeadline stores a date, and again after a deadline is removed; the activity
     * never sets it for text notes.
     */
    public GregorianCalendar getDeadline() {
        return deadline;
    }
    /**
     * Shows the deadline button, which only a to-do note has, labelled with this deadline
     */
    public void setDeadline(GregorianCalendar value) {
        deadline = value;
        deadlineButton.setVisibility(View.VISIBLE);
        deadlineButton.setText(deadline == null ? getString(R.string.no_deadline) : getString(R.string.deadline_at,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(deadline.getTime())));
    }
    @Override
    public void onClick(View button) {
        DeadlineDialogs.DeadlineDialogsClosedObserver o = new DeadlineDialogs.DeadlineDialogsClosedObserver() {
            private DeadlineDialogs result;

            @Override
            public void setResult(DeadlineDialogs obj) {
                result = obj;
            }

            @Override
            public DeadlineDialogs getResult() {
                return result;
            }

            @Override
            public void Notify() {
                // A canceled result leaves the deadline as it was. Otherwise an activated result
                // stores its date and a deactivated one clears the deadline to null.
                if (!result.isCanceled()) {
                    setDeadline(result.isActivated() ? result.getDate() : null);
                }
            }
        };
        // The dialogs change the calendar they get, so they get a copy: a chain left without OK
        // or Remove keeps the deadline as it was.
        DeadlineDialogs r = DeadlineDialogs.initialize(button.getContext(),
                deadline == null ? null : (GregorianCalendar) deadline.clone(), o);
        // Notify reads result, which is only set here, after initialize has returned.
        o.setResult(r);
    }

    /**
     * The codes travel as int extras. The widget activity compares them with Save.getCode(), and a
     * missing extra reads as -1, which matches no state.
     */
    public static enum ReturnState {
        Back(0), Delete(1), Save(2);

        private final int code;

        private ReturnState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
