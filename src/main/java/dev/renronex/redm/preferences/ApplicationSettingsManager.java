package dev.renronex.redm.preferences;

import android.content.SharedPreferences;

/**
 * Holds the application's preference files; RMApplication assigns them before any other use.
 */
public final class ApplicationSettingsManager {
    /** The app's own user agent, used until the saved choice is applied. */
    public static final String UA_RM = "RM/1.0 (Linux; Android)";
    /**
     * User agents by network_user_agent_index, in the order of the choices in network settings.
     */
    public static final String[] UA_LIST = {
            UA_RM,
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Android 14; Mobile; rv:125.0) Gecko/125.0 Firefox/125.0"
    };

    /**
     * These stay null until they are assigned at startup. Reads before then get null.
     */
    public static SharedPreferences settings;
    public static SharedPreferences positionSettings;
    public static SharedPreferences managerSettings;

    /**
     * Returns the field as it is, which is null before assignment.
     */
    public static SharedPreferences getSettings() {
        return settings;
    }
}
