/*
 * Extends Area, so each City carries areaId and areaName plus a city string.
 */
package com.evmevex.ustudy.model.login;

public class City extends Area {
    public String city;
}
