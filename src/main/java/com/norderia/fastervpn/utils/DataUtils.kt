/*
 * Reads an asset file into a UTF-8 string and gives Gson a reified helper, so callers can parse
 * that JSON into generic types without writing a TypeToken.
 */
package com.norderia.fastervpn.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object DataUtils {
    fun getJsonFromFile(context: Context, file: String): String {
        val json: String
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(file)
            // The buffer is sized from available() and filled by a single read. Any IOException
            // returns "" instead of throwing.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return ""
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return json
    }

    /**
     * The anonymous TypeToken subclass keeps T's full generic type, such as List<Foo>, which
     * erasure would otherwise lose.
     */
    inline fun <reified T> Gson.fromJson(json: String): T =
            this.fromJson<T>(json, object : TypeToken<T>() {}.type)
}
