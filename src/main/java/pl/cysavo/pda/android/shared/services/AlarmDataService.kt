/*
 * Loads simple events for a window of whole days, removes stored events that are too old or belong
 * to objects no longer in the repository, and saves the new events for the current objects. The
 * fetch runs on the calling thread. Pruning, filtering, the rule lookup, the save and markAsLoaded
 * run in a coroutine on scope, so a failure there is only logged. getSleepTimeMillis returns 15
 * seconds.
 */
package pl.cysavo.pda.android.shared.services

import android.util.Log
import app.dataengine.DataEngine
import kotlinx.coroutines.launch
import app.onlinedata.model.ObjEvent
import org.joda.time.DateTime
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList
import app.analytics.ComboRepository
import app.settings.AppSettings

class AlarmDataService : LoadingService() {

    override fun singleIterationCode(iteration: Int) {
        val myNow = System.currentTimeMillis()
        // The window starts loadAlarmFor days before today's midnight and ends at tomorrow's
        // midnight. With loadAlarmFor = 3 at 14:00 on day D, it covers D-3 00:00 to D+1 00:00.
        val startTime = DateTime().withTimeAtStartOfDay().minusDays(AppSettings.getInstance().loadAlarmFor)
        val toDate = DateTime().withTimeAtStartOfDay().plusDays(1)

        val repository = ComboRepository

        val newEvents = DataEngine.getAllSimpleEvents(startTime, toDate, repository.eventCount, repository.getLastEventTime())

        // A null result skips pruning and saving entirely for this iteration.
        if (newEvents != null) {

            val objIds = HashSet(repository.objects.map { it.objId })

            scope.launch {
                try {
                    repository.removeOlderEvents(startTime)
                    repository.removeEventForOtherObjs(objIds)

                    // Events for objects not in objIds are dropped, which matches the removal of
                    // other objects' events just above.
                    val finalFilteredEvents = ArrayList<ClientSimpleEventData>(newEvents.filter { objIds.contains(it.ObjId) })
                    val simpleEventList = ClientSimpleEventDataList(finalFilteredEvents)

                    // Save rules
                    val tempUser = repository.user!!
                    if (tempUser.hasRightsToEditRulesAndInputs()) {
                        val ruleIdList = ArrayList(finalFilteredEvents.map { it.RuleId })

                        val rules = DataEngine.getRulesByIds(ruleIdList)
                        // If the rules are missing, the events are still saved, with an empty rule
                        // list, as for users without edit rights.
                        if (rules == null) {
                            // Error
                            repository.save(simpleEventList, ArrayList())
                        } else {
                            repository.save(simpleEventList, rules)
                        }
                    } else {
                        repository.save(simpleEventList, ArrayList())
                    }

                    repository.markAsLoaded(ObjEvent.DataType.Event)
                    val duration = System.currentTimeMillis() - myNow
                    Log.i(tag, "alarmLoopThread sleeping... Loading duration: " + duration.toFloat() / 1000f + "s")
                } catch (e: Throwable) {
                    Log.e(tag, e.toString())
                    log.error(e.toString())
                }
            }
        }
    }

    override fun getSleepTimeMillis(): Long {
        return SLEEP_TIME_IN_MILLIS
    }

    companion object {
        const val SLEEP_TIME_IN_MILLIS = 1000L * 15 // 15 sec
    }

}
