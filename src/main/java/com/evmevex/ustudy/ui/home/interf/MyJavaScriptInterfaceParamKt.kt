package com.evmevex.ustudy.ui.home.interf

/**
 * 语言类型：2-汉语
 */
const val LANG_TYPE_CN = 2
