/*
 * Runs WPScript programs with Script against the running ME and checks each program's value, what
 * it prints to System.out, the files it saves and the messages of the errors it throws. Before
 * each test, startME reuses the one ME start of PluginMain_WPScriptMEIT and writes a sample file
 * in a new temporary folder. It then runs closeAllWindows(false), so windows left by an earlier
 * test don't hold this test's results. Tests then set the stage state they need with load() or
 * unload().
 */
package Options.Plugins.pluginwpscriptme;

import MEMain.Main;

import Options.Plugins.pluginwpscriptme.facade.Script;

import SubFrames.ResultSubFrame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

// WPScript programs against ME's stand-in, after it has loaded the plug-in
public class RuntimeFunctionsIT {

    Path folder;

    @Before
    public void startME() throws Exception {
        PluginMain_WPScriptMEIT.startME();
        folder = Files.createTempDirectory("wpscript");
        // Heights 1, 2 and 3 give min 1.0, max 3.0 and mean 2.0. The sample standard deviation is
        // sqrt(((1-2)² + 0 + (3-2)²) / (3-1)) = 1.0, as the statistics test expects.
        sample("1\n2\n3\n");
        run("closeAllWindows(false)");
    }

    /**
     * Points the system property sample at the written file, whose heights the measurement reads;
     * calling it again mid-test changes them.
     */
    void sample(String heights) throws Exception {
        System.setProperty("sample", Files.writeString(folder.resolve("sample.txt"), heights).toString());
    }

    String path(String name) {
        return "\"" + folder.resolve(name) + "\"";
    }

    static Object run(String prog) throws Exception {
        return new Script(prog, false).run();
    }

    /**
     * Swaps System.out for an autoflushing buffer and restores it in finally, even if the action
     * throws. The captured text comes back decoded with the default charset.
     */
    static String printed(Callable<Object> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * fail throws an AssertionError, which catch (Exception) does not catch, so a program that
     * succeeds still fails the test.
     */
    static void assertFails(String message, String prog) {
        try {
            run(prog);
            fail(prog);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void scriptGivesTheLastValueAndNamesACallThatNoFunctionTakes() throws Exception {
        Script script = new Script("x = \"a\"\nsetAlwaysOpenNewWindow(false); x");
        assertEquals("a", script.run());
        assertEquals("x = \"a\"\nsetAlwaysOpenNewWindow(false); x", script.toString());
        // Calls are matched by argument types, and the message names them: numbers as Double, true
        // as Boolean.
        assertFails("no function setAlwaysOpenNewWindow(String)", "setAlwaysOpenNewWindow(\"on\")");
        assertFails("no function nope(Double, Boolean)", "nope(1, true)");
    }

    @Test
    public void alwaysOpenNewWindowDecidesWhetherTheNextMeasurementOpensOne() throws Exception {
        // With true, each measurement opens a window, so two measurements give different windows.
        // After false, the next measurement must reuse the last window.
        ResultSubFrame first = (ResultSubFrame) run("load(); setAlwaysOpenNewWindow(true); doMeasurementAndGetWindow()");
        ResultSubFrame second = (ResultSubFrame) run("doMeasurementAndGetWindow()");
        assertNotSame(first, second);
        assertSame(second, run("setAlwaysOpenNewWindow(false); doMeasurementAndGetWindow()"));
    }

    @Test
    public void errorSignalingSetsTheBitOnAnErrorAndClearsItOnReset() throws Exception {
        // Port 2, bit 3 means value 8, which is 1 shifted left 3 times. The unloaded tilt
        // adjustment must raise an error that sets this bit, and the first menu's first item,
        // Reset error, must clear the port to 0.
        assertEquals("USB-IO port 2 = 8\n", printed(() -> run("setErrorSignalingDIOBit(2, 3); unload(); autoTiltAdjustment()")));
        assertEquals("USB-IO port 2 = 0\n", printed(() -> {
            Main.mainframe.getJMenuBar().getMenu(0).getItem(0).doClick();
            return null;
        }));
        assertFails("Port No. must be an integer [now:\"1.5\"]!", "setErrorSignalingDIOBit(1.5, 3)");
        assertFails("Bit No. must be an integer [now:\"0.5\"]!", "setErrorSignalingDIOBit(1, 0.5)");
    }

    @Test
    public void measuringShowsAndSavesTheHeightsOrIsNotLoaded() throws Exception {
        assertEquals("NOT_LOADED", run("unload(); doMeasurement()"));
        assertEquals(false, run("doMeasurementAndSave(" + path("none.txt") + ")"));
        assertEquals("OK", run("load(); doMeasurement()"));
        assertEquals(true, run("saveData(" + path("a.txt") + ")"));
        assertEquals(true, run("doMeasurementAndSave(" + path("b.txt") + ")"));
        assertEquals(true, run("w = doMeasurementAndGetWindow(); saveData(w, " + path("c.txt") + ")"));
        // Every save writes one height per line as a float, so 1 becomes 1.0.
        for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
            assertEquals("1.0\n2.0\n3.0\n", Files.readString(folder.resolve(name)));
        }
    }

    @Test
    public void recipeFileIsShownByItsNameOrRefusedWhenMissing() throws Exception {
        Files.writeString(folder.resolve("r.properties"), "name=Wafer 7\n");
        assertEquals(true, run("setRecipeFile(" + path("r.properties") + ")"));
        assertEquals("Recipe: Wafer 7", PluginMain_WPScriptMEIT.find(Main.mainframe.basic_settings_panel, JLabel.class).get(0).getText());
        assertEquals(false, run("setRecipeFile(" + path("missing.properties") + ")"));
    }

    @Test
    public void stageLoadsChecksAdjustsUnloadsAndClosesTheWindows() throws Exception {
        // A plain load prints nothing, so unlike loadAndFullOpticalCheck it runs no full optical
        // check.
        assertEquals("", printed(() -> run("load()")));
        assertEquals("Full optical check: sample in focus\n", printed(() -> run("unload(); loadAndFullOpticalCheck()")));
        assertEquals("Full optical check: sample in focus\n", printed(() -> run("performFullOpticalCheck()")));
        assertEquals("Auto-adjusted tilt\nAuto-adjusted height\n", printed(() -> run("unload(); loadAndAutoAdjust()")));
        // Unsaved data keeps closeAllWindows() from closing and gives false; once the data is
        // saved it gives true, and no measurement window is left. closeAllWindows(false) and
        // unload(true) close windows despite unsaved data.
        assertEquals(false, run("doMeasurement(); closeAllWindows()"));
        assertEquals(true, run("saveData(" + path("a.txt") + "); closeAllWindows()"));
        assertEquals("ERROR: No measurement window!", run("getStatisticalData()"));
        assertEquals(true, run("doMeasurement(); closeAllWindows(false)"));
        assertEquals(true, run("doMeasurement(); unload(true)"));
        assertEquals("ERROR: No measurement window!", run("getStatisticalData(\"CSV\")"));
        assertEquals("NOT_LOADED", run("doMeasurement()"));
    }

    @Test
    public void adjustmentIsOKWithASampleAndAnErrorWithout() throws Exception {
        // Each adjustment, with or without its flag, gives OK with a sample and an error string
        // rather than an exception without one.
        for (String adjustment : new String[] { "autoTiltAdjustment", "autoHeightAdjustment", "autoAdjustment" }) {
            assertEquals("OK", run("load(); " + adjustment + "()"));
            assertEquals("OK", run(adjustment + "(true)"));
            assertEquals("ERROR: No sample loaded", run("unload(); " + adjustment + "(false)"));
            assertEquals("ERROR: No sample loaded", run(adjustment + "()"));
        }
    }

    @Test
    public void statisticsInEachFormatFromTheSample() throws Exception {
        assertEquals("NOT_LOADED", run("unload(); doMeasurementAndGetStatisticalData()"));
        assertEquals("min=1.0\nmax=3.0\nave=2.0\nstddev=1.0", run("load(); doMeasurementAndGetStatisticalData()"));
        assertEquals("min,max,ave,stddev\n1.0,3.0,2.0,1.0", run("getStatisticalData(\"CSV\")"));
        assertEquals("{\"stat\":{\"min\":1.0,\"max\":3.0,\"ave\":2.0,\"stddev\":1.0}}", run("doMeasurementAndGetStatisticalData(\"JSON\")"));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stats>\n  <min>1.0</min>\n  <max>3.0</max>\n"
                + "  <ave>2.0</ave>\n  <stddev>1.0</stddev>\n</stats>", run("getStatisticalData(\"XML\")"));
        assertEquals("min=1.0\nmax=3.0\nave=2.0\nstddev=1.0", run("doMeasurementSaveAndGetStatisticalData(" + path("s.txt") + ")"));
        assertEquals("1.0\n2.0\n3.0\n", Files.readString(folder.resolve("s.txt")));
        // The parent folder "no" doesn't exist, so saving fails and the error replaces the
        // statistics.
        assertEquals("ERROR: Could not save data!", run("doMeasurementSaveAndGetStatisticalData(" + path("no/s.txt") + ")"));
        // Format names are case-sensitive: json is refused although JSON works.
        assertEquals("ERROR: Invalid format \"json\"!", run("getStatisticalData(\"json\")"));
        assertEquals("ERROR: Invalid format \"YAML\"!", run("doMeasurementAndGetStatisticalData(\"YAML\")"));
        assertEquals("ERROR: Invalid format \"TEXT\"!", run("doMeasurementSaveAndGetStatisticalData(" + path("s.txt") + ", \"TEXT\")"));
        // With one height, min, max and mean are all 5.0. The sample standard deviation needs at
        // least two values, so JSON carries it as the string "NaN".
        sample("5\n");
        assertEquals("{\"stat\":{\"min\":5.0,\"max\":5.0,\"ave\":5.0,\"stddev\":\"NaN\"}}",
                run("doMeasurementSaveAndGetStatisticalData(" + path("one.txt") + ", \"JSON\")"));
    }
}
