// Stand-in for ME's plug-in manager: each jar in the plugins folder gets a class loader of its own.
package Options.Plugins;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginManager {

    public static final List<PluginME> plugins = new CopyOnWriteArrayList<>();

    public static String getHandlerVersion() {
        return System.getProperty("handler_version", "32");
    }

    public static List<PluginME> loadPlugins(String folder) {
        File[] jars = new File(folder).listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            try (JarFile file = new JarFile(jar)) {
                URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, PluginManager.class.getClassLoader());
                String entry = file.stream().map(JarEntry::getName)
                        .filter(name -> name.matches("(.*/)?PluginMain_[^/$]*\\.class")).findFirst().orElseThrow();
                PluginME plugin = (PluginME) loader.loadClass(entry.replace(".class", "").replace('/', '.'))
                        .getConstructor().newInstance();
                thread.setContextClassLoader(loader);
                plugin.init();
                plugins.add(plugin);
            } catch (Exception e) {
                System.err.println("Plugin " + jar + " not loaded: " + e);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
        return plugins;
    }
}
