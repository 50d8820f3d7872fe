package de.talvelia.simplenotes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TextNote;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
}
