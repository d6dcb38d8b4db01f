/*
 * Sets up process-wide state in the Application's onCreate before any screen runs: a crash
 * handler, the SharedPreferences files behind ApplicationSettingsManager, build metadata and the
 * HTTP clients. On first run (no "version" key, so the read yields -1) a full set of defaults is
 * written, and a stored version 0 is moved to 1. Click limits are capped by the system long-press
 * timeout: with a 400 ms timeout the short limit is 150 and the long 250, while with 100 ms both
 * become 100. The Conscrypt provider is inserted before either OkHttp client is built. The request
 * and download clients are configured separately, but both take their user agent from the same
 * stored index.
 */
package dev.renronex.redm

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.view.ViewConfiguration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.redm.compats.ImprovedTLSSocketFactory
import dev.renronex.redm.extras.ImprovedCrashCatcher
import dev.renronex.redm.internet.downloads.DownloadManager
import dev.renronex.redm.internet.sessions
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.internet.requests.HTTPRequestManagerInterceptor
import dev.renronex.redm.preferences.ApplicationSettingsManager
import okhttp3.OkHttpClient
import org.conscrypt.Conscrypt
import java.security.Provider
import java.security.Security

class RMApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Installed first, so exceptions thrown by the rest of this setup already go to this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(ImprovedCrashCatcher(0, this))

        /* Launch settings manager */
        ApplicationSettingsManager.settings = getSharedPreferences("settings", MODE_PRIVATE)
        // The preference files are bound before the version checks below read settings through
        // getSettings.
        ApplicationSettingsManager.positionSettings =
            getSharedPreferences("last_pos", MODE_PRIVATE)
        ApplicationSettingsManager.managerSettings =
            getSharedPreferences("folder_manager", MODE_PRIVATE)
        /* Read RAM information */
        val ramInfo = ApplicationCompat.getTotalPhysicalRAM(this)
        // Only the low-memory flag from the RAM query is kept, as shared state in
        // ApplicationCompat.
        ApplicationCompat.isLowMemoryDevice = ramInfo.isLowMemory
        /* Check if settings are registered */
        if (ApplicationSettingsManager.getSettings()
                .getInt("version", -1) == -1
        ) {
            /* Seems be first run, add default settings */
            ApplicationSettingsManager.getSettings()
                .edit()
                .putInt("version", 1)
                .putBoolean("save_on_sd", false)
                .putBoolean("remove_ad", true)
                .putBoolean("remove_title_name", true)
                .putBoolean("do_not_show_delete", false)
                .putBoolean("enable_zoom", true)
                .putBoolean("auto_save_pages", true)
                .putFloat("zoom_animation_multiple", 1.0f)
                .putFloat("zoom_power", 2.5f)
                .putInt("page_timer", 0)
                .putInt(
                    "short_click_duration_limit",
                    Math.min(150, ViewConfiguration.getLongPressTimeout()),
                )
                .putInt(
                    "long_click_duration_limit",
                    Math.min(250, ViewConfiguration.getLongPressTimeout()),
                )
                .putInt(
                    "zoom_activation_time",
                    ViewConfiguration.getLongPressTimeout(),
                )
                .putInt("first_page_behavior", 2)
                .putInt("last_page_behavior", 2)
                .putInt("skip_pages_begin", 0)
                .putInt("skip_pages_end", 0)
                .putInt("show_pb_in_fullscreen", 0)
                .putInt("show_fullscreen_exit_button", 0)
                .apply()
        } else if (ApplicationSettingsManager.getSettings().getInt("version", -1) == 0) {
            /* Migrate settings version 0 to 1 and recalculate click limits */
            ApplicationSettingsManager.getSettings().edit()
                .putInt("version", 1)
                .putInt(
                    "short_click_duration_limit",
                    Math.min(150, ViewConfiguration.getLongPressTimeout()),
                )
                .putInt(
                    "long_click_duration_limit",
                    Math.min(250, ViewConfiguration.getLongPressTimeout()),
                )
                .apply()
        }
        /* Load Package Info */
        try {
            // GET_META_DATA is needed for metaData to be filled in. Without any manifest meta-data
            // it is null, and the reads below throw into the catch.
            val buildInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val metaData = buildInfo.metaData
            versionName = metaData.getString("versionName", "?.?.?")
            // A missing key gives "0" here, not the "??" initial value.
            versionCode = metaData.getInt("versionCode", 0).toString()
            codeName = metaData.getString("codeName", "?")
            buildVariant = metaData.getString("buildVariant", "universal")
        } catch (e: Exception) {
            // Failures are only logged. Fields assigned before the failure keep their new values,
            // and the rest keep their companion defaults.
            Log.e("Main activity", "Failed to load meta-data:", e)
        }
        /* Insert secure HTTP libs at first place at security provider */
        Security.insertProviderAt(httpSecurityProvider, 1)
        /* Load sessions data */
        if (sessions == null) {
            // The null check leaves an already-assigned sessions store in place if onCreate runs
            // again in a live process.
            sessions = getSharedPreferences("sessions", MODE_PRIVATE)
        }
        /* Load http data */
        if (HTTPRequestManager.httpClient == null) {
            val httpClientBuilder = OkHttpClient.Builder()
            // A network interceptor sees each request as sent on the wire. Only this client gets
            // it.
            httpClientBuilder.addNetworkInterceptor(HTTPRequestManagerInterceptor())
            // Configure TLS for the client
            ImprovedTLSSocketFactory.verifyTLS(httpClientBuilder)
            HTTPRequestManager.httpClient = httpClientBuilder.build()
        }
        HTTPRequestManager.setDefaultUserAgent = true
        // The stored index must be a valid position in UA_LIST. With no stored value, entry 0 is
        // used.
        HTTPRequestManager.defaultUserAgent =
            ApplicationSettingsManager.UA_LIST[ApplicationSettingsManager.getSettings()
                .getInt("network_user_agent_index", 0)]
        /* Load Downloads data */
        if (DownloadManager.httpClient == null) {
            val httpClientBuilder = OkHttpClient.Builder()
            // Configure TLS for the client
            ImprovedTLSSocketFactory.verifyTLS(httpClientBuilder)
            // A separate client from HTTPRequestManager.httpClient, so it shares no interceptors with
            // it.
            DownloadManager.httpClient = httpClientBuilder.build()
        }
        DownloadManager.setDefaultUserAgent = true
        // Uses the same index as the request manager, so both clients start with the same user
        // agent.
        DownloadManager.defaultUserAgent =
            ApplicationSettingsManager.UA_LIST[ApplicationSettingsManager.getSettings()
                .getInt("network_user_agent_index", 0)]

        ProcessLifecycleOwner.get().lifecycle.addObserver(
            LifecycleEventObserver { _: LifecycleOwner, _: Lifecycle.Event -> val s = versionName },
        )
    }

    companion object {
        @JvmField
        var versionName: String? = "?.?.?"

        @JvmField
        var versionCode: String? = "??"

        @JvmField
        var codeName: String? = "?"

        @JvmField
        var buildVariant: String? = "universal"

        /* Security provider */
        @JvmField
        val httpSecurityProvider: Provider = Conscrypt.newProviderBuilder().build()
    }
}
