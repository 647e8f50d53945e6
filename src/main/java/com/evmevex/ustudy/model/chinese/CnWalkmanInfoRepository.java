/*
 * Keeps one shared CnWalkmanInfo, a module-name map and a contents list in a lazily created
 * singleton. setWalkmanInfo checks the object before storing it: each unit whose unitId appears in
 * no entry of data.contents gets hasContents set to false. The map and list fields are plain
 * getter/setter pairs with no link to the stored CnWalkmanInfo.
 */
package com.evmevex.ustudy.model.chinese;

import java.util.List;
import java.util.Map;

public class CnWalkmanInfoRepository {

    private static volatile CnWalkmanInfoRepository instance;

    /**
     * Double-checked locking. The volatile field lets a thread that skips the lock still see a
     * fully constructed instance, and the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static CnWalkmanInfoRepository getInstance() {
        if (instance == null) {
            synchronized (CnWalkmanInfoRepository.class) {
                if (instance == null) {
                    instance = new CnWalkmanInfoRepository();
                }
            }
        }
        return instance;
    }

    private CnWalkmanInfo cnWalkmanInfo;

    private Map<String, Integer> moduleNameMap;

    private List<CnWalkmanInfo.Contents> contents;


    public CnWalkmanInfo getWalkmanInfo() {
        return cnWalkmanInfo;
    }

    public void setWalkmanInfo(CnWalkmanInfo cnWalkmanInfo) {
        List<CnWalkmanInfo.Units> units = cnWalkmanInfo.data.units;
        List<CnWalkmanInfo.Contents> contents = cnWalkmanInfo.data.contents;

        // Only clears the flag and never sets it to true. A unit that has contents keeps whatever
        // hasContents value it came with. Example: units 1, 2, 3 with contents only for unitId 2
        // leaves units 1 and 3 at false and unit 2 unchanged. Each unit scans the whole contents
        // list.
        for (CnWalkmanInfo.Units unit : units) {
            if (!isContentsHasUnitId(unit.unitId, contents)) {
                unit.hasContents = false;
            }
        }
        this.cnWalkmanInfo = cnWalkmanInfo;
    }

    /**
     * @return contents中是否存在对应的unitId
     */
    private boolean isContentsHasUnitId(int unitId, List<CnWalkmanInfo.Contents> contents01) {
        for (CnWalkmanInfo.Contents contents : contents01) {
            if (contents.unitId == unitId) {
                return true;
            }
        }
        return false;
    }


    public List<CnWalkmanInfo.Contents> getContents() {
        return contents;
    }

    public void setContents(List<CnWalkmanInfo.Contents> contents) {
        this.contents = contents;
    }

    public Map<String, Integer> getModuleNameMap() {
        return moduleNameMap;
    }

    public void setModuleNameMap(Map<String, Integer> moduleNameMap) {
        this.moduleNameMap = moduleNameMap;
    }

}
