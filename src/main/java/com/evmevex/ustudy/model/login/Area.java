/*
 * Plain record of a numeric area id and an area name.
 */
package com.evmevex.ustudy.model.login;

public class Area {
    public int areaId;
    public String areaName;
}
