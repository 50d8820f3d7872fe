/*
 * Edits one note, either a text note or a to-do note, received through the starting intent, and
 * hands it back as the activity result. onCreate picks which intent extra to read based on the
 * quick-add widget flag and copies the note into the fragment's fields. The back key, the up
 * button and the menu and button callbacks all end in returnToPrevActivity. That method copies the
 * fields back into the note only on Save, then returns the note with a state code under extra
 * names that depend on the widget flag, and finishes.
 */
package de.talvelia.simplenotes.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

public class AddTextNoteActivity extends FragmentActivity {
    /**
     * Set once from the intent in onCreate. It decides which extras are read and written, and
     * whether the up button is shown.
     */
    private boolean quickAddWidget = false;
    private Note note;
    private EditTextNoteFragment editTextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the views inflate
        // with it.
        setTheme(Design.getTheme(this));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edittextnote);
        FragmentManager fm = getSupportFragmentManager();
        editTextFragment = (EditTextNoteFragment) fm.findFragmentById(R.id.edittextnote_editfragment);

        Intent intent = getIntent();
        quickAddWidget = intent.getBooleanExtra("de.talvelia.simplenotes.NEW_NOTE_WIDGET", false);

        // Widget launches pass the note under NOTE2ADD and other launches under NOTE2EDIT; the
        // result extras mirror this split.
        if (quickAddWidget)
            note = intent.getParcelableExtra("de.talvelia.simplenotes.NOTE2ADD");
        else
            note = intent.getParcelableExtra("de.talvelia.simplenotes.NOTE2EDIT");

        // Only an existing note fills the fields, and a to-do note, which shows its deadline. A new
        // text note leaves the fragment's fields untouched.
        if (!note.isNew() || note instanceof TodoNote) { noteToField(); }
        SetupActionBar();

        setTitle(R.string.new_note);
    }

    private void SetupActionBar() {
        // Hidden for widget launches, which leaves the back key and the menu as the ways out.
        getActionBar().setDisplayHomeAsUpEnabled(!quickAddWidget);
        getActionBar().setHomeButtonEnabled(!quickAddWidget);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled here, so repeat events from a held key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Design.Layout.getLayout(this, Design.Layout.KEY_MENU_EDITNOTE), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            case R.id.editnote_menu_Delete:
                deleteNote();
                break;
            case R.id.editnote_menu_Save:
                saveNote();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void updateNote() {
        // Both fields are trimmed, so "  Shopping " is saved as "Shopping".
        note.setTitle(editTextFragment.getTitle().trim());
        note.setNote(editTextFragment.getNote().trim());
        if (note instanceof TodoNote) {
            ((TodoNote)note).setDeadline(editTextFragment.getDeadline());
        }
    }

    private void noteToField() {
        editTextFragment.setTitle(note.getTitle());
        editTextFragment.setNote(note.getNote());
        if (note instanceof TodoNote)
            editTextFragment.setDeadline(((TodoNote) note).getDeadline());
    }

    private void returnToPrevActivity(EditTextNoteFragment.ReturnState result) {
        // Delete and Back return the note exactly as it was received, without any edits from the
        // fields.
        if (result == EditTextNoteFragment.ReturnState.Save) updateNote();
        Intent returnIntent = new Intent(this, AddTextNoteActivity.class);

        if (this.quickAddWidget) {
            returnIntent.putExtra("de.talvelia.simplenotes.RETURN_NOTE_STATE", result.getCode());
            returnIntent.putExtra("de.talvelia.simplenotes.RETURN_NEW_NOTE",   note);
        } else {
            returnIntent.putExtra("de.talvelia.simplenotes.RETURN_EDITNOTE",   result.getCode());
            returnIntent.putExtra("de.talvelia.simplenotes.RETURN_NOTE",       note);
        }


        // The result is RESULT_OK for every state, so the receiver can tell save, delete and back
        // apart only by the code extra.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void deleteNote() {
        // ask_before_delete defaults to true, so with no stored value a confirmation dialog comes
        // first. Pressing No only closes the dialog and leaves the note open.
        if (!Dictionary.getSettingsBool(this, "ask_before_delete", true)) {
            returnToPrevActivity(EditTextNoteFragment.ReturnState.Delete);
        } else {
            DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    returnToPrevActivity(EditTextNoteFragment.ReturnState.Delete);
                }
            };

            DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Dialog dialog = Dialogs.getDeleteNoteDialog(this, listenerYes, listenerNo);
            dialog.show();
        }
    }

    private void saveNote() {
        returnToPrevActivity(EditTextNoteFragment.ReturnState.Save);
    }

    private void back() {
        // With no stored back_button value, the default "discard" yields Back. Any other stored
        // value saves the note.
        returnToPrevActivity(Dictionary.getSettingsString(this, "back_button", "discard").equals("discard") ?
                EditTextNoteFragment.ReturnState.Back :
                EditTextNoteFragment.ReturnState.Save
        );
    }

    /**
     * Public and taking a View, which is the signature a layout's android:onClick attribute needs.
     */
    public void onDeleteClick(View v) {
        deleteNote();
    }

    public void onSaveClick(View v) {
        saveNote();
    }
}
