/*
 * Saves a user property on the server, then locally, skipping the call when the stored value
 * already matches.
 */
package storage

import androidx.core.content.edit
import app.core.AdropSdk
import app.prefs.AdropPreferences
import org.json.JSONArray

internal class SetPropertyTask(
    private val preferences: AdropPreferences,
    private val key: String,
    private val value: String,
    private val client: AdropSdk
) {

    internal suspend fun execute() {
        if (preferences.prefs.getString(key, null) == value) {
            return
        }
        // For key age and value 30 this sends the JSON text ["age:30"].
        val mutation = JSONArray().put("$key:$value")
        val result = client.api.sendMutation("SET_PROPERTY", mutation.toString())

        // A false or null result keeps the old value, so the next call for this key sends again;
        // commit = true writes before returning.
        if (result == true) {
            preferences.prefs.edit(commit = true) { this.putString(this@SetPropertyTask.key, this@SetPropertyTask.value) }
        }
    }

}
