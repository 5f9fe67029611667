// Stand-in for ME's stage control: the stage holds a sample or not; no stage is driven.
package SettingsSubPanels;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StageControlPanel extends JPanel {

    public enum LoadUnload { LOAD, UNLOAD }

    public enum CheckPolicy { NO_CHECK, FULL_CHECK }

    public volatile boolean loaded;
    final JLabel state = new JLabel("Stage: unloaded");

    public StageControlPanel() {
        add(state);
    }

    public void loadUnload(LoadUnload action) {
        loadUnload(action, CheckPolicy.FULL_CHECK);
    }

    public void loadUnload(LoadUnload action, CheckPolicy policy) {
        loaded = action == LoadUnload.LOAD;
        state.setText(loaded ? "Stage: loaded" : "Stage: unloaded");
        if (loaded && policy == CheckPolicy.FULL_CHECK) {
            focusCheck();
        }
    }

    public void focusCheck() {
        System.out.println("Full optical check: " + (loaded ? "sample in focus" : "no sample"));
    }
}
