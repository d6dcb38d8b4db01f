package dev.renronex.redm.internet.requests

import okhttp3.Response

/** Base of request callbacks: runs on the request thread. */
open class RequestBodyCallback {
	open fun onCompleted(request: HTTPRequestManager.Request, response: Response) {}
	open fun onFailed(request: HTTPRequestManager.Request, e: Exception) {}
	/**
	 * Called by the interceptor after the request's url is set to the redirect target.
	 */
	open fun onRedirect() {}
}
