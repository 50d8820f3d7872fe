/*
 * Shows text notes, one row per note, from the list passed to the constructor. The adapter keeps
 * that list by reference, so changes to it appear after notifyDataSetChanged. getView reuses
 * recycled rows, colours unimportant notes with their own design colour, and runs the NoteAdapter
 * row animation on each row.
 */
package de.talvelia.simplenotes.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.TextNote;
import de.talvelia.simplenotes.io.Design;

import java.util.ArrayList;

public class TextNoteAdapter extends NoteAdapter {
	private ArrayList<TextNote> data;

	public TextNoteAdapter(Context context, ArrayList<TextNote> values) {
		super(context);

		data = values;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the notes' own ids, so an id stays tied to its note when the list order
		// changes.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row gets the ListView's default layout parameters.
			v = vi.inflate(R.layout.listviewrow_textnoteslist, null);
		}

		// Get the note
		TextNote note = data.get(position);

		// Get view elements
		TextView text = (TextView) v.findViewById(R.id.textnoteslist_text);

		// Set view data
		if (note.getUnimportant())
			text.setTextColor(context.getResources().getColor(Design.Color.getColor(context, Design.Color.KEY_NOTESLIST_TEXTFOREGROUND_UNIMPORTANT)));
		else
			text.setTextColor(context.getResources().getColor(Design.Color.getColor(context, Design.Color.KEY_NOTESLIST_TEXTFOREGROUND)));

		// Text colour is set on every call in either branch above, so a recycled row never keeps
		// the colour of its previous note.
		text.setText(note.toString());

		//Initialize listview animation
		if (initializeAnimation) {
			// The row is measured so its height and the list height can set up the animation; this
			// runs only while the inherited initializeAnimation flag is set.
			v.measure(parent.getWidth(), parent.getHeight());
			this.initializeAnimation(parent.getHeight(), v.getMeasuredHeight());
		}

		// Execute animation
		listAnimation(v);

		return v;
	}
}
