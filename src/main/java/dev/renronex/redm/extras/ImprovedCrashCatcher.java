/*
 * Acts as an uncaught-exception handler. It turns the throwable's stack trace into text and writes
 * that text to two files in a bugs folder, on internal or external app storage. Any Exception
 * thrown while building or writing the report is logged and swallowed, so control still reaches
 * the earlier handler.
 */
package dev.renronex.redm.extras;

import android.content.Context;
import android.util.Log;

import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes an uncaught exception as bugs/bug-SECONDS-unreported.txt (read back by BugInfo) in the
 * preferred storage's data folder, marks it in bugs/.unreported (read by MainActivity), then hands
 * the exception on to the handler that was set before.
 */
public final class ImprovedCrashCatcher implements Thread.UncaughtExceptionHandler {
    private final int kind;
    private final Context context;
    /**
     * This reads the default handler when the object is constructed, not when it is installed.
     * Construct it before passing it to Thread.setDefaultUncaughtExceptionHandler. Otherwise
     * previous could be this object itself, and handing on would call back into it.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public ImprovedCrashCatcher(int kind, Context context) {
        this.kind = kind;
        // Prefers the application context so that a handler living as long as the process doesn't
        // hold on to a shorter-lived context. It falls back to the given context when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            File dataFolder = context.getFilesDir();
            // The external folder is used only when the settings are loaded, save_on_sd is true
            // and getExternalFilesDir returns a folder. Null settings, a false flag or no external
            // storage all leave the internal files folder in place.
            if (ApplicationSettingsManager.settings != null && ApplicationSettingsManager.settings.getBoolean("save_on_sd", false)
                    && context.getExternalFilesDir(null) != null) dataFolder = context.getExternalFilesDir(null);
            File bugs = new File(dataFolder, "bugs");
            // If the folder is missing and mkdirs fails, nothing is written, but the earlier
            // handler still runs below.
            if (bugs.exists() || bugs.mkdirs()) {
                String report = trace.toString();
                // The time is taken in whole seconds; for example, 12345678 ms gives
                // bug-12345-unreported.txt. Two crashes within the same second write to the same
                // name, and the second replaces the first.
                write(new File(bugs, "bug-" + System.currentTimeMillis() / 1000 + "-unreported.txt"), report);
                // Each crash overwrites .unreported, so it holds only the latest report.
                write(new File(bugs, ".unreported"), report);
            }
        } catch (Exception e) {
            // Only Exception is caught here. An Error thrown while writing escapes, and the
            // hand-off below is skipped.
            Log.e("BugHunter", "Crash report cannot be written", e);
        }
        // When no earlier handler was set, the method just returns after writing.
        if (previous != null) previous.uncaughtException(thread, throwable);
    }

    /**
     * FileOutputStream opens without append, so an existing file is truncated; try-with-resources
     * closes the stream even if the write throws.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
