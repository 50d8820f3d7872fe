package de.talvelia.simplenotes;

import static de.talvelia.simplenotes.NotesListActivityTest.answerYes;
import static de.talvelia.simplenotes.NotesListActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import de.talvelia.simplenotes.common.Note;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TextNote;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.ui.SettingsActivity;
import de.talvelia.simplenotes.ui.export.Export;
import de.talvelia.simplenotes.ui.export.Import;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File backup = new File(Environment.getExternalStorageDirectory(), "SimpleNotes_Backup/db.json");

    private void fillDatabase() {
        TextNote manual = (TextNote) Notebook.loadAll(context).get(0).getNotes().get(0);
        manual.swapUnimportant();
        manual.saveUnimportantFlag(context);

        Notebook tasks = new Notebook("Tasks", Notebook.NotebookType.TodoList);
        tasks.save(context);
        tasks.setSortOrder(context, TodoNote.SortOrder.deadline.getCode());
        TodoNote task = new TodoNote();
        task.setTitle("Pay rent");
        task.setNote("by transfer");
        task.setDeadline(new GregorianCalendar(2027, 0, 31, 18, 0));
        tasks.addNote(context, task);
        task.setPriority(context, TodoNote.Priority.high);
        task.swapFinished(context);
        TodoNote plain = new TodoNote();
        plain.setTitle("Water plants");
        tasks.addNote(context, plain);
    }

    /** Every stored value of every notebook and note, as text. */
    private String dump() {
        StringBuilder dump = new StringBuilder();
        for (Notebook notebook : Notebook.loadAll(context)) {
            dump.append(notebook.getName()).append(' ').append(notebook.getType()).append(' ').append(notebook.getSortOrder()).append('\n');
            for (Note note : notebook.getNotes()) {
                dump.append(note.getTitle()).append('|').append(note.getNote()).append('|')
                        .append(note.getCreationDate().getTimeInMillis()).append('|').append(note.getUpdateDate().getTimeInMillis());
                if (note instanceof TextNote)
                    dump.append('|').append(((TextNote) note).getUnimportant());
                else
                    dump.append('|').append(((TodoNote) note).getPriority()).append('|').append(((TodoNote) note).isFinished())
                            .append('|').append(((TodoNote) note).getDeadline() == null ? 0 : ((TodoNote) note).getDeadline().getTimeInMillis());
                dump.append('\n');
            }
        }
        return dump.toString();
    }

    private SettingsActivity clickInSettings(String key) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(settings.findPreference(key));
        idle();
        return settings;
    }

    /** Lets the wizard's thread run until the screen shows its end. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void export() throws InterruptedException {
        clickInSettings(SettingsActivity.KEY_EXPORT);
        answerYes();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void exportWritesTheWholeDatabaseAsUtf16Json() throws Exception {
        fillDatabase();
        export();
        assertEquals(context.getString(R.string.export_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress dialog

        JSONObject json = new JSONObject(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_16));
        assertEquals(2, json.getInt("Version"));
        JSONArray notebooks = json.getJSONArray("Notebooks");
        assertEquals(2, notebooks.length());
        JSONObject notes = notebooks.getJSONObject(0);
        assertEquals("Notes", notes.getString("Name"));
        assertEquals(0, notes.getInt("Type"));
        assertEquals(-1, notes.getInt("Sort"));
        assertTrue(notes.getJSONArray("Notes").getJSONObject(0).getBoolean("Important"));
        JSONObject tasks = notebooks.getJSONObject(1);
        assertEquals(1, tasks.getInt("Type"));
        assertEquals(3, tasks.getInt("Sort"));
        JSONObject task = tasks.getJSONArray("Notes").getJSONObject(1); // finished, so last
        assertEquals("Pay rent", task.getString("Title"));
        assertEquals("by transfer", task.getString("Message"));
        assertEquals(Long.toString(new GregorianCalendar(2027, 0, 31, 18, 0).getTimeInMillis()), task.getString("Deadline"));
        assertTrue(task.getBoolean("Finished"));
        assertEquals(0, task.getInt("Priority"));
        assertTrue(Long.parseLong(task.getString("CDate")) > 0);
        assertTrue(Long.parseLong(task.getString("UDate")) > 0);
    }

    @Test
    public void importGivesBackWhatWasExported() throws Exception {
        fillDatabase();
        export();
        String exported = dump();
        Notebook.loadAll(context).get(1).delete(context);
        Notebook.loadAll(context).get(0).addNote(context, new TextNote());
        assertNotEquals(exported, dump());
        ShadowToast.reset();

        clickInSettings(SettingsActivity.KEY_IMPORT);
        answerYes();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.import_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(exported, dump());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("LastNotebookId", 0));
    }

    @Test
    public void importWithoutABackupOrWithABrokenOneChangesNothing() throws Exception {
        fillDatabase();
        String stored = dump();
        clickInSettings(SettingsActivity.KEY_IMPORT);
        assertEquals(context.getString(R.string.importwizard_nodata), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        backup.getParentFile().mkdirs();
        // not JSON; JSON whose second notebook's note lacks its message
        for (String broken : new String[] {"{\"Version\": 2, \"Notebooks\": [", "{\"Version\": 2, \"Notebooks\": ["
                + "{\"Name\": \"A\", \"Type\": 0, \"Sort\": -1, \"Notes\": []}, {\"Name\": \"B\", \"Type\": 0, \"Sort\": -1, \"Notes\": [{\"Title\": \"t\"}]}]}"}) {
            try (FileOutputStream out = new FileOutputStream(backup)) {
                out.write(broken.getBytes(StandardCharsets.UTF_16));
            }
            clickInSettings(SettingsActivity.KEY_IMPORT);
            answerYes();
            waitFor(() -> {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return context.getString(R.string.import_unsuccessful).equals(String.valueOf(shadowOf(latest).getMessage()));
            });
            assertEquals(stored, dump());
        }
    }

    @Test
    public void importResumedWhileRunningLeavesNoDialogOpen() throws Exception {
        export();
        Import importer = new Import(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        importer.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (!importer.isRunning())
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the import's first message only
        Dialog first = ShadowDialog.getLatestDialog();
        importer.resume();
        waitFor(() -> !importer.isRunning());
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExportThatCannotWriteSaysSoAndTheWizardsNextRunCountsFromZero() throws Exception {
        File folder = backup.getParentFile();
        assertTrue(folder.createNewFile()); // a file where the backup folder belongs
        Export export = new Export(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        export.start();
        answerYes();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(context.getString(R.string.export_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertTrue(folder.delete());
        export.start();
        answerYes();
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        Thread.sleep(100);
        idle();
        assertEquals(2, ShadowToast.shownToastCount()); // one success, told once the backup is written
        assertEquals(context.getString(R.string.export_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.exists());
    }
}
