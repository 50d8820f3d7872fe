/*
 * Robolectric tests that drive NotesListActivity through its menu, drawer, list taps and long
 * presses, then check the shown titles, the drawer counts and what Notebook.loadAll reads back
 * from storage. Each test seeds notebooks and preferences before starting the activity, so the
 * start sees them. The static helpers idle, answerYes, shownNotes, edit, runStarted and classOf
 * are shared with the other test classes. An editor that the list starts for a result runs through
 * runStarted: the child is built from the recorded intent, acted on, and its result is handed back
 * to the list, so the list's refresh follows.
 */
package de.talvelia.simplenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import de.talvelia.simplenotes.common.Note;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.ui.AddTextNoteActivity;
import de.talvelia.simplenotes.ui.EditTextNoteActivity;
import de.talvelia.simplenotes.ui.NotesListActivity;
import de.talvelia.simplenotes.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class NotesListActivityTest {
    /**
     * Robolectric gives each test a fresh application, so notebooks and preferences written in one
     * test are not seen by another.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper; clicks whose effects are posted, such as dialogs
     * or list refreshes, take hold only after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the most recent AlertDialog; it throws if no such dialog was ever shown in this
     * test.
     */
    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds a new instance on each call, so calling it again shows what was stored rather than
     * what an earlier instance holds in memory.
     */
    private static NotesListActivity start() {
        return Robolectric.buildActivity(NotesListActivity.class).setup().get();
    }

    private Notebook notebook(String name, Notebook.NotebookType type, String... titles) {
        Notebook notebook = new Notebook(name, type);
        notebook.save(context);
        for (String title : titles) {
            Note note = type == Notebook.NotebookType.TextNotes ? new de.talvelia.simplenotes.common.TextNote() : new TodoNote();
            note.setTitle(title);
            notebook.addNote(context, note);
        }
        return notebook;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Titles come from the adapter items' toString in adapter order, which is the shown order;
     * with no adapter yet the list is empty.
     */
    static List<String> shownNotes(Activity activity) {
        ListView notes = list(activity, R.id.noteslist_notes);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; notes.getAdapter() != null && i < notes.getAdapter().getCount(); i++)
            titles.add(notes.getAdapter().getItem(i).toString());
        return titles;
    }

    /**
     * Inflates the row fresh, with no view to reuse, so the subtext reflects the adapter's current
     * data rather than a row drawn earlier.
     */
    private static String notebookCount(Activity activity, int position) {
        ListView notebooks = list(activity, R.id.noteslist_notebooks);
        return ((TextView) notebooks.getAdapter().getView(position, null, notebooks).findViewById(R.id.notebooklist_subtext)).getText().toString();
    }

    private static void tapNote(Activity activity, int position) {
        ListView notes = list(activity, R.id.noteslist_notes);
        // With no row view, this goes straight to the item click listener, as a tap would.
        notes.performItemClick(null, position, notes.getAdapter().getItemId(position));
    }

    private static void longPressNote(Activity activity, int position) {
        ListView notes = list(activity, R.id.noteslist_notes);
        // Calls the long-click listener directly, then idles so that the dialog or list refresh it
        // posts takes effect.
        notes.getOnItemLongClickListener().onItemLongClick(notes, null, position, notes.getAdapter().getItemId(position));
        idle();
    }

    static Intent edit(Activity list, String title, int menuItem) {
        return edit(list, title, null, menuItem);
    }

    /** Runs the activity that this one started for a result, then hands its result back. */
    static Intent runStarted(Activity parent, Consumer<Activity> action) {
        // Takes, and so consumes, the next intent started for a result; it fails if the parent
        // started none.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        Activity child = Robolectric.buildActivity(classOf(started.intent).asSubclass(Activity.class), started.intent).setup().get();
        action.accept(child);
        idle();
        // receiveResult delivers the child's result code and data to the parent's onActivityResult
        // under the request code recorded for that intent.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return started.intent;
    }

    /** Runs the editor that the list started: types a title, runs the action, chooses a menu item (0: Back). */
    static Intent edit(Activity list, String title, Consumer<Activity> action, int menuItem) {
        return runStarted(list, editor -> {
            if (title != null)
                ((EditText) editor.findViewById(R.id.edittextnote_title)).setText(title);
            if (action != null)
                action.accept(editor);
            // Item 0 means Back, sent as a key press so that the editor's own Back handling
            // decides whether to save or discard.
            if (menuItem == 0)
                editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            else
                shadowOf(editor).clickMenuItem(menuItem);
            idle();
            // When deleting is set not to ask, the editor has already finished here and nothing is
            // clicked.
            if (!editor.isFinishing())
                answerYes(); // the question before deleting
        });
    }

    /**
     * Turns ClassNotFoundException into an AssertionError, so callers and lambdas need no
     * checked-exception handling.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startShowsTheLastNotebookAndTheChangelogOncePerVersion() {
        Notebook work = notebook("Work", Notebook.NotebookType.TextNotes, "Call Anna");
        // LastNotebookId picks the notebook the list opens with.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LastNotebookId", (int) work.getId()).commit();

        NotesListActivity activity = start();
        assertEquals("Work", activity.getTitle());
        assertEquals(Arrays.asList("Call Anna"), shownNotes(activity));
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        // Closing the changelog records the current version, which is why the second start below
        // shows none.
        changelog.findViewById(R.id.changelog_closebutton).performClick();
        idle();

        // The stored id now points at nothing, so the second start falls back to the default
        // notebook, whose only note is the manual.
        work.delete(context);
        activity = start();
        assertEquals(changelog, ShadowDialog.getLatestDialog()); // not shown again for this version
        assertEquals("Notes", activity.getTitle()); // the stored notebook is gone: the first one
        assertEquals(Arrays.asList(context.getString(R.string.manual_title)), shownNotes(activity));
    }

    @Test
    public void drawerShowsTheTappedNotebookAndKeepsCountsCurrent() {
        notebook("Shopping", Notebook.NotebookType.TodoList, "Milk", "Bread");
        NotesListActivity activity = start();
        ListView notebooks = list(activity, R.id.noteslist_notebooks);
        // The default "Notes" notebook sits at position 0, so the new one is at 1.
        assertEquals("Notes", ((Notebook) notebooks.getAdapter().getItem(0)).getName());

        notebooks.performItemClick(null, 1, notebooks.getAdapter().getItemId(1));
        assertEquals("Shopping", activity.getTitle());
        // Alphabetical order here is the to-do default; the settings test shows "Alphabetically"
        // as the default summary.
        assertEquals(Arrays.asList("Bread", "Milk"), shownNotes(activity));
        assertEquals(notebooks.getAdapter().getItemId(1), PreferenceManager.getDefaultSharedPreferences(context).getInt("LastNotebookId", 0));
        // To-do rows read "open of total open", while text notebooks show a plain count; the "1
        // notes" below is the manual note.
        assertEquals("2 of 2 open", notebookCount(activity, 1));

        ((EditText) activity.findViewById(R.id.quicknote_text)).setText("Eggs");
        // With text in the quick-note field, Add stores it at once instead of opening the editor.
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_add);
        assertEquals("3 of 3 open", notebookCount(activity, 1));
        assertEquals("1 notes", notebookCount(activity, 0));
    }

    @Test
    public void createsRenamesAndDeletesNotebooks() {
        NotesListActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_create_notebook);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addnotebook_name)).setText("Errands");
        ((Spinner) dialog.findViewById(R.id.addnotebook_typespinner)).setSelection(Notebook.NotebookType.TodoList.getKey());
        dialog.findViewById(R.id.addnotebook_createbutton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Errands", activity.getTitle());
        // Index 0 is the new notebook here, ahead of the default one.
        Notebook errands = Notebook.loadAll(context).get(0);
        assertEquals(Notebook.NotebookType.TodoList, errands.getType());

        shadowOf(activity).clickMenuItem(R.id.notelist_menu_rename_notebook);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Errands", ((EditText) dialog.findViewById(R.id.addnotebook_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.addnotebook_name)).setText("Chores");
        dialog.findViewById(R.id.addnotebook_createbutton).performClick();
        assertEquals("Chores", activity.getTitle());
        // Still two notebooks: renaming changes the existing one rather than adding another.
        assertEquals(2, Notebook.loadAll(context).size());

        shadowOf(activity).clickMenuItem(R.id.notelist_menu_delete_notebook);
        // Deleting a to-do notebook asks with its own to-do question.
        assertEquals(context.getString(R.string.notebook_delete_ask_todo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerYes();
        // Once the shown notebook is deleted, the list falls back to the default notebook.
        assertEquals("Notes", activity.getTitle());
        assertEquals(1, Notebook.loadAll(context).size());
    }

    @Test
    public void addsQuickNotesAndNotesWrittenInTheEditor() {
        NotesListActivity activity = start();
        EditText quickNote = (EditText) activity.findViewById(R.id.quicknote_text);
        quickNote.setText("Quick one");
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_add);
        assertEquals("", quickNote.getText().toString());
        assertTrue(shownNotes(activity).contains("Quick one"));
        // 2 is the manual note plus the quick note.
        assertEquals(2, Notebook.loadAll(context).get(0).getNotesCount());

        // The field was cleared above, so Add now opens the editor for a new note.
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_add);
        Intent editor = edit(activity, "Long one", R.id.editnote_menu_Save);
        assertEquals(AddTextNoteActivity.class, classOf(editor));
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_add);
        edit(activity, null, R.id.editnote_menu_Save); // empty: not stored
        // 3 is the manual note, the quick note and "Long one"; the empty save added none.
        assertEquals(3, Notebook.loadAll(context).get(0).getNotesCount());
        assertTrue(shownNotes(activity).contains("Long one"));
    }

    @Test
    public void editedNoteIsSavedDeletedOrLeftAsItWas() {
        NotesListActivity activity = start();
        // Position 0 is the manual note of the default notebook; tapping an existing note opens
        // the edit activity rather than the add activity.
        tapNote(activity, 0);
        assertEquals(EditTextNoteActivity.class, classOf(edit(activity, "Renamed", R.id.editnote_menu_Save)));
        assertEquals(Arrays.asList("Renamed"), shownNotes(activity));

        tapNote(activity, 0);
        edit(activity, "Changed", 0); // Back discards by default
        assertEquals(Arrays.asList("Renamed"), shownNotes(activity));

        tapNote(activity, 0);
        edit(activity, null, R.id.editnote_menu_Delete);
        assertEquals(0, shownNotes(activity).size());
        assertEquals(0, Notebook.loadAll(context).get(0).getNotesCount());
    }

    @Test
    public void longPressMarksATextNoteUnimportantAndSortsItLast() {
        Notebook ideas = notebook("Ideas", Notebook.NotebookType.TextNotes, "a", "b");
        // Alphabetical order makes a come first before the long press.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LastNotebookId", (int) ideas.getId()).putString("sort_order_text", "alphabetically").commit();
        NotesListActivity activity = start();
        // Marking a unimportant moves it after b, even though alphabetical order would put it
        // first.
        longPressNote(activity, 0);
        assertEquals(Arrays.asList("b", "a"), shownNotes(activity));
        assertEquals(Arrays.asList("b", "a"), shownNotes(start())); // stored

        // a now sits at position 1; a second long press unmarks it and it returns to first place.
        longPressNote(activity, 1);
        assertEquals(Arrays.asList("a", "b"), shownNotes(activity));
    }

    @Test
    public void toDoListFinishesPrioritisesAndDeletesFinishedTasks() {
        Notebook tasks = notebook("Tasks", Notebook.NotebookType.TodoList, "a", "b", "c");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LastNotebookId", (int) tasks.getId()).commit();
        NotesListActivity activity = start();
        ListView notes = list(activity, R.id.noteslist_notes);
        // Idling lets the list lay out its rows, so getChildAt(0) returns the row of a.
        idle();
        ((CheckBox) notes.getChildAt(0).findViewById(R.id.todonoteslist_finished)).performClick();
        // Finishing a sends it to the end, and the drawer count drops to two open tasks.
        assertEquals(Arrays.asList("b", "c", "a"), shownNotes(activity)); // finished last
        assertEquals("2 of 3 open", notebookCount(activity, 1));

        // Position 1 is now c; the priority dialog's item index is the priority key, and high
        // moves c to the top.
        longPressNote(activity, 1);
        AlertDialog priorities = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(priorities).clickOnItem(TodoNote.Priority.high.getKey());
        idle();
        assertEquals(Arrays.asList("c", "b", "a"), shownNotes(activity));
        // Index 1 of loadAll is Tasks, the default notebook being 0, and its first note is c with
        // the high priority.
        assertEquals(TodoNote.Priority.high, ((TodoNote) Notebook.loadAll(context).get(1).getNotes().get(0)).getPriority());

        shadowOf(activity).clickMenuItem(R.id.notelist_menu_delete_finished);
        // Deleting finished tasks asks first; confirming removes only a.
        answerYes();
        assertEquals(Arrays.asList("c", "b"), shownNotes(activity));
        assertEquals(2, Notebook.loadAll(context).get(1).getNotesCount());
    }

    @Test
    public void sortMenuOrdersTheShownNotebookAndKeepsTheOrder() {
        Notebook tasks = notebook("Tasks", Notebook.NotebookType.TodoList, "b", "a");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LastNotebookId", (int) tasks.getId()).putString("sort_order_todo", "new").commit();
        // The note named b gets a deadline, so a deadline sort can be told apart from an
        // alphabetical one.
        TodoNote b = (TodoNote) tasks.getNotes().get(0);
        b.setDeadline(new GregorianCalendar(2030, 0, 1));
        b.save(context, tasks.getId());
        NotesListActivity activity = start();
        assertEquals(2, shownNotes(activity).size());

        // A sort chosen from the menu is stored on the shown notebook, so a new activity and
        // loadAll both see it.
        shadowOf(activity).clickMenuItem(R.id.notelist_menu_sort_alphabetically);
        assertEquals(Arrays.asList("a", "b"), shownNotes(activity));
        assertEquals(Arrays.asList("a", "b"), shownNotes(start()));
        assertEquals(TodoNote.SortOrder.alphabetically.getCode(), Notebook.loadAll(context).get(1).getSortOrder());

        shadowOf(activity).clickMenuItem(R.id.notelist_menu_sort_deadline);
        // By deadline, b comes first because a has no deadline.
        assertEquals(Arrays.asList("b", "a"), shownNotes(activity)); // a task without a deadline comes last
    }

    @Test
    public void settingsOpenFromTheMenuAndTheirChangesAreTakenUp() {
        notebook("Todo", Notebook.NotebookType.TextNotes, "b", "a");
        // The controller is kept because the activity is recreated after the settings result, and
        // controller.get() then returns the new instance.
        ActivityController<NotesListActivity> controller = Robolectric.buildActivity(NotesListActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.notelist_menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class, classOf(settings.intent));
        assertEquals(Arrays.asList("How to use SimpleNotes"), shownNotes(controller.get()));

        // These writes stand in for changes made in settings; LastNotebookId 2 must select the
        // notebook made above, since the recreated list then shows its notes a and b.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("design", "light")
                .putString("sort_order_text", "alphabetically").putInt("LastNotebookId", 2).commit();
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        idle();
        NotesListActivity recreated = controller.get();
        // The drawer background follows the light design only after the RESULT_OK from settings is
        // handled.
        assertEquals(context.getResources().getColor(R.color.noteslist_notebooksdrawer_background_light),
                ((ColorDrawable) list(recreated, R.id.noteslist_notebooks).getBackground()).getColor());
        assertEquals(Arrays.asList("a", "b"), shownNotes(recreated));
    }
}
