/*
 * Data for one device row: name, message, icon path, selection flag, device id and optional parent
 * group name, each created with a fresh random uuid.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.JsonUtil;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok generates the getters, including isSelected(), and an equals/hashCode over only the
 * fields declared here, so value, uuid and type take no part.
 */
@Getter
@EqualsAndHashCode
public class PrintItemData extends ItemDataBase {
    private String thumbFilePath;
    private boolean isSelected = false;
    private String deviceId;
    private String message;
    private String parent;

    private PrintItemData(String value, String thumbFilePath, String uuid, String deviceId, boolean isSelected, int type, String message, String parent){
        super(value, uuid);
        this.thumbFilePath = thumbFilePath;
        this.isSelected = isSelected;
        this.type = type;
        this.deviceId = deviceId;
        this.message = message;
        this.parent = parent;
    }

    /**
     * Builds a top-level device row; the message is passed through
     * JsonUtil.translateSpecialHtmlChar before it is stored.
     */
    public static PrintItemData createPrintItemData(String value, String thumbFilePath, boolean isSelected, String deviceId, String message, String parent){
        return new PrintItemData(value, thumbFilePath, UUID.randomUUID().toString(), deviceId, isSelected,  ItemDataBase.ITEM_TYPE_PRINT, JsonUtil.translateSpecialHtmlChar(message), parent);
    }

    /**
     * Same, but the caller chooses the row type.
     */
    public static PrintItemData createPrintItemData(String value, String thumbFilePath, boolean isSelected, int dataType, String deviceId, String message, String parent){
        return new PrintItemData(value, thumbFilePath, UUID.randomUUID().toString(), deviceId, isSelected,  dataType, JsonUtil.translateSpecialHtmlChar(message), parent);
    }

    /**
     * Orders by value, using String's case-sensitive natural order.
     */
    @Override
    public int compareTo(ItemDataBase o) {
        return Preconditions.checkNotNull(getValue()).compareTo(Preconditions.checkNotNull(o.getValue()));
    }
}
