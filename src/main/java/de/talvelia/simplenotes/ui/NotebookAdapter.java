package de.talvelia.simplenotes.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.Notebook;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.io.Design;

import java.util.ArrayList;

/**
 * Adapter to show all notebooks as ListView
 */
public class NotebookAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, not copied; later changes to it are seen on the next call.
	 */
	private Context context; //Store the contect from given context
    private ArrayList<Notebook> data;

	/**
	 * Constructor, sets up the NotebookAdapter with the needed values
	 * @param context
	 * @param values ArrayList of notebooks
	 */
	public NotebookAdapter(Context context, ArrayList<Notebook> values) {
		this.context = context;
        data = values;
	}
	/**
	 * Counts the notebooks in the NotebookAdapter
	 * @return List entry count as int
	 */
	@Override
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Gets items, same as CursorAdapter
	 * @return Item as Object
	 */
	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}
	/**
	 * Gets ID of notebook
	 * @param pos
	 * 		Position
	 * @return long id
	 * 		The id of the notebook at this position
	 */
	@Override
	public long getItemId(int pos) {
		return data.get(pos).getId();
	}
	/**
	 * Get's and creates the View for the ListView
	 * @return The created View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view= convertView;
		// A recycled row is reused; a new one is inflated only when none is given.
		if (view ==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view= inflater.inflate(R.layout.listviewrow_notebooklist, null);
		}
        Notebook notebook = data.get(position);

        ImageView notebook_icon= (ImageView) view.findViewById(R.id.notebooklist_icon);
        if(notebook.getType()== Notebook.NotebookType.TextNotes) notebook_icon.setImageResource(Design.Drawable.getDrawable(context, Design.Drawable.KEY_TEXTNOTE));
        if(notebook.getType()== Notebook.NotebookType.TodoList) notebook_icon.setImageResource(Design.Drawable.getDrawable(context, Design.Drawable.KEY_TODONOTE));
        TextView notebookname= (TextView) view.findViewById(R.id.notebooklist_text);
        notebookname.setText(notebook.toString());
        TextView notebookcount= (TextView) view.findViewById(R.id.notebooklist_subtext);
        if(notebook.getType()== Notebook.NotebookType.TextNotes) notebookcount.setText(String.format(context.getString(R.string.count_notes_in_notebook), notebook.getNotesCount()));
        else {
            ArrayList<TodoNote> todoNotes = (ArrayList<TodoNote>) notebook.getNotes();
            // The count is kept in static state and read right after, so these two calls must stay
            // together. Example: 3 unfinished of 5 notes.
            TodoNote.TodoNoteCount.calcTodoNoteCount(todoNotes);
            notebookcount.setText(String.format(context.getString(R.string.count_notes_in_todonotebook), TodoNote.TodoNoteCount.getUnfinishedCount(), todoNotes.size()));
        }
        notebookcount.setTextColor(context.getResources().getColor(Design.Color.getColor(context, Design.Color.KEY_NOTEBOOKLIST_SUBTEXT)));
        return view;
    }
}
