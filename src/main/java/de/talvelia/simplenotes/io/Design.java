/*
 * Maps the user's "design" preference to Android resource ids for themes, menus, drawables and
 * colors. Every public getter first calls getStyle. getStyle reads the preference, falls back to
 * Dark for an unknown value, and stores the result in the static style field that the getter then
 * switches on. The nested Layout, Drawable and Color classes take an int key naming what is wanted
 * and pick the dark or light resource for it. Adding a resource therefore needs both a key
 * constant and a case with both style branches.
 */
package de.talvelia.simplenotes.io;

import android.content.Context;
import android.preference.PreferenceManager;

import de.talvelia.simplenotes.R;

public class Design {
    /**
     * Each constant carries the string stored in preferences, and fromKey reverses getKey.
     */
    public enum Style {
        Dark("dark"),
        Light("light");

        private final String key;

        Style(String key) {
            this.key = key;
        }
        public String getKey() {
            return this.key;
        }

        /**
         * Linear search over the constants. A key that matches none, including null, gives null
         * rather than an exception, and getStyle turns that null into Dark.
         */
        public static Style fromKey(String key) {
            for (Style s : Style.values()) {
                if (s.getKey().equals(key)) return s;
            }
            return null;
        }
    }

    /**
     * Refreshed on every getter call, so a changed preference takes effect on the next lookup. It
     * is never null once getStyle has run.
     */
    private static Design.Style style;

    private Design() {

    }

    /**
     * Example: a stored "light" gives Light, and no stored value gives the default "dark". An
     * unknown value such as "blue" makes fromKey return null, so the result is also Dark.
     */
    private static Design.Style getStyle(Context context) {
        String key = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(
                        "design",
                        Design.Style.Dark.getKey()
                );
        style = Design.Style.fromKey(key) != null ?
                Design.Style.fromKey(key) :
                Design.Style.Dark;
        return style;
    }

    public static int getTheme(Context context) {
        // Called only to refresh the style field; its return value is not used.
        getStyle(context);
        switch (style) {
            case Dark:
                return R.style.theme_dark;
            case Light:
                return R.style.theme_light;
        }
        // Java requires a return after a switch on an enum. This line is reached only if style
        // held a constant that has no case above.
        return -1;
    }

    public static int getDialogTheme(Context context) {
        getStyle(context);
        switch (style) {
            case Dark:
                return R.style.dialog_dark;
            case Light:
                return R.style.dialog_light;
        }
        return -1;
    }

    public static int getSpinnerTheme(Context context) {
        getStyle(context);
        switch (style) {
            case Dark:
                return R.style.spinner_dark;
            case Light:
                return R.style.spinner_light;
        }
        return -1;
    }

    public static class Layout {
        public static final int KEY_MENU_EDITNOTE = 0;
        public static final int KEY_MENU_NOTELIST = 1;

        /**
         * Since style is always Dark or Light here, each inner switch returns and never falls
         * through into the next key's case. -1 comes back only for a key other than the two
         * constants. When Dictionary.isAndroid5() is true the material menu is chosen, otherwise
         * the holo one.
         */
        public static int getLayout(Context context, int key) {
            getStyle(context);
            switch (key) {
                case KEY_MENU_EDITNOTE:
                    switch (style) {
                        case Dark:
                            return (Dictionary.isAndroid5()) ? R.menu.editnote_material_dark : R.menu.editnote_holo_dark;
                        case Light:
                            return (Dictionary.isAndroid5()) ? R.menu.editnote_material_light : R.menu.editnote_holo_light;
                    }
                case KEY_MENU_NOTELIST:
                    switch (style) {
                        case Dark:
                            return (Dictionary.isAndroid5()) ? R.menu.notelist_material_dark : R.menu.notelist_holo_dark;
                        case Light:
                            return (Dictionary.isAndroid5()) ? R.menu.notelist_material_light : R.menu.notelist_holo_light;
                    }
            }
            return -1;
        }
    }

    public static class Drawable {
        public static final int KEY_TEXTNOTE = 0;
        public static final int KEY_TODONOTE = 1;

        /**
         * Same shape as getLayout: each known key returns a resource for the current style, and
         * any other key gives -1.
         */
        public static int getDrawable(Context context, int key) {
            getStyle(context);
            switch (key) {
                case KEY_TEXTNOTE:
                    switch (style) {
                        case Dark:
                            return R.drawable.textnote_dark;
                        case Light:
                            return R.drawable.textnote_light;
                    }
                case KEY_TODONOTE:
                    switch (style) {
                        case Dark:
                            return R.drawable.todonote_dark;
                        case Light:
                            return R.drawable.todonote_light;
                    }
            }
            return -1;
        }
    }

    /**
     * Keys run from 0 to 5. The result is a color resource id, not a packed color value.
     */
    public static class Color {
        public static final int KEY_NOTESLIST_NOTEBOOKSDRAWER_BACKGROUND = 0;
        public static final int KEY_NOTESLIST_TEXTFOREGROUND = 1;
        public static final int KEY_NOTESLIST_TEXTFOREGROUND_UNIMPORTANT = 2;
        public static final int KEY_SEPERATOR_LINE = 3;
        public static final int KEY_BACKGROUND = 4;
        public static final int KEY_NOTEBOOKLIST_SUBTEXT = 5;

        public static int getColor(Context context, int key) {
            getStyle(context);
            switch (key) {
                case KEY_NOTESLIST_NOTEBOOKSDRAWER_BACKGROUND:
                    switch (style) {
                        case Dark:
                            return R.color.noteslist_notebooksdrawer_background_dark;
                        case Light:
                            return R.color.noteslist_notebooksdrawer_background_light;
                    }
                case KEY_NOTESLIST_TEXTFOREGROUND:
                    switch (style) {
                        case Dark:
                            return R.color.noteslist_textforeground_dark;
                        case Light:
                            return R.color.noteslist_textforeground_light;
                    }
                case KEY_NOTESLIST_TEXTFOREGROUND_UNIMPORTANT:
                    switch (style) {
                        case Dark:
                            return R.color.noteslist_textforeground_unimportant_dark;
                        case Light:
                            return R.color.noteslist_textforeground_unimportant_light;
                    }
                case KEY_SEPERATOR_LINE:
                    switch (style) {
                        case Dark:
                            return R.color.seperator_line_dark;
                        case Light:
                            return R.color.seperator_line_light;
                    }
                // The background key uses the platform's own android.R colors rather than the
                // app's resources.
                case KEY_BACKGROUND:
                    switch (style) {
                        case Dark:
                            return android.R.color.background_dark;
                        case Light:
                            return android.R.color.background_light;
                    }
                case KEY_NOTEBOOKLIST_SUBTEXT:
                    switch (style) {
                        case Dark:
                            return R.color.notebooklist_subtext_dark;
                        case Light:
                            return R.color.notebooklist_subtext_light;
                    }
            }
            return -1;
        }
    }
}
