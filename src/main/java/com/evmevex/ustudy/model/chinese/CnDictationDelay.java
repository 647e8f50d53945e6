/*
 * Supplies one picker row for a dictation delay. index and delay are kept as data, while
 * getPickerViewText returns text as the row label.
 */
package com.evmevex.ustudy.model.chinese;

import com.bigkoo.pickerview.model.IPickerViewData;

public class CnDictationDelay implements IPickerViewData {

    public int index;
    public int delay;
    public String text;

    public CnDictationDelay(int index, int delay, String text) {
        this.index = index;
        this.delay = delay;
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }

}
