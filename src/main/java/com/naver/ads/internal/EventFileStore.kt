/*
 * Each call resolves the folder under filesDir anew and creates it if missing, so ContextHolder
 * must already hold a context. getFile returns only existing regular files, and deleteFile and
 * readText build on it.
 */
package com.naver.ads.internal

import java.io.File
import java.io.IOException
import org.json.JSONObject

/** Text files of the SDK in a folder of the app's files; failures read as false, null or "". */
internal object EventFileStore {

    private const val DIR_NAME = "com.naver.ads.files"

    fun getDir(): File {
        val context = checkNotNull(ContextHolder.applicationContext) { "The SDK has not started." }
        return File(context.filesDir, DIR_NAME).apply { mkdirs() }
    }

    /**
     * getDir's exception for an unstarted SDK is caught here and gives null.
     */
    fun getFile(fileName: String): File? = runCatching { File(getDir(), fileName) }.getOrNull()?.takeIf { it.isFile }

    fun writeFile(fileName: String, content: String): Boolean =
        runCatching { File(getDir(), fileName).writeText(content) }.isSuccess

    fun deleteFile(fileName: String): Boolean = getFile(fileName)?.delete() ?: false

    fun readText(fileName: String): String = getFile(fileName)?.let { runCatching { readText(it) }.getOrNull() } ?: ""

    @Throws(IOException::class)
    fun readText(file: File): String = file.readText()

    /**
     * A missing file reads as "", which JSONObject rejects, so the result is null.
     */
    fun readFileAsJSONObject(fileName: String): JSONObject? = runCatching { JSONObject(readText(fileName)) }.getOrNull()
}
