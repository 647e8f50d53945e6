/*
 * Singleton holding the English EnWalkmanInfo plus a contents list, a unit map keyed by String and
 * a module map keyed by Integer. Unlike the Chinese repository, setWalkmanInfo stores the object
 * unchanged. Each field has a plain getter and setter and none is derived from another.
 */
package com.evmevex.ustudy.model.english;

import java.util.List;
import java.util.Map;

public class EnWalkmanInfoRepository {

    private static volatile EnWalkmanInfoRepository instance;
    private EnWalkmanInfo enWalkmanInfo;

    /**
     * These three fields are package-private, so code in the same package can read or replace them
     * without the setters.
     */
    List<EnWalkmanInfo.Contents> contents;
    Map<String, Integer> unitMap;
    Map<Integer, Integer> moduleMap;


    /**
     * Double-checked locking on a volatile field. The inner null check stops two threads that both
     * saw null from creating two instances.
     */
    public static EnWalkmanInfoRepository getInstance() {
        if (instance == null) {
            synchronized (EnWalkmanInfoRepository.class) {
                if (instance == null) {
                    instance = new EnWalkmanInfoRepository();
                }
            }
        }
        return instance;
    }

    public EnWalkmanInfo getWalkmanInfo() {
        return enWalkmanInfo;
    }

    public void setWalkmanInfo(EnWalkmanInfo enWalkmanInfo) {
        this.enWalkmanInfo = enWalkmanInfo;
    }

    public List<EnWalkmanInfo.Contents> getContents() {
        return contents;
    }

    public void setContents(List<EnWalkmanInfo.Contents> contents) {
        this.contents = contents;
    }

    public Map<String, Integer> getUnitMap() {
        return unitMap;
    }

    public void setUnitMap(Map<String, Integer> unitMap) {
        this.unitMap = unitMap;
    }

    public Map<Integer, Integer> getModuleMap() {
        return moduleMap;
    }

    public void setModuleMap(Map<Integer, Integer> moduleMap) {
        this.moduleMap = moduleMap;
    }

}
