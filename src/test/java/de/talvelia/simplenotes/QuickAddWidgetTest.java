/*
 * Robolectric tests for the quick-add home-screen widget. Tapping its icon starts
 * QuickAddWidgetClickActivity with the widget id. An unbound widget first runs the config
 * activity, which lists the text notebooks, and then the editor. A bound widget goes straight to
 * the editor, and the binding is kept in DatabaseHelper. Started children run through
 * NotesListActivityTest.runStarted, so each result returns to the click activity before its state
 * is checked. A binding whose notebook is gone is dropped on the next tap, and the widget-deleted
 * broadcast removes the binding.
 */
package de.talvelia.simplenotes;

import static de.talvelia.simplenotes.NotesListActivityTest.classOf;
import static de.talvelia.simplenotes.NotesListActivityTest.idle;
import static de.talvelia.simplenotes.NotesListActivityTest.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.talvelia.simplenotes.common.Note;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.io.DatabaseHelper;
import de.talvelia.simplenotes.ui.AddTextNoteActivity;
import de.talvelia.simplenotes.ui.QuickAddWidgetClickActivity;
import de.talvelia.simplenotes.ui.QuickAddWidgetConfigActivity;
import de.talvelia.simplenotes.ui.QuickAddWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class QuickAddWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager creates widgets and inflates their remote views, so taps on those views
     * fire the pending intents set on them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Taps the widget's icon and returns the activity that the tap started. */
    private Activity tap(int widgetId) {
        // The icon's pending intent starts an activity that is recorded on the application; the
        // widget id extra reads -1 if it is missing.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_icon).performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(QuickAddWidgetClickActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(QuickAddWidgetProvider.EXTRA_WIDGET_ID, -1));
        return Robolectric.buildActivity(QuickAddWidgetClickActivity.class, started).setup().get();
    }

    private void runChild(Activity parent, Class<? extends Activity> expected, java.util.function.Consumer<Activity> action) {
        // Checks that the started child is the expected class, after its result has already been
        // handed back.
        assertEquals(expected, classOf(runStarted(parent, action)));
    }

    private void write(Activity parent, String title) {
        runChild(parent, AddTextNoteActivity.class, editor -> {
            ((EditText) editor.findViewById(R.id.edittextnote_title)).setText(title);
            shadowOf(editor).clickMenuItem(R.id.editnote_menu_Save);
        });
    }

    private List<? extends Note> notesOf(int index) {
        return Notebook.loadAll(context).get(index).getNotes();
    }

    @Test
    public void firstTapBindsANotebookAndLaterTapsAddNotesToIt() {
        Notebook ideas = new Notebook("Ideas", Notebook.NotebookType.TextNotes);
        ideas.save(context);
        new Notebook("Tasks", Notebook.NotebookType.TodoList).save(context);
        // The widget is created with no binding, so the first tap must ask for a notebook.
        int widgetId = widgets.createWidget(QuickAddWidgetProvider.class, R.layout.widget_add);

        Activity click = tap(widgetId);
        runChild(click, QuickAddWidgetConfigActivity.class, config -> {
            ListView notebooks = (ListView) config.findViewById(R.id.widgetconfig_list);
            // Tasks is a to-do notebook, so the two entries are Ideas and the default notebook.
            assertEquals(2, notebooks.getAdapter().getCount()); // the text notebooks only
            assertEquals("Ideas", notebooks.getAdapter().getItem(0).toString());
            // The separator takes the dark colour, the default design.
            assertEquals(context.getResources().getColor(R.color.seperator_line_dark),
                    ((ColorDrawable) config.findViewById(R.id.widgetconfig_seperatorline).getBackground()).getColor());
            // Choosing position 0 binds the widget to Ideas; the click activity then moves on to
            // the editor.
            notebooks.performItemClick(null, 0, 0);
        });
        write(click, "First idea");
        // A saved note is confirmed with a toast, and the click activity finishes.
        assertEquals(context.getString(R.string.note_added), ShadowToast.getTextOfLatestToast());
        assertEquals("First idea", notesOf(0).get(0).getTitle());
        assertTrue(click.isFinishing());

        click = tap(widgetId); // bound now: straight to the editor
        write(click, "");
        assertEquals(1, notesOf(0).size()); // an empty note is not stored
        assertTrue(click.isFinishing());
    }

    @Test
    public void aWidgetWhoseNotebookIsGoneAsksAgainAndDeletingItDropsTheBinding() {
        // The second of two ids is used, so the test does not rely on the first id a host hands
        // out.
        int widgetId = widgets.createWidgets(QuickAddWidgetProvider.class, R.layout.widget_add, 2)[1];
        Notebook ideas = new Notebook("Ideas", Notebook.NotebookType.TextNotes);
        ideas.save(context);
        // The binding is stored directly, and its notebook is then deleted, so the binding points
        // at a notebook that no longer exists.
        new DatabaseHelper(context).insertQuickNoteWidget(widgetId, ideas.getId());
        ideas.delete(context);

        Activity click = tap(widgetId);
        // peek leaves the started config intent in place and only checks which activity the tap
        // chose.
        assertEquals(QuickAddWidgetConfigActivity.class.getName(),
                shadowOf(click).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The stale binding is removed on the tap, before a new notebook is picked.
        assertFalse(new DatabaseHelper(context).quickNoteWidgetExists(widgetId));

        // A binding is stored again so that the delete broadcast has one to remove.
        new DatabaseHelper(context).insertQuickNoteWidget(widgetId, 1);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(context, QuickAddWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)); // as the host does
        // Idling delivers the broadcast to the provider, which drops the binding.
        idle();
        assertNull(new DatabaseHelper(context).getQuickNoteWidget(widgetId));
    }
}
