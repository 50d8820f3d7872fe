/*
 * Holds a text note with title, body, creation and update dates and an unimportant flag, and
 * persists it through DatabaseHelper. save inserts when the id is 0 and keeps the returned id;
 * otherwise it updates the row and refreshes the in-memory update date. load builds the notes of
 * one notebook from cursor rows and sorts them with compareTo. Ordering uses a static sortOrder
 * shared by all instances, set through setSortOrder (Notebook.setSortOrder calls it) and set to
 * edited on the first comparison if still unset; unimportant notes sort after important ones in
 * every order.
 */
package de.talvelia.simplenotes.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.talvelia.simplenotes.io.DatabaseHelper;
import de.talvelia.simplenotes.io.Dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * The basic common note
 */
public class TextNote implements Note, Comparable<Note>, Parcelable {
    /**
     * Shared by every TextNote; it stays null until setSortOrder runs or the first compareTo sets
     * edited, and never holds defaultValue, because setSortOrder resolves that first.
     */
    private static SortOrder sortOrder;

    public enum SortOrder {
        defaultValue(-1),           // resolved from the settings
        newest(0),                  // sort by creation date
        edited(1),                  // sort by latest edited
        alphabetically(2);          // sort by char a-z

        private final int code;

        SortOrder(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for a code with no match, such as 5; setSortOrder then stores null, and
         * compareTo later replaces it with edited.
         */
        public static SortOrder getByCode(int code) {
            for (SortOrder e : SortOrder.values())
                if (e.getCode() == code)
                    return e;
            return null;
        }
    }

    private long id;                            // id
    private String title;                       // note title
    private String note;                        // note text
    private GregorianCalendar creationDate;     // note creation date
    private GregorianCalendar updateDate;       // note update date
    private boolean unimportant;                // if true, note will display with lower prio


    /**
     * Empty TextNote
     */
    public TextNote() {
        // Id 0 marks an unsaved note, and the empty title makes toString fall back to the body.
        id = 0;
        title = "";
        note = "";
        // Both dates start at the current time; load and ReadFromParcel overwrite them with stored
        // values.
        creationDate = new GregorianCalendar();
        updateDate = new GregorianCalendar();
        unimportant = false;
    }

    /**
     * TextNote-Constructor
     */
    TextNote(Context context, long id) {
        // Starts from the empty defaults and sets only the id, leaving title and body empty.
        this();

        this.id = id;
    }

    public TextNote(Parcel source) {
        ReadFromParcel(source);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public GregorianCalendar getCreationDate() {
        // Returns a clone, so changing the returned calendar does not alter the note's stored
        // date.
        return (GregorianCalendar) creationDate.clone();
    }

    public GregorianCalendar getUpdateDate() {
        return (GregorianCalendar) updateDate.clone();
    }

    private void setUpdateDate() {
        updateDate = new GregorianCalendar();
    }

    public boolean getUnimportant() {
        return unimportant;
    }

    /**
     * Flips the flag in memory only; saveUnimportantFlag writes it to the database.
     */
    public void swapUnimportant() {
        unimportant = !unimportant;
    }

    @Override
    public boolean isNew() {
        return (id == 0);
    }

    @Override
    public boolean save(Context context, long notebookId) {
        DatabaseHelper db = new DatabaseHelper(context);

        if (isNew()) {
            // On insert the dates keep their constructor values, and the returned id makes later
            // saves take the update branch.
            id = db.insertTextNote(title, note, notebookId);
        } else {
            db.updateTextNote(id, title, note);
            // The local update date moves to now only after the row update, so sorting by edited
            // in memory sees the change.
            setUpdateDate();
        }

        return true;
    }

    public boolean saveUnimportantFlag(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        // Writes only the flag for this id and returns the helper's result.
        return db.updateTextNoteImportance(id, unimportant);
    }

    /**
     * Reads the columns id, title, message, creationdate, updatedate and unimportant for the given
     * notebook, closes the cursor and the helper, and sorts by the current static order.
     */
    public static ArrayList<TextNote> load(Context context, long notebookId) {
        ArrayList<TextNote> returnValue = new ArrayList<TextNote>();

        DatabaseHelper db = new DatabaseHelper(context);

        Cursor cursor = db.getTextNotes(notebookId);

        while (!cursor.isAfterLast()) {
            TextNote newNote = new TextNote();

            newNote.id = cursor.getLong(cursor.getColumnIndex("id"));
            newNote.title = cursor.getString(cursor.getColumnIndex("title"));
            newNote.note = cursor.getString(cursor.getColumnIndex("message"));
            newNote.creationDate = new GregorianCalendar();
            // Dates are stored as strings of epoch milliseconds: "1500" becomes 1500 ms after the
            // epoch, and a non-numeric string throws NumberFormatException.
            newNote.creationDate.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("creationdate"))));
            newNote.updateDate = new GregorianCalendar();
            newNote.updateDate.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("updatedate"))));
            // Only the value 1 reads as unimportant; any other integer reads as false.
            newNote.unimportant = cursor.getInt(cursor.getColumnIndex("unimportant")) == 1;
            returnValue.add(newNote);

            cursor.moveToNext();
        }

        cursor.close();
        db.closeDb();

        Collections.sort(returnValue);

        return returnValue;
    }

    @Override
    public void delete(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        // Deletes the row by id through deleteNote; the object keeps its fields, id included.
        db.deleteNote(id);
    }

    public static void setSortOrder(Context context, SortOrder order) {
        // defaultValue reads the setting "sort_order_text", which falls back to "edit": "edit"
        // gives edited, "new" gives newest and any other text gives alphabetically. The recursive
        // call sets the resolved value directly, because that value is never defaultValue.
        if (order == SortOrder.defaultValue) {
            String sOrder = Dictionary.getSettingsString(context, "sort_order_text", "edit");

            if (sOrder.equals("edit")) {
                setSortOrder(context, SortOrder.edited);
            } else if (sOrder.equals("new")) {
                setSortOrder(context, SortOrder.newest);
            } else {
                setSortOrder(context, SortOrder.alphabetically);
            }
        } else {
            sortOrder = order;
        }
    }

    //#region Default Methods

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Accepts any Note, not only TextNote.
        if (!(o instanceof Note)) {
            return false;
        }

        Note compareTo = (Note) o;

        // Equal when title and body match exactly; the id, dates and unimportant flag are ignored.
        return (title.equals(compareTo.getTitle()) && note.equals(compareTo.getNote()));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal notes hash alike.
        return 31 * title.hashCode() + note.hashCode();
    }

    @Override
    public int compareTo(Note another) {
        int returnValue;

        // The flag counts only when both notes are TextNotes and it differs; for example, an
        // unimportant this against an important other gives 1, placing this later.
        if ((another instanceof TextNote) && (getUnimportant() != ((TextNote) another).getUnimportant())) {
            // sort unimportant at end of list
            returnValue = getUnimportant() ? 1 : -1;
        } else {
            if (sortOrder == null) {
                sortOrder = SortOrder.edited;
            }

            switch (sortOrder) {
                case alphabetically:
                    // Compares toString, so the body stands in when the title is empty, and case
                    // is ignored.
                    returnValue = this.toString().compareToIgnoreCase(another.toString());
                    break;
                case newest:
                    // Negated so that later dates come first: a later creation date compares as 1,
                    // which becomes -1.
                    returnValue = getCreationDate().compareTo(another.getCreationDate()) * (-1);
                    break;
                // Covers edited, giving the most recently updated notes first.
                default:
                    returnValue = getUpdateDate().compareTo(another.getUpdateDate()) * (-1);
                    break;
            }
        }

        return returnValue;
    }

    @Override
    public String toString() {
        // Sorting and display use the body when the title is empty.
        return title.equals("") ? note : title;
    }
    //#endregion

    //#region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match ReadFromParcel: id, title, body, two serialized calendars,
        // then one flag byte.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(note);
        dest.writeSerializable(creationDate);
        dest.writeSerializable(updateDate);
        // Written as byte 1 or 0; reading treats only 1 as true.
        dest.writeByte((byte) (unimportant ? 1 : 0));
    }

    private void ReadFromParcel(Parcel source) {
        id = source.readLong();
        title = source.readString();
        note = source.readString();
        creationDate = (GregorianCalendar) source.readSerializable();
        updateDate = (GregorianCalendar) source.readSerializable();
        unimportant = (source.readByte() == 1);
    }

    /**
     * Android uses this creator to rebuild a TextNote from a Parcel; Notebook's readList finds it
     * through TextNote's class loader.
     */
    public static final Parcelable.Creator<TextNote> CREATOR
            = new Parcelable.Creator<TextNote>() {
        public TextNote createFromParcel(Parcel in) {
            return new TextNote(in);
        }

        public TextNote[] newArray(int size) {
            return new TextNote[size];
        }
    };
    //#endregion
}
