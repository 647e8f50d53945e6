/*
 * Extends BaseResponse with a data field holding a list of Area entries.
 */
package com.evmevex.ustudy.model.login;

import com.evmevex.ustudy.model.BaseResponse;

import java.util.ArrayList;

public class GetAreaListResponse extends BaseResponse {
    public ArrayList<Area> data;
}
