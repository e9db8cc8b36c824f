package app.device.info

import app.context.ContextProvider
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

/**
 * Builds a device id from the build properties, the serial number and the Android ID.
 */
class DeviceIdProvider(
    /**
     * A context which is in use while getting the ID.
     */
    private val context: Context) {

    val deviceId: String
        /**
         * Builds the device id.
         *
         * @return "M_" followed by the MD5 hash of the device properties, or "H_" followed by
         * the pseudo unique id if the hash could not be calculated.
         */
        get() {
            val serial: String = Build.SERIAL
            val androidId: String =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // The order of the parts fixes the hash input, so reordering them changes every id
            // produced. The first part, pseudoUniqueId, is always 15 characters: "35" followed by
            // the last digit of the length of 13 build fields. For example, a 12-character MODEL
            // adds "2".
            val buf = pseudoUniqueId +
                    serial +
                    androidId
            var id: String? = null
            val prefix = "M_"
            try {
                id = prefix + md5(buf)
            } catch (e: Exception) {
                // falls back to the pseudo unique id below
            }
            // id stays null only when md5 threw. md5 returns empty text unchanged, but buf always
            // starts with pseudoUniqueId, so it is never empty.
            if (id == null || id.isEmpty()) {
                id = "H_$pseudoUniqueId"
            }
            return id
        }

    /**
     * Calculates a MD5 hash from a string.
     *
     * @param text A text from which it should be calculated.
     * @return A MD5 hash from the input.
     */
    fun md5(text: String?): String? {
        if (text == null || text.isEmpty()) return text
        val sb = StringBuffer()
        val messageDigest = MessageDigest.getInstance("MD5")
        messageDigest.update(text.toByteArray(), 0, text.length)
        val digest = messageDigest.digest()
        for (b in digest) {
            // The mask turns a signed byte into 0..255. For example, byte -1 becomes 255, which is
            // written as "ff".
            val unsigned = b.toInt() and 0xff
            // Values 0..15 get a leading zero so that each byte gives exactly two hex digits. The
            // 16-byte digest therefore gives 32 characters.
            if (unsigned <= 0xf) {
                sb.append("0")
            }
            sb.append(Integer.toString(unsigned, 16))
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    /**
     * In case if calculating the hash was not successfull, this unique id would be used.
     *
     * @return unique id based on the device properties.
     */
    val pseudoUniqueId: String
        get() = StringBuffer("35")
            .append(Build.BOARD.length % 10)
            .append(Build.BRAND.length % 10)
            .append(Build.CPU_ABI.length % 10)
            .append(Build.DEVICE.length % 10)
            .append(Build.DISPLAY.length % 10)
            .append(Build.HOST.length % 10)
            .append(Build.ID.length % 10)
            .append(Build.MANUFACTURER.length % 10)
            .append(Build.MODEL.length % 10)
            .append(Build.PRODUCT.length % 10)
            .append(Build.TAGS.length % 10)
            .append(Build.TYPE.length % 10)
            .append(Build.USER.length % 10)
            .toString()

    /**
     * Singleton.
     */
    companion object {
        /**
         * Instance in order to make singleton.
         */
        private var cachedInstance: DeviceIdProvider? = null

        val instance: DeviceIdProvider
            /**
             * Makes a singleton.
             * @return A singleton instance.
             */
            get() {
                // Once created, the instance is reused, and any later context from ContextProvider
                // is ignored.
                return cachedInstance ?: synchronized(this) {
                    DeviceIdProvider(
                        ContextProvider.instance.getContext()
                    ).also { cachedInstance = it }
                }
            }
    }
}
