package de.talvelia.simplenotes;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talvelia.simplenotes.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static String summary(PreferenceActivity activity, String key) {
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    @Test
    public void opensWithTheChosenEntriesAsSummaries() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Dark", summary(settings, SettingsActivity.KEY_DESIGN));
        assertEquals("Last edited first", summary(settings, SettingsActivity.KEY_SORT_ORDER_TEXT));
        assertEquals("Alphabetically", summary(settings, SettingsActivity.KEY_SORT_ORDER_TODO));
        assertEquals("Discard the changes", summary(settings, SettingsActivity.KEY_BACK_BUTTON));
        assertEquals("Version 1.0", summary(settings, SettingsActivity.KEY_SHOW_CHANGELOG));
    }
}
