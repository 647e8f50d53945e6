/*
 * Pairs a ym string with a list of UnitItemBean entries. The setter stores the list reference and
 * the getter returns that same list, so changes made through it show up in the bean.
 */
package com.evmevex.ustudy.ui.record.model;

import java.util.ArrayList;

public class UnitBean {
    private String ym;
    private ArrayList<UnitItemBean> itemList;

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }

    public ArrayList<UnitItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<UnitItemBean> itemList) {
        this.itemList = itemList;
    }

    @Override
    public String toString() {
        return "UnitBean{" +
                "ym='" + ym + '\'' +
                ", itemList=" + itemList +
                '}';
    }
}
