package app.util

import java.util.UUID

/** Makes the device identifier the SDK keeps in its prefs. */
internal object UidGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
