/*
 * Delivers each value passed through setValue at most once: the pending flag is raised before
 * storing, and the first wrapped observer to fire clears it.
 */
package com.norlezo.app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every observer is wrapped, so later observers or re-observes find pending false and are
        // skipped.
        super.observe(owner, Observer<T> { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * 显式清掉待投递标记，不修改持有的值。
     */
    fun clearPending() { pending.set(false) }

    /** 便捷触发器，用于无值的一次性事件。 */
    fun call() { setValue(null) }
}
