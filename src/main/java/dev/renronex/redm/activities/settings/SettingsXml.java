/*
 * Writes all settings to a user-chosen document as a map of typed elements, and reads such a
 * document back into them. Both methods run their I/O through AsyncExecutor.execute and report on
 * the main thread through a FilePickerCompatListener: kind 0 for export, 1 for import. An
 * exception at any point goes to onFail instead of onSuccess.
 */
package dev.renronex.redm.activities.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import dev.renronex.redm.compats.FilePickerCompatListener;
import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Export (request 2) and import (request 3) of the settings as a SharedPreferences-style XML file.
 */
public final class SettingsXml {
    public static void processDataForXMLCopy(AppCompatActivity activity, Uri uri) {
        FilePickerCompatListener listener = new FilePickerCompatListener(activity, 0);
        AsyncExecutor.execute(() -> {
            // A URI without a scheme is treated as a plain file path; any other goes through the
            // content resolver. The stream is closed when the block ends, on success or failure.
            try (OutputStream out = uri.getScheme() == null ? new FileOutputStream(uri.getPath()) : activity.getContentResolver().openOutputStream(uri)) {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                xml.startDocument("UTF-8", true);
                xml.startTag(null, "map");
                for (Map.Entry<String, ?> entry : ApplicationSettingsManager.settings.getAll().entrySet()) {
                    Object v = entry.getValue();
                    // The element name records the value's runtime type so import can restore it.
                    // Values of any other type, such as string sets, are skipped by the next line.
                    String type = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int" : v instanceof Long ? "long" : v instanceof Float ? "float" : v instanceof String ? "string" : null;
                    if (type == null) continue;
                    xml.startTag(null, type).attribute(null, "name", entry.getKey());
                    // Strings go into the element's text and everything else into a value
                    // attribute; e.g. an int 3 under key k is written as an int element with name
                    // k and value 3.
                    if (type.equals("string")) xml.text((String) v);
                    else xml.attribute(null, "value", String.valueOf(v));
                    xml.endTag(null, type);
                }
                xml.endTag(null, "map");
                xml.endDocument();
                AsyncExecutor.executeOnMainThread(listener::onSuccess);
            } catch (Exception e) {
                AsyncExecutor.executeOnMainThread(() -> listener.onFail(e));
            }
        });
    }

    public static void setXML(AppCompatActivity activity, Uri uri) {
        FilePickerCompatListener listener = new FilePickerCompatListener(activity, 1);
        AsyncExecutor.execute(() -> {
            try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath()) : activity.getContentResolver().openInputStream(uri)) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take it from the XML declaration or use its
                // default.
                parser.setInput(in, null);
                SharedPreferences.Editor editor = ApplicationSettingsManager.settings.edit();
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    // Only start tags matter. The map root and unknown names match no case and are
                    // ignored.
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    // Both attributes are read for every element. A missing numeric value reaches
                    // its parse call as null and throws, which aborts the whole import.
                    String name = parser.getAttributeValue(null, "name"), value = parser.getAttributeValue(null, "value");
                    switch (parser.getName()) {
                        // parseBoolean yields true only for "true" in any letter case; anything
                        // else, a missing value included, becomes false.
                        case "boolean" -> editor.putBoolean(name, Boolean.parseBoolean(value));
                        case "int" -> editor.putInt(name, Integer.parseInt(value));
                        case "long" -> editor.putLong(name, Long.parseLong(value));
                        case "float" -> editor.putFloat(name, Float.parseFloat(value));
                        // String values are read from the element's text, not from a value
                        // attribute.
                        case "string" -> editor.putString(name, parser.nextText());
                    }
                }
                // Nothing is stored until every element has parsed, so a failing document leaves
                // the settings untouched; commit runs synchronously on this background thread.
                editor.commit();
                AsyncExecutor.executeOnMainThread(listener::onSuccess);
            } catch (Exception e) {
                AsyncExecutor.executeOnMainThread(() -> listener.onFail(e));
            }
        });
    }
}
