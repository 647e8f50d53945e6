/*
 * Declares a class with no members, so instances carry no data beyond their type.
 */
package com.evmevex.ustudy.ui.home.event

class ChangeTabEvent
