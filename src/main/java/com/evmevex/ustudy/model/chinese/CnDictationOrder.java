/*
 * Supplies one picker row for a dictation order, pairing an index with the text that
 * getPickerViewText returns as its label.
 */
package com.evmevex.ustudy.model.chinese;

import com.bigkoo.pickerview.model.IPickerViewData;

public class CnDictationOrder implements IPickerViewData {

    public int index;
    public String text;

    public CnDictationOrder(int index, String text) {
        this.index = index;
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }


}
