/*
 * Empty event type that both base screens subscribe to.
 */
package com.evmevex.ustudy.base.mvp

class BaseEvent
