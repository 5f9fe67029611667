// Stand-in for ME's string lists: UTF-8 properties, LANGUAGE.INDEX=text, from a file or else a resource.
package MEMain.strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class StringList {

    final Properties strings = new Properties();
    String language = "en";

    public StringList(String filepath, String resourcePath) throws IOException {
        File file = new File(filepath);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath.replaceFirst("^/", ""))) {
            strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public String string(int i) {
        return strings.getProperty(language + "." + i, "");
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
