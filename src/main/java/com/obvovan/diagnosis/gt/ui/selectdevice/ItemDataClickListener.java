/*
 * Header tap callbacks that insert or remove a header's child rows.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

public interface ItemDataClickListener {
    void onExpandChildren(ItemDataBase itemData);
    void onHideChildren(ItemDataBase itemData);
}
