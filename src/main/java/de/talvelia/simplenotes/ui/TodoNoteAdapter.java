/*
 * Shows to-do notes with a finished checkbox, strike-through, deadline colouring and a priority
 * mark. getView rebinds recycled rows from the list given to the constructor. Toggling the
 * checkbox, or tapping the priority area, calls swapFinished on the note and then
 * notifyDataSetChanged, which redraws the rows from the updated notes.
 */
package de.talvelia.simplenotes.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talvelia.simplenotes.R;
import de.talvelia.simplenotes.common.TodoNote;
import de.talvelia.simplenotes.io.Design;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class TodoNoteAdapter extends NoteAdapter {
	private ArrayList<TodoNote> data;

	public TodoNoteAdapter(Context context, ArrayList<TodoNote> values) {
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
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listviewrow_todonoteslist, null);
		}

		// Get the note
		final TodoNote note = data.get(position);

		// Get view elements
		final CheckBox finished = (CheckBox) v.findViewById(R.id.todonoteslist_finished);
		// The old listener is removed before setChecked below; otherwise restoring the check state
		// of a recycled row would fire the previous note's listener and swap its finished flag.
		finished.setOnCheckedChangeListener(null);
		final TextView text = (TextView) v.findViewById(R.id.todonoteslist_text);

		// Set view contents
		text.setTextColor(context.getResources().getColor(Design.Color.getColor(context, Design.Color.KEY_NOTESLIST_TEXTFOREGROUND)));
		if (note.isFinished()) {
			finished.setChecked(true);
			text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			finished.setChecked(false);
			// Cleared only when set, because a recycled row may still carry the strike-through of
			// a finished note.
			if ((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
				text.setPaintFlags(text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

			GregorianCalendar currentTime = new GregorianCalendar();
			// Only unfinished notes get the expired colour; since before is strict, a deadline at
			// exactly the current time does not count as expired.
			if (note.getDeadline() != null && note.getDeadline().before(currentTime))
				text.setTextColor(text.getResources().getColor(R.color.deadline_expired));
		}

		// Set an event listener
		final TodoNoteAdapter adapter = this;
		finished.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				note.swapFinished(context);
				adapter.notifyDataSetChanged();
			}
		});

		text.setText(note.toString());

		// Priority check
		View priority = v.findViewById(R.id.todonoteslist_priority);

		// normal hides the marker with INVISIBLE, which keeps its space so the text lines up with
		// marked rows.
		switch (note.getPriority()) {
			case high:
				priority.setVisibility(View.VISIBLE);
				priority.setBackgroundColor(v.getResources().getColor(R.color.priority_high));
				break;
			case normal:
				priority.setVisibility(View.INVISIBLE);
				break;
			case low:
				priority.setVisibility(View.VISIBLE);
				priority.setBackgroundColor(v.getResources().getColor(R.color.priority_low));
				break;
		}

		// Clicking on the priority area toggles the finished checkbox
		LinearLayout checkArea = (LinearLayout) v.findViewById(R.id.todonoteslist_priorityarea);
		checkArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the check state fires the listener set above, so this tap also swaps
				// the note's finished state.
				finished.setChecked(!finished.isChecked());
			}
		});

		//Initialize listview animation
		if (initializeAnimation) {
			// The same measuring step as for text notes, run only while the inherited
			// initializeAnimation flag is set.
			v.measure(parent.getWidth(), parent.getHeight());
			this.initializeAnimation(parent.getHeight(), v.getMeasuredHeight());
		}

		// Execute animation
		listAnimation(v);

		return v;
	}
}
