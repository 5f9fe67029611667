// Stand-in for ME's main class, the host program that loads the plug-ins (see README).
package MEMain;

import DataStructures.MeasurementRecipe;

import Options.Plugins.PluginME;
import Options.Plugins.PluginManager;

import SubFrames.ResultSubFrame;

import java.awt.EventQueue;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

public class Main {

    public static String PLUGINS_HOME_FOLDER;
    public static MainFrame mainframe;
    public static volatile ResultSubFrame result_frame;
    public static MeasurementRecipe recipe = new MeasurementRecipe();

    public static boolean closeAllResultFrames() {
        return closeAllResultFrames(true);
    }

    public static boolean closeAllResultFrames(boolean CHECK_DATA_SAVED) {
        boolean all_closed = true;
        for (JInternalFrame frame : mainframe.desktop.getAllFrames()) {
            ResultSubFrame result = (ResultSubFrame) frame;
            if (CHECK_DATA_SAVED && !result.saved) {
                all_closed = false;
                continue;
            }
            result.CLOSING = true;
            result.dispose();
            if (result == result_frame) {
                result_frame = null;
            }
        }
        return all_closed;
    }

    public static void main(String[] args) throws Exception {
        PLUGINS_HOME_FOLDER = args.length > 0 ? args[0] : "plugins";
        EventQueue.invokeAndWait(() -> {
            mainframe = new MainFrame();
            mainframe.setVisible(true);
        });
        for (PluginME plugin : PluginManager.loadPlugins(PLUGINS_HOME_FOLDER)) {
            EventQueue.invokeAndWait(() -> {
                mainframe.plugin_panel.add(plugin.getMainWindowPluginComponent());
                for (JMenuItem item : plugin.getMenuItems()) {
                    mainframe.plugins_menu.add(item);
                }
                mainframe.validate();
            });
        }
    }
}
