package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A LiveData over several sources: whenever one of them changes, onCombine gets the current values
 * of all sources, in the order of the array, and its result becomes this value.
 */
class CombinedLiveData<T>(private val sources: Array<LiveData<*>>, private val onCombine: (Array<Any?>) -> T?) : MediatorLiveData<T>() {

    init {
        for (source in sources)
            addSource(source) { value = onCombine(Array(sources.size) { sources[it].value }) }
    }
}
