package dev.renronex.redm.internet.requests;

import okhttp3.Request;
import okhttp3.RequestBody$2;

/**
 * Tracked entry: url is compared against and rewritten by the redirect interceptor.
 */
@SuppressWarnings("unused")
public final class HTTPRequestManager$Request {
    public RequestBody$2 callback = null;
    public Request request = null;
    public String url = "";
}
