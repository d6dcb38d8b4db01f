package dev.renronex.redm.internet.models;

import android.os.Bundle;

/**
 * Class to store Internet language info
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class InternetLanguageInfo {
    /**
     * Language name
     */
    public String name = "Mystery Internet Language (?)";
    /**
     * Language code
     */
    public String code = "";
    /**
     * Chapter count in this language
     */
    public final int chapters;

    /**
     * Main constructor
     * @param bundle Bundle to get object from
     */
    public InternetLanguageInfo(Bundle bundle) {
        // Missing keys fall back to the placeholder name, empty code and zero chapters.
        name = bundle.getString("name", "Mystery Internet Language (?)");
        code = bundle.getString("code", "");
        chapters = bundle.getInt("chapters", 0);
    }
}
