// Stand-in for ME's file I/O: a recipe file is read as properties.
package DataIO;

import DataStructures.MeasurementRecipe;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileIOME {

    public static boolean readRecipeFile(String path, MeasurementRecipe recipe) {
        try (Reader in = new FileReader(path, StandardCharsets.UTF_8)) {
            recipe.properties.load(in);
        } catch (IOException e) {
            return false;
        }
        recipe.name = recipe.properties.getProperty("name", new File(path).getName());
        return true;
    }
}
