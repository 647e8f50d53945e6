package com.evmevex.ustudy.global.permit;

/***********************************************
 * 功能描述：SD卡写权限申请
 ***********************************************/
public class WriteSdPermitPresenter {
}
