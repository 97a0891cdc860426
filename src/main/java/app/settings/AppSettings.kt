/*
 * Keeps login, name-suggestion and map preferences as plain mutable fields, filled from
 * SharedPreferences by onLoad and written back by the Editor lambda that getSaveAction returns.
 * Both directions use the private keys in the companion, so renaming a key leaves the stored value
 * unread. List fields are stored as one string joined with the semicolon separator and split again
 * on load. The password field holds decrypted text in memory, and only the stored copy is
 * encrypted with KeystoreCrypto and Base64-encoded.
 */
package app.settings

import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import base.BaseApplication
import app.crypto.KeystoreCrypto
import app.res.StringIds
import app.settings2.SettingsStore

class AppSettings private constructor() : SettingsStore() {

    /**
     * Rebuilt from a string resource on every access, so it needs the inherited context to be
     * ready. Load and save must produce the same key or stored passwords cannot be decrypted.
     */
    private val encryptionKey: String
        get() = "K10${context.getString(StringIds.encryptionKeyPart)}400"

    var rememberMe: Boolean = true
    var autoLogin: Boolean = true

    var suggestedCompanyNames: ArrayList<String> = ArrayList()
    var suggestedUserNames: ArrayList<String> = ArrayList()
    var companyName: String = ""
    var userName: String = ""
    /**
     * Despite the name, after onLoad this holds the decrypted text. Encryption happens only inside
     * the save action.
     */
    var encryptedPassword: String = ""
    /**
     * Declared nullable, but onLoad always assigns a non-null string, which is empty when the key
     * is missing.
     */
    var foreignCompanyName: String? = null
    var foreignUserName: String? = null

    var mapType: Int = 0
    var googleMapType: Int = 0

    var isMapTrafficEnabled: Boolean = false

    var loadAlarmFor: Int = 0

    var isHistoryToolTipClosed: Boolean = false

    var isObjTypeSettingsEnabled: Boolean = true

    var osmMapUrls: List<String> = mutableListOf()

    companion object {
        private val separator = ";"
        private val autoLoginPreferencesKey = "autoLoginPreferencesKey"
        private val companyNameKey = "companyNameKey"
        private val foreignCompanyNameKey = "foreignCompanyNameKey"
        private val foreignUserNameKey = "foreignUserNameKey"
        private val encryptedPasswordKey = "encryptedPasswordKey"
        private val googleKey = "googleKey"
        private val mapTypeKey = "mapTypeKey"
        private val googleMapTypeKey = "googleMapTypeKey"
        private val isMapTrafficEnabledKey = "isMapTrafficEnabledKey"
        private val loadAlarmForKey = "loadAlarmForKey"
        private val isHistoryToolTipClosedKey = "isHistoryToolTipClosedKey"
        private val isObjTypeSettingsEnabledKey = "isObjTypeSettingsEnabledKey"
        private val osmMapUrlsKey = "osmMapUrlsKey"
        private val rememberMeKey = "rememberMeKey"
        private val suggestedCompanyNamesKey = "suggestedCompanyNamesKey"
        private val suggestedUserNamesKey = "suggestedUserNamesKey"
        private val uUserNameKey = "uUserNameKey"

        // The lazy delegate creates the instance once, on the first getInstance call.
        private val INSTANCE by lazy { AppSettings() }

	        fun getInstance(): AppSettings {
            return INSTANCE
        }
    }

    override fun onLoad(pref: SharedPreferences) {
        rememberMe = pref.getBoolean(rememberMeKey, true)
        // The current field value is the fallback, so a missing key keeps whatever autoLogin
        // already holds.
        autoLogin = pref.getBoolean(autoLoginPreferencesKey, autoLogin)

        // The split followed by dropLastWhile turns "" into an empty list rather than [""]. For
        // example, "a;b;" splits to [a, b, ""] and becomes [a, b].
        suggestedCompanyNames = ArrayList(Regex(separator).split(
            pref.getString(suggestedCompanyNamesKey, "")!!,
            0
        )
            .dropLastWhile { it.isEmpty() })

        companyName = pref.getString(companyNameKey, "")!!

        suggestedUserNames = ArrayList(Regex(separator).split(
            pref.getString(suggestedUserNamesKey, "")!!,
            0
        )
            .dropLastWhile { it.isEmpty() })

        userName = pref.getString(uUserNameKey, "")!!

        foreignCompanyName = pref.getString(foreignCompanyNameKey, "")!!
        foreignUserName = pref.getString(foreignUserNameKey, "")!!

	        // A failed decode or decryption is logged and leaves encryptedPassword unchanged. The
	        // other settings below still load.
	        try {
            val epBase64 = pref.getString(encryptedPasswordKey, "")
            val gBase64 = pref.getString(googleKey, "")
            encryptedPassword = when {
                // The encryptedPasswordKey entry wins when both keys hold a value. A save removes
                // that entry, so afterwards only googleKey is read.
                !epBase64.isNullOrEmpty() -> KeystoreCrypto.decryptToString(Base64.decode(epBase64, Base64.NO_WRAP), encryptionKey)
                !gBase64.isNullOrEmpty() -> KeystoreCrypto.decryptToString(Base64.decode(gBase64, Base64.NO_WRAP), encryptionKey)
                else -> encryptedPassword
            }
        } catch (e: Exception) {
            Log.w("Settings", e)
        }

        // These defaults of 1 differ from the field initialisers of 0, so a loaded instance and a
        // fresh one disagree until a value is saved.
        mapType = pref.getInt(mapTypeKey, 1)
        isMapTrafficEnabled = pref.getBoolean(isMapTrafficEnabledKey, false)
        googleMapType = pref.getInt(googleMapTypeKey, 1)

        loadAlarmFor = pref.getInt(loadAlarmForKey, 1)

        isHistoryToolTipClosed = pref.getBoolean(isHistoryToolTipClosedKey, false)

        isObjTypeSettingsEnabled = pref.getBoolean(isObjTypeSettingsEnabledKey, true)

        osmMapUrls = ArrayList(Regex(separator).split(
            pref.getString(osmMapUrlsKey, "")!!,
            0
        )
            .dropLastWhile { it.isEmpty() })
    }

    /**
     * This is true without an application instance or in test mode, whatever mapType holds.
     */
    val isDefaultMapType: Boolean
        get() = BaseApplication.getInstance() == null ||
                BaseApplication.getInstance()!!.isTestMode ||
                mapType == 1

    /**
     * Putting null in SharedPreferences removes the key. With rememberMe off, the names and the
     * stored password are therefore erased rather than blanked.
     */
    override fun getSaveAction(): Editor.() -> Unit = {
        putBoolean(rememberMeKey, rememberMe)

        putBoolean(autoLoginPreferencesKey, autoLogin)

        putString(companyNameKey, if (rememberMe) companyName else null)
        putString(uUserNameKey, if (rememberMe) userName else null)

        putString(foreignCompanyNameKey, if (rememberMe) foreignCompanyName else null)
        putString(foreignUserNameKey, if (rememberMe) foreignUserName else null)

        try {
            // The remove is queued before encryption. If encryption throws, googleKey keeps its
            // old value while the older key is still cleared.
            remove(encryptedPasswordKey)
            val bytes = if (rememberMe) KeystoreCrypto.encryptToBytes(encryptedPassword, encryptionKey) else null
            putString(googleKey, bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
        } catch (e: Exception) {
            Log.w("Settings", e)
        }

        if (rememberMe) {
            // This changes the in-memory lists, so running the lambda has side effects even if the
            // editor is never committed. Duplicates and empty names are skipped.
            if (companyName.isNotEmpty() && !suggestedCompanyNames.contains(companyName)) {
                suggestedCompanyNames.add(companyName)
            }
            if (userName.isNotEmpty() && !suggestedUserNames.contains(userName)) {
                suggestedUserNames.add(userName)
            }
        }

        putString(suggestedCompanyNamesKey, TextUtils.join(separator, suggestedCompanyNames))
        putString(suggestedUserNamesKey, TextUtils.join(separator, suggestedUserNames))

        putInt(mapTypeKey, mapType)
        putBoolean(isMapTrafficEnabledKey, isMapTrafficEnabled)
        putInt(googleMapTypeKey, googleMapType)

        putInt(loadAlarmForKey, loadAlarmFor)

        putBoolean(isHistoryToolTipClosedKey, isHistoryToolTipClosed)

        putBoolean(isObjTypeSettingsEnabledKey, isObjTypeSettingsEnabled)

        putString(osmMapUrlsKey, TextUtils.join(separator, osmMapUrls))
    }
}
