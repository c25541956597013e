/*
 * Fetches the data for a new alert and posts new alerts, each through call. call runs the blocking
 * OkHttp request on the IO dispatcher and turns every outcome into a ResultWrapper. A 2xx answer
 * goes to the given reader. Any other status gives Error with the JSON body's message field, and
 * any thrown exception gives Error with its message.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.data.source

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.AddAlertDataNetworkResponse
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.data.ResultWrapper
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The tracking server's alert calls, made off the main thread under the address in
 * R.string.server_url. A refused call gives the message of the server's JSON answer.
 */
class AlertsRepository @Inject constructor(@ApplicationContext context: Context) {
    /**
     * Paths are joined by plain concatenation, so this address must end with a slash.
     */
    private val baseUrl = context.getString(R.string.server_url)
    private val client = OkHttpClient()
    private val gson = Gson()

    suspend fun getAddAlertData(): ResultWrapper<AddAlertDataNetworkResponse> =
        call(Request.Builder().url(baseUrl + "add_alert_data").build()) {
            gson.fromJson(it, AddAlertDataNetworkResponse::class.java)
        }

    suspend fun addAlertAsField(body: RequestBody): ResultWrapper<String> =
        call(Request.Builder().url(baseUrl + "add_alert").post(body).build()) { it }

    private suspend fun <T> call(request: Request, read: (String) -> T): ResultWrapper<T> =
        withContext(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use { response ->
                    val body = response.body!!.string()
                    if (response.isSuccessful) {
                        ResultWrapper.Success(read(body))
                    } else {
                        // An error body that is not JSON, or that has no message field, throws a
                        // JSONException, which the catch below handles.
                        ResultWrapper.Error(JSONObject(body).getString("message"))
                    }
                }
            } catch (e: Exception) {
                // Falls back to toString when the exception has no message.
                ResultWrapper.Error(e.message ?: e.toString())
            }
        }
}
