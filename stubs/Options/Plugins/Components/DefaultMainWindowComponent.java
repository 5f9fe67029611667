// Stand-in for ME's plug-in panel in its main window: a titled panel holding the plug-in's items.
package Options.Plugins.Components;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class DefaultMainWindowComponent extends JPanel {

    public DefaultMainWindowComponent(String title, List<JMenuItem> items) {
        setBorder(BorderFactory.createTitledBorder(title));
        items.forEach(this::add);
    }
}
