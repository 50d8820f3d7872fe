/*
 * Holds a single text field for a quick note. The host reads it with getText, checks isEmpty and
 * resets it with clear; all three need onCreateView to have run first.
 */
package de.talvelia.simplenotes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.talvelia.simplenotes.R;

public class QuickNoteFragment extends Fragment {
	private EditText text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_quicknote, container, false);
		text = (EditText) rootView.findViewById(R.id.quicknote_text);

		return rootView;
	}

	public String getText() {
		return text.getText().toString();
	}

	public void clear() {
		text.setText("");
	}

	public boolean isEmpty() {
		// Text made only of spaces or line breaks counts as empty.
		return getText().trim().length() == 0;
	}
}
