package dev.renronex.redm.internet.requests;

import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.internet.GeneralInternetHelper;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Manager for letting async requests to the HTTP server.
 */
public abstract class HTTPRequestManager {
    static {
        // Forces DebugRequestInterceptor's static initialization before this class is used.
        Object logger = DebugRequestInterceptor.LOGGER;
    }

    /**
     * Requests array
     * @see Request
     */
    // Copy-on-write: the redirect interceptor walks it on a worker thread while new requests are added.
    public static final CopyOnWriteArrayList<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Library client
     * @see OkHttpClient
     */
    public static OkHttpClient httpClient = null;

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
    public static void request(Request request) {
        // Added before the async run so the redirect interceptor can find the request by URL
        // during the call. Nothing shown here removes it.
        requests.add(request);
        // Runs on AsyncExecutor, so the method returns before the request completes.
        AsyncExecutor.execute(() -> run(request));
    }

    /**
     * Runs the request on the client with the user agent; the callback is called on this thread.
     */
    static void run(Request request) {
        okhttp3.Request.Builder builder = request.request.newBuilder();
        if (request.request.header("User-Agent") == null) builder.header("User-Agent", defaultUserAgent);
        GeneralInternetHelper.route(builder, request.request.url());
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            request.callback.onCompleted(request, response);
        } catch (Exception e) {
            request.callback.onFailed(request, e);
        }
    }

    /**
     * Tracked entry: url is compared against and rewritten by the redirect interceptor.
     */
    @SuppressWarnings("unused")
    public static final class Request {
        public RequestBodyCallback callback = null;
        public okhttp3.Request request = null;
        public String url = "";
    
        /** Builds a GET request for url with the given headers and callback. */
        public static final class Builder {
            public final String url;
            public final ArrayList<String[]> headers = new ArrayList<>();
            public RequestBodyCallback callback = null;

            public Builder(String url) {
                this.url = url;
            }

            public Request build() {
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
                for (String[] header : headers) builder.header(header[0], header[1]);
                Request request = new Request();
                request.callback = callback;
                request.request = builder.build();
                request.url = url;
                return request;
            }
        }
    }
}
