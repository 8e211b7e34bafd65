package unnamed

import android.content.Context

/** The application Context, handed in once by the library's caller. */
object AppHelper {
    private lateinit var appContext: Context

    fun setAppContext(context: Context) { appContext = context }

    fun getAppContext(): Context = appContext
}
