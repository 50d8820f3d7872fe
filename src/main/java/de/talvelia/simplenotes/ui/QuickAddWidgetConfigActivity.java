/*
 * Lets the user pick a text notebook for a newly placed quick-add widget. onCreate reads the
 * widget id from the launching intent, or from saved state after recreation, then loads the text
 * notebooks and lists them. Tapping one stores the link between the widget and that notebook
 * through DatabaseHelper and returns RESULT_OK with the widget id. onSaveInstanceState keeps the
 * id and the loaded list, so a recreated activity does not reload them.
 */
package de.talvelia.simplenotes.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.io.DatabaseHelper;
import de.talvelia.simplenotes.io.Design;

import java.util.ArrayList;

public class QuickAddWidgetConfigActivity extends Activity implements AdapterView.OnItemClickListener {
	// Data
	private int widgetId;
	private ArrayList<Notebook> notebooks;
	// View
	private ListView notebookList;
	private ArrayAdapter<Notebook> notebookAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Design.getTheme(this));
		super.onCreate(savedInstanceState);

		// Set before anything else, so backing out, or finishing below because no notebook exists,
		// leaves the result cancelled.
		setResult(RESULT_CANCELED);

		if (savedInstanceState == null) {
			// Get data from intent
			Bundle extras = getIntent().getExtras();

			// The app-specific extra takes precedence over the standard widget id extra. With only
			// the standard extra missing, the id becomes AppWidgetManager.INVALID_APPWIDGET_ID.
			if (extras.containsKey("de.talvelia.simplenotes.WIDGET_ID"))
				widgetId = extras.getInt("de.talvelia.simplenotes.WIDGET_ID", -1);
			else
				widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			// Create default objects
			notebooks = Notebook.loadAll(this, Notebook.NotebookType.TextNotes);
		} else {
			// Restore data from onSaveInstanceState bundle
			widgetId = savedInstanceState.getInt("widgetId");
			// Restored as the same Parcelable list that onSaveInstanceState wrote.
			notebooks = savedInstanceState.getParcelableArrayList("notebooks");
		}

		// With no text notebook there is nothing to link the widget to, so the user is told and
		// the activity finishes with the cancelled result.
		if (notebooks.size() == 0) {
			Toast.makeText(this, R.string.widget_config_error_no_notebook, Toast.LENGTH_LONG).show();
			finish();
		}

		setContentView(R.layout.activity_quickaddwidget_config);

		// Design
		findViewById(R.id.widgetconfig_seperatorline).setBackgroundColor(getResources().getColor(Design.Color.getColor(this, Design.Color.KEY_SEPERATOR_LINE)));

		// Get View elements
		notebookList = (ListView) findViewById(R.id.widgetconfig_list);

		fillNotebookList();
	}

	/**
	 * Initializes the list with notebooks
	 */
	private void fillNotebookList() {
		// Reached only after setContentView, so a null list means the layout has no view with that
		// id; the case is logged instead of crashing.
		if (notebookList == null)
			Log.w(getString(R.string.app_packet), "ListView Notebook not initialized while trying to fill");
		else {
			notebookAdapter = new ArrayAdapter<Notebook>(this, android.R.layout.simple_list_item_1, notebooks);
			notebookList.setAdapter(notebookAdapter);
			notebookAdapter.notifyDataSetChanged();

			notebookList.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter backed by notebooks, at the tapped position.
		Notebook notebook = (Notebook) parent.getItemAtPosition(position);

		DatabaseHelper db = new DatabaseHelper(this);
		// Stores which notebook this widget adds notes to; QuickAddWidgetProvider.onDeleted
		// removes the entry again by widget id.
		db.insertQuickNoteWidget(widgetId, notebook.getId());

		Intent resultValue = new Intent();
		// The widget host expects the widget id back in the result intent to finish placing the
		// widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("widgetId", widgetId);
		outState.putParcelableArrayList("notebooks", notebooks);

		super.onSaveInstanceState(outState);
	}
}
