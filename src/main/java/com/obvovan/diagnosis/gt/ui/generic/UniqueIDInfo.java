package com.obvovan.diagnosis.gt.ui.generic;

import android.content.Context;

import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;

import java.util.UUID;

/**
 * The id of this installation, sent to the server as UDSERIES. It is made once and kept in the
 * preferences, so it stays the same across starts.
 */
public class UniqueIDInfo {

    private static final String KEY_UNIQUE_ID = "unique_id";

    private final String uniqueId;

    private UniqueIDInfo(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Synchronized so that two first calls cannot each create and save a different id.
     */
    public static synchronized UniqueIDInfo getUniqueIDInfo(Context context) {
        String id = PreferencesUtil.getContent(context, KEY_UNIQUE_ID);
        // NO_DATA_DEFAULT marks a missing key, and only then is a new random UUID stored.
        if (PreferencesUtil.NO_DATA_DEFAULT.equals(id)) {
            id = UUID.randomUUID().toString();
            PreferencesUtil.saveContent(context, KEY_UNIQUE_ID, id);
        }
        return new UniqueIDInfo(id);
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
