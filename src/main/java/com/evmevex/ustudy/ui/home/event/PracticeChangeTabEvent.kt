package com.evmevex.ustudy.ui.home.event

/**
 * Sent over RxBus by the practice screens' tab bar; position is the MainActivity tab to show.
 */
class PracticeChangeTabEvent(val position: Int)
