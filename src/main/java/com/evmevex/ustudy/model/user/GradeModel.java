package com.evmevex.ustudy.model.user;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * A grade in the pickers: its name ("七年级") and code (7). Two models of the same code are equal,
 * whichever list they come from.
 */
public class GradeModel implements IPickerViewData, Serializable {
    private String name;
    private int code;

    public GradeModel(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GradeModel && ((GradeModel) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
