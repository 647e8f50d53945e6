/*
 * Extends BaseResponse with a data field holding a list of School entries.
 */
package com.evmevex.ustudy.model.login;

import com.evmevex.ustudy.model.BaseResponse;

import java.util.ArrayList;

public class GetSchoolListResponse extends BaseResponse {
    public ArrayList<School> data;
}
