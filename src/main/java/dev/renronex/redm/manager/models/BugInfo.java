/*
 * Summarises one bug report file: the short exception name comes from the file's first line, and
 * the timestamp, formatted date and report status come from the file name. A read error is logged
 * and leaves exception as "Not Hunterable". A name error is also logged, and sets timestamp to -1
 * and date to "null". compareTo orders reports by timestamp.
 */
package dev.renronex.redm.manager.models;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to store bug info
 */
@SuppressWarnings("FieldCanBeLocal")
public final class BugInfo implements Comparable {
    public final long timestamp;
    @SuppressWarnings({"unused"})
    public final String date;
    public final String path;
    public String exception = "Not Hunterable";
    /**
     * Status is 1 by default, 2 for an "unreported" name suffix and 3 for "reported".
     */
    public int status = 1;

    /**
     * Main constructor
     * @param file file object
     */
    public BugInfo(File file) {
        path = file.getAbsolutePath();
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                FileChannel channel = inputStream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                String data = Charset.defaultCharset().decode(buffer).toString();
                int len = data.length();
                int st = 0;
                int off = st;
                // Trims by code points: off first moves past leading whitespace.
                for (int codePoint; off < len; off += Character.charCount(codePoint)) {
                    codePoint = data.codePointAt(off);
                    if (!Character.isWhitespace(codePoint)) {
                        break;
                    }
                }
                // len then moves back over trailing whitespace but stops at off, so an
                // all-whitespace file becomes empty.
                while (len > off) {
                    int codePoint = Character.codePointBefore(data, len);
                    if (!Character.isWhitespace(codePoint)) {
                        break;
                    }
                    len -= Character.charCount(codePoint);
                }
                data = data.substring(off, len);
                // Keeps the first line up to its first colon: "java.lang.IllegalStateException:
                // bad" gives "java.lang.IllegalStateException".
                data = data.split("\n")[0].split(":")[0];
                if (data.contains("$")) {
                    // With a $, the part after the first $ is kept, so "a.b.Outer$Inner" gives
                    // "Inner". Otherwise the last dotted segment is kept, so
                    // "java.lang.IllegalStateException" gives "IllegalStateException".
                    exception = data.split("\\$")[1];
                } else exception = data.split("\\.")[data.split("\\.").length - 1];
            } catch (Throwable e) {
                // On failure the stream is closed, any close error is attached to the original
                // through reflection, and the original is rethrown to the outer catch, which logs
                // it.
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    try {
                        Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(e, closeError);
                    } catch (Exception ignored) {
                    }
                }
                throw e;
            }
            inputStream.close();
        } catch (Exception e) {
            Log.e("BugInfo", "Error when creating title info obj", e);
        }
        long parsedTimestamp;
        String parsedDate;
        try {
            // Expects a name like "bug-120-reported.txt", which gives timestamp 120 and status 3.
            // A missing second part or a non-numeric one throws into the catch below.
            parsedTimestamp = Long.parseLong(file.getName().split("\\.")[0].split("-")[1]);
            // Uses 24-hour HH, so morning and evening times format differently.
            parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(parsedTimestamp * 1000/*seconds to millis*/));
            if (file.getName().split("\\.")[0].split("-").length > 2) {
                switch (file.getName().split("\\.")[0].split("-")[2]) {
                    case "reported":
                        status = 3;
                        break;

                    case "unreported":
                        status = 2;
                        break;

                    default:
                        status = 1;
                        break;
                }
            } else status = 1;
        } catch (Exception e) {
            Log.e("BugInfo", "Error when creating bug info obj", e);
            parsedDate = "null";
            parsedTimestamp = -1;
            exception = "Not Hunterable";
        }
        timestamp = parsedTimestamp;
        date = parsedDate;
    }

    @Override
    public int compareTo(Object o) {
        BugInfo other = (BugInfo) o;
        // A null other sorts after this report.
        if (other == null) return -1;
        // Sorts ascending, so reports whose names failed to parse (-1) come first.
        return timestamp < other.timestamp ? -1 : timestamp == other.timestamp ? 0 : 1;
    }
}
