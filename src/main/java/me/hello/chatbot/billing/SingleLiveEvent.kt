package me.hello.chatbot.billing

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData whose each value reaches every observer once; an observer added later does
 * not get the value set before it.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        var seenVersion = version
        super.observe(owner) { t ->
            if (seenVersion < version) {
                seenVersion = version
                observer.onChanged(t)
            }
        }
    }

    override fun setValue(t: T?) {
        version++
        super.setValue(t)
    }
}
