package de.talvelia.simplenotes.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Note;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.io.Design;
import de.talvelia.simplenotes.io.Dictionary;
import de.talvelia.simplenotes.ui.EditTextNoteFragment.ReturnState;

/**
 * Provides the edit mode of a note
 */
public class EditTextNoteActivity extends FragmentActivity {
    private Note note;
    private EditTextNoteFragment editTextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(Design.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittextnote);
        SetupActionBar();

        // The fragment is declared in the layout, so it can only be found after setContentView.
        editTextFragment = (EditTextNoteFragment) getSupportFragmentManager().findFragmentById(R.id.edittextnote_editfragment);

        // The caller must pass the note under this key; without it note is null and isNew throws.
        note = getIntent().getParcelableExtra("de.talvelia.simplenotes.NOTE2EDIT"); //Load the note

        // A new text note leaves both fields empty; a to-do note shows its deadline.
        if (!note.isNew() || note instanceof TodoNote) {
            noteToField();
        }

        setTitle(R.string.edit_note);

    }

    /**
     * Called if the action bar is inflated
     */
    private void SetupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //Enable the return button
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnState = false;
        //Button Back handler
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();
            returnState = true;
        }
        else
            returnState = super.onKeyDown(keyCode, event); //Handling of other buttons

        return returnState;
    }

    /**
     * Method to inflate the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Design.Layout.getLayout(this, Design.Layout.KEY_MENU_EDITNOTE), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnState = true;
        switch (item.getItemId()) {
            case R.id.editnote_menu_Save:
                saveNote();
                break;

            case R.id.editnote_menu_Delete:
                deleteNote();
                break;

            case android.R.id.home:
                back();
                break;

            default:
                returnState = super.onOptionsItemSelected(item);
                break;
        }
        return returnState;
    }

    private void updateNote() {
        // Trimming turns a whitespace-only title or text into an empty string.
        note.setTitle(editTextFragment.getTitle().trim());
        note.setNote(editTextFragment.getNote().trim());

        if (note instanceof TodoNote)
            ((TodoNote) note).setDeadline(editTextFragment.getDeadline());
    }

    private void noteToField() {
        editTextFragment.setTitle(note.getTitle());
        editTextFragment.setNote(note.getNote());
        if (note instanceof TodoNote)
            editTextFragment.setDeadline(((TodoNote) note).getDeadline());
    }

    /**
     * Is called if either discard, delete or save is clicked to return the result
     *
     * @param result the chosen action (i.e. save, delete, back)
     */
    private void returnToListActivity(ReturnState result) {
        //Create the new edited note
        if (result == ReturnState.Save)
            updateNote();

        Intent returnIntent = new Intent(this, EditTextNoteActivity.class);
        returnIntent.putExtra("de.talvelia.simplenotes.RETURN_EDITNOTE", result.getCode());
        returnIntent.putExtra("de.talvelia.simplenotes.RETURN_NOTE", note);
        // The result is always RESULT_OK, even for Back; the caller tells the actions apart by the
        // return code (Back 0, Delete 1, Save 2).
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Deletes a note
     * Asks if this is really wanted, if this is enabled
     */
    private void deleteNote() {
        // Asking is the default; the note is deleted at once only if the setting is switched off.
        if (!Dictionary.getSettingsBool(this, "ask_before_delete", true)) {
            returnToListActivity(ReturnState.Delete);
        } else {
            //Ask Dialog

            //OnClickListener
            android.content.DialogInterface.OnClickListener deleteOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the activity finishes.
                    dialog.cancel();
                    returnToListActivity(ReturnState.Delete);
                }
            };
            android.content.DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            //Create
            Dialog deleteDialog = Dialogs.getDeleteNoteDialog(this, deleteOnClickListener, cancelOnClickListener);
            deleteDialog.show();
        }

    }

    private void saveNote() {
        returnToListActivity(ReturnState.Save);
    }

    /**
     * Is either called if the back-button is pressed or the Action-Bar back-button is choosen.
     * <p/>
     * By default, the notes are discarded.
     * By changing the settings option, the unsaved notes are saved.
     */
    private void back() {
        // Any setting value other than "discard" saves the note.
        returnToListActivity(Dictionary.getSettingsString(this, "back_button", "discard").equals("discard") ? ReturnState.Back : ReturnState.Save);
    }

    /**
     * Command of the button
     *
     * @param v View
     */
    public void onDeleteClick(View v) {
        deleteNote();
    }

    /**
     * Command of the button
     *
     * @param v View
     */
    public void onSaveClick(View v) {
        saveNote();
    }
}
