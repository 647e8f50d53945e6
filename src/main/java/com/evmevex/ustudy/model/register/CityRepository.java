/*
 * Supplies a fixed list of cities and answers lookups against it. getCityModels builds CityModel
 * objects from one of two sets of parallel arrays and stores the result in cityModels. Every
 * lookup scans that stored list, so getCityModels must run before any lookup, and the latest call
 * decides which set is searched. One shared instance is reached through getInstance.
 */
package com.evmevex.ustudy.model.register;

import java.util.ArrayList;
import java.util.List;

public class CityRepository {

    /**
     * The four arrays are parallel: index i of each belongs to the same city. An entry must
     * therefore be added or removed in all four at once, e.g. index 3 is 南京市, 025, api025, sso.
     */
    public String[] cities = new String[]{"常州市", "淮安市", "连云港市", "南京市", "南通市", "苏州市", "宿迁市",
            "泰州市", "无锡市", "徐州市", "盐城市", "扬州市", "镇江市"};
    public String[] cityCodes = new String[]{"0519", "0517", "0518", "025", "0513", "0512", "0527", "0523", "0510",
            "0516", "0515", "0514", "0511"};
    public String[] cityPaths = new String[]{"api0519", "api0517", "api0518", "api025",
            "api0513", "api0512", "api0527", "api0523", "api0510", "api0516", "api0515",
            "api0514", "api0511"};
    public String[] loginPaths = new String[]{"sso", "sso", "sso", "sso",
            "sso", "sso", "sso", "sso", "sso", "sso", "sso",
            "sso", "sso"};

    /**
     * The full set has one extra entry at index 3, with code 0500 and its own city and login paths
     * instead of sso. Later entries shift by one, so 南京市 moves to index 4.
     */
    public String[] citiesFull = new String[]{"常州市", "淮安市", "连云港市", "昆山市", "南京市", "南通市", "苏州市", "宿迁市",
            "泰州市", "无锡市", "徐州市", "盐城市", "扬州市", "镇江市"};
    public String[] cityCodesFull = new String[]{"0519", "0517", "0518", "0500", "025", "0513", "0512", "0527",
            "0523", "0510", "0516", "0515", "0514", "0511"};
    public String[] cityPathsFull = new String[]{"api0519", "api0517", "api0518", "api0500/ks", "api025",
            "api0513", "api0512", "api0527", "api0523", "api0510", "api0516", "api0515",
            "api0514", "api0511"};
    public String[] loginPathsFull = new String[]{"sso", "sso", "sso", "api0500/kslogin",
            "sso", "sso", "sso", "sso", "sso", "sso", "sso",
            "sso", "sso", "sso"};


    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance without
     * locking on every call.
     */
    private static volatile CityRepository instance = null;
    private List<CityModel> cityModels;


    /**
     * Checks once without the lock and again inside it, so only the first callers contend and at
     * most one instance is created.
     */
    public static CityRepository getInstance() {

        if (instance == null) {
            synchronized (CityRepository.class) {
                if (instance == null) {
                    instance = new CityRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces cityModels with a new list on every call, so lists returned earlier are not updated
     * and lookups switch to the set chosen here. Passing true gives 14 cities and false gives 13.
     */
    public List<CityModel> getCityModels(boolean requestAll) {
        cityModels = new ArrayList<>();
        if (requestAll) {
            for (int i = 0; i < citiesFull.length; i++) {
                CityModel model = new CityModel(citiesFull[i], cityCodesFull[i], loginPathsFull[i], cityPathsFull[i]);
                cityModels.add(model);
            }
        } else {
            for (int i = 0; i < cities.length; i++) {
                CityModel model = new CityModel(cities[i], cityCodes[i], loginPaths[i], cityPaths[i]);
                cityModels.add(model);
            }
        }


        return cityModels;
    }

    /**
     * Returns the first match found by exact equals, or an empty string if none matches, e.g.
     * after getCityModels(false) the code 025 gives 南京市. A null code matches nothing and also
     * gives an empty string.
     */
    public String getCityNameByCode(String code) {
        for (CityModel c : cityModels) {
            if (c.getCode().equals(code)) {
                return c.getName();
            }
        }
        return "";
    }

    /**
     * Uses the same scan to return the city path, e.g. 0500 gives api0500/ks after
     * getCityModels(true) but an empty string after getCityModels(false).
     */
    public String getCityPathByCode(String code) {
        for (CityModel c : cityModels) {
            if (c.getCode().equals(code)) {
                return c.getCityPath();
            }
        }
        return "";
    }

    public String getLoginPathByCode(String code) {
        for (CityModel c : cityModels) {
            if (c.getCode().equals(code)) {
                return c.getLoginPath();
            }
        }
        return "";
    }

    /**
     * Looks up by display name instead of code. Names in both sets are distinct, so the first
     * match is the only one.
     */
    public String getCityPathByName(String cityName) {
        for (CityModel c : cityModels) {
            if (c.getName().equals(cityName)) {
                return c.getCityPath();
            }
        }
        return "";
    }

    public String getLoginPathByName(String cityName) {
        for (CityModel c : cityModels) {
            if (c.getName().equals(cityName)) {
                return c.getLoginPath();
            }
        }
        return "";
    }
}
