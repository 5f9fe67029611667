// Stand-in for ME's string pool: ME's language is the system property "language".
package MEMain.strings;

public class StringPool {

    public static String getLanguage() {
        return System.getProperty("language", "en");
    }
}
