/*
 * Creates a Handler for a given Looper, asynchronous when asked, and keeps one such handler for
 * the main looper. On API 28 and later, the static createAsync factory is called through
 * reflection. Older releases use a hidden constructor, and if it is missing a plain synchronous
 * Handler is returned instead.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainHandler: SealedBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), async = true))
    }.getOrNull()

    @JvmStatic
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return when {
            async -> {
                when {
                    Build.VERSION.SDK_INT >= 28 -> {
                        Handler::class.java
                            .getDeclaredMethod("createAsync", Looper::class.java)
                            .invoke(null, looper) as Handler
                    }
                    else -> {
                        // Hidden constructor that creates an asynchronous handler on older platforms
                        val async = try {
                            Handler::class.java.getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                Boolean::class.javaPrimitiveType
                            )
                        } catch (e: NoSuchMethodException) {
                            // An absent constructor gives a synchronous handler rather than an
                            // error.
                            return Handler(looper)
                        }

                        async.newInstance(looper, null, true)
                    }
                }
            }
            else -> Handler(looper)
        }
    }
}
