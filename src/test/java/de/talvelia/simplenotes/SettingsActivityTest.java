/*
 * Robolectric tests for SettingsActivity and for how its preferences change other screens. They
 * cover summaries that show the chosen entries and follow changes, Back and delete behaviour in
 * the editor, the changelog and disclaimer dialogs reading their text per locale, and the contact
 * entry that builds a mail chooser. The default locale is saved when the class is built and
 * restored after each test, because one test switches it to German.
 */
package de.talvelia.simplenotes;

import static de.talvelia.simplenotes.NotesListActivityTest.edit;
import static de.talvelia.simplenotes.NotesListActivityTest.idle;
import static de.talvelia.simplenotes.NotesListActivityTest.shownNotes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import de.talvelia.simplenotes.ui.NotesListActivity;
import de.talvelia.simplenotes.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test runs, so restoreLocale always puts back the locale the test started
     * with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String summary(PreferenceActivity activity, String key) {
        // String.valueOf turns a missing summary into "null" instead of throwing, so the assertion
        // reports the mismatch.
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    private static void click(PreferenceActivity activity, String key) {
        // Calls the preference's click listener directly and then idles, so a dialog it opens is
        // showing on return.
        activity.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(activity.findPreference(key));
        idle();
    }

    private static String dialogText(SettingsActivity settings, String key) {
        click(settings, key);
        // The changelog and the disclaimer are both read from this text view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.changelog_log)).getText().toString();
    }

    @Test
    public void opensWithTheChosenEntriesAsSummariesAndFollowsChanges() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Dark", summary(settings, SettingsActivity.KEY_DESIGN));
        // These are the defaults when nothing has been stored yet.
        assertEquals("Last edited first", summary(settings, SettingsActivity.KEY_SORT_ORDER_TEXT));
        assertEquals("Alphabetically", summary(settings, SettingsActivity.KEY_SORT_ORDER_TODO));
        assertEquals("Discard the changes", summary(settings, SettingsActivity.KEY_BACK_BUTTON));
        assertEquals("Version 1.0", summary(settings, SettingsActivity.KEY_SHOW_CHANGELOG));

        // as the list dialogs set them
        ((ListPreference) settings.findPreference(SettingsActivity.KEY_DESIGN)).setValue("light");
        ((ListPreference) settings.findPreference(SettingsActivity.KEY_SORT_ORDER_TODO)).setValue("deadline");
        ((ListPreference) settings.findPreference(SettingsActivity.KEY_BACK_BUTTON)).setValue("save");
        assertEquals("Light", summary(settings, SettingsActivity.KEY_DESIGN));
        assertEquals("By deadline", summary(settings, SettingsActivity.KEY_SORT_ORDER_TODO));
        assertEquals("Save the changes", summary(settings, SettingsActivity.KEY_BACK_BUTTON));
    }

    @Test
    public void editorDeletesWithoutAskingAndSavesOnBackWhenSoSet() {
        // With asking turned off, edit() finds the editor already finished after Delete and clicks
        // no dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ask_before_delete", false)
                .putString("back_button", "save").commit();
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class).setup().get();
        ListView notes = (ListView) list.findViewById(R.id.noteslist_notes);

        // Position 0 is the manual note of the default notebook.
        notes.performItemClick(null, 0, 0);
        edit(list, "Saved by Back", 0);
        assertEquals(Arrays.asList("Saved by Back"), shownNotes(list));

        notes.performItemClick(null, 0, 0);
        edit(list, null, R.id.editnote_menu_Delete);
        // No AlertDialog was shown anywhere in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shownNotes(list).size());
    }

    @Test
    public void changelogAndDisclaimerShowTheirAssetsInGermanUnderAGermanLocale() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The changelog text starts with the version heading.
        assertEquals("Version 1.0", dialogText(settings, SettingsActivity.KEY_SHOW_CHANGELOG).split("\n")[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.changelog_closebutton).performClick();
        // Closing the changelog from settings also stores the version, just as closing it at start
        // does.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("Version", 0));
        // The split at a space that follows a period keeps only the first sentence.
        assertEquals("SimpleNotes keeps your notes only on this device.",
                dialogText(settings, SettingsActivity.KEY_SHOW_DISCLAIMER).split("(?<=\\.) ")[0]);

        // Only the default locale changes, and the dialogs opened after it read the German assets.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("- Notizbücher mit Textnotizen und To-do-Listen", dialogText(settings, SettingsActivity.KEY_SHOW_CHANGELOG).split("\n")[1]);
        // This is the changelog dialog; it is kept so its title can still be checked after the
        // disclaimer opens above it.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertEquals("SimpleNotes speichert deine Notizen nur auf diesem Gerät.",
                dialogText(settings, SettingsActivity.KEY_SHOW_DISCLAIMER).split("(?<=\\.) ")[0]);
        assertEquals(context.getString(R.string.changelog), shadowOf(disclaimer).getTitle());
        assertEquals(context.getString(R.string.disclaimer), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void contactDeveloperOpensAChooserForAMailWithTheSubject() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, SettingsActivity.KEY_CONTACT_DEVELOPER);

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.settings_contact_developer_choosertitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is URL-encoded in the mailto data, so its square brackets appear as %5B and
        // %5D.
        assertEquals("mailto:development@notes.example?subject=%5BSimpleNotes%5D", mail.getData().toString());
    }
}
