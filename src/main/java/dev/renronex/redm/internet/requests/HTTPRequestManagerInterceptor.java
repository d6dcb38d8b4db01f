/*
 * When the server answers with a redirect, repoints every tracked HTTPRequestManager request whose
 * URL equals the requested URL at the Location header and calls its onRedirect. The response
 * itself is returned unchanged, so OkHttp's own redirect handling is unaffected.
 */
package dev.renronex.redm.internet.requests;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Updates the URL of tracked requests when the server answers with a redirect.
 */
public final class HTTPRequestManagerInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        okhttp3.Response intercept = chain.proceed(request);
        // Only 300 to 303, 307 and 308 count as redirects; 304 and every other code return at
        // once.
        switch (intercept.code()) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                break;
            default:
                return intercept;
        }
        for (HTTPRequestManager.Request trackedRequest : HTTPRequestManager.requests) {
            // This is an exact string match against the URL as OkHttp formats it, so a tracked URL
            // written differently does not match.
            if (trackedRequest.url.equals(request.url().toString())) {
                // The header value is stored as given, so a relative Location stays relative.
                trackedRequest.url = intercept.header("Location");
                trackedRequest.callback.onRedirect();
            }
        }
        return intercept;
    }
}
