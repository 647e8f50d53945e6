/*
 * Holds a response status as a public int code and a String msg.
 */
package com.evmevex.ustudy.model;

public class BaseResponse {
    public int code;
    public String msg;
}
