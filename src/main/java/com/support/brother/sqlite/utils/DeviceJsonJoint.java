package com.support.brother.sqlite.utils;

import android.database.Cursor;

import com.support.brother.sqlite.common.CommonValue;

/**
 * JSON for one row of a device table, with the device keys of the device list reply.
 */
public class DeviceJsonJoint extends JsonJointBase {

    public DeviceJsonJoint() {
        // The keys and their order come from CommonValue's device list, and each row gives one
        // member per key.
        super(new CommonValue().deviceValueList);
    }

    public String getDeviceJsonString(Cursor cursor) {
        return getResultJsonString(cursor);
    }
}
