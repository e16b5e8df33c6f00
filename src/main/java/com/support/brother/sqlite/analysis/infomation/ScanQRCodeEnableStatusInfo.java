/*
 * Carries two QR code scanning flags as strings, each defaulting to VALUE_UN_ENABLE, with
 * VALUE_ENABLE as the other defined value.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Lombok's generated equals and hashCode compare only the two flags, because callSuper defaults to
 * false and InfoBase state is left out.
 */
@Getter
@Setter
@EqualsAndHashCode
public class ScanQRCodeEnableStatusInfo extends InfoBase {

    @NonNull private String deviceQRCodeEnable = VALUE_UN_ENABLE;
    @NonNull private String topQRCodeEnable = VALUE_UN_ENABLE;

    public static final String KEY_DEVICE_QR_CODE_ENABLE = "deviceQRCodeEnable";
    public static final String KEY_TOP_QR_CODE_ENABLE = "topQRCodeEnable";
    public static final String VALUE_ENABLE = "1";
    public static final String VALUE_UN_ENABLE = "0";

}
