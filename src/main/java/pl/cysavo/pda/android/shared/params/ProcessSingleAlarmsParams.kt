/*
 * Pairs one action, alarm status and optional description with a mutable list of single alarm
 * entries.
 */
package pl.cysavo.pda.android.shared.params

data class ProcessSingleAlarmsParams (
    var Action: Int,
    var AlarmStatus: Int,
    var Description: String?,
    var Items: MutableList<SingleAlarmParams>
)
