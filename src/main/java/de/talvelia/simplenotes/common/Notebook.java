package de.talvelia.simplenotes.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.talvelia.simplenotes.io.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Container for either Text-Notes or Todo-Notes
 */
public class Notebook implements Comparable<Notebook>, Parcelable {

    /**
     * Maps each kind to the integer key stored in the database "type" column and written to
     * parcels; getByKey returns null for a key with no match, such as 2.
     */
    public static enum NotebookType {
        TextNotes(0), TodoList(1);

        private final int key;

        NotebookType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public static NotebookType getByKey(int key) {
            for (NotebookType e : NotebookType.values())
                if (e.getKey() == key)
                    return e;
            return null;
        }
    }

    private long id;

    private NotebookType type;

    private String name;

    private int sortOrder;

    private ArrayList<? extends Note> notes;

    /**
     * Notebook Constructor
     */
    public Notebook(String name, NotebookType type) {
        this.name = name;
        this.type = type;
        // Id 0 marks a notebook not yet stored, which isNew and save depend on; sort order -1 is
        // the code of TextNote.SortOrder.defaultValue.
        id = 0;
        sortOrder = -1;

        if (type == NotebookType.TextNotes) {
            notes = new ArrayList<TextNote>();
        } else {
            notes = new ArrayList<TodoNote>();
        }
    }

    public Notebook(Parcel source) {
        ReadFromParcel(source);
    }

    /**
     * Used only by the loadAll methods, which fill every field directly from cursor columns.
     */
    private Notebook() {
    }

    public long getId() {
        return id;
    }

    public NotebookType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Keeps the code in this object and in the database row for id, then maps it through the note
     * class's SortOrder.getByCode and sets that class's static order. For a TextNotes notebook, 2
     * becomes alphabetically, and -1 becomes defaultValue, which TextNote resolves from the
     * settings.
     */
    public void setSortOrder(Context context, int sortOrder) {
        this.sortOrder = sortOrder;

        DatabaseHelper db = new DatabaseHelper(context);
        db.updateListSortOrder(id, this.sortOrder);

        switch (type) {
            case TextNotes:
                TextNote.setSortOrder(context, TextNote.SortOrder.getByCode(sortOrder));
                break;
            case TodoList:
                TodoNote.setSortOrder(context, TodoNote.SortOrder.getByCode(sortOrder));
                break;
        }
    }

    public ArrayList<? extends Note> getNotes() {
        return notes;
    }

    public int getNotesCount() {
        return notes.size();
    }

    @SuppressWarnings({"unchecked"})
    public void addNote(Context context, Note note) {
        // Saving first gives a new note its id under this notebook before it joins the in-memory
        // list; a note of the other kind fails the element cast with a ClassCastException.
        note.save(context, id);

        if (type == NotebookType.TextNotes) {
            ((ArrayList<TextNote>) notes).add((TextNote) note);
        } else {
            ((ArrayList<TodoNote>) notes).add((TodoNote) note);
        }
    }

    public boolean isNew() {
        return (id == 0);
    }

    /**
     * Inserts when the id is 0 and keeps the returned id, so later calls update the name instead;
     * the result is true in both branches.
     */
    public boolean save(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        if (isNew()) {
            id = db.insertList(name, type.getKey());
        } else {
            db.updateListName(id, name);
        }

        return true;
    }

    /**
     * Builds one Notebook per cursor row from the columns id, type, name and sort, then closes the
     * cursor and the helper once all rows are read.
     */
    public static ArrayList<Notebook> loadAll(Context context) {
        ArrayList<Notebook> returnValue = new ArrayList<Notebook>();

        DatabaseHelper db = new DatabaseHelper(context);

        Cursor cursor = db.getList();

        // Reads rows from the cursor's current position until it is past the last row.
        while (!cursor.isAfterLast()) {
            Notebook newList = new Notebook();

            newList.id = cursor.getLong(cursor.getColumnIndex("id"));
            newList.type = Notebook.NotebookType.getByKey(cursor.getInt(cursor.getColumnIndex("type")));
            newList.name = cursor.getString(cursor.getColumnIndex("name"));
            newList.sortOrder = cursor.getInt(cursor.getColumnIndex("sort"));

            // Chooses the loader by type, as the constructor does, so the notes list keeps the
            // element type addNote expects.
            if (newList.type == NotebookType.TextNotes) {
                newList.notes = TextNote.load(context, newList.id);
            } else {
                newList.notes = TodoNote.load(context, newList.id);
            }
            returnValue.add(newList);

            cursor.moveToNext();
        }

        cursor.close();
        db.closeDb();

        Collections.sort(returnValue);

        return returnValue;
    }

    /**
     * Returns only notebooks of the given type, via getList(notebookType); notes stays null on
     * these objects, so getNotes returns null and getNotesCount or addNote throw.
     */
    public static ArrayList<Notebook> loadAll(Context context, NotebookType notebookType) {
        ArrayList<Notebook> returnValue = new ArrayList<Notebook>();

        DatabaseHelper db = new DatabaseHelper(context);

        Cursor cursor = db.getList(notebookType);

        while (!cursor.isAfterLast()) {
            Notebook newList = new Notebook();

            newList.id = cursor.getLong(cursor.getColumnIndex("id"));
            newList.type = Notebook.NotebookType.getByKey(cursor.getInt(cursor.getColumnIndex("type")));
            newList.name = cursor.getString(cursor.getColumnIndex("name"));
            newList.sortOrder = cursor.getInt(cursor.getColumnIndex("sort"));

            // do not load notes here, only list informations
            returnValue.add(newList);

            cursor.moveToNext();
        }

        cursor.close();
        db.closeDb();

        Collections.sort(returnValue);

        return returnValue;
    }

    /**
     * Linear search returning the first notebook with that id, or null when none matches or the
     * list is empty.
     */
    public static Notebook getNotebookById(ArrayList<Notebook> list, long id) {
        for (Notebook item : list) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    public void delete(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        // TextNotes uses deleteTextNoteList and any other type deleteTodoNoteList; the in-memory
        // object keeps its id and notes.
        if (type == NotebookType.TextNotes) {
            db.deleteTextNoteList(id);
        } else {
            db.deleteTodoNoteList(id);
        }
    }

    //#region Default Methods

    @Override
    public boolean equals(Object o) {
        // Equality is by exact name, while compareTo ignores case, so "A" and "a" compare as 0
        // without being equal.
        if (o == null) {
            return false;
        }
        if (!(o instanceof Notebook)) {
            return false;
        }

        Notebook compareTo = (Notebook) o;

        return (name.equals(compareTo.getName()));
    }

    @Override
    public int hashCode() {
        // Uses only the name, which keeps equal notebooks at equal hashes, since equals also
        // compares only the name.
        return name.hashCode();
    }

    @Override
    public int compareTo(Notebook another) {
        String thisName = this.getName();
        String otherName = another.getName();

        // Collections.sort in loadAll uses this order, so "apple" comes before "Banana".
        return thisName.compareToIgnoreCase(otherName);
    }

    @Override
    public String toString() {
        return name;
    }
    //#endregion

    //#region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match ReadFromParcel exactly: id, type key, name, sort order, then
        // the notes list.
        dest.writeLong(id);
        dest.writeInt(type.key);
        dest.writeString(name);
        dest.writeInt(sortOrder);
        dest.writeList(notes);
    }

    private void ReadFromParcel(Parcel source) {
        id = source.readLong();
        type = NotebookType.getByKey(source.readInt());
        name = source.readString();
        sortOrder = source.readInt();

        // readList needs a class loader that can find the element class's CREATOR, so it is chosen
        // from the type read just before.
        ClassLoader loader = null;

        switch (type) {
            case TextNotes:
                loader = TextNote.class.getClassLoader();
                break;
            case TodoList:
                loader = TodoNote.class.getClassLoader();
                break;
        }

        // Unlike the constructor, this list is created as ArrayList<Note>; generic casts are
        // unchecked, so addNote's cast of the list still works, and each added element is still
        // cast to its own type.
        notes = new ArrayList<Note>();
        source.readList(notes, loader);
    }

    /**
     * Android uses this creator to rebuild a Notebook from a Parcel, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Notebook> CREATOR
            = new Parcelable.Creator<Notebook>() {
        public Notebook createFromParcel(Parcel in) {
            return new Notebook(in);
        }

        public Notebook[] newArray(int size) {
            return new Notebook[size];
        }
    };
    //#endregion
}
