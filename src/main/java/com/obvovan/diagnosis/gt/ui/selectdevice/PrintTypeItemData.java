/*
 * Header row that owns a list of child rows, used for both category headers and nested sub-group
 * headers depending on its type.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import com.support.brother.remoteui.annotations.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@EqualsAndHashCode
public class PrintTypeItemData extends ItemDataBase{
    @Setter
    private boolean isExpand = false;
    /**
     * How many rows this header last inserted into the adapter: set on expand, zeroed on collapse,
     * and read when a parent collapses to know how many nested rows to remove.
     */
    @Setter
    private int itemCount = 0;
    /**
     * The getter returns this live list, so the adapter clears and refills it directly.
     */
    private List<ItemDataBase> printItemDataList = new ArrayList<>();
    private PrintTypeItemData(String value, boolean isExpand, int type, String uuid){
        super(value, uuid);
        this.isExpand = isExpand;
        this.type = type;
    }

    public static PrintTypeItemData createPrintTypeItemData(String value, boolean isExpand){
        return new PrintTypeItemData(value, isExpand, ItemDataBase.ITEM_TYPE_PARENT_TYPE, UUID.randomUUID().toString());
    }

    public static PrintTypeItemData createPrintTypeItemData(String value, int type, boolean isExpand){
        return new PrintTypeItemData(value, isExpand,  type, UUID.randomUUID().toString());
    }

    public void addPrinterDataItem(ItemDataBase itemDataBase){
        printItemDataList.add(itemDataBase);
    }

    @Override
    public int compareTo(ItemDataBase o) {
        return Preconditions.checkNotNull(getValue()).compareTo(Preconditions.checkNotNull(o.getValue()));
    }
}
