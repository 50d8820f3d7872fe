package de.talvelia.simplenotes.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.io.Design;
import de.talvelia.simplenotes.io.Dictionary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Handles the display of dialogs
 */
public class Dialogs {
    /**
     * Only static factory and show methods are offered, so the class is never instantiated.
     */
    private Dialogs() {
    }

    /**
     * Creates the {@link Dialog} which allows to add a notebook
     *
     * @param NotebookToRename If the dialog is used to add a notebook, should be null
     * @return The AddNotebookDialog
     */
    public static Dialog getAddNotebookDialog(final Context context, Notebook NotebookToRename) {
        final Dialog addnotebookdialog = new Dialog(context, Design.getDialogTheme(context)); //Dialog in the app style
        addnotebookdialog.setContentView(R.layout.dialog_addnotebook);

        // One layout serves both modes: a null notebook means create, anything else means rename.
        boolean newdialog = NotebookToRename == null;

        //Title depends on the use of the dialog
        addnotebookdialog.setTitle(newdialog ? context.getString(R.string.create_notebook) : context.getString(R.string.rename_notebook));

        // The spinner is filled in both modes but hidden when renaming, so the type can only be
        // chosen on creation.
        Spinner types = (Spinner) addnotebookdialog.findViewById(R.id.addnotebook_typespinner);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(context, R.array.addnotebook_types, R.layout.spinner_item);
        typeAdapter.setDropDownViewResource(R.layout.spinner_item);
        types.setAdapter(typeAdapter);

        //Displays/hides the content
        if (!newdialog) {
            types.setVisibility(View.GONE);
            ((Button) addnotebookdialog.findViewById(R.id.addnotebook_createbutton)).setText(R.string.rename);
            ((EditText) addnotebookdialog.findViewById(R.id.addnotebook_name)).setText(NotebookToRename.getName());
        }

        // No listener is attached to the create button here, and the dialog is returned without
        // being shown.
        return addnotebookdialog;
    }

    /**
     * Creates a dialog which asks if the note should be deleted
     *
     * @param context         Context
     * @param yesOnClick      OnclickListener if the Button Yes is pressed
     * @param noOnClick       OnclickListener if the Button No is pressed
     * @return        A Dialog which asks if the note should by deleted
     */
    public static Dialog getDeleteNoteDialog(final Context context, DialogInterface.OnClickListener yesOnClick, DialogInterface.OnClickListener noOnClick) {
        // AlertDialog.Builder takes only a context, so the dialog theme is applied by wrapping it.
        // Not cancelable: back and outside touches do nothing, and only the Yes or No listener
        // closes it.
        AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, Design.getDialogTheme(context)));
		deleteAlertDialog.setTitle(R.string.delete_note);
		deleteAlertDialog.setCancelable(false);
		deleteAlertDialog.setPositiveButton(R.string.yes, yesOnClick);
		deleteAlertDialog.setNegativeButton(R.string.no, noOnClick);
		return deleteAlertDialog.create();
    }

    /**
     * Creates a dialog which asks if the finished notes should be deleted
     *
     * @param context         Context
     * @param yesOnClick      OnclickListener if the Button Yes is pressed
     * @param noOnClick       OnclickListener if the Button No is pressed
     * @return        A Dialog which asks if the finished notes should by deleted
     */
    public static Dialog getDeleteFinishedNotesDialog(final Context context, DialogInterface.OnClickListener yesOnClick, DialogInterface.OnClickListener noOnClick) {
        // Same setup as the delete-note dialog; only the title differs.
        AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, Design.getDialogTheme(context)));
        deleteAlertDialog.setTitle(R.string.delete_finished_notes);
        deleteAlertDialog.setCancelable(false);
        deleteAlertDialog.setPositiveButton(R.string.yes, yesOnClick);
        deleteAlertDialog.setNegativeButton(R.string.no, noOnClick);
        return deleteAlertDialog.create();
    }

    /**
     * Creates a dialog which asks if the notebook should be deleted
     *
     * @param context         Context
     * @param yesOnClick      OnclickListener if the Button Yes is pressed
     * @param noOnClick       OnclickListener if the Button No is pressed
     * @param textNotebook    true for a notebook of text notes, false for a todo list
     * @return        A Dialog which asks if the notebook should be deleted
     */
    public static Dialog getDeleteNotebookDialog(final Context context, DialogInterface.OnClickListener yesOnClick, DialogInterface.OnClickListener noOnClick, boolean textNotebook) {
        AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, Design.getDialogTheme(context)));
		if (textNotebook)
            deleteAlertDialog.setTitle(R.string.notebook_delete_ask_text);
        else
            deleteAlertDialog.setTitle(R.string.notebook_delete_ask_todo);
		deleteAlertDialog.setCancelable(false);
		deleteAlertDialog.setPositiveButton(R.string.yes, yesOnClick);
		deleteAlertDialog.setNegativeButton(R.string.no, noOnClick);
		return deleteAlertDialog.create();
	}

    /**
     * Shows the "What's new"- dialog
     */
    public static void showChangelogDialog(final Context context, final int CurrentVersion) {
        String cl;

        try {
            String CHANGELOG_FILE = "changelog.txt";

            // Only a German locale gets its own file; every other language uses the default file.
            if (java.util.Locale.getDefault().getLanguage().equals("de"))
                CHANGELOG_FILE = "changelog-de.txt";

            StringBuilder log = new StringBuilder();

            //Open the file
            BufferedReader ChangeLogFile = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(CHANGELOG_FILE), "UTF-16"));

            String data;
            // readLine drops line terminators, so a newline is added back after every line, the
            // last one included.
            while ((data = ChangeLogFile.readLine()) != null) {
                log.append(data);
                log.append("\n");
            }
            ChangeLogFile.close();

            cl = log.toString();


        } catch (Exception e) {
            // Any failure while opening or reading still shows the dialog, with this fixed text in
            // place of the log.
            cl = "ERROR WHILE READING THE CHANGELOG-FILE";
            Log.e(context.getString(R.string.app_packet), "IO: Error while reading the changelog-file occurred");
        }

        //Create a new dialog
        final Dialog changelog = new Dialog(context, Design.getDialogTheme(context));
        changelog.setContentView(R.layout.dialog_changelog);

        TextView changelogtxt = (TextView) changelog.findViewById(R.id.changelog_log);
        // Without a movement method a long text in the TextView cannot be scrolled.
        changelogtxt.setMovementMethod(new ScrollingMovementMethod());
        changelogtxt.setText(cl);

        Button closeButton = (Button) changelog.findViewById(R.id.changelog_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CurrentVersion is stored only when this button is pressed; closing the dialog
                // any other way leaves the stored version as it was. The context must be an
                // Activity, or this cast throws on click.
                Dictionary.setInt((Activity) context, "Version", CurrentVersion);
                changelog.dismiss();
            }
        });
        changelog.setTitle(R.string.changelog);
        changelog.show();
    }

    /**
     * Shows the disclaimer
     */
    public static void showDisclaimer(final Context context) {
        String cl;

        try {
            // Same assets, encoding and layout handling as the changelog, but with disclaimer
            // files and the disclaimer title.
            String DISCLAIMER_FILE = "disclaimer.txt";

            if (Locale.getDefault().getLanguage().equals("de"))
                DISCLAIMER_FILE = "disclaimer-de.txt";

            StringBuilder log = new StringBuilder();

            //Open the file
            BufferedReader DisclaimerFile = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(DISCLAIMER_FILE), "UTF-16"));

            String data;
            while ((data = DisclaimerFile.readLine()) != null) {
                log.append(data);
                log.append("\n");
            }
            DisclaimerFile.close();

            cl = log.toString();


        } catch (Exception e) {
            cl = "ERROR WHILE READING THE DISCLAIMER-FILE";
            Log.e(context.getString(R.string.app_packet), "IO: Error while reading the DISCLAIMER-file occured");
        }

        //Create a new dialog
        final Dialog disclaimer = new Dialog(context, Design.getDialogTheme(context));
        disclaimer.setContentView(R.layout.dialog_changelog);

        TextView disclaimertxt = (TextView) disclaimer.findViewById(R.id.changelog_log);
        disclaimertxt.setMovementMethod(new ScrollingMovementMethod());
        disclaimertxt.setText(cl);

        Button closeButton = (Button) disclaimer.findViewById(R.id.changelog_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the changelog, closing the disclaimer records nothing.
                disclaimer.dismiss();
            }
        });
        disclaimer.setTitle(R.string.disclaimer);
        disclaimer.show();
    }

    /**
     * Shows an error dialog
     * <p/>
     * Is used if the data to import fails
     */
    public static void showImportError(Context context) {
        // Built from the plain context, so this dialog does not get the app dialog theme.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(R.string.import_unsuccessful);
        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
