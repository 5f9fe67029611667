// Stand-in for ME's exception for a plug-in made for another handler version.
package Options.Plugins.Exceptions;

public class PluginVersionException extends Exception {

    public PluginVersionException(String message) {
        super(message);
    }
}
