/*
 * Drives the quick-add home screen widget. onUpdate gives each widget instance an icon click that
 * opens QuickAddWidgetClickActivity with that instance's id, and onDeleted drops the stored
 * notebook link for each removed widget.
 */
package de.talvelia.simplenotes.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.io.DatabaseHelper;

public class QuickAddWidgetProvider extends AppWidgetProvider {
	public static final String EXTRA_WIDGET_ID = "de.talvelia.simplenotes.WIDGETID";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int currentAppWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_add);

			Intent clickIntent = new Intent(context, QuickAddWidgetClickActivity.class);
			clickIntent.putExtra(EXTRA_WIDGET_ID, currentAppWidgetId);
			// Using the widget id as the request code keeps one distinct PendingIntent per widget,
			// and FLAG_UPDATE_CURRENT refreshes the extra of an existing one instead of letting
			// widgets share a single intent.
			PendingIntent pendingClickIntent = PendingIntent.getActivity(context, currentAppWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_icon, pendingClickIntent);

			appWidgetManager.updateAppWidget(currentAppWidgetId, views);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		DatabaseHelper db = new DatabaseHelper(context);

		for (int currentId : appWidgetIds)
			db.deleteQuickNoteWidget(currentId);

		super.onDeleted(context, appWidgetIds);
	}
}
