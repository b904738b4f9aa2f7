package me.hello.chatbot.billing

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData whose each value reaches every observer once. A value set while nothing
 * watches waits for the observers that start watching next; an observer added after a value was
 * delivered does not get it again.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private var version = 0
    private var deliveredVersion = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        var seenVersion = deliveredVersion
        super.observe(owner) { t ->
            if (seenVersion < version) {
                seenVersion = version
                deliveredVersion = version
                observer.onChanged(t)
            }
        }
    }

    override fun setValue(t: T?) {
        version++
        super.setValue(t)
    }
}
