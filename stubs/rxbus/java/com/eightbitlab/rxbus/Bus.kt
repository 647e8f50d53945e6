// Stand-in for RxBus (com.eightbitlab:rxbus, not served by any registry here): an event bus over an
// RxJava 1 subject; registerInBus keeps a subscription until Bus.unregister(subscriber).
package com.eightbitlab.rxbus

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject
import rx.subscriptions.CompositeSubscription

object Bus {
    private val subject = SerializedSubject<Any, Any>(PublishSubject.create<Any>())
    private val subscriptions = HashMap<Any, CompositeSubscription>()

    val bus: Observable<Any>
        get() = subject

    fun send(event: Any) {
        subject.onNext(event)
    }

    fun unregister(subscriber: Any) {
        synchronized(subscriptions) { subscriptions.remove(subscriber) }?.unsubscribe()
    }

    internal fun register(subscriber: Any, subscription: Subscription) {
        synchronized(subscriptions) {
            subscriptions.getOrPut(subscriber) { CompositeSubscription() }.add(subscription)
        }
    }
}

fun Subscription.registerInBus(subscriber: Any) {
    Bus.register(subscriber, this)
}
