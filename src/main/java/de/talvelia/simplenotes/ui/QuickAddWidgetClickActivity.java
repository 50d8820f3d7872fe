package de.talvelia.simplenotes.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Note;
import de.talvelia.simplenotes.common.TextNote;
import de.talvelia.simplenotes.io.DatabaseHelper;

/**
 * Responsible if the widget button is pressed
 */
public class QuickAddWidgetClickActivity extends Activity {
	//Request-Codes
	public static final int REQUEST_NEW_TEXTNOTE= 120;
	/**
	 * Request codes tell the configuration result apart from the new-note result in
	 * onActivityResult.
	 */
	public static final int REQUEST_CONFIG= 121;
	//Send notes
    /**
     * Extras to send the note to {@link AddTextNoteActivity}
     */
    public static final String EXTRA_SEND_NOTE = "de.talvelia.simplenotes.NOTE2ADD";
    public static final String EXTRA_SEND_WIDGET = "de.talvelia.simplenotes.NEW_NOTE_WIDGET";
    public static final String EXTRA_SEND_WIDGET_ID = "de.talvelia.simplenotes.WIDGET_ID";
    /**
     * Extras to return the note from {@link AddTextNoteActivity}
     */
    public static final String EXTRA_RETURN_NOTE = "de.talvelia.simplenotes.RETURN_NEW_NOTE";
    public static final String EXTRA_RETURN_EDIT_NOTE_RETURN_STATE = "de.talvelia.simplenotes.RETURN_NOTE_STATE";
    /**
     * Properties to store saved instances
     */
    private long notebookId;
    private int widgetId;
    @Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		//Get the widget id which was clicked
        widgetId= getIntent().getIntExtra("de.talvelia.simplenotes.WIDGETID", -1);
		//Create it if not exists
		if(!checkConnection()){
			// With no valid link, the widget is configured first; otherwise the note editor opens
			// directly.
			showConfigActivity();
		} else {
			showAddNoteActivity();
		}
	}
    /**
     * Checks if the widget is linked to an existing notebook
     * @return
     * 		return true if the link exists or false if not
     */
    private boolean checkConnection(){
    	// Also sets notebookId and deletes a widget link whose notebook no longer exists. A
    	// missing widget id arrives as -1.
    	boolean connected=false;
    	DatabaseHelper databaseHelper= new DatabaseHelper(QuickAddWidgetClickActivity.this);
    	if (databaseHelper.quickNoteWidgetExists(widgetId)){ //Does the widget exist?
        	notebookId= getNotebookId(widgetId);
        	if (!databaseHelper.listExists(notebookId)){
        		//Notebook does not exist, widget invalid
        		databaseHelper.deleteQuickNoteWidget(widgetId);
        		connected=false;
        	} else {
        		connected=true;
        	}
        } else {
        	//Code does not exist
    		connected=false;
    	}
    	return connected;
    }
    /**
     * Returns the notebook id
     * Required by {@link #checkConnection()}
     * @param widgetID
     * @return The notebook id as long
     */
    private long getNotebookId(int widgetID){
    	long returnValue=0;
    	DatabaseHelper databaseHandler= new DatabaseHelper(QuickAddWidgetClickActivity.this);
		Cursor cursor = databaseHandler.getQuickNoteWidget(widgetID); //Is the Widget linked ?
		// Reads the cursor directly, so getQuickNoteWidget must return it positioned on the row
		// with a lists_id column.
		returnValue=cursor.getLong(cursor.getColumnIndex("lists_id"));
		cursor.close();
		databaseHandler.closeDb();
    	return returnValue;
    }
    /**
     * Shows the activity {@link QuickAddWidgetConfigActivity}
     * Opened on the first time the widget is clicked
     */
    private void showConfigActivity(){
    	Intent intent= new Intent(QuickAddWidgetClickActivity.this, QuickAddWidgetConfigActivity.class);
    	intent.putExtra(EXTRA_SEND_WIDGET_ID, widgetId);
    	// The widget id is passed on so the configuration can link this widget to a notebook.
    	startActivityForResult(intent, REQUEST_CONFIG);
    }
    /**
     * Shows the activity {@link AddTextNoteActivity}
     * Opened if every precondition is fulfilled
     */
    private void showAddNoteActivity(){
    	Note note = new TextNote();
    	
    	Intent i= new Intent(QuickAddWidgetClickActivity.this, AddTextNoteActivity.class);
    	// Marks the add activity as started from the widget.
    	i.putExtra(EXTRA_SEND_WIDGET, true);
        i.putExtra(EXTRA_SEND_NOTE, note);
		startActivityForResult(i, REQUEST_NEW_TEXTNOTE);
    }

    @Override
    protected void onActivityResult(int requestCode,
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Any result other than OK, from either child activity, ends this activity without saving.
		if(resultCode != RESULT_OK){ //Will be on cancel, power button, etc.
			finish();
		} else { //Everything ok
			switch(requestCode){
				case REQUEST_CONFIG:
					// The link is checked again, since it exists only if the configuration created
					// it.
					if (checkConnection()){
						showAddNoteActivity();
					} else {
						finish(); //No notebook to add the note to
					}
					break;
				case REQUEST_NEW_TEXTNOTE:
					// A missing state reads as -1, which never matches Save, so nothing is saved.
					int returnState = intent.getIntExtra(EXTRA_RETURN_EDIT_NOTE_RETURN_STATE, -1);
	        		if (returnState!= EditTextNoteFragment.ReturnState.Save.getCode()){
	        			finish(); //The user did not want it
	        		} else {
						Note note = intent.getParcelableExtra(EXTRA_RETURN_NOTE);
	        			// A note whose title and text are both empty is dropped.
	        			if (note.getTitle().equals("") && note.getNote().equals("")) {
	        	    		finish();
	        	    	} else {
		        			// notebookId was set by the last checkConnection call.
		        			note.save(QuickAddWidgetClickActivity.this, notebookId);
		        			Toast.makeText(QuickAddWidgetClickActivity.this, getString(R.string.note_added), Toast.LENGTH_LONG).show();
	
		        			//Return to the home screen
		        			Intent launch= new Intent(Intent.ACTION_MAIN);
		        			// Starting the home activity returns the user to the launcher after
		        			// the note is saved.
		        			launch.addCategory(Intent.CATEGORY_HOME);
		        			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(launch);
		        			finish();
	        			}
        			}
	        		break;
			}
		}
	}
}
