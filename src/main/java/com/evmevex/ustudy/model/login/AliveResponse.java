/*
 * Adds to BaseResponse a data object whose AliveInfo carries a single result string.
 */
package com.evmevex.ustudy.model.login;

import com.evmevex.ustudy.model.BaseResponse;

public class AliveResponse extends BaseResponse {
    public AliveInfo data;
    public static class AliveInfo {
        public String result;
    }
}
