/*
 * Declares what each note kind offers: an id with a new-or-saved check, an editable title and
 * body, creation and update dates, saving into a notebook by its id, deletion, ordering among
 * notes and parceling.
 */
package de.talvelia.simplenotes.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;

import java.util.GregorianCalendar;

/**
 * Basic note
 */
@SuppressLint("ParcelCreator")
public interface Note extends Comparable<Note>, Parcelable {
    public boolean isNew();

    public long getId();

    public String getTitle();

    public void setTitle(String title);

    public String getNote();

    public void setNote(String note);

    public GregorianCalendar getCreationDate();

    public GregorianCalendar getUpdateDate();

    public boolean save(Context context, long notebookId);

    public void delete(Context context);
}
