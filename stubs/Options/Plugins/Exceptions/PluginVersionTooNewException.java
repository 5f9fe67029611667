// Stand-in for ME's exception for a plug-in made for another handler version.
package Options.Plugins.Exceptions;

public class PluginVersionTooNewException extends Exception {

    public PluginVersionTooNewException(String message) {
        super(message);
    }
}
