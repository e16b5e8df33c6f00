/*
 * Common data for every row in the device list: display value, row kind, download flag, and a uuid
 * the adapter uses to find the row.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

public abstract class ItemDataBase implements Comparable<ItemDataBase>{
    /**
     * Row kinds, used directly as RecyclerView view types: top-level header, device, nested
     * sub-group header, nested device.
     */
    public static final int ITEM_TYPE_PARENT_TYPE = 0;
    public static final int ITEM_TYPE_PRINT = 1;
    public static final int ITEM_TYPE_PARENT = 2;
    public static final int ITEM_TYPE_PARENT_PRINT = 3;
    private String value;
    protected int type = ITEM_TYPE_PARENT_TYPE;
    private boolean isDownloading = false;
    private String uuid;

    public ItemDataBase(String value, String uuid) {
        this.value = value;
        this.uuid = uuid;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
