/*
 * Describes one city by its name, dialing code, login path and city path. It implements
 * IPickerViewData, and getPickerViewText returns the name, so a picker lists the city under its
 * name.
 */
package com.evmevex.ustudy.model.register;

import com.bigkoo.pickerview.model.IPickerViewData;

public class CityModel implements IPickerViewData {

    /**
     * 城市名称
     */
    private String name;
    /**
     * 城市区号
     */
    private String code;
    /**
     * 登录地址
     */
    private String loginPath;
    private String cityPath;

    @Override
    public String getPickerViewText() {
        return name;
    }


    /**
     * This constructor leaves loginPath and cityPath null, so their getters return null for models
     * built this way.
     */
    public CityModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public CityModel(String name, String code, String loginPath, String cityPath) {
        this.name = name;
        this.code = code;
        this.loginPath = loginPath;
        this.cityPath = cityPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public String getCityPath() {
        return cityPath;
    }

    public void setCityPath(String cityPath) {
        this.cityPath = cityPath;
    }
}
