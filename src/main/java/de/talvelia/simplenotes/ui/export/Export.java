/*
 * Backs up every notebook and note to a JSON file in external storage on a background thread, and
 * reports progress through a Handler to a horizontal progress dialog. start asks for confirmation
 * first. Yes sets running and launches ExportThread, which loads all notebooks and sends the total
 * note count. It then sends one step per note and one final step after the file is written, or a
 * negative failure code. The handler updates maxItems, currentItem and the dialog, and clears
 * running on completion or failure; resume rebuilds the dialog from those counters.
 */
package de.talvelia.simplenotes.ui.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TextNote;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.io.Design;
import de.talvelia.simplenotes.io.ExportContract;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Export {
    /**
     * True from the Yes click until the handler sees the last step or a failure code; start opens
     * no second wizard while it is set, and resume uses it to decide whether to redraw the dialog.
     */
    private boolean running;
    private Thread thread;
    private Context context;

    /**
     * Static, so every Export instance shares it and the most recently constructed handler
     * receives all messages; ExportThread reaches it directly because the nested class is static.
     */
    private static Handler progressHandler;

    /**
     * Total number of notes, taken from the first message and used as the dialog's maximum;
     * currentItem counts step messages and ends at maxItems + 1 because of the final file-written
     * step.
     */
    private int maxItems;
    private int currentItem;

    private ProgressDialog progressDialog;

    /**
     * Creates a new instance of the Export class.
     * @param context Context of the Activity
     */
    @SuppressLint("HandlerLeak")
    public Export(final Context context)
    {
        this.context = context;
        this.running = false;

        // The no-argument Handler binds to the looper of the constructing thread, so dialogs and
        // toasts run there even though ExportThread sends the messages. Codes: what >= 0 is the
        // note total, -1 is one step, anything below -1 is failure.
        progressHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With 3 notes the thread sends 3, then -1 three times, then a final -1, so
                // currentItem goes 1, 2, 3, 4 and the export counts as done only at 4 > 3. With no
                // notes it sends 0 and one -1, and 1 > 0 ends it at once.
                if(msg.what >= 0)
                {
                    // progressDialog not shown yet (first message): a new export counts from zero
                    maxItems = msg.what;
                    currentItem = 0;
                    initializeProgressDialog();
                }
                else if(msg.what < -1)
                {
                    // Failed: the backup was not written
                    running = false;
                    // The thread always sends the count before a failure code, so the dialog
                    // already exists here.
                    progressDialog.dismiss();

                    Toast.makeText(context,
                            context.getString(R.string.export_unsuccessful),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    currentItem++;
                    progressDialog.setProgress(currentItem);

                    if(currentItem > maxItems)
                    {
                        // Done. Nothing more to do.
                        running = false;
                        progressDialog.dismiss();

                        Toast.makeText(context,
                                context.getString(R.string.export_successful),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Returns, if the export is started.
     * @return True, if export is started
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * Starts the export wizard.
     */
    public void start()
    {
        // Does nothing once an export has been confirmed and is still running.
        if(!isRunning())
        {
            // Show confirmation dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, Design.getDialogTheme(context)));
            alertDialog.setTitle(R.string.settings_export_database);
            alertDialog.setMessage(R.string.exportwizard_text);
            // Not cancelable, so the dialog can only be left through its two buttons.
            alertDialog.setCancelable(false);

            // Button: Yes
            alertDialog.setPositiveButton(
                    R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before the thread starts, so isRunning turns true as soon as the
                            // user confirms.
                            running = true;
                            thread = new ExportThread(Export.this);
                            thread.start();
                        }
                    });

            // Button: No
            alertDialog.setNegativeButton(
                    R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /**
     * This method shall be called, when activity resumes.
     */
    public void resume()
    {
        // Only while an export runs; the new dialog shows the stored maxItems and currentItem, so
        // the bar continues from where it stood.
        if(isRunning())
        {
            this.initializeProgressDialog();
        }
    }

    /**
     * Initializes the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private void initializeProgressDialog()
    {
        // Each call makes a new dialog and replaces the field, so later dismiss calls reach only
        // the newest one.
        progressDialog = new ProgressDialog(context, Design.getDialogTheme(context));
        progressDialog.setTitle(R.string.settings_export_database);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(maxItems);
        progressDialog.setProgress(currentItem);
        progressDialog.show();
    }

    /**
     * Thread class that performs the actual work
     */
    private static class ExportThread extends Thread
    {
        private Export parent;

        /**
         * Reassigned by each run to the notebooks loaded for the current export.
         */
        private static ArrayList<Notebook> notebooks;

        /**
         * Creates a new instance of the ExportThread class.
         * @param parent Parent export class
         */
        public ExportThread(Export parent)
        {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Load notebooks and notes
            notebooks = Notebook.loadAll(parent.context);

            int count = 0;
            for(Notebook currentNotebook : notebooks)
            {
                count += currentNotebook.getNotesCount();
            }

            // First message: total number of notes
            progressHandler.sendEmptyMessage(count);

            // Create backup directory, if there was no backup before
            String path = Environment.getExternalStorageDirectory() + File.separator + "SimpleNotes_Backup";
            File directory = new File(path);
            if(!directory.exists())
            {
                // The result of mkdir is not checked; if the directory still does not exist,
                // opening the output stream below throws IOException and the failure code is sent.
                directory.mkdir();
            }

            // Delete old backup file, if there was a backup before
            path += File.separator + "db.json";
            File json = new File(path);
            if(json.exists())
            {
                // Removed before the JSON is built, so if building or writing then fails the
                // directory holds no db.json.
                json.delete();
            }

            try
            {
                JSONObject dbJson = new JSONObject();

                // Set database version
                dbJson.put("Version", ExportContract.CONTRACT_VERSION);

                JSONArray notebooksJson = new JSONArray();
                for(Notebook currentNotebook : notebooks)
                {
                    JSONObject notebookJson = new JSONObject();
                    notebookJson.put("Name", currentNotebook.getName());
                    // The type is stored as its enum key, which Import maps back with getByKey.
                    notebookJson.put("Type", currentNotebook.getType().getKey());
                    notebookJson.put("Sort", currentNotebook.getSortOrder());

                    JSONArray notesJson = new JSONArray();
                    if(currentNotebook.getType() == Notebook.NotebookType.TextNotes)
                    {
                        // The unchecked cast relies on a TextNotes notebook returning TextNote
                        // items.
                        ArrayList<TextNote> notes = (ArrayList<TextNote>) currentNotebook.getNotes();
                        for(TextNote currentNote : notes)
                        {
                            JSONObject noteJson = new JSONObject();
                            noteJson.put("Title", currentNote.getTitle());
                            noteJson.put("Message", currentNote.getNote());

                            // Timestamps are written as decimal strings of epoch milliseconds,
                            // which Import parses back with Long.parseLong.
                            String dateValue = Long.toString(currentNote.getCreationDate().getTimeInMillis());
                            noteJson.put("CDate", dateValue);

                            dateValue = Long.toString(currentNote.getUpdateDate().getTimeInMillis());
                            noteJson.put("UDate", dateValue);

                            // Stored under the key Important; Import passes this value on as the
                            // unimportant flag.
                            noteJson.put("Important", currentNote.getUnimportant());
                            notesJson.put(noteJson);

                            // One progress step per exported note
                            progressHandler.sendEmptyMessage(-1);
                        }
                    }
                    else
                    {
                        ArrayList<TodoNote> notes = (ArrayList<TodoNote>) currentNotebook.getNotes();
                        for(TodoNote currentNote : notes)
                        {
                            JSONObject noteJson = new JSONObject();
                            noteJson.put("Title", currentNote.getTitle());
                            noteJson.put("Message", currentNote.getNote());

                            String dateValue = Long.toString(currentNote.getCreationDate().getTimeInMillis());
                            // A missing deadline is written as "0"; Import treats any value not
                            // above zero as no deadline.
                            String deadline = currentNote.getDeadline() == null ?
                                    "0" : Long.toString(currentNote.getDeadline().getTimeInMillis());
                            noteJson.put("CDate", dateValue);

                            dateValue = Long.toString(currentNote.getUpdateDate().getTimeInMillis());
                            noteJson.put("UDate", dateValue);

                            // Priority is stored by its int key, which Import passes straight to
                            // insertTodoNote.
                            noteJson.put("Priority", currentNote.getPriority().getKey());
                            noteJson.put("Finished", currentNote.isFinished());
                            noteJson.put("Deadline", deadline);
                            notesJson.put(noteJson);

                            // One progress step per exported note
                            progressHandler.sendEmptyMessage(-1);
                        }
                    }

                    notebookJson.put("Notes", notesJson);
                    notebooksJson.put(notebookJson);
                }
                dbJson.put("Notebooks", notebooksJson);

                // UTF-16 has to match the charset Import reads with; try-with-resources closes the
                // stream even when write throws.
                try(Writer fileWriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(path), "UTF-16")))
                {
                    // org.json writes the document compactly on one line, so Import can join lines
                    // without separators and lose nothing.
                    fileWriter.write(dbJson.toString());
                    fileWriter.flush();
                }

                // Final step: backup file saved
                progressHandler.sendEmptyMessage(-1);
            }
            catch(JSONException e)
            {
                // Both failures send -2, which the handler treats as failure; -1 would be counted
                // as a progress step instead.
                Log.e(parent.context.getString(R.string.app_packet),
                        "Unknown error while creating db.json");
                progressHandler.sendEmptyMessage(-2);
            }
            catch(IOException e)
            {
                Log.e(parent.context.getString(R.string.app_packet),
                        "Unknown error while saving db.json");
                progressHandler.sendEmptyMessage(-2);
            }
        }
    }
}
