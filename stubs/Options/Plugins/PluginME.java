// Stand-in for ME's plug-in interface: the methods that ME calls on a plug-in.
package Options.Plugins;

import SubFrames.ResultSubFrame;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenuItem;

public interface PluginME {

    String getUsedHandlerVersion();

    String getName();

    String getDescription();

    String getVersion();

    String getUUID();

    String getLicenseID();

    void init() throws Exception;

    void end();

    void setOperatorMode(boolean operatorMode);

    ResultSubFrame processPostMeasurement(ResultSubFrame resultFrame);

    Component getMainWindowPluginComponent();

    Component getWindowPluginComponent();

    Component getLineAnalysisWindowPluginComponent();

    Component getAreaAnalysisWindowPluginComponent();

    Component get3DDisplayWindowPluginComponent();

    Component getMaskSettingsWindowPluginComponent();

    List<JMenuItem> getMenuItems();

    JMenuItem getHelpMenuItem();

    void reactToSettingsChange();

    void quickSave(ResultSubFrame resultFrame, boolean ASK_FOR_OVERWRITE);

    void processPostQuickSave(ResultSubFrame resultFrame);
}
