/*
 * The outcome of a server call: a value, an error message, or still loading.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.data

/**
 * The outcome of a server call.
 */
sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T) : ResultWrapper<T>()
    data class Error(val errorMessage: String) : ResultWrapper<Nothing>()
    /**
     * Nothing lets Error and Loading stand for any ResultWrapper<T>.
     */
    object Loading : ResultWrapper<Nothing>()
}
