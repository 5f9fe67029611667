/*
 * Provides the WPScript plugin to the host application: it checks that the host plugin handler
 * version matches its own, loads its libraries and strings, and offers a menu entry that opens the
 * script editor. Version, UUID and license ID are read lazily from the plugin's own jar on the
 * first getter call and cached in the shared static info. If anything fails, placeholder values
 * are cached instead. init must run before the menu or component methods, because their labels
 * come from the StringPool that init fills.
 */
package Options.Plugins.pluginwpscriptme;

import Cryptography.Cryptography_2;

import MEMain.Main;

import Options.Plugins.Components.DefaultMainWindowComponent;
import Options.Plugins.DummyPlugin;
import Options.Plugins.Exceptions.PluginVersionException;
import Options.Plugins.Exceptions.PluginVersionTooNewException;
import Options.Plugins.PluginME;
import Options.Plugins.PluginManager;
import Options.Plugins.pluginwpscriptme.facade.Script;
import Options.Plugins.pluginwpscriptme.proginterface.WPScriptWindowInterface;
import Options.Plugins.pluginwpscriptme.strings.StringPool;

import SubFrames.ResultSubFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.fuin.utils4j.Utils4J;

public class PluginMain_WPScriptME implements PluginME {

    // PLEASE make sure this plugin complies with the HANDLER_VERSION!!!
    final String plugin_handler_version = "32";

    @Override
    public String getUsedHandlerVersion() {
        return plugin_handler_version;
    }

    @Override
    public String getName() {
        return StringPool.string(0);
    }

    @Override
    public String getDescription() {
        return StringPool.string(1);
    }
    /**
     * Cached plugin metadata, filled once by the synchronized no-argument _readInternalInfo. It is
     * volatile so getters on other threads see the finished object.
     */
    static volatile DummyPlugin info;

    private static synchronized DummyPlugin _readInternalInfo(InputStream propertiesStream, InputStream licenseStream) throws IOException {
        String name;
        String version;
        String UUID;

        try {
            Properties prop = new Properties();
            prop.load(new InputStreamReader(propertiesStream, "UTF-8"));

            // The Properties are copied into a plain map so each key can be looked up as a String.
            Map<String, String> infoMap = new HashMap(prop);


            // Each missing key falls back to its own placeholder, so a partial PLUGIN_INFO still
            // yields the keys that are present.
            name = infoMap.keySet().contains("INTERNAL_NAME") ? infoMap.get("INTERNAL_NAME") : "??";
            version = infoMap.keySet().contains("VERSION") ? infoMap.get("VERSION") : "?.?.?[?]";
            UUID = infoMap.keySet().contains("UUID") ? infoMap.get("UUID") : "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx";
        } catch (Exception ex) {
            // parsing error
            name = "??";
            version = "?.?.?[?]";
            UUID = "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx";
        }

        String LICENSE_ID;
        try {
            // The license ID is a checksum over the license file's bytes, not a value read from
            // it.
            LICENSE_ID = Cryptography_2.checkSum(licenseStream);
        } catch (Exception ex) {
            LICENSE_ID = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        }

        return new DummyPlugin(name, version, null, UUID, LICENSE_ID);
    }

    private static InputStream _getPluginInfoInputStream(String resourceName) throws IOException {
        URL url = PluginMain_WPScriptME.class.getResource(PluginMain_WPScriptME.class.getSimpleName() + ".class");
        // Splits the class's jar URL into the jar path and the entry path. For example,
        // "file:/C:/p/a.jar!/X.class" gives ["", "C:/p/a.jar", "X.class"]. The first pattern drops
        // the slash before a drive letter, and plain "file:" covers paths like "/home/a.jar".
        String[] fileEles = URI.create(url.toString()).getSchemeSpecificPart().split("((file:/(?=[A-Za-z]:/))|(file:)|(!/))");
        String jar = fileEles[1];
        String resource = fileEles[2];
        // The jar is read as a zip file directly from disk rather than through the class loader.
        ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(jar)));
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            if (e.getName().equals(resourceName)) {
                // The zip stream is returned while it sits on the matching entry, so reads from it
                // yield only that entry's bytes. The caller closes it.
                return zin;
            }
        }
        // A missing entry yields null, which the callers turn into placeholder values.
        return null;
    }

    private static synchronized void _readInternalInfo() {
        // Only the first call does any work. Later calls reuse the cached result, even when it is
        // the error placeholder.
        if (info == null) {
            try (InputStream infoStream = _getPluginInfoInputStream("PLUGIN_INFO");
                    InputStream licenseStream = _getPluginInfoInputStream("protection" + "/" + "TrialLicense.WibuCmRaU");) {

                info = _readInternalInfo(infoStream, licenseStream);

            } catch (IOException ex) {
                // On an I/O failure the error message goes into the DummyPlugin's third argument,
                // which is null on success.
                info = new DummyPlugin("??", "?.?.?[?]", "Error: " + ex.getMessage(), "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
            }
        }
    }

    @Override
    public String getVersion() {
        _readInternalInfo();

        return info.getVersion();
    }

    @Override
    public String getUUID() {
        _readInternalInfo();

        return info.getUUID();
    }

    @Override
    public String getLicenseID() {
        _readInternalInfo();

        return info.getLicenseID();
    }

    @Override
    public void init() throws Exception {
        // CHECK VERSION!  
        try {
            String handlerVersion = PluginManager.getHandlerVersion();
            // The versions must match as exact strings, so any difference in the value stops
            // initialisation.
            if (!handlerVersion.equals(plugin_handler_version)) {
                throw new PluginVersionException("Plugin@" + plugin_handler_version + " != Handler@" + handlerVersion);
            }
        } catch (java.lang.AbstractMethodError ame) {
            // this error will be tossed, if the plugin version is HIGHER than the PLUGIN_HANDLER_VERSION in the MEMain SRC
            throw new PluginVersionTooNewException("Plugin@" + plugin_handler_version + " != handler@" + "??");
        }

        // 'init' must contain: LOAD ALL FILES REQUIRED!!!

        String url = "file:///" + Main.PLUGINS_HOME_FOLDER.replaceAll("\\\\", "/") + "/lib/antlr-runtime-3.1.3.jar";
        // The ANTLR runtime jar in the plugins lib folder is added to the classpath first, so it
        // is present for the script steps that follow.
        Utils4J.addToClasspath(url);

        // Registers the runtime functions class with the script language. This throws
        // ClassNotFoundException if the class cannot be loaded.
        Script.addRuntimeModule("Options.Plugins.pluginwpscriptme.proginterface.runtime.RuntimeFunctionsInterface");

        // The strings are read from a file in the plugins folder, with a classpath resource path
        // also passed.
        StringPool.readStrings(//
                Main.PLUGINS_HOME_FOLDER + '\\' + "strings_WPScript.dat", //
                "/Options/Plugins/pluginwpscriptme/strings/strings_WPScript.dat");

        // The plugin's language is set to the host's current language after the strings are
        // loaded.
        StringPool.setLanguage(MEMain.strings.StringPool.getLanguage());
    }
    
    

    @Override
    public void end() {
    }

    @Override
    public void setOperatorMode(boolean operatorMode) {
        // DONT CARE
    }

    /**
     * This method and the other throwing overrides below must not be called by the host for this
     * plugin.
     */
    @Override
    public ResultSubFrame processPostMeasurement(ResultSubFrame resultFrame) {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Component getMainWindowPluginComponent() {
        // The main window gets the flat form of the menu, with the item listed directly.
        return new DefaultMainWindowComponent(StringPool.string(0), _getMenuItems(false));
    }

    @Override
    public Component getWindowPluginComponent() {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Component getLineAnalysisWindowPluginComponent() {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Component getAreaAnalysisWindowPluginComponent() {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Component get3DDisplayWindowPluginComponent() {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Component getMaskSettingsWindowPluginComponent() {
        // DONT CARE
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * With EMBEDDED true, the list holds one submenu titled with string 3, and that submenu holds
     * the script item. With false, the list holds the script item itself. Either way the list has
     * exactly one element.
     */
    public static List<JMenuItem> _getMenuItems(boolean EMBEDDED) {
        List<JMenuItem> menu_items = new LinkedList<>();
        JMenu itemMenu = EMBEDDED ? new JMenu() : null;
        if (EMBEDDED) {
            itemMenu.setText(StringPool.string(3));
        }
        JMenuItem item1 = new JMenuItem();
        item1.setText(StringPool.string(4));
        item1.setMnemonic(KeyEvent.VK_S);
        item1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Opening the window is queued onto the Swing event thread by showScriptWindow.
                WPScriptWindowInterface.showScriptWindow();
            }
        });

        if (EMBEDDED) {
            itemMenu.add(item1);
        } else {
            menu_items.add(item1);
        }

        if (EMBEDDED) {
            menu_items.add(itemMenu);
        }
        return menu_items;
    }

    @Override
    public List<JMenuItem> getMenuItems() {
        // The host's menu bar receives the embedded form, so the item sits inside its own submenu.
        return _getMenuItems(true);
    }

    @Override
    public javax.swing.JMenuItem getHelpMenuItem() {
        return null;
    }

    @Override
    public void reactToSettingsChange() {
        // DONT CARE
    }

    @Override
    public void quickSave(ResultSubFrame resultFrame, boolean ASK_FOR_OVERWRITE) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void processPostQuickSave(ResultSubFrame resultFrame) {
        throw new UnsupportedOperationException();
    }
}
