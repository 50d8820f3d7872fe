/*
 * Holds the database file name, its schema version and the table and column names for four tables:
 * notebook lists, notes, to-do entries, and rows pairing a widget id with a list id. Code that
 * builds SQL from these strings shares them by name, so changing one string renames that table or
 * column wherever the constant is used. Each table class also inherits the _ID and _COUNT names
 * from BaseColumns, alongside its own id column.
 */
package de.talvelia.simplenotes.io;

import android.provider.BaseColumns;

public class DbContract {
    public static final int DB_VERSION = 8;
    public static final String DB_NAME = "SimpleNotes.db";

    /**
     * Private constructor, so the class only carries constants and cannot be instantiated.
     */
    private DbContract() {}

    public static class Lists implements BaseColumns {
        public static final String TABLE_NAME = "lists";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_SORT = "sort";
        public static final String COLUMN_NAME_TYPE = "type";
    }

    public static class TableNotes implements BaseColumns {
        public static final String TABLE_NAME = "notes";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TITLE = "title";
        /**
         * The Java name says NOTE, but the column is called message.
         */
        public static final String COLUMN_NAME_NOTE = "message";
        public static final String COLUMN_NAME_UNIMPORTANT = "unimportant";
        public static final String COLUMN_NAME_UPDATEDATE = "updatedate";
        public static final String COLUMN_NAME_CREATIONDATE = "creationdate";
        public static final String COLUMN_NAME_ID_LISTS = "lists_id";
    }

    public static class TodoNotes implements BaseColumns {
        public static final String TABLE_NAME = "todonotes";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_ID_NOTES = "notes_id";
        public static final String COLUMN_NAME_PRIORITY = "priority";
        public static final String COLUMN_NAME_DEADLINE = "deadline";
        public static final String COLUMN_NAME_FINISHED = "finished";
        public static final String COLUMN_NAME_DEADLINE_NOTIFIED = "notified";
    }

    public static class Widget implements BaseColumns {
        public static final String TABLE_NAME = "quickaddwidget";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_ID_LISTS = "lists_id";
        public static final String COLUMN_NAME_ID_WIDGET = "widget_id";
    }
}
