/*
 * Formats messages and passes them to one static handler; until setHandler is called they are
 * dropped.
 */
package logging.core;

import android.util.Log;

/**
 * Stand-in for the logging library the widget providers use: messages go to the handler that
 * MainApplication sets, which writes them to android.util.Log.
 */
public class Logger {

    public static class LogHandler {
        public void publish(String message) {
            Log.i("Biorhythms", message);
        }
    }

    private static LogHandler handler;

    public static void setHandler(LogHandler logHandler) {
        handler = logHandler;
    }

    /**
     * Logs the message; with arguments it is a String.format pattern.
     */
    public static void log(String message, Object... args) {
        if (handler != null) {
            handler.publish(args.length == 0 ? message : String.format(message, args));
        }
    }
}
