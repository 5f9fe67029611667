// Stand-in for ME's measurement recipe: its name and the properties read.
package DataStructures;

import java.util.Properties;

public class MeasurementRecipe {

    public String name = "";
    public final Properties properties = new Properties();
}
