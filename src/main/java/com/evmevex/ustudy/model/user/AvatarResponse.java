/*
 * Avatar response that carries a path both at the top level and inside data.
 */
package com.evmevex.ustudy.model.user;

import com.evmevex.ustudy.model.BaseResponse;

public class AvatarResponse extends BaseResponse {
    
    public String path;
    public AvatarInfo data;
    
    public static class AvatarInfo {
        public String path;
    }
}
