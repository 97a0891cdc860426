/*
 * Identifies one alarm by object id, event record id and Joda-Time start time, all mutable.
 */
package pl.cysavo.pda.android.shared.params

import org.joda.time.DateTime

data class SingleAlarmParams (
    var ObjId: Int,
    var EventRecId: Long,
    var StartTime: DateTime
)
