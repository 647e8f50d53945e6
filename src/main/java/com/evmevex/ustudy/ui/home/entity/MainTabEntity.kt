/*
 * Holds a mutable tab name and the drawable resource id of its logo.
 */
package com.evmevex.ustudy.ui.home.entity

import androidx.annotation.DrawableRes

class MainTabEntity(var name: String, @DrawableRes var logoRes: Int) {

}
