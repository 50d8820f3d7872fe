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

public class TodoNote implements Note{
	
	/**
	 * An id of 0 marks a note that has never been stored: isNew checks for it, and save replaces
	 * it with the id that the insert returns.
	 */
	private long id = 0;
	private String title="";
	private String note = "";
	private GregorianCalendar creationDate = new GregorianCalendar();
	private GregorianCalendar updateDate = new GregorianCalendar();
	private boolean finished = false;
	private Priority priority = Priority.normal;
	private GregorianCalendar deadline = null;
	private static SortOrder sortOrder;
	
	public long getId()
	{
		return id;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getNote()
	{
		return note;
	}
	public void setNote(String note)
	{
		this.note = note;
	}
	public GregorianCalendar getCreationDate()
	{
		// Returns a copy, so callers cannot change the stored date through the result.
		return (GregorianCalendar)creationDate.clone();
	}
	public GregorianCalendar getUpdateDate()
	{
		return (GregorianCalendar)updateDate.clone();
	}
	
	private void setUpdateDate()
	{
		updateDate=new GregorianCalendar();
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public boolean swapFinished(Context context)
	{
		// The flag is flipped first so that saveFinishedState writes the new value together with
		// the current deadline.
		finished = !finished;
		saveFinishedState(context);
		return finished;
	}
	
	public Priority getPriority()
	{
		return priority;
	}
	public void setPriority(Context context,Priority priority)
	{
		// Unlike title, note and deadline, the priority is written to the database straight away
		// instead of waiting for save.
		this.priority = priority;
		DatabaseHelper db = new DatabaseHelper(context);
		db.updateTodoNotePriority(id, priority.key);
	}
	public GregorianCalendar getDeadline()
	{
		return deadline;
	}
	public void setDeadline(GregorianCalendar deadline)
	{
		this.deadline = deadline;
	}
	public boolean isOverdue()
	{
			// A note without a deadline is never overdue; otherwise the deadline is compared with
			// the time of this call.
			if(deadline==null)
				return false;
			return deadline.before(new GregorianCalendar());	
	}
	
	TodoNote(Context context,long id)
	{
		this();
		this.id = id;
	}
	
	public TodoNote(){};
	
	public boolean isNew()
	{
		return id==0;
	}
	
	/**
	 * New notes are inserted into notebookID; existing ones are updated in place, and notebookID
	 * is not used on that path. The method returns true on both paths.
	 */
	public boolean save(Context context,long notebookID)
	{
		DatabaseHelper db = new DatabaseHelper(context);
		if(isNew())
		{
			// The insert passes title, note, deadline and notebookID only; finished and priority
			// are not passed here.
			this.id = db.insertTodoNote(title, note, deadline,notebookID);
		}
		else
		{
			db.updateTodoNote(id, title, note, deadline,finished);
			// The in-memory update date is refreshed only on the update path; after an insert it
			// keeps the time the object was created.
			this.setUpdateDate();
		}
		return true;
	}

	public boolean saveFinishedState(Context context)
	{
		DatabaseHelper db = new DatabaseHelper(context);
		return db.updateTodoNoteFinished(id, finished,deadline);
	}
	
	public static ArrayList<TodoNote> load(Context context,long notebookID)
	{
		ArrayList<TodoNote> returnValue = new ArrayList<TodoNote>();
		DatabaseHelper db = new DatabaseHelper(context);
		Cursor c = db.getTodoNotes(notebookID);
		// Reads rows from the cursor's current position until it is past the last row; moveToNext
		// at the end of each pass moves the loop forward.
		while(!c.isAfterLast())
		{
			TodoNote newNote = new TodoNote();
			newNote.id = c.getLong(c.getColumnIndex("id"));
			newNote.title = c.getString(c.getColumnIndex("title"));
			newNote.note = c.getString(c.getColumnIndex("message"));
			newNote.creationDate = new GregorianCalendar();
			// Dates are stored as millisecond strings, so a non-numeric value makes Long.parseLong
			// throw NumberFormatException.
			newNote.creationDate.setTimeInMillis(Long.parseLong(c.getString(c.getColumnIndex("creationdate"))));
			newNote.updateDate = new GregorianCalendar();
			newNote.updateDate.setTimeInMillis(Long.parseLong(c.getString(c.getColumnIndex("updatedate"))));
			// Only a stored value of exactly 1 counts as finished.
			newNote.finished = (c.getInt(c.getColumnIndex("finished"))==1);
			// An unknown priority key gives a null priority.
			newNote.priority = Priority.getByKey(c.getInt(c.getColumnIndex("priority")));
			long deadlineValue = Long.parseLong(c.getString(c.getColumnIndex("deadline")));
			// A stored deadline of 0 means no deadline
			if(deadlineValue==0)
				newNote.deadline=null;
			else
			{
				newNote.deadline=new GregorianCalendar();
				newNote.deadline.setTimeInMillis(deadlineValue);
			}
			returnValue.add(newNote);
			c.moveToNext();
		}
		c.close();
		db.closeDb();
		// The sort uses whatever sortOrder is set when load runs, so setSortOrder has to be called
		// first for a new order to apply.
		Collections.sort(returnValue);
		return returnValue;
	}
	
	public void delete(Context context)
	{
		DatabaseHelper db = new DatabaseHelper(context);
		db.deleteNote(id);
	}
	
	public static void setSortOrder(Context context,SortOrder order)
	{
		// defaultValue is resolved from the "sort_order_todo" setting and passed back in once. For
		// example, "deadline" becomes SortOrder.deadline and is stored; a missing or unknown value
		// becomes alphabetically.
		if(order==SortOrder.defaultValue)
		{
			String sOrder = Dictionary.getSettingsString(context, "sort_order_todo", "alphabetically");
			if(sOrder.equals("edit"))
				TodoNote.setSortOrder(context,SortOrder.edited);
			else if(sOrder.equals("new"))
				TodoNote.setSortOrder(context,SortOrder.newest);
			else if(sOrder.equals("deadline"))
				TodoNote.setSortOrder(context,SortOrder.deadline);
			else
				TodoNote.setSortOrder(context,SortOrder.alphabetically);
		}
		else
		{
			TodoNote.sortOrder = order;
		}
	}
	
	/*--------Interface functions	-------*/
	
	protected Object clone() throws CloneNotSupportedException {
		return null;
	}


	public boolean equals(Object o) {
		if(o==null)
			return false;
		if(!(o instanceof Note))
			return false;
		Note compareTo = (Note)o;
		// Equality depends only on title and note, so any Note with the same text is equal to this
		// one, whatever its id or dates.
		return (title.equals(compareTo.getTitle()) && note.equals(compareTo.getNote()));
	}

	public int hashCode() {
		// Combines the same two fields that equals uses, so equal notes get equal hash codes.
		return 31 * title.hashCode() + note.hashCode();
	}


    @Override
    public int compareTo(Note another) {
        // Ranks unfinished notes before finished ones, then by priority key, then by the chosen
        // sort order. For example, high (key 0) against low (key 2) gives 0 < 2, so the result is
        // -1 and the high-priority note comes first.
        int returnValue = -1;
        if(another instanceof TodoNote && this.isFinished()!=((TodoNote)another).isFinished())
        {
            returnValue = this.isFinished()?1:-1;
        }
        else if(another instanceof TodoNote && this.getPriority()!=((TodoNote)another).getPriority())
        {
            if(this.getPriority().getKey()<((TodoNote)another).getPriority().getKey())
            {
                returnValue = -1;
            }
            else
            {
                returnValue = 1;
            }
        }
        else
        {
            if(sortOrder==null)
                sortOrder = SortOrder.alphabetically;
            switch(sortOrder)
            {
                case alphabetically:
                    returnValue = this.toString().compareToIgnoreCase(another.toString());
                    break;
                case newest:
                    // The result is negated so that the most recently created note comes first.
                    returnValue = this.getCreationDate().compareTo(another.getCreationDate())*-1;
                    break;
                case deadline:
                    // Notes with a deadline come before notes without one, and earlier deadlines
                    // come first; two notes without deadlines are ordered by their text, ignoring
                    // case.
                    if(this.getDeadline()==null)
                    {
                        if(((TodoNote)another).getDeadline()==null)
                        {
                            returnValue = this.toString().compareToIgnoreCase(another.toString());
                        }
                        else
                        {
                            returnValue = 1;
                        }
                    }
                    else
                    {
                        if(((TodoNote) another).getDeadline()!=null)
                        {
                            returnValue = this.getDeadline().compareTo(((TodoNote) another).getDeadline());
                        }
                        else
                        {
                            returnValue = -1;
                        }
                    }
                    break;
                case edited:
                default:
                    // Also the fallback for any order not matched above; the result is negated so
                    // the most recently updated note comes first.
                    returnValue = this.getUpdateDate().compareTo(another.getUpdateDate())*-1;
                    break;
            }
        }
        return returnValue;
    }

    public String toString()
	{
		// An empty title falls back to the note text, and alphabetical sorting compares this
		// string.
		return title.equals("")?note:title;
	}
	
	public enum Priority
	{
		/**
		 * A lower key means more urgent; these keys are what is stored in the database and the
		 * Parcel.
		 */
		low(2),normal(1),high(0);
		
		private int key;
		
		Priority(int key)
		{
			this.key = key;
		}
		
		public int getKey()
		{
			return key;
		}
		
		public static Priority getByKey(int key)
		{
			for(Priority element:values())
			{
				if(element.getKey()==key)
					return element;
			}
			return null;
		}
	}
	
	public static enum SortOrder
	{
		/**
		 * defaultValue is not a real ordering; setSortOrder replaces it with the one read from
		 * settings.
		 */
		defaultValue(-1),newest(0),edited(1),alphabetically(2),deadline(3);
		
		private final int code;
		
		private SortOrder(int code)
		{
			this.code = code;
		}
		
		public int getCode()
		{
			return code;
		}
		
		public static SortOrder getByCode(int code)
		{
			for(SortOrder element:values())
			{
				if(element.getCode()==code)
					return element;
			}
			return null;
		}
	};
	
	/**
	 * The counts are static, so there is one shared set, and each calcTodoNoteCount call
	 * overwrites it.
	 */
	public static class TodoNoteCount
	{
		private static int finished = 0;
		private static int unfinished = 0;
		private static int exceeded = 0;
		
		public static int getFinishedCount()
		{
			return TodoNoteCount.finished;
		}
		
		public static int getUnfinishedCount()
		{
			return TodoNoteCount.unfinished;
		}
		
		public static int getExceededCount()
		{
			return TodoNoteCount.exceeded;
		}
		
		/**
		 * Resets the counts, then tallies the list. Each unfinished note adds to unfinished, and
		 * if its deadline has passed it also adds to exceeded. For example, one finished note plus
		 * two unfinished notes, one of them past due, gives finished 1, unfinished 2, exceeded 1.
		 */
		public static void calcTodoNoteCount(ArrayList<TodoNote> notes)
		{
			finished=0;
			unfinished=0;
			exceeded=0;
			
			GregorianCalendar date = new GregorianCalendar();
			
			for(TodoNote current:notes)
			{
				if(current.isFinished())
				{
					finished++;
				}
				else
				{
					if(current.deadline!=null && current.deadline.before(date))
						exceeded++;
					unfinished++;
				}
			}
		}
	}


	/**
	 * Convenience Method to Create new object from a Parcel
	 */
	public static final Parcelable.Creator<TodoNote> CREATOR = new Parcelable.Creator<TodoNote>()
	{
		public TodoNote[] newArray(int size)
		{
			return new TodoNote[size];
		}
		public TodoNote createFromParcel(Parcel source)
		{
			return new TodoNote(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match ReadFromParcel exactly; a null deadline is written as a null
		// Serializable.
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(note);
		dest.writeSerializable(creationDate);
		dest.writeSerializable(updateDate);
		dest.writeByte((byte) (finished ? 1 : 0));
		dest.writeInt(priority.key);
		dest.writeSerializable(deadline);
	}

	public TodoNote(Parcel in)
	{
		ReadFromParcel(in);
	}
	
	private void ReadFromParcel(Parcel in)
	{
		id = in.readLong();
		title = in.readString();
		note = in.readString();
		creationDate = (GregorianCalendar) in.readSerializable();
		updateDate = (GregorianCalendar) in.readSerializable();
		finished = in.readByte() == 1;
		// The priority is rebuilt from its key; an unknown key gives null.
		priority = Priority.getByKey(in.readInt());
		deadline = (GregorianCalendar) in.readSerializable();
	}
}
