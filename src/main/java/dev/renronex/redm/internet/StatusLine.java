/*
 * Packs several unrelated roles into one object, chosen by constructor and recorded in classId: a
 * parsed HTTP or ICY status line, a complex color loaded from an XML resource as a gradient Shader
 * or a ColorStateList, and one chapter's step in a chapter download. Another use relays
 * OperationResultListener results to a TitlesAdapter.OperationCallback on the main thread. The
 * Object-typed fields protocol and message, and the int code, mean something different in each
 * role, and each method casts them to the types its own role needs, so calling a method on an
 * instance built for another role throws. For a download, onStart must run before onLoaded, which
 * reads the chapter folder that onStart stores.
 */
package dev.renronex.redm.internet;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.core.R;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.content.res.ColorStateListInflaterCompat;

import dev.renronex.photoview.PhotoViewAttacherCallback;
import dev.renronex.redm.activities.main.ChapterProgressListener;
import dev.renronex.redm.adapters.InternetChaptersAdapter;
import dev.renronex.redm.adapters.TitlesAdapter;
import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.internet.downloads.DownloadManager;
import dev.renronex.redm.internet.models.InternetChapterInfo;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.listeners.OperationResultListener;
import dev.renronex.redm.manager.models.ImprovedChapterInfo;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Protocol;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StatusLine implements OperationResultListener {
    // Identifies which of the merged roles this instance plays
    public final int classId;
    /**
     * Role-dependent: the reason phrase String for a status line, the ColorStateList (or null) for
     * a color, the ChaptersDownloader for a download, or the OperationCallback for relayed
     * results.
     */
    public final Object message;
    /**
     * Role-dependent and the only mutable field: the status code, a selector's default color (0
     * for gradients), the chapter index, or the code handed back to the callback.
     */
    public int code;
    /**
     * Role-dependent: the okhttp Protocol, the gradient Shader (or null), the
     * ChapterDownloadState, or the list handed back to the callback.
     */
    public final Object protocol;

    /**
     * General constructor; parse uses it with classId 0, and it is the only one taking an
     * arbitrary Serializable, such as the ArrayList that onSuccess and onFail read back from
     * protocol.
     */
    public StatusLine(Serializable protocol, int code, Object message, int classId) {
        this.classId = classId;
        this.protocol = protocol;
        this.code = code;
        this.message = message;
    }

    /**
     * Download role: message holds the downloader, protocol the downloadState, and code the chapter
     * index in downloader.chapters.
     */
    public StatusLine(ChaptersDownloader chaptersDownloader, ChapterDownloadState downloadState, int code) {
        // classId 2 marks the download role; toString gives the default Object form for it.
        this.classId = 2;
        this.message = chaptersDownloader;
        this.protocol = downloadState;
        this.code = code;
    }

    /**
     * A <selector> root becomes a ColorStateList instance and a <gradient> root a Shader instance;
     * any other root tag, or a document with no start tag, throws XmlPullParserException. The
     * theme is passed on so themed attribute values resolve.
     */
    public static StatusLine createFromXml(Resources resources, int id, Resources.Theme theme) throws IOException, XmlPullParserException {
        XmlResourceParser parser = resources.getXml(id);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skip to the first start tag
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = parser.getName();
        if (!name.equals("gradient")) {
            if (!name.equals("selector")) {
                throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
            }
            ColorStateList colorStateList = ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme);
            // code keeps the selector's default color while the shader slot stays null, which is
            // what isStateful checks.
            return new StatusLine(null, colorStateList, colorStateList.getDefaultColor());
        }
        String tagName = parser.getName();
        if (!tagName.equals("gradient")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + tagName);
        }
        TypedArray array = TypedArrayUtils.obtainAttributes(resources, theme, attrs, R.styleable.GradientColor);
        // Each attribute is read from the styled array only when the tag carries it in the android
        // namespace; an absent one yields 0, so a linear gradient without endX ends at x = 0.
        float startX = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null ? array.getFloat(8, 0.0f) : 0.0f;
        float startY = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null ? array.getFloat(9, 0.0f) : 0.0f;
        float endX = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null ? array.getFloat(10, 0.0f) : 0.0f;
        float endY = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null ? array.getFloat(11, 0.0f) : 0.0f;
        float centerX = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null ? array.getFloat(3, 0.0f) : 0.0f;
        float centerY = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null ? array.getFloat(4, 0.0f) : 0.0f;
        int gradientType = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null ? array.getInt(2, 0) : 0;
        int startColor = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null ? array.getColor(0, 0) : 0;
        // Kept apart from centerColor because a present centerColor of 0 cannot be told from an
        // absent one by value.
        boolean hasCenterColor = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null;
        int centerColor = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null ? array.getColor(7, 0) : 0;
        int endColor = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null ? array.getColor(1, 0) : 0;
        int tileMode = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null ? array.getInt(6, 0) : 0;
        float gradientRadius = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null ? array.getFloat(5, 0.0f) : 0.0f;
        array.recycle();
        // Stops are taken only from start tags one level below <gradient>; deeper tags are
        // skipped, and the loop ends at the end tag that brings the depth back to the gradient's
        // own level.
        int innerDepth = parser.getDepth() + 1;
        ArrayList<Float> offsets = new ArrayList<>(20);
        ArrayList<Integer> colors = new ArrayList<>(20);
        while (true) {
            int next = parser.next();
            if (next == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            if (depth < innerDepth && next == XmlPullParser.END_TAG) {
                break;
            }
            if (next == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                TypedArray itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, R.styleable.GradientColorItem);
                boolean hasColor = itemArray.hasValue(0);
                boolean hasOffset = itemArray.hasValue(1);
                // A stop missing either attribute aborts the whole load instead of being skipped.
                if (!hasColor || !hasOffset) {
                    throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                }
                int itemColor = itemArray.getColor(0, 0);
                float offset = itemArray.getFloat(1, 0.0f);
                itemArray.recycle();
                // colors and offsets grow together, so they stay the same length and index i pairs
                // a color with its offset.
                colors.add(Integer.valueOf(itemColor));
                offsets.add(Float.valueOf(offset));
            }
        }
        // Two items, red at 0 and blue at 1, give stopColors [red, blue] and stopOffsets [0, 1];
        // the start, center and end color attributes are then ignored.
        ColorStops colorStops = colors.size() > 0 ? new ColorStops(colors, offsets) : null;
        // Fall back to the start, center and end colors when no <item> stops are given
        if (colorStops == null) {
            colorStops = hasCenterColor ? new ColorStops(startColor, centerColor, endColor) : new ColorStops(startColor, endColor);
        }
        Shader shader;
        // type 1 is radial, 2 sweep, and anything else, including an absent type read as 0,
        // linear.
        if (gradientType == 1) {
            // An absent gradientRadius reads as 0, so a radial gradient needs an explicit positive
            // radius.
            if (gradientRadius <= 0.0f) {
                throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
            }
            // tileMode 1 maps to REPEAT, 2 to MIRROR, anything else to CLAMP.
            Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT;
            shader = new RadialGradient(centerX, centerY, gradientRadius, colorStops.stopColors, colorStops.stopOffsets, mode);
        } else if (gradientType == 2) {
            // SweepGradient takes no tile mode, so tileMode has no effect for type 2.
            shader = new SweepGradient(centerX, centerY, colorStops.stopColors, colorStops.stopOffsets);
        } else {
            Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT;
            shader = new LinearGradient(startX, startY, endX, endY, colorStops.stopColors, colorStops.stopOffsets, mode);
        }
        // A gradient leaves message null and code 0, so isStateful reports false for it.
        return new StatusLine(shader, null, 0);
    }

    /**
     * For "HTTP/1.1 200 OK" the digit at index 7 is 1, giving HTTP_1_1; the code is read from
     * indices 9 to 11 and the message from index 13, here "OK". For "ICY 200 OK" the code starts
     * at index 4 and the protocol stays HTTP_1_0.
     */
    public static StatusLine parse(String statusLine) {
        try {
            Protocol protocol = Protocol.HTTP_1_0;
            int codeStart;
            if (statusLine.startsWith("HTTP/1.")) {
                codeStart = 9;
                // Index 8 must be the space after the version, which also demands at least 9
                // characters.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                // Only minor versions 0 and 1 pass; "HTTP/1.2 200" gives 2 and is rejected.
                int httpMinorVersion = statusLine.charAt(7) - '0';
                if (httpMinorVersion != 0) {
                    if (httpMinorVersion != 1) {
                        throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                    }
                    protocol = Protocol.HTTP_1_1;
                }
            } else {
                if (!statusLine.startsWith("ICY ")) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                codeStart = 4;
            }
            // The code is exactly three characters; a line ending right after them, such as
            // "HTTP/1.0 404", gets an empty message.
            int codeEnd = codeStart + 3;
            if (statusLine.length() < codeEnd) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            int code;
            try {
                // A non-numeric code such as "HTTP/1.1 abc" becomes the same ProtocolException as
                // other malformed lines.
                code = Integer.parseInt(statusLine.substring(codeStart, codeEnd));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            String message;
            if (statusLine.length() > codeEnd) {
                if (statusLine.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                // codeStart + 4 skips the three digits and the space checked just above.
                message = statusLine.substring(codeStart + 4);
            } else {
                message = "";
            }
            return new StatusLine(protocol, code, message, 0);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * True only for a color holding a ColorStateList that varies by state; a gradient, whose
     * shader is non-null, never is.
     */
    public final boolean isStateful() {
        Shader shader = (Shader) this.protocol;
        if (shader == null) {
            ColorStateList colorStateList = (ColorStateList) this.message;
            if (colorStateList != null && colorStateList.isStateful()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onFail(Exception e) {
        // The callback, list and code are copied into locals before posting, so the main-thread
        // lambda reports the values current at failure time even if code changes later.
        TitlesAdapter.OperationCallback callback = (TitlesAdapter.OperationCallback) this.message;
        ArrayList list = (ArrayList) this.protocol;
        int code = this.code;
        AsyncExecutor.executeOnMainThread(() -> callback.onFail(list, code, e));
    }

    /**
     * Reports the failure to the downloadState and undoes the increment that onStart made to
     * downloads.
     */
    public final void onFailed() {
        ((ChapterDownloadState) this.protocol).onFailed(2);
        ChaptersDownloader chaptersDownloader = (ChaptersDownloader) this.message;
        chaptersDownloader.downloads--;
    }

    /**
     * Turns one chapter's page URLs into target files inside the folder that onStart stored in
     * downloadState.localChapter, then queues them all as one download request.
     */
    public final void onLoaded(ArrayList urls) {
        ArrayList files = new ArrayList();
        ArrayList headers = new ArrayList();
        for (int i = 0; i < urls.size(); i++) {
            try {
                String address = (String) urls.get(i);
                // The extension is whatever follows the last dot of the full address; for index 3
                // and ".../12.jpg" the target file is "0003.jpg".
                String extension = address.substring(address.lastIndexOf(".") + 1);
                URL url = new URL(address);
                files.add(new DownloadManager.DownloadableFile(url, new File(((ImprovedChapterInfo) ((ChapterDownloadState) this.protocol).localChapter).path, String.format(Locale.getDefault(), "%04d", Integer.valueOf(i)) + "." + extension)));
            } catch (Exception e) {
                // A URL that fails to parse is logged and skipped, but later pages keep their own
                // index, so the file numbering then has a gap.
                Log.e("Chapters downloader", "Skip: " + urls.get(i));
            }
        }
        // One particular site value adds a Referer header pointing at that site's root; other
        // sites send no extra headers.
        if (((ChaptersDownloader) this.message).addressData.getString("site", "").equals("com-x.life")) {
            headers.add(new DownloadManager.Request.DownloadHeader("Referer", "https://com-x.life/"));
        }
        PhotoViewAttacherCallback listener = new PhotoViewAttacherCallback(25, this);
        DownloadManager.Request request = new DownloadManager.Request(1);
        request.files.addAll(files);
        request.listener = listener;
        request.cover = false;
        request.headers.addAll(headers);
        // All pages go into a single request, and this method returns without waiting for it.
        DownloadManager.addDownloadRequest(request);
    }

    /**
     * Starts the chapter at index code. It creates a chapter entry and folder, persists its
     * metadata, and points the downloadState at the new entry.
     */
    public final void onStart() {
        ChaptersDownloader downloader = (ChaptersDownloader) this.message;
        int code = this.code;
        InternetChapterInfo chapter = downloader.chapters.get(code);
        ChapterDownloadState downloadState = (ChapterDownloadState) this.protocol;
        downloadState.siteChapter = chapter;
        InternetChaptersAdapter.internetChaptersInDownload.add(chapter);
        // internal_last_id is a persistent counter: its current value names the folder and becomes
        // the sort key, and the stored value is advanced by one further down.
        int lastId = ApplicationSettingsManager.managerSettings.getInt("internal_last_id", 0);
        // preferred 1 selects the title's first path and 2 its second; any other value leaves
        // folder null. With preferred 1 and lastId 7 the folder is "chapter-7/" under the first
        // path.
        int storage = ImprovedFolderManager.preferred - 1;
        File folder;
        if (storage == 0) {
            folder = new File(ImprovedFolderManager.selectedTitleObject.paths.get(0).path, "chapter-" + lastId + "/");
        } else if (storage == 1) {
            folder = new File(ImprovedFolderManager.selectedTitleObject.paths.get(1).path, "chapter-" + lastId + "/");
        } else {
            folder = null;
        }
        // mkdirs also returns false when the folder already exists, so that case is logged too;
        // the method continues either way.
        if (folder != null && !folder.mkdirs()) {
            Log.e("FolderManager", "Chapter folder cannot be created, is external device available?");
        }
        ImprovedChapterInfo chapterInfo = new ImprovedChapterInfo();
        chapterInfo.name = chapter.name;
        chapterInfo.type = 6;
        chapterInfo.isInDownload = true;
        chapterInfo.path = folder;
        ApplicationSettingsManager.managerSettings.edit().putInt("internal_last_id", lastId + 1).apply();
        chapterInfo.sort = lastId;
        chapterInfo.storage = ImprovedFolderManager.preferred;
        ImprovedFolderManager.chapters.add(chapterInfo);
        Bundle bundle = new Bundle();
        bundle.putString("name", chapterInfo.name);
        bundle.putInt("sort", chapterInfo.sort);
        // New chapter metadata starts at page 0 with nothing scrolled.
        bundle.putInt("page", 0);
        bundle.putInt("maxScrolled", 1);
        bundle.putInt("scrolledUntil", 0);
        ImprovedFolderManager.updateJSON(2, chapterInfo.path, bundle, null);
        try {
            // createNewFile returns false when ".downloads" already exists, so that case is logged
            // as well.
            if (!new File(chapterInfo.path, ".downloads").createNewFile()) {
                Log.e("FolderManager", "Defend file cannot be created");
            }
        } catch (Exception e) {
            Log.e("FolderManager", "Defend file cannot be created");
        }
        // onLoaded takes the target folder from localChapter's path, so it must be set before
        // onLoaded runs.
        downloadState.localChapter = chapterInfo;
        downloadState.libraryTitle = ImprovedFolderManager.selectedTitleObject;
        // The listeners and the adapter callback are given the new entry's position in
        // ImprovedFolderManager.chapters.
        for (ChapterProgressListener listener : (ArrayList<ChapterProgressListener>) chapter.downloadListeners) {
            listener.onStart(ImprovedFolderManager.chapters.indexOf(downloadState.localChapter));
        }
        int index = ImprovedFolderManager.chapters.indexOf(chapterInfo);
        ((InternetChaptersAdapter) downloadState.chaptersAdapter).callback.onStart(index);
        chapter.isNew = false;
        downloader.chapters.get(code).isNew = false;
        downloader.downloads++;
    }

    @Override
    public final void onSuccess() {
        // Same main-thread relay as onFail, without an exception.
        ArrayList list = (ArrayList) this.protocol;
        TitlesAdapter.OperationCallback callback = (TitlesAdapter.OperationCallback) this.message;
        int code = this.code;
        AsyncExecutor.executeOnMainThread(() -> callback.onSucceed(list, code));
    }

    @Override
    public final String toString() {
        // Only the status-line role has a custom form; parse("ICY 200 OK") prints "HTTP/1.0 200
        // OK", since ICY lines keep HTTP_1_0 and any protocol other than HTTP_1_0 prints as
        // HTTP/1.1.
        switch (this.classId) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append(this.protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
                sb.append(' ');
                sb.append(this.code);
                Object message = this.message;
                if (message != null) {
                    sb.append(' ');
                    sb.append(message);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * createFromXml passes either a shader with a null list, or a null shader with a list and its
     * default color.
     */
    public StatusLine(Shader shader, ColorStateList colorStateList, int code) {
        this.classId = 1;
        this.protocol = shader;
        this.message = colorStateList;
        this.code = code;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception is thrown
        // as it is; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)" so their code path is seen to end.
        throw (T) thrown;
    }
    // Gradient colours and their offsets
    static final class ColorStops {
        final int[] stopColors;
        final float[] stopOffsets;

        /**
         * Copies the parallel lists into arrays; offsets must be at least as long as colors, which
         * createFromXml ensures by adding to both together.
         */
        ColorStops(ArrayList<Integer> colors, ArrayList<Float> offsets) {
            stopColors = new int[colors.size()];
            stopOffsets = new float[offsets.size()];
            for (int i = 0; i < colors.size(); i++) {
                stopColors[i] = colors.get(i);
                stopOffsets[i] = offsets.get(i);
            }
        }

        /**
         * Without a center color the two stops sit at 0 and 1; the three-color form puts the
         * center at exactly 0.5.
         */
        ColorStops(int start, int end) {
            stopColors = new int[]{start, end};
            stopOffsets = new float[]{0f, 1f};
        }

        ColorStops(int start, int center, int end) {
            stopColors = new int[]{start, center, end};
            stopOffsets = new float[]{0f, 0.5f, 1f};
        }
    }
}
