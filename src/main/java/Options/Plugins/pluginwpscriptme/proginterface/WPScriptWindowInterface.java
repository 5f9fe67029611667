/*
 * Opens the WPScript editor window with a one-line comment as its starting program. The window is
 * built on the Swing event thread and is placed relative to the main frame when one exists.
 */
package Options.Plugins.pluginwpscriptme.proginterface;

import MEMain.Main;

import java.awt.EventQueue;

import org.lpsy.wpscript.editor.ScriptWindow;

public class WPScriptWindowInterface {

    public static void showScriptWindow() {

        final String _prog
                = "/**  Write a WPScript program!!  **/\n";

        // invokeLater lets callers on any thread open the window while Swing objects are built
        // only on the event thread.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                ScriptWindow window
                        = new ScriptWindow(Main.mainframe, _prog);
                
                // When there is no main frame, the window keeps its default position.
                if(Main.mainframe != null)
                    window.setLocation(Main.mainframe.getX() + 10, 100);
                window.setVisible(true);
            }
        });
    }
}
