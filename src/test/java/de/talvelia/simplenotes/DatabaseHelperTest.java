package de.talvelia.simplenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TextNote;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.io.DatabaseHelper;
import de.talvelia.simplenotes.io.DbContract;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What each schema version added, by the version it first appeared in. */
    private static final String[][] SCHEMA = {
            {"CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL DEFAULT '', "
                    + "message TEXT NOT NULL DEFAULT '', creationdate TEXT NOT NULL, updatedate TEXT NOT NULL)"},
            {"ALTER TABLE notes ADD COLUMN unimportant INTEGER DEFAULT 0"},
            {"CREATE TABLE lists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL DEFAULT '')",
                    "INSERT INTO lists (name) VALUES ('Notes')",
                    "ALTER TABLE notes ADD COLUMN lists_id INTEGER DEFAULT 1"},
            {"ALTER TABLE lists ADD COLUMN type INTEGER DEFAULT 0",
                    "CREATE TABLE todonotes (id INTEGER PRIMARY KEY AUTOINCREMENT, notes_id INTEGER NOT NULL, finished INTEGER NOT NULL DEFAULT 0)"},
            {"ALTER TABLE todonotes ADD COLUMN priority INTEGER DEFAULT 1"},
            {"CREATE TABLE quickaddwidget (id INTEGER PRIMARY KEY AUTOINCREMENT, widget_id INTEGER NOT NULL, lists_id INTEGER NOT NULL)"},
            {"ALTER TABLE todonotes ADD COLUMN deadline TEXT NOT NULL DEFAULT '0'"},
    };

    @Test
    public void newDatabaseHoldsTheDefaultNotebookWithTheManual() {
        ArrayList<Notebook> notebooks = Notebook.loadAll(context);

        assertEquals(1, notebooks.size());
        Notebook notebook = notebooks.get(0);
        assertEquals(1, notebook.getId());
        assertEquals("Notes", notebook.getName());
        assertEquals(Notebook.NotebookType.TextNotes, notebook.getType());
        assertEquals(1, notebook.getNotesCount());
        TextNote manual = (TextNote) notebook.getNotes().get(0);
        assertEquals(context.getString(R.string.manual_title), manual.getTitle());
        assertEquals(context.getString(R.string.manual_message), manual.getNote());
    }

    @Test
    public void everyOlderVersionIsUpgradedKeepingItsNotes() {
        for (int version = 1; version < DbContract.DB_VERSION; version++) {
            context.deleteDatabase(DbContract.DB_NAME);
            SQLiteDatabase old = context.openOrCreateDatabase(DbContract.DB_NAME, Context.MODE_PRIVATE, null);
            for (int step = 0; step < version; step++)
                for (String sql : SCHEMA[step])
                    old.execSQL(sql);
            old.execSQL("INSERT INTO notes (title, message, creationdate, updatedate) VALUES ('Old', 'kept', '1000', '2000')");
            old.setVersion(version);
            old.close();

            ArrayList<Notebook> notebooks = Notebook.loadAll(context);
            assertEquals("from version " + version, 1, notebooks.size());
            Notebook notebook = notebooks.get(0);
            assertEquals(Notebook.NotebookType.TextNotes, notebook.getType());
            assertEquals(-1, notebook.getSortOrder());
            TextNote note = (TextNote) notebook.getNotes().get(0);
            assertEquals("Old", note.getTitle());
            assertEquals("kept", note.getNote());
            assertEquals(1000, note.getCreationDate().getTimeInMillis());
            assertFalse(note.getUnimportant());
            assertEquals(DbContract.DB_VERSION, new DatabaseHelper(context).getReadableDatabase().getVersion());

            // the to-do and widget tables work at the new version
            Notebook tasks = new Notebook("Tasks", Notebook.NotebookType.TodoList);
            tasks.save(context);
            tasks.addNote(context, new TodoNote());
            TodoNote task = (TodoNote) Notebook.loadAll(context).get(1).getNotes().get(0);
            assertEquals(TodoNote.Priority.normal, task.getPriority());
            assertNull(task.getDeadline());
            new DatabaseHelper(context).insertQuickNoteWidget(7, 1);
        }
    }
}
