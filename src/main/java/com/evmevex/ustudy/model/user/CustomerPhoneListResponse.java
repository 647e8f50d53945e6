/*
 * Response whose data object wraps a list of phone number strings.
 */
package com.evmevex.ustudy.model.user;

import com.evmevex.ustudy.model.BaseResponse;

import java.util.List;

public class CustomerPhoneListResponse extends BaseResponse {
    
    public PhoneList data;
    
    public static class PhoneList {
        public List<String> phoneList;
    }
}
