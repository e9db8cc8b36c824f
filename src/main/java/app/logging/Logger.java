package app.logging;

import com.valrovan.sdk.util.LogUtil;

/** A named log with printf-style messages, written to the SDK log. */
public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void log(String format, Object... args) {
        LogUtil.Info.i(name, String.format(format, args));
    }
}
