// Stand-in for WPScript's settings: the runtime modules whose functions a program may call.
package org.lpsy.wpscript.language;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Settings {

    public static final List<Class<?>> modules = new CopyOnWriteArrayList<>();

    public static void addRuntimeModule(String fqcn) throws ClassNotFoundException {
        Class<?> module = Class.forName(fqcn);
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }
}
