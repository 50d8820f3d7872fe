/*
 * Names the keys of a JSON document kept in a file called db.json. At the top level it has a
 * version and an array of notebooks, and each notebook has a name, type, sort value and an array
 * of notes. TxtNote and Task list the keys for the two kinds of note, and each nested level has a
 * TYPE_NAME string naming that kind.
 */
package de.talvelia.simplenotes.io;

public class ExportContract {
    public static final String FILE_NAME   = "db.json";

    public static final String VALUE_VERSION    = "Version";
    public static final String ARRAY_NOTEBOOKS  = "Notebooks";
    /**
     * Unlike the string key constants around it, this is an int value, currently 2.
     */
    public static final int CONTRACT_VERSION    = 2;

    public static class Notebook {
        public static final String VALUE_NAME  = "Name";
        public static final String VALUE_TYPE  = "Type";
        public static final String VALUE_SORT  = "Sort";
        public static final String ARRAY_NOTES = "Notes";

        public static final String TYPE_NAME   = "Notebook";

        public static class TxtNote {
            public static final String VALUE_TITLE     = "Title";
            public static final String VALUE_MESSAGE   = "Message";
            public static final String VALUE_IMPORTANT = "Important";
            public static final String VALUE_CDATE     = "CDate";
            public static final String VALUE_UDATE     = "UDate";

            public static final String TYPE_NAME       = "TxtNote";
        }

        /**
         * Repeats TxtNote's title, message and date keys with the same strings, and adds deadline,
         * finished and priority.
         */
        public static class Task {
            public static final String VALUE_TITLE     = "Title";
            public static final String VALUE_MESSAGE   = "Message";
            public static final String VALUE_DEADLINE  = "Deadline";
            public static final String VALUE_FINISHED  = "Finished";
            public static final String VALUE_PRIORITY  = "Priority";
            public static final String VALUE_CDATE     = "CDate";
            public static final String VALUE_UDATE     = "UDate";

            public static final String TYPE_NAME       = "Task";
        }
    }
}
