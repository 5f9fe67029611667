// Stand-in for ME's main window: a stage that "measures" the heights in the file named by -Dsample (see README).
package MEMain;

import Options.Plugins.PluginME;
import Options.Plugins.PluginManager;

import SettingsSubPanels.BasicSettingsPanel;
import SettingsSubPanels.StageControlPanel;

import StageControl.ZStageControl;

import SubFrames.ResultSubFrame;

import TiltControl.TiltStageControl;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MainFrame extends JFrame {

    public enum MeasurementStatus { OK, NOT_LOADED }

    public static class MeasurementTaskResult {
        public MeasurementStatus status;
        public ResultSubFrame result_frame;
    }

    public BasicSettingsPanel basic_settings_panel = new BasicSettingsPanel();
    public StageControlPanel stage_panel = new StageControlPanel();
    final JDesktopPane desktop = new JDesktopPane();
    final JPanel plugin_panel = new JPanel();
    final JMenu plugins_menu = new JMenu("Plugins");
    volatile boolean always_open_new_window;
    final ExecutorService tasks = Executors.newCachedThreadPool();

    public MainFrame() {
        super("ME");
        JMenu errors = new JMenu("Errors");
        JMenuItem reset = new JMenuItem("Reset error");
        reset.addActionListener(e -> ErrorLogger.resetError());
        errors.add(reset);
        JMenuBar bar = new JMenuBar();
        bar.add(errors);
        bar.add(plugins_menu);
        setJMenuBar(bar);
        JPanel top = new JPanel();
        top.add(basic_settings_panel);
        top.add(stage_panel);
        top.add(plugin_panel);
        add(top, BorderLayout.NORTH);
        add(desktop);
        setSize(900, 600);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    public void showVersionInformationWindow() {
        StringBuilder text = new StringBuilder("Plugin handler version " + PluginManager.getHandlerVersion());
        for (PluginME plugin : PluginManager.plugins) {
            text.append("\n").append(plugin.getName()).append(" ").append(plugin.getVersion())
                    .append("  UUID ").append(plugin.getUUID()).append("  licence ").append(plugin.getLicenseID());
        }
        JDialog dialog = new JDialog(this, "Version information", false);
        dialog.add(new JTextArea(text.toString()));
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    public void setAlwaysOpenNewWindow(boolean on) {
        always_open_new_window = on;
    }

    public Future<MeasurementTaskResult> measure(boolean b) {
        return measure(() -> { }, () -> { }, b);
    }

    public Future<MeasurementTaskResult> measure(Runnable before, Runnable after, boolean b) {
        return tasks.submit(() -> {
            before.run();
            MeasurementTaskResult result = new MeasurementTaskResult();
            result.status = MeasurementStatus.NOT_LOADED;
            if (stage_panel.loaded) {
                String[] heights = Files.readString(Path.of(System.getProperty("sample"))).trim().split("\\s+");
                float[] data = new float[heights.length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = Float.parseFloat(heights[i]);
                }
                EventQueue.invokeAndWait(() -> {
                    ResultSubFrame frame = always_open_new_window || Main.result_frame == null ? new ResultSubFrame() : Main.result_frame;
                    frame.setData(data);
                    if (frame.getParent() == null) {
                        desktop.add(frame);
                        frame.setVisible(true);
                    }
                    Main.result_frame = frame;
                    result.result_frame = frame;
                });
                result.status = MeasurementStatus.OK;
            }
            after.run();
            return result;
        });
    }

    public Future<Boolean> saveData(ResultSubFrame frame, String path, boolean askForOverwrite) {
        if (frame == null) {
            return null;
        }
        return tasks.submit(() -> {
            try (PrintWriter out = new PrintWriter(path)) {
                for (float value : frame.data) {
                    out.println(value);
                }
            } catch (IOException e) {
                return false;
            }
            frame.saved = true;
            return true;
        });
    }

    public void autoAdjustTilt(boolean VISUAL) throws TiltStageControl.TiltStageOutOfBoundsException {
        adjust("tilt", VISUAL);
    }

    public void autoAdjustHeight(boolean VISUAL) throws ZStageControl.ZStageOutOfBoundsException {
        adjust("height", VISUAL);
    }

    void adjust(String what, boolean VISUAL) {
        if (!stage_panel.loaded) {
            throw new IllegalStateException("No sample loaded");
        }
        System.out.println("Auto-adjusted " + what + (VISUAL ? " (visual)" : ""));
    }
}
