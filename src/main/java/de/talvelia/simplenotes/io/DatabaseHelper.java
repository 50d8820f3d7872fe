package de.talvelia.simplenotes.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Notebook;

import java.util.GregorianCalendar;

/**
 * Each operation opens its own database handle and closes the previous one, so this helper holds
 * at most one open handle at a time.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME            = "SimpleNotes.db";
	private static final int    DB_VERSION         = 8;
	private static final String NOTES_TABLE        = "notes";
	private static final String LISTS_TABLE        = "lists";
	private static final String TODO_NOTES_TABLE   = "todonotes";
	private static final String QUICK_WIDGET_TABLE = "quickaddwidget";
	
	/**
	 * Shared handle, replaced on every call; cursor-returning methods leave it open so their
	 * Cursor can still read rows.
	 */
	private SQLiteDatabase db;
	/**
	 * Used for localized default texts and for the log tag.
	 */
	private Context        dbContext;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.dbContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh schema at version 8, matching the sum of all upgrade steps; the column lists here
		// must stay in line with the upgradeDbV* methods.
		String sqlExec = "CREATE TABLE " + NOTES_TABLE + " " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"title TEXT NOT NULL DEFAULT '', " +
				"message TEXT NOT NULL DEFAULT '', " +
				"creationdate TEXT NOT NULL, " +
				"updatedate TEXT NOT NULL, " +
				"unimportant INTEGER DEFAULT 0, " +
				"lists_id INTEGER DEFAULT 1)";
		db.execSQL(sqlExec);
		sqlExec = "CREATE TABLE " + LISTS_TABLE + " " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT NOT NULL DEFAULT '',"+
				"type INTEGER DEFAULT 0, " +
				"sort INTEGER NOT NULL DEFAULT -1)";
		db.execSQL(sqlExec);
		// The default notebook is the first row of a new AUTOINCREMENT table, so it receives id 1,
		// which the lists_id default and the manual note below rely on.
		ContentValues values = new ContentValues();
		values.put("name", dbContext.getString(R.string.default_name));
		values.put("type", 0);
		db.insert(LISTS_TABLE, null, values);
		// Seeds a manual note in the default notebook; creation and update times are both the
		// epoch millisecond count as decimal text.
		ContentValues dummyNote = new ContentValues();
		dummyNote.put("title", dbContext.getString(R.string.manual_title));
		dummyNote.put("message", dbContext.getString(R.string.manual_message));
		dummyNote.put("creationdate", Long.toString(new GregorianCalendar().getTimeInMillis()));
		dummyNote.put("updatedate", Long.toString(new GregorianCalendar().getTimeInMillis()));
		dummyNote.put("lists_id", 1);
		db.insert(NOTES_TABLE, null, dummyNote);
		sqlExec = "CREATE TABLE " + TODO_NOTES_TABLE + " " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"notes_id INTEGER NOT NULL, " +
				"finished INTEGER NOT NULL DEFAULT 0, " +
				"priority INTEGER DEFAULT 1, " +
				"deadline TEXT NOT NULL DEFAULT '0', " +
				"notified INTEGER NOT NULL DEFAULT 0)";
		db.execSQL(sqlExec);
		sqlExec = "CREATE TABLE " + QUICK_WIDGET_TABLE + " " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"widget_id INTEGER NOT NULL, " +
				"lists_id INTEGER NOT NULL)";
		db.execSQL(sqlExec);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades fall through so every step from oldVersion onwards is applied
		switch (oldVersion) {
        // Example: oldVersion 5 runs upgradeDbV6, then V7, then V8, and the break stops after V8.
        case 1: upgradeDbV2(db);
        case 2: upgradeDbV3(db);
        case 3: upgradeDbV4(db);
        case 4: upgradeDbV5(db);
        case 5: upgradeDbV6(db);
        case 6: upgradeDbV7(db);
        case 7: upgradeDbV8(db);
            break;
        // Any oldVersion outside 1 to 7 only logs and leaves the schema untouched.
        default:
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed upgrading Database from version " + oldVersion + " to " + newVersion);
        }
	}
	
	/**
	 * Adds the notification flag and the notebook sort column; existing notebooks get sort -1, the
	 * same default onCreate uses.
	 */
	private void upgradeDbV8(SQLiteDatabase db) {
	    String sqlExec = "ALTER TABLE " + TODO_NOTES_TABLE + " ADD COLUMN notified INTEGER NOT NULL DEFAULT '0'";
        db.execSQL(sqlExec);
        sqlExec = "ALTER TABLE " + LISTS_TABLE + " ADD COLUMN sort INTEGER NOT NULL DEFAULT -1";
        db.execSQL(sqlExec);
    }
	
	/**
	 * Existing to-do rows get deadline '0', the marker the insert and update methods write when
	 * there is no deadline.
	 */
	private void upgradeDbV7(SQLiteDatabase db) {
        String sqlExec = "ALTER TABLE " + TODO_NOTES_TABLE + " ADD COLUMN deadline TEXT NOT NULL DEFAULT '0'";
        db.execSQL(sqlExec);
    }
	
	/**
	 * Same definition as the widget table in onCreate.
	 */
	private void upgradeDbV6(SQLiteDatabase db) {
        String sqlExec = "CREATE TABLE " + QUICK_WIDGET_TABLE + " " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "widget_id INTEGER NOT NULL, " +
                "lists_id INTEGER NOT NULL)";
        db.execSQL(sqlExec);
    }
	
    /**
     * Existing to-do rows get priority 1, the same default as a fresh schema.
     */
    private void upgradeDbV5(SQLiteDatabase db) {
        String sqlExec = "ALTER TABLE " + TODO_NOTES_TABLE + " ADD COLUMN priority INTEGER DEFAULT 1";
	    db.execSQL(sqlExec);
    }
	
    /**
     * Existing notebooks get type 0. The to-do table starts with only the columns known at this
     * step; later steps add priority, deadline and notified.
     */
    private void upgradeDbV4(SQLiteDatabase db) {
        String sqlExec = "ALTER TABLE " + LISTS_TABLE + " ADD COLUMN type INTEGER DEFAULT 0";
        db.execSQL(sqlExec);
        sqlExec = "CREATE TABLE " + TODO_NOTES_TABLE + " " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "notes_id INTEGER NOT NULL, " +
                "finished INTEGER NOT NULL DEFAULT 0)";
        db.execSQL(sqlExec);
    }

    private void upgradeDbV3(SQLiteDatabase db) {
        // Must run before the lists_id column is added: the default notebook inserted here gets id
        // 1, and the column default of 1 then puts every existing note into it.
        String sqlExec = "CREATE TABLE " + LISTS_TABLE + " " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL DEFAULT '')";
        db.execSQL(sqlExec);
        ContentValues values = new ContentValues();
        values.put("name", dbContext.getString(R.string.default_name));
        db.insert(LISTS_TABLE, null, values);
        sqlExec = "ALTER TABLE " + NOTES_TABLE + " ADD COLUMN lists_id INTEGER DEFAULT 1";
        db.execSQL(sqlExec);
    }

    private void upgradeDbV2(SQLiteDatabase db) {
        String sqlExec = "ALTER TABLE " + NOTES_TABLE + " ADD COLUMN unimportant INTEGER DEFAULT 0";
        db.execSQL(sqlExec);
    }
    
    /**
     * Can be called repeatedly or before any handle has been opened; both checks skip the close in
     * those cases.
     */
    public void closeDb() {
    	if (db != null) {
    		if (db.isOpen()) {
    			db.close();
    		}
    	}
    }

    /**
     * Times are stored as milliseconds since the epoch written as decimal text.
     */
    private String getCurrentDateString() {
        GregorianCalendar date = new GregorianCalendar();
        return Long.toString(date.getTimeInMillis());
    }

    private String getDateString(GregorianCalendar date) {
        return Long.toString(date.getTimeInMillis());
    }
    
    /**
     * Empties all four tables and resets the AUTOINCREMENT counters in sqlite_sequence, so the
     * next inserted row in each table gets id 1 again. No default notebook is recreated, and the
     * handle stays open afterwards.
     */
    public void formatDatabase() {
        closeDb();
    	db = getWritableDatabase();
    	db.delete(NOTES_TABLE, null, null);
        db.delete(TODO_NOTES_TABLE,  null, null);
    	db.delete(LISTS_TABLE, null, null);
        db.delete(QUICK_WIDGET_TABLE, null, null);
    	db.delete("sqlite_sequence", null, null);
	}
    
    /**
     * Column order shared by getTextNotes and getTextNote.
     */
    private String[] getTextNoteProjection() {
        String returnValue[] = {"id", "title", "message", "creationdate", "updatedate", "unimportant", "lists_id"};
        return returnValue;
    }

    /**
     * Returns notes of one notebook in id order, that is, insertion order. The cursor is already
     * on its first row, or after the last one if the notebook is empty.
     */
    public Cursor getTextNotes(long notebookId) {
        closeDb();
        String[] projection = getTextNoteProjection();
        String orderBy = "id";
        String where = "lists_id = ?";
        String[] arguments = {Long.toString(notebookId)};
        db = getReadableDatabase();
        Cursor returnValue = db.query(NOTES_TABLE, projection, where, arguments, null, null, orderBy);
        returnValue.moveToFirst();
        return returnValue;
    }

    /**
     * Returns null when no note has this id, after closing both the cursor and the handle, so
     * callers must check for null before reading.
     */
    public Cursor getTextNote(long id) {
        closeDb();
        String[] projection = getTextNoteProjection();
        String where = "id = ?";
        String[] arguments = {Long.toString(id)};
        db = getReadableDatabase();
        Cursor returnValue = db.query(NOTES_TABLE, projection, where, arguments, null, null, null);
        if ((returnValue.getCount() == 0)) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed loading note. ID " + id + " does not exist.");
            returnValue.close();
            closeDb();
            returnValue = null;
        } else {
            returnValue.moveToFirst();
        }
        return returnValue;
    }

    /**
     * Yields a single row with a single column holding the count; moving to the first row lets
     * callers read it at index 0 right away.
     */
    public Cursor getNoteCount(long notebookId) {
    	closeDb();
    	String sqlQuery = "SELECT COUNT(*) FROM " + NOTES_TABLE + " WHERE lists_id = ?";
    	String[] arguments = {Long.toString(notebookId)};
        db = getWritableDatabase();
        Cursor returnValue = db.rawQuery(sqlQuery, arguments);
        returnValue.moveToFirst();
        return returnValue;
    }

    /**
     * Creation and update time get the same value, so a new note reads as never edited. Returns
     * the row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public long insertTextNote(String title, String note, long listId) {
    	closeDb();
        String creationdate = getCurrentDateString();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", note);
        values.put("creationdate", creationdate);
        values.put("updatedate", creationdate);
        values.put("lists_id", listId);
        db = getWritableDatabase();
        long returnValue = db.insert(NOTES_TABLE, null, values);
        closeDb();
        return returnValue;
    }

    /**
     * Keeps caller-supplied timestamps. The unimportant flag is bound as an integer 1 or 0.
     */
    public long insertTextNote(String title, String note, GregorianCalendar creationdate, GregorianCalendar updatedate, boolean unimportant, long listId) {
        closeDb();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", note);
        values.put("creationdate", Long.toString(creationdate.getTimeInMillis()));
        values.put("updatedate", Long.toString(updatedate.getTimeInMillis()));
        values.put("unimportant", unimportant);
        values.put("lists_id", listId);
        db = getWritableDatabase();
        long returnValue = db.insert(NOTES_TABLE, null, values);
        closeDb();
        return returnValue;
    }
    
    /**
     * Refreshes updatedate along with title and message. Returns false and logs when no row has
     * this id.
     */
    public boolean updateTextNote(long id, String title, String note) {
    	closeDb();
        String updatedate = getCurrentDateString();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", note);
        values.put("updatedate", updatedate);
        db = getWritableDatabase();
        int updatedRows = db.update(NOTES_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating note. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }
    
    /**
     * Changes only the flag, so updatedate is left as it was.
     */
    public boolean updateTextNoteImportance(long id, boolean unimportant) {
    	closeDb();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("unimportant", unimportant);
        db = getWritableDatabase();
        int updatedRows = db.update(NOTES_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating note. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }
    
    /**
     * Reuses the same argument array for notes_id, because a to-do row references its note by that
     * id. To-do data is removed only when a note row was actually deleted.
     */
    public void deleteNote(long id) {
    	closeDb();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        db = getWritableDatabase();
        if (db.delete(NOTES_TABLE, where, arguments) == 0) {
            Log.e (dbContext.getString(R.string.app_packet), "DB: Failed deleting note. ID " + id + " does not exist.");
        } else {
            where = "notes_id = ?";
            db.delete(TODO_NOTES_TABLE, where, arguments);
        }
        closeDb();
    }
    
    /**
     * True means no reminder is pending. That holds when the note is finished, has no deadline, or
     * the deadline already passed. Example: unfinished with a deadline one hour ahead gives false;
     * the same note marked finished gives true.
     */
    private boolean todoNoteNotifiedValue(GregorianCalendar deadline, boolean finished) {
        GregorianCalendar currentDate = new GregorianCalendar();
        return (finished || (deadline == null) || deadline.before(currentDate));
    }
    
    public Cursor getTodoNotes(long notebookId) {
        closeDb();
        String sqlQuery = "SELECT " + NOTES_TABLE + ".id, title, message, creationdate, updatedate, finished, "
                                      + "priority, deadline, notified FROM " + NOTES_TABLE + " LEFT JOIN " + TODO_NOTES_TABLE
                                      + " ON " + NOTES_TABLE + ".id=notes_id WHERE lists_id = ?";
        String[] arguments = {Long.toString(notebookId)};
        db = getReadableDatabase();
        Cursor returnValue = db.rawQuery(sqlQuery, arguments);
        returnValue.moveToFirst();
        return returnValue;
    }

    /**
     * Unlike getTextNote, this returns an empty cursor instead of null when the id is unknown.
     */
    public Cursor getTodoNote(long id) {
        closeDb();
        String sqlQuery = "SELECT " + NOTES_TABLE + ".id, title, message, creationdate, updatedate, finished, "
                                    + "priority, deadline, notified FROM " + NOTES_TABLE + " LEFT JOIN " + TODO_NOTES_TABLE
                                    + " ON " + NOTES_TABLE + ".id=notes_id WHERE " + NOTES_TABLE + ".id = ?";
        String[] arguments = {Long.toString(id)};
        db = getReadableDatabase();
        Cursor returnValue = db.rawQuery(sqlQuery, arguments);
        returnValue.moveToFirst();
        return returnValue;
    }

    public long insertTodoNote(String title, String text, GregorianCalendar deadline, long listId) {
        closeDb();
        long id = insertTextNote(title, text, listId);
        String deadlineString = "0";
        if (deadline != null) {
            deadlineString = getDateString(deadline);
        }
        ContentValues values = new ContentValues();
        values.put("notes_id", id);
        values.put("deadline", deadlineString);
        db = getWritableDatabase();
        db.insert(TODO_NOTES_TABLE, null, values);
        closeDb();
        return id;
    }

    /**
     * Imports a complete to-do note. The note itself is always stored as important. The deadline
     * is bound as a number, and the TEXT affinity of the column stores it as text like the string
     * the other overload writes.
     */
    public long insertTodoNote(String title, String text, GregorianCalendar creationDate, GregorianCalendar updateDate, int priority, boolean isFinished, GregorianCalendar deadline, long listId) {
        closeDb();
        long id = insertTextNote(title, text, creationDate, updateDate, false, listId);
        ContentValues values = new ContentValues();
        values.put("notes_id", id);
        values.put("priority", priority);
        values.put("finished", isFinished);
        values.put("deadline", deadline == null ? 0 : deadline.getTimeInMillis());
        values.put("notified", todoNoteNotifiedValue(deadline, isFinished));
        db = getWritableDatabase();
        db.insert(TODO_NOTES_TABLE, null, values);
        closeDb();
        return id;
    }

    /**
     * Updates the note row, then the to-do row through updateTodoNoteDeadline. That second step
     * runs even when no note matched, and the return value reflects only the note update.
     */
    public boolean updateTodoNote(long id, String title, String note, GregorianCalendar deadline, boolean isFinished) {
    	closeDb();
        String updatedate = getCurrentDateString();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message"  , note);
        values.put("updatedate", updatedate);
        db = getWritableDatabase();
        int updatedRows = db.update(NOTES_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating note. ID " + id + " does not exist.");
        }
        updateTodoNoteDeadline(id, deadline, isFinished);

        return updatedRows > 0;
    }
    
    /**
     * Rewrites deadline and recomputes notified, so moving a deadline into the future re-arms the
     * reminder of an unfinished note.
     */
    private void updateTodoNoteDeadline(long id, GregorianCalendar deadline, boolean isFinished) {
        closeDb();
        String deadlineString = "0";
        if (deadline != null) {
            deadlineString = getDateString(deadline);
        }
        String where = "notes_id = ?";
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("deadline", deadlineString);
        values.put("notified", todoNoteNotifiedValue(deadline, isFinished));
        db = getWritableDatabase();
        db.update(TODO_NOTES_TABLE, values, where, arguments);
        closeDb();
    }
    
    /**
     * id is the note id, matched against notes_id. notified is recomputed from the given deadline:
     * finishing a note suppresses its reminder, and reopening it with a future deadline sets it
     * pending again.
     */
    public boolean updateTodoNoteFinished(long id, boolean isFinished, GregorianCalendar deadline) {
    	closeDb();
        String where = "notes_id = ?";
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("finished", isFinished);
        values.put("notified", todoNoteNotifiedValue(deadline, isFinished));
        db = getWritableDatabase();
        int updatedRows = db.update(TODO_NOTES_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating note. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }
    
    /**
     * Matches by note id through notes_id. Returns false when the note has no to-do row.
     */
    public boolean updateTodoNotePriority(long id, int priority) {
    	closeDb();
        String where = "notes_id = ?";
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("priority", priority);
        db = getWritableDatabase();
        int updatedRows = db.update(TODO_NOTES_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating note. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }

    /**
     * Column order shared by all getList overloads.
     */
    private String[] getListsProjection() {
        String returnValue[] = {"id", "name", "type", "sort"};
        return returnValue;
    }
    
    /**
     * All notebooks in id order; the sort column is returned but not used for ordering.
     */
    public Cursor getList() {
        closeDb();
        String[] projection = getListsProjection();
        String orderBy = "id";
        db = getReadableDatabase();
        Cursor returnValue = db.query(LISTS_TABLE, projection, null, null, null, null, orderBy);
        returnValue.moveToFirst();
        return returnValue;
    }
    
    /**
     * Filters on the integer that notebookType.getKey returns, compared with the type column.
     */
    public Cursor getList(Notebook.NotebookType notebookType) {
        closeDb();
        String[] projection = getListsProjection();
        String orderBy = "id";
        String where = "type = ?";
        String[] arguments = {Integer.toString(notebookType.getKey())};
        db = getReadableDatabase();
        Cursor returnValue = db.query(LISTS_TABLE, projection, where, arguments, null, null, orderBy);
        returnValue.moveToFirst();
        return returnValue;
    }
    
    /**
     * Same null-on-missing contract as getTextNote.
     */
    public Cursor getList(long id) {
        closeDb();
    	String[] projection = getListsProjection();
        String where = "id = ?";
        String[] arguments = {Long.toString(id)};
        db = getReadableDatabase();
        Cursor returnValue = db.query(LISTS_TABLE, projection, where, arguments , null, null, null);
        if ((returnValue.getCount() == 0)) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed loading List. ID " + id + " does not exist.");
            returnValue.close();
            closeDb();
            returnValue = null;
        } else {
            returnValue.moveToFirst();
        }
    	return returnValue;
    }
    
    /**
     * Closes its cursor but leaves the handle open until the next call.
     */
    public boolean listExists(long id) {
        closeDb();
        String sqlQuery = "SELECT COUNT(*) FROM " + LISTS_TABLE + " WHERE id = ?";
        String[] arguments = {Long.toString(id)};
        db = getReadableDatabase();
        Cursor result = db.rawQuery(sqlQuery, arguments);
        result.moveToFirst();
        boolean exists = result.getLong(0) > 0;
        result.close();
        return exists;
    }
    
    /**
     * Only types 0 and 1 are accepted; any other value logs and returns 0 without touching the
     * database. New notebooks get the sort column default of -1.
     */
    public long insertList(String name, int type) {
        long id = 0;
        if ((type < 0) || (type > 1)) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Illegal notebooktype " + type + ". Creating notebook aborted.");
        } else {
            closeDb();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("type", type);
            db = getWritableDatabase();
            id = db.insert(LISTS_TABLE, null, values);
            closeDb();
        }
        return id;
    }
    
    public boolean updateListName(long id, String name) {
        closeDb();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("name", name);
        db = getWritableDatabase();
        int updatedRows = db.update(LISTS_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
                Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating list. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }
    
    public boolean updateListSortOrder(long id, int sort) {
        closeDb();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        ContentValues values = new ContentValues();
        values.put("sort", sort);
        db = getWritableDatabase();
        int updatedRows = db.update(LISTS_TABLE, values, where, arguments);
        closeDb();
        if (updatedRows == 0) {
                Log.e(dbContext.getString(R.string.app_packet), "DB: Failed updating list. ID " + id + " does not exist.");
        }
        return updatedRows > 0;
    }
    
    /**
     * The same argument array is reused for lists_id, so the notebook's notes go too. Those notes
     * are deleted even when no notebook row had this id; their to-do rows are not touched here.
     */
    public void deleteTextNoteList(long id) {
        closeDb();
        db = getWritableDatabase();
        String where = "id = ?";        
        String[] arguments = {Long.toString(id)};
        int deletedRows = db.delete(LISTS_TABLE, where, arguments);
        where = "lists_id = ?";
        db.delete(NOTES_TABLE, where, arguments);
        closeDb();
        if (deletedRows == 0) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed deleting note. ID " + id + " does not exist.");
        }
    }
    
    public void deleteTodoNoteList(long id) {
        closeDb();
        db = getWritableDatabase();
        String sqlQuery = "SELECT " + TODO_NOTES_TABLE + ".id FROM " + TODO_NOTES_TABLE + 
                                      " LEFT JOIN " + NOTES_TABLE + " ON notes_id = " + NOTES_TABLE + ".id" +
                                      " WHERE lists_id = ?";
        String[] arguments = {Long.toString(id)};
        Cursor todoNotes = db.rawQuery(sqlQuery, arguments);
        todoNotes.moveToFirst();
        while (!todoNotes.isAfterLast()) {
            int todoNote = todoNotes.getInt(todoNotes.getColumnIndex("id"));
            String where = "id = ?";
            String[] arg = {Integer.toString(todoNote)};
            db.delete(TODO_NOTES_TABLE, where, arg);
            todoNotes.moveToNext();
        }
        todoNotes.close();
        // Opens a new handle and deletes the notes and the notebook row.
        deleteTextNoteList(id);
    }
    
    private String[] getQuickNoteWidgetProjection() {
        String returnValue[] = {"id", "widget_id", "lists_id"};
        return returnValue;
    }
    
    /**
     * Looks up by the widget id, not by the row id. Returns null, after closing cursor and handle,
     * when the widget has no binding.
     */
    public Cursor getQuickNoteWidget(long widgetId) {
        closeDb();
        String[] projection = getQuickNoteWidgetProjection();
        String where = "widget_id = ?";
        String[] arguments = {Long.toString(widgetId)};
        db = getReadableDatabase();
        Cursor returnValue = db.query(QUICK_WIDGET_TABLE, projection, where, arguments , null, null, null);
        if ((returnValue.getCount() == 0)) {
            Log.e(dbContext.getString(R.string.app_packet), "DB: Failed loading note. ID " + widgetId + " does not exist.");
            returnValue.close();
            closeDb();
            returnValue = null;
        } else {
            returnValue.moveToFirst();
        }
        return returnValue;
    }
    
    public boolean quickNoteWidgetExists(long widgetId) {
        closeDb();
        String sqlQuery = "SELECT COUNT(*) FROM " + QUICK_WIDGET_TABLE + " WHERE widget_id = ?";
        String[] arguments = {Long.toString(widgetId)};
        db = getReadableDatabase();
        Cursor result = db.rawQuery(sqlQuery, arguments);
        result.moveToFirst();
        boolean exists = result.getLong(0) > 0;
        result.close();
        return exists;
    }
    
    /**
     * Adds a row without checking for an existing binding; a second call for the same widget adds
     * a second row, and quickNoteWidgetExists is the separate check for that.
     */
    public long insertQuickNoteWidget(long widgetId, long notebookId) {
        closeDb();
        ContentValues values = new ContentValues();
        values.put("widget_id", widgetId);
        values.put("lists_id", notebookId);
        db = getWritableDatabase();
        long returnValue = db.insert(QUICK_WIDGET_TABLE, null, values);
        closeDb();
        return returnValue;
    }
    
    /**
     * Removes every binding row of this widget id, however many there are.
     */
    public void deleteQuickNoteWidget(long widgetId) {
        closeDb();
        String where = "widget_id=?";
        String[] arguments = {Long.toString(widgetId)};
        db = getWritableDatabase();
        db.delete(QUICK_WIDGET_TABLE , where, arguments);
        closeDb();
    }
}
