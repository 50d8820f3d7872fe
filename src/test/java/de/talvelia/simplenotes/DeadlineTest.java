package de.talvelia.simplenotes;

import static de.talvelia.simplenotes.NotesListActivityTest.edit;
import static de.talvelia.simplenotes.NotesListActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.ui.NotesListActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeadlineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private NotesListActivity startWithToDoList() {
        Notebook tasks = new Notebook("Tasks", Notebook.NotebookType.TodoList);
        tasks.save(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LastNotebookId", (int) tasks.getId()).commit();
        return Robolectric.buildActivity(NotesListActivity.class).setup().get();
    }

    private TodoNote storedTask() {
        return (TodoNote) Notebook.loadAll(context).get(1).getNotes().get(0);
    }

    private static void chooseDeadline(Activity editor) {
        editor.findViewById(R.id.edittextnote_deadline).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.deadline_date)).updateDate(2021, 2, 4);
        date.findViewById(R.id.deadline_date_okbutton).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.deadline_time)).setCurrentHour(8);
        ((TimePicker) time.findViewById(R.id.deadline_time)).setCurrentMinute(15);
        time.findViewById(R.id.deadline_time_okbutton).performClick();
    }

    @Test
    public void aDeadlineChosenInTheDialogsIsStoredAndKeptOnLaterEdits() {
        NotesListActivity list = startWithToDoList();
        shadowOf(list).clickMenuItem(R.id.notelist_menu_add);
        edit(list, "Pay rent", DeadlineTest::chooseDeadline, R.id.editnote_menu_Save);

        GregorianCalendar deadline = storedTask().getDeadline();
        assertEquals(new GregorianCalendar(2021, 2, 4, 8, 15).getTimeInMillis() / 60000, deadline.getTimeInMillis() / 60000);

        ((ListView) list.findViewById(R.id.noteslist_notes)).performItemClick(null, 0, 0);
        edit(list, "Pay the rent", R.id.editnote_menu_Save);
        assertEquals("Pay the rent", storedTask().getTitle());
        assertEquals(deadline, storedTask().getDeadline());

        // past, so drawn in the overdue colour, after a restart too
        list = Robolectric.buildActivity(NotesListActivity.class).setup().get();
        ListView notes = (ListView) list.findViewById(R.id.noteslist_notes);
        idle();
        assertEquals(context.getResources().getColor(R.color.deadline_expired),
                ((TextView) notes.getChildAt(0).findViewById(R.id.todonoteslist_text)).getCurrentTextColor());
    }

    @Test
    public void removeInTheDateDialogClearsTheDeadline() {
        NotesListActivity list = startWithToDoList();
        shadowOf(list).clickMenuItem(R.id.notelist_menu_add);
        edit(list, "Pay rent", DeadlineTest::chooseDeadline, R.id.editnote_menu_Save);

        ((ListView) list.findViewById(R.id.noteslist_notes)).performItemClick(null, 0, 0);
        edit(list, null, editor -> {
            editor.findViewById(R.id.edittextnote_deadline).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.deadline_date_removebutton).performClick();
            assertEquals(context.getString(R.string.no_deadline),
                    ((TextView) editor.findViewById(R.id.edittextnote_deadline)).getText().toString());
        }, R.id.editnote_menu_Save);
        assertNull(storedTask().getDeadline());
    }
}
