@file:JvmName("Sessions")
package dev.renronex.redm.internet

import android.content.SharedPreferences

/** Site sessions, one `<site>_token` per site (RMApplication loads it). */
@JvmField
var sessions: SharedPreferences? = null

/** True when a token is stored for host ("mangalib.me" reads "mangalib_token"). */
fun hasSessionData(host: String): Boolean =
	!sessions?.getString(host.substringBefore('.') + "_token", "").isNullOrEmpty()
