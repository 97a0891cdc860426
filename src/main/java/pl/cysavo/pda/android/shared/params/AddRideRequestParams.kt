/*
 * Bundles a mode code, a Joda-Time start and stop time and an optional description; @Keep tells
 * code shrinkers to leave the class in place.
 */
package pl.cysavo.pda.android.shared.params

import androidx.annotation.Keep
import org.joda.time.DateTime

@Keep
data class AddRideRequestParams(
    val mode: Int,
    val startTime: DateTime,
    val stopTime: DateTime,
    val description: String?
)
