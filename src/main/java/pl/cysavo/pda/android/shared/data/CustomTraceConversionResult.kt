/*
 * Holds a start and stop time as Joda-Time values, with an optional description.
 */
package pl.cysavo.pda.android.shared.data

import org.joda.time.DateTime

data class CustomTraceConversionResult(
    val startTime: DateTime,
    val stopTime: DateTime,
    val description: String?
)
