// Stand-in for WPScript's editor: a program, a Run button and the program's value or error.
package org.lpsy.wpscript.editor;

import org.lpsy.wpscript.language.executable.ExecutableScript;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ScriptWindow extends JDialog {

    final JTextArea editor;
    final JTextArea output = new JTextArea(8, 60);

    public ScriptWindow(Frame owner, String prog) {
        super(owner, "WPScript", false);
        editor = new JTextArea(prog, 16, 60);
        output.setEditable(false);
        JButton run = new JButton("Run");
        run.addActionListener(e -> {
            String program = editor.getText();
            new Thread(() -> {
                String result;
                try {
                    result = String.valueOf(new ExecutableScript(program, false).execute());
                } catch (Exception x) {
                    result = "ERROR: " + x.getMessage();
                }
                String line = result + "\n";
                EventQueue.invokeLater(() -> output.append(line));
            }).start();
        });
        add(new JScrollPane(editor), BorderLayout.NORTH);
        add(run, BorderLayout.CENTER);
        add(new JScrollPane(output), BorderLayout.SOUTH);
        pack();
    }
}
