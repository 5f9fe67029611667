/*
 * Holds a single shared StringList that provides localized strings by index and lets the caller
 * switch language. Call readStrings first. Until a load succeeds, the getters return an empty
 * string and setLanguage does nothing.
 */
package Options.Plugins.pluginwpscriptme.strings;

import MEMain.strings.StringList;

public class StringPool {
    private static StringList list = null;
    public static void setLanguage(String language) {
        if (list!=null) {
            list.setLanguage(language);
        }
    }

    public static String getLanguage() {
        if (list!=null) {
            return list.getLanguage();
        }
        return "";
    }

    public static String string(int i) {
        if (list!=null) {
            return list.string(i);
        }
        return "";
    }

    public static void readStrings(String filepath, String local_resource_path) {
        try {
            // The field is assigned only when construction succeeds, so a failed load keeps the
            // earlier list, or null.
            list = new StringList(filepath,local_resource_path);
        } catch (Exception e) {
            // ignore
        }
    }
}
