package app.device.info

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * This class provides methods to get the country code programmatically.
 * <p/>
 * Once the country was detected from the SimCard or the Network provider,
 * that country code is returned.
 * Else, it will get the Country Code from the local Locale setting.
 */
 object CountryInfo {
    private var simCountryIso: String? = null

    private var networkCountryIso: String? = null

    private var initialized = false

    @JvmStatic
    fun getCountryCode(context: Context):String? {

        // Until detectCountry finds a code, the locale country is returned. It can be empty when
        // the locale has no country.
        if (!initialized) {
           return context.resources.configuration.locale.country.uppercase(Locale.getDefault())
        }
        // The SIM country takes precedence over the network country.
        return if (!simCountryIso.isNullOrEmpty()) {
            simCountryIso
        } else if (!networkCountryIso.isNullOrEmpty()) {
            networkCountryIso
        } else {
            null
        }
    }


    /**
     * Queries the telephony service for the ISO country codes
     * of the SimCard and the NetworkProvider.
     */
    fun detectCountry(context: Context) {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        simCountryIso = telephonyManager.simCountryIso.uppercase(Locale.getDefault())
        networkCountryIso = telephonyManager.networkCountryIso.uppercase(Locale.getDefault())

        // initialized holds only while a code was found, so a detection that finds none falls back
        // to the locale country and later calls can retry.
        initialized = (!simCountryIso.isNullOrEmpty()) || (!networkCountryIso.isNullOrEmpty())
    }
}
