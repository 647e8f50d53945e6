/*
 * Pairs a mutable integer resource id with a mutable display name.
 */
package com.evmevex.ustudy.ui.home.entity

class HomeFunctionItemEntity(var resId: Int, var name: String) {

}
