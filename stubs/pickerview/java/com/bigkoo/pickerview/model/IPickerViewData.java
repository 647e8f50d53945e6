// Stand-in for Android-PickerView 3.x (com.contrarywind / bigkoo, not served by any registry here).
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
