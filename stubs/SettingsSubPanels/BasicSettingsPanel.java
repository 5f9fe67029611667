// Stand-in for ME's basic settings panel: it shows the recipe's name.
package SettingsSubPanels;

import MEMain.Main;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BasicSettingsPanel extends JPanel {

    final JLabel recipe_label = new JLabel();

    public BasicSettingsPanel() {
        add(recipe_label);
        updateRecipeDisplayName();
    }

    public void updateRecipeDisplayName() {
        recipe_label.setText("Recipe: " + Main.recipe.name);
    }

    public void updateScreen() {
        revalidate();
        repaint();
    }
}
