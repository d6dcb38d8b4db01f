/*
 * Logs each request's headers, then its status code, response headers, request URL and any
 * Location header, and returns the response unchanged.
 */
package dev.renronex.redm.internet.requests

import java.util.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

class DebugRequestInterceptor : Interceptor {

    companion object {
        @JvmField
        val LOGGER = Logger.getLogger(DebugRequestInterceptor::class.java.simpleName)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The call runs before any logging because the log needs the finished response; if proceed
        // throws, nothing is logged.
        val response = chain.proceed(request)

        LOGGER.info("Request headers: " + request.headers)

        LOGGER.info("Return code: "
                + response.code
                + "\n"
                + "Response headers: \n"
                + response.headers
                + "from URL: "
                + request.url
                + "\n"
                + "to URL: "
                + response.header("Location"))

        return response
    }

}
