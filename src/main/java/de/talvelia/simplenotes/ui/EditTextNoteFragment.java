package de.talvelia.simplenotes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.talvelia.simplenotes.R;

import java.util.GregorianCalendar;

/**
 * Holds the title and text fields and the deadline; the activity reads and fills them through the
 * getters and setters.
 */
public class EditTextNoteFragment extends Fragment implements View.OnClickListener {
    EditText title, message;
    private GregorianCalendar deadline;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edittextnote, container, false);

        title = (EditText) view.findViewById(R.id.edittextnote_title);
        message = (EditText) view.findViewById(R.id.edittextnote_note);

        ((LinearLayout) view.findViewById(R.id.edittextnote_android2Footer)).setVisibility(View.GONE);

        return view;
    }
    /**
     * The setters and getters use the views from onCreateView, so they must not be called before
     * it has run.
     */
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
    public GregorianCalendar getDeadline() {
        return deadline;
    }
    @Override
    public void onClick(View button) {
        // setResult runs only after initialize returns, so result is null if Notify is called
        // before that.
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
                if (result.isCanceled()) {
                }
            }
        };
        DeadlineDialogs r = DeadlineDialogs.initialize(button.getContext(), deadline, o);
        o.setResult(r);
    }

    public static enum ReturnState {
        /**
         * These codes travel through intent extras and are compared against Save.getCode().
         * Callers use -1 as the missing value, so no code may be -1.
         */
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
