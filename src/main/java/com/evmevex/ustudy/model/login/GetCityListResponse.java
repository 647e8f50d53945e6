/*
 * Extends BaseResponse with a data field holding a list of City entries.
 */
package com.evmevex.ustudy.model.login;

import com.evmevex.ustudy.model.BaseResponse;

import java.util.ArrayList;

public class GetCityListResponse extends BaseResponse {
    public ArrayList<City> data;
}
