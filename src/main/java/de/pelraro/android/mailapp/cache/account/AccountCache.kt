/*
 * Keeps all accounts as one JSON map in a file in the app's files. Every read parses the whole
 * file, and every write replaces it.
 */
package de.pelraro.android.mailapp.cache.account

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import java.io.File

/**
 * The stored accounts (with their tokens and account info), as JSON in the app's files, keyed by
 * email.
 */
object AccountCache {
    private fun file() = File(MailApp.getInstance().filesDir, "accounts.json")

    @JvmStatic
    fun readCache(): HashMap<String, Account> {
        val file = file()
        if (!file.exists()) return HashMap()
        return try {
            // The TypeToken keeps the map's generic types for Gson. An empty file makes Gson
            // return null, which becomes an empty map.
            Gson().fromJson(file.readText(), object : TypeToken<HashMap<String, Account>>() {}.type) ?: HashMap()
        } catch (e: Exception) {
            MyLog.e("AccountCache", "unreadable: $e")
            HashMap()
        }
    }

    @JvmStatic
    fun write(accounts: Map<String, Account>) {
        // Unlike reads, I/O errors here are not caught and reach the caller.
        file().writeText(Gson().toJson(accounts))
    }
}
