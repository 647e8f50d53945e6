/*
 * Public-field record of a school with its area, city, id, period and name.
 */
package com.evmevex.ustudy.model.login;

public class School {
    public int areaId;
    public String areaName;
    public int cityId;
    public String cityName;
    public int id;
    public int period;
    public String schoolName;
}
