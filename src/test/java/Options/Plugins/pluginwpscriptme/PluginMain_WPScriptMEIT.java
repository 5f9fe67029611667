/*
 * Integration tests that start ME once with target/plugins as its plug-in folder, take the first
 * plug-in it loaded, and check that plug-in through its getters, through WPScript programs run
 * with Script, and through the Swing components it adds to ME's window. A window opened by a
 * script or a click may not be showing yet when that call returns, so window polls for it through
 * waitFor. find walks the component tree to pick out editors, buttons and menu items, and
 * RuntimeFunctionsIT reuses both startME and find.
 */
package Options.Plugins.pluginwpscriptme;

import MEMain.Main;

import Options.Plugins.Components.DefaultMainWindowComponent;
import Options.Plugins.Exceptions.PluginVersionException;
import Options.Plugins.PluginME;
import Options.Plugins.PluginManager;
import Options.Plugins.pluginwpscriptme.facade.Script;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// ME's stand-in loads the plug-in from target/plugins, as its start does
public class PluginMain_WPScriptMEIT {

    static PluginME plugin;

    /**
     * RuntimeFunctionsIT also calls this before each of its tests, so the null check and the lock
     * keep ME to one start per JVM.
     */
    @BeforeClass
    public static synchronized void startME() throws Exception {
        if (Main.mainframe == null) {
            Main.main(new String[] { new File("target/plugins").getAbsolutePath() });
        }
        plugin = PluginManager.plugins.get(0);
    }

    /**
     * Depth-first, root first, children in container order; callers that take get(0) or get(1)
     * rely on that order.
     */
    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * Polls every 50 ms, at most 100 times (about 5 s), then reads the supplier once more. A value
     * that never appears comes back as null, which makes the caller's next step fail.
     */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(50);
        }
        return value.get();
    }

    static JDialog window(String title) throws InterruptedException {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().equals(title)) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    @Test
    public void loadingAddsANTLRRegistersTheRuntimeAndRefusesAnotherHandlerVersion() throws Exception {
        assertEquals(PluginMain_WPScriptME.class, plugin.getClass());
        Class.forName("org.antlr.runtime.ANTLRStringStream", false, plugin.getClass().getClassLoader());
        assertEquals(true, new Script("setAlwaysOpenNewWindow(false)").run());
        // With the handler reporting version 31, a fresh instance's init must throw
        // PluginVersionException. The property is cleared in finally because all tests share the
        // JVM.
        System.setProperty("handler_version", "31");
        try {
            new PluginMain_WPScriptME().init();
            fail("a plug-in for handler 32 loaded in handler 31");
        } catch (PluginVersionException expected) {
        } finally {
            System.clearProperty("handler_version");
        }
    }

    @Test
    public void identityComesFromTheStringsAndPluginInfoAndShowsInTheVersionWindow() throws Exception {
        Properties info = new Properties();
        // VERSION and UUID are read from the PLUGIN_INFO resource, so the expected values follow
        // the build.
        info.load(getClass().getResourceAsStream("/PLUGIN_INFO"));
        assertEquals("WPScript", plugin.getName());
        assertEquals("Drives ME from WPScript programs", plugin.getDescription());
        assertEquals(info.getProperty("VERSION"), plugin.getVersion());
        assertEquals(info.getProperty("UUID"), plugin.getUUID());
        assertEquals("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", plugin.getLicenseID());
        assertEquals(true, new Script("showVersionInformation()").run());
        String shown = find(window("Version information"), JTextArea.class).get(0).getText();
        assertTrue(shown, shown.contains("WPScript " + info.getProperty("VERSION") + "  UUID " + info.getProperty("UUID")));
        // Loads a copy of the jar from a directory whose name has a space, beside ME's classes and
        // with only the platform loader as parent. This checks that getVersion still finds its
        // info when the jar's URL holds an encoded space.
        Path spaced = Files.createDirectories(Files.createTempDirectory("wpscript").resolve("with space"));
        Path jar = Files.copy(Path.of("target/plugins/WPScriptME.jar"), spaced.resolve("WPScriptME.jar"));
        URL host = PluginME.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL(), host }, ClassLoader.getPlatformClassLoader())) {
            Class<?> copy = loader.loadClass(PluginMain_WPScriptME.class.getName());
            assertEquals(info.getProperty("VERSION"), copy.getMethod("getVersion").invoke(copy.getConstructor().newInstance()));
        }
    }

    @Test
    public void mainWindowAndPluginsMenuHoldTheScriptWindowItem() {
        DefaultMainWindowComponent component = find(Main.mainframe, DefaultMainWindowComponent.class).get(0);
        assertEquals("WPScript", ((TitledBorder) component.getBorder()).getTitle());
        assertEquals("Script window", find(component, JMenuItem.class).get(0).getText());
        // The plug-in's items are expected under a WPScript submenu, which is the first item of
        // the bar's second menu.
        JMenu embedded = (JMenu) Main.mainframe.getJMenuBar().getMenu(1).getItem(0);
        assertEquals("WPScript", embedded.getText());
        assertEquals("Script window", embedded.getItem(0).getText());
    }

    @Test
    public void scriptWindowRunsWhatIsTypedAndShowsTheValueOrTheError() throws Exception {
        // Swing components are clicked and edited on the event dispatch thread through
        // invokeAndWait.
        EventQueue.invokeAndWait(() -> find(find(Main.mainframe, DefaultMainWindowComponent.class).get(0), JMenuItem.class).get(0).doClick());
        JDialog window = window("WPScript");
        // Tree order makes the first text area the editor and the second the output.
        JTextArea editor = find(window, JTextArea.class).get(0), output = find(window, JTextArea.class).get(1);
        assertEquals("/**  Write a WPScript program!!  **/\n", editor.getText());
        JButton run = find(window, JButton.class).stream().filter(b -> b.getText().equals("Run")).findFirst().get();
        EventQueue.invokeAndWait(() -> {
            // Appended after the template comment; the WPScript literal holds an escaped quote,
            // which the output must show unescaped.
            editor.append("x = \"a\\\"b\"\nx");
            run.doClick();
        });
        assertEquals("a\"b\n", waitFor(() -> output.getText().isEmpty() ? null : output.getText()));
        EventQueue.invokeAndWait(() -> {
            editor.setText("nope(1)");
            run.doClick();
        });
        // The earlier result stays in the output. The error names the unknown function with its
        // argument types, reporting the literal 1 as Double.
        assertEquals("a\"b\nERROR: no function nope(Double)\n", waitFor(() -> output.getText().contains("ERROR") ? output.getText() : null));
    }
}
