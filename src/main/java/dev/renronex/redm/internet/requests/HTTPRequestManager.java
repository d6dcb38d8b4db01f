package dev.renronex.redm.internet.requests;

import androidx.fragment.app.Fragment$$ExternalSyntheticLambda0;

import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Manager for letting async requests to the HTTP server.
 */
public abstract class HTTPRequestManager {
    static {// Makes sure the debug interceptor class is initialized first
        // Forces DebugRequestInterceptor's static initialization before this class is used.
        Object logger = DebugRequestInterceptor.LOGGER;
    }

    /**
     * Requests array
     * @see HTTPRequestManager$Request
     */
    public static final ArrayList<HTTPRequestManager$Request> requests = new ArrayList<>();
    /**
     * Library client
     * @see OkHttpClient
     */
    public static OkHttpClient queue = null;

    /**
     * Default used user-agent
     */
    public static String defaultUserAgent = ApplicationSettingsManager.UA_RM;
    /**
     * Is default user-agent setted up.
     */
    public static boolean setDefaultUserAgent = false;

    /**
     * Creates request to server.
     * @param request request couple object
     */
    public static void request(HTTPRequestManager$Request request) {
        // Added before the async run so the redirect interceptor can find the request by URL
        // during the call. Nothing shown here removes it.
        requests.add(request);
        // Runs on AsyncExecutor, so the method returns before the request completes.
        AsyncExecutor.execute(new Fragment$$ExternalSyntheticLambda0(22, request));
    }
}
