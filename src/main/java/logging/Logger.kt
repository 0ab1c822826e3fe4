/*
 * Writes messages at error level, tagged Adrop:: plus the class's simple name, except in
 * production.
 */
package logging

import android.util.Log
import io.adrop.ads.Adrop

internal class Logger(private val klass: Class<*>) {

    fun log(message: String) {
        if (Adrop.isProduction) {
            return
        }

        Log.e("Adrop::${klass.simpleName}", message)
    }

}
