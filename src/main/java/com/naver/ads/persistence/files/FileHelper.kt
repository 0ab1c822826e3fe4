/*
 * Makes file operations public by passing every call unchanged to EventFileStore. Writes, reads,
 * deletes and directory lookups all go through that store.
 */
package com.naver.ads.persistence.files

import com.naver.ads.internal.EventFileStore
import java.io.File
import java.io.IOException
import org.json.JSONObject

/**
 * Holds no state of its own. Return values, nulls and thrown exceptions come from EventFileStore.
 */
object FileHelper {

    fun writeFile(fileName: String, content: String): Boolean = EventFileStore.writeFile(fileName, content)

    fun deleteFile(fileName: String): Boolean = EventFileStore.deleteFile(fileName)

    fun getFile(fileName: String): File? = EventFileStore.getFile(fileName)

    fun getDir(): File = EventFileStore.getDir()

    fun readFileAsJSONObject(fileName: String): JSONObject? = EventFileStore.readFileAsJSONObject(fileName)

    fun readText(fileName: String): String = EventFileStore.readText(fileName)

    @Throws(IOException::class)
    fun readText(file: File): String = EventFileStore.readText(file)

}
