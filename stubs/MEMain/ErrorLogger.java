// Stand-in for ME's error logger: prints the error and runs the notifications that plug-ins set.
package MEMain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorLogger {

    static final Map<Class<?>, Runnable> on_error = new ConcurrentHashMap<>();
    static final Map<Class<?>, Runnable> on_reset = new ConcurrentHashMap<>();

    public static void setNotificationOnError(Class<?> owner, Runnable notification) {
        on_error.put(owner, notification);
    }

    public static void setErrorResetNotification(Class<?> owner, Runnable notification) {
        on_reset.put(owner, notification);
    }

    public static void handleError(Throwable error, String message) {
        System.err.println(message);
        on_error.values().forEach(Runnable::run);
    }

    public static void resetError() {
        on_reset.values().forEach(Runnable::run);
    }
}
