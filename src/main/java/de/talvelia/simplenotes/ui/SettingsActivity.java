/*
 * Shows the app settings from the settings XML resource and keeps list preference summaries
 * showing their chosen entry. onCreate fills every summary once and wires click actions for
 * changelog, disclaimer, contact mail, export and import. onResume and onPause register and remove
 * the change listener, so summaries follow edits only while the screen is visible. The back key
 * and the home action both go through back(), which finishes with RESULT_OK.
 */
package de.talvelia.simplenotes.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.io.Design;
import de.talvelia.simplenotes.ui.export.Export;
import de.talvelia.simplenotes.ui.export.Import;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String KEY_DESIGN = "design";
	public static final String KEY_CONTACT_DEVELOPER = "contact_developer";
	public static final String KEY_ASK_BEFORE_DELETE = "ask_before_delete";
	public static final String KEY_SORT_ORDER_TEXT = "sort_order_text";
	public static final String KEY_SORT_ORDER_TODO = "sort_order_todo";
	public static final String KEY_BACK_BUTTON = "back_button";
	public static final String KEY_SHOW_DISCLAIMER = "show_disclaimer";
	public static final String KEY_SHOW_CHANGELOG = "show_changelog";
	public static final String KEY_EXPORT = "export_database";
	public static final String KEY_IMPORT = "import_database";

	/**
	 * Static so an export or import object outlives a recreated activity; onCreate reads export
	 * back after recreation.
	 */
	private static Export export;
    private static Import importer;

	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and before any view is built, or the
		// chosen design would not apply to this screen.
		setTheme(Design.getTheme(this));

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Prepare summary values
		updateAllViews();

		setPreferenceClickListeners();

        // Only when the activity is being recreated, an export was started earlier, and that
        // export is still running.
        if (savedInstanceState != null && export != null) {
            if (export.isRunning())
                export.resume();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; held-key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button behaves like the back key.
			case android.R.id.home:
				back();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets the OnPreferenceClickListeners where necessary
	 */
	private void setPreferenceClickListeners() {
		Preference changelog = findPreference(KEY_SHOW_CHANGELOG);
		changelog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Stays -1 if the package lookup fails, and the dialog is still shown with that
				// value.
				int currentVersion = -1;

				try {
					currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (NameNotFoundException e) {
					Log.e(getString(R.string.app_packet), "Error while trying to receive program version code");
					e.printStackTrace();
				}

				Dialogs.showChangelogDialog(preference.getContext(), currentVersion);
				return true;
			}
		});

		Preference disclaimer = findPreference(KEY_SHOW_DISCLAIMER);
		disclaimer.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Dialogs.showDisclaimer(preference.getContext());
				return true;
			}
		});

		Preference mail = findPreference(KEY_CONTACT_DEVELOPER);
		mail.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// URL-encoded because the subject is appended to the mailto URI as a query
					// parameter, so the brackets are escaped.
					String subject = URLEncoder.encode("[SimpleNotes]", "utf-8");
					// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
					// addresses.
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
					mailIntent.setData(Uri.parse("mailto:development@notes.example?subject=" + subject));
					startActivity(Intent.createChooser(mailIntent, getString(R.string.settings_contact_developer_choosertitle)));
				} catch (UnsupportedEncodingException e) {
					Log.e(getString(R.string.app_packet), "UTF-8 is not supported on this device.");
				}

				return true;
			}
		});

        Preference exportPref = findPreference(KEY_EXPORT);
        exportPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each tap creates a new Export that replaces any earlier one in the static field.
                export = new Export(preference.getContext());
                export.start();
                return true;
            }
        });

        Preference importPref = findPreference(KEY_IMPORT);
        importPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                importer = new Import(preference.getContext());
                importer.start();
                return true;
            }
        });
	}

	@Override
	protected void onPause() {
		super.onPause();

		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Updates all summary values
	 */
	private void updateAllViews() {
		// The changelog summary is filled only here, since it comes from the installed package
		// version, not from a stored preference.
		updateDesign();
		updateSortOrderText();
		updateSortOrderTodo();
		updateBackButton();
		updateShowChangelog();
	}

	/**
	 * Update the summary for design
	 */
	private void updateDesign() {
		ListPreference design = (ListPreference) findPreference(KEY_DESIGN);
		// getEntry returns the label that belongs to the stored value, so the summary shows the
		// readable choice, not the raw value.
		design.setSummary(design.getEntry());
	}

	/**
	 * Update the summary for sort order of TextNotes
	 */
	private void updateSortOrderText() {
		ListPreference sortOrder = (ListPreference) findPreference(KEY_SORT_ORDER_TEXT);
		sortOrder.setSummary(sortOrder.getEntry());
	}

	/**
	 * Update the summary for sort order of TodoNotes
	 */
	private void updateSortOrderTodo() {
		ListPreference sortOrder = (ListPreference) findPreference(KEY_SORT_ORDER_TODO);
		sortOrder.setSummary(sortOrder.getEntry());
	}

	/**
	 * Update the summary for the back button
	 */
	private void updateBackButton() {
		ListPreference backButton = (ListPreference) findPreference(KEY_BACK_BUTTON);
		backButton.setSummary(backButton.getEntry());
	}

	/**
	 * Update the summary for changelog
	 */
	private void updateShowChangelog() {
		try {
			// Flag 0 requests only the basic package info, which already includes versionName.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			Preference showChangelog = findPreference(KEY_SHOW_CHANGELOG);
			showChangelog.setSummary(String.format(getString(R.string.settings_show_changelog_description),
					packageInfo.versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys without a summary to refresh, such as ask_before_delete, are ignored.
		if (key.equals(KEY_DESIGN))
			updateDesign();
		else if (key.equals(KEY_SORT_ORDER_TEXT))
			updateSortOrderText();
		else if (key.equals(KEY_SORT_ORDER_TODO))
			updateSortOrderTodo();
		else if (key.equals(KEY_BACK_BUTTON))
			updateBackButton();
	}

	private void back() {
		// Callers get RESULT_OK whether or not any preference changed.
		Intent returnIntent = new Intent(this, SettingsActivity.class);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
