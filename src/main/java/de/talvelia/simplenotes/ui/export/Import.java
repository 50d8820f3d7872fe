/*
 * Restores notebooks and notes from the JSON backup that Export writes, replacing the current
 * database, on a background thread. start checks that the backup file exists and asks for
 * confirmation; Yes launches ImportThread. The thread sends 0 when it begins and 0 or -1 when it
 * ends. The handler, alternating on the running flag, shows a spinner on the first message, then
 * dismisses it and reports success or error on the second. The thread walks the parsed backup
 * twice: one pass reads every field, the second formats the database and inserts.
 */
package de.talvelia.simplenotes.ui.export;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import de.talvelia.simplenotes.io.DatabaseHelper;
import de.talvelia.simplenotes.io.Design;
import de.talvelia.simplenotes.io.Dictionary;
import de.talvelia.simplenotes.ui.Dialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Import {
    /**
     * Set and cleared only by the handler, so it turns true when the thread's first message
     * arrives and false when its last one does, not when Yes is clicked.
     */
    private boolean running;
    private Thread thread;
    private Context context;

    /**
     * Static, so each new Import replaces the handler that every ImportThread posts to.
     */
    private static Handler progressHandler;

    private ProgressDialog progressDialog;

    /**
     * Creates a new instance of the Import class.
     * @param context Context of the activity
     */
    @SuppressLint("HandlerLeak")
    public Import(final Context context)
    {
        this.context = context;
        this.running = false;

        // Bound to the constructing thread's looper, so the dialog work happens there; the message
        // value is ignored on the first message and picks the outcome only on the second.
        progressHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The flag tells start from end: the thread sends two messages, the first while
                // running is still false.
                if(!isRunning())
                {
                    initializeProgressDialog();
                    running = true;
                }
                else
                {
                    running = false;
                    progressDialog.dismiss();

                    // A successful end and the start signal both carry 0; only the running flag
                    // tells them apart.
                    if(msg.what == 0)
                    {
                        // Success
                        Toast.makeText(context,
                                context.getString(R.string.import_successful),
                                Toast.LENGTH_LONG).show();
                    }
                    else if(msg.what < 0)
                    {
                        Dialogs.showImportError(context);
                    }
                }
            }
        };
    }

    /**
     * Returns, if the import is already running.
     * @return True, if import is running
     */
    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * Starts the import wizard.
     */
    public void start()
    {
        if(!isRunning())
        {
            // Check, if there actually is a backup
            String path = Environment.getExternalStorageDirectory() + File.separator + "SimpleNotes_Backup";
            File directory = new File(path);
            File dbFile = new File(path + File.separator + "db.json");
            // Both the directory and db.json must exist; otherwise only an informational dialog is
            // shown and no thread starts.
            if(directory.exists() && dbFile.exists())
            {
                // Backup exists -> Show confirmation dialog
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, Design.getDialogTheme(context)));
                alertDialog.setTitle(R.string.settings_import_database);
                alertDialog.setMessage(R.string.importwizard_text);
                alertDialog.setCancelable(false);

                // Button: Yes
                alertDialog.setPositiveButton(
                        R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // running stays false until the handler processes this thread's
                                // first message.
                                thread = new ImportThread(Import.this);
                                thread.start();
                            }
                        });

                // Button: no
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
            else
            {
                // There is no backup
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, Design.getDialogTheme(context)));
                // Unlike the confirmation this one may be cancelled, since closing it starts
                // nothing.
                alertDialog.setCancelable(true);
                alertDialog.setTitle(R.string.settings_import_database);
                alertDialog.setMessage(R.string.importwizard_nodata);

                // Button: ok
                alertDialog.setNeutralButton(
                        R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
        }
    }

    /**
     * This method shall be called, when activity resumes.
     */
    public void resume()
    {
        // Only while running, which means the handler has already created progressDialog.
        if(isRunning())
        {
            // The dialog shown before is replaced, so it is closed here
            progressDialog.dismiss();
            this.initializeProgressDialog();
        }
    }

    /**
     * Initializes the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private void initializeProgressDialog()
    {
        // Spinner style with no maximum, since the import reports no per-item progress.
        progressDialog = new ProgressDialog(context, Design.getDialogTheme(context));
        progressDialog.setTitle(R.string.settings_import_database);
        progressDialog.setMessage(context.getString(R.string.importing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Thread class that actually imports the data
     */
    private static class ImportThread extends Thread
    {
        private Import parent;

        /**
         * Creates a new instance of the ImportThread class.
         * @param parent Parent Import class
         */
        public ImportThread(Import parent)
        {
            this.parent = parent;
        }

        @Override
        public void run() {
            // Start signal: the handler shows the spinner on this message because running is still
            // false.
            progressHandler.sendEmptyMessage(0);

            // Load backup
            BufferedReader fileReader;
            try
            {
                // Same fixed path that Export writes to.
                String path = Environment.getExternalStorageDirectory() + File.separator + "SimpleNotes_Backup"
                        + File.separator + "db.json";

                StringBuilder fileContent = new StringBuilder();
                // Read as UTF-16 to match the charset Export writes with.
                fileReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(path), "UTF-16"));
                String line;

                // readLine drops line terminators and the lines are joined with nothing between
                // them; Export's compact one-line output loses nothing this way.
                while((line = fileReader.readLine()) != null)
                {
                    fileContent.append(line);
                }
                fileReader.close();

                JSONObject dbJson = new JSONObject(fileContent.toString());

                // Get db version
                int version = dbJson.getInt("Version");

                DatabaseHelper db = new DatabaseHelper(parent.context);

                JSONArray notebooksJson = dbJson.getJSONArray("Notebooks");
                // The first pass only reads every value, so that a broken backup fails before the
                // database is formatted; the second formats it and writes them.
                for(int pass = 1; pass <= 2; pass++)
                {
                    // In pass 1 every get call and parseLong still runs, so a missing key throws
                    // JSONException and a bad number throws NumberFormatException, both reaching
                    // the catch below before formatDatabase.
                    boolean write = pass == 2;
                    if(write)
                    {
                        // Format database
                        db.formatDatabase();
                    }

                    for(int notebookId = 0; notebookId < notebooksJson.length(); notebookId++)
                    {
                        JSONObject notebookJson = notebooksJson.getJSONObject(notebookId);
                        String notebookName = notebookJson.getString("Name");
                        Notebook.NotebookType notebookType = Notebook.NotebookType.getByKey(notebookJson.getInt("Type"));

                        Notebook newNotebook = new Notebook(notebookName, notebookType);
                        if(write)
                        {
                            // Saved before setSortOrder and getId are used; in pass 1 nothing is
                            // inserted, so the id read below goes unused.
                            newNotebook.save(parent.context);
                        }

                        if(version >= 2)
                        {
                            int sortOrder = notebookJson.getInt("Sort");
                            if(write)
                            {
                                newNotebook.setSortOrder(parent.context, sortOrder);
                            }
                        }

                        long notebookDbId = newNotebook.getId();

                        JSONArray notesJson = notebookJson.getJSONArray("Notes");
                        if(notebookType == Notebook.NotebookType.TextNotes)
                        {
                            for(int noteId = 0; noteId < notesJson.length(); noteId++)
                            {
                                JSONObject noteJson = notesJson.getJSONObject(noteId);

                                String title = noteJson.getString("Title");
                                String message = noteJson.getString("Message");

                                GregorianCalendar cDate = new GregorianCalendar();
                                // CDate and UDate are decimal strings of epoch milliseconds, as
                                // Export writes them.
                                cDate.setTimeInMillis(Long.parseLong(noteJson.getString("CDate")));

                                GregorianCalendar uDate = new GregorianCalendar();
                                uDate.setTimeInMillis(Long.parseLong(noteJson.getString("UDate")));

                                // The value stored under Important is passed to insertTextNote as
                                // its unimportant argument, matching what Export took from
                                // getUnimportant.
                                boolean unimportant = noteJson.getBoolean("Important");

                                if(write)
                                {
                                    db.insertTextNote(title, message, cDate, uDate, unimportant, notebookDbId);
                                }
                            }
                        }
                        else
                        {
                            for(int noteId = 0; noteId < notesJson.length(); noteId++)
                            {
                                JSONObject noteJson = notesJson.getJSONObject(noteId);

                                String title = noteJson.getString("Title");
                                String message = noteJson.getString("Message");

                                GregorianCalendar cDate = new GregorianCalendar();
                                cDate.setTimeInMillis(Long.parseLong(noteJson.getString("CDate")));

                                GregorianCalendar uDate = new GregorianCalendar();
                                uDate.setTimeInMillis(Long.parseLong(noteJson.getString("UDate")));

                                // The priority key is passed on as a plain int without mapping it
                                // back to an enum.
                                int priority = noteJson.getInt("Priority");
                                boolean finished = noteJson.getBoolean("Finished");

                                GregorianCalendar deadline = null;
                                if(version >= 2)
                                {
                                    long deadlineValue = Long.parseLong(noteJson.getString("Deadline"));
                                    // Zero, as written for a missing deadline, or any negative
                                    // value leaves deadline null.
                                    if(deadlineValue > 0)
                                    {
                                        deadline = new GregorianCalendar();
                                        deadline.setTimeInMillis(deadlineValue);
                                    }
                                }

                                if(write)
                                {
                                    db.insertTodoNote(title, message, cDate, uDate, priority, finished, deadline, notebookDbId);
                                }
                            }
                        }
                    }
                }

                // Select the first notebook
                Dictionary.setInt((Activity)parent.context, "LastNotebookId", 1);

                // End signal 0: the handler, now seeing running true, dismisses the spinner and
                // shows the success toast.
                progressHandler.sendEmptyMessage(0);
            }
            catch (Exception e)
            {
                // Catches every exception, including JSON, number parsing and file errors; -1
                // makes the handler show the import error dialog.
                Log.e(parent.context.getString(R.string.app_packet),
                        "An unknown error occurred while importing a database backup.");
                progressHandler.sendEmptyMessage(-1);
            }
        }
    }
}
