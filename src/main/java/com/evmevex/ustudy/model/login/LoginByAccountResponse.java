/*
 * Extends BaseResponse with a data field carrying a UserInfo object.
 */
package com.evmevex.ustudy.model.login;

import com.evmevex.ustudy.model.BaseResponse;

public class LoginByAccountResponse extends BaseResponse {
    public UserInfo data;
}
