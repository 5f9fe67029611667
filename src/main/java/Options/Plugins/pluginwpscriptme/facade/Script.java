/*
 * Wraps an ExecutableScript built from source text. The constructors compile the program and run
 * executes it and returns its result. The static addRuntimeModule registers a module globally
 * through Settings rather than for one script.
 */
package Options.Plugins.pluginwpscriptme.facade;

import org.lpsy.wpscript.language.Settings;
import org.lpsy.wpscript.language.executable.ExecutableScript;

public class Script {

    ExecutableScript script;

    public static void addRuntimeModule(String moduleFqcn) throws ClassNotFoundException {
        Settings.addRuntimeModule(moduleFqcn);
    }

    public Script(String prog) throws Exception{
        // Scripts built from source text alone are created with DEBUG set to true.
        this(prog, true);
    }

    public Script(String prog, boolean DEBUG) throws Exception {
        this.script = new ExecutableScript(prog, DEBUG);
    }

    public Object run() throws Exception {
        return this.script.execute();
    }

    @Override
    public String toString() {
        return this.script.toString();
    }
}
