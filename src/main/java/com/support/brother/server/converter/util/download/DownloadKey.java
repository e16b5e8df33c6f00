package com.support.brother.server.converter.util.download;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One file to download: its object key on the server, the id of the row it belongs to and the
 * name shown when it is opened. Travels in Intent extras, so it is Serializable.
 */
public class DownloadKey implements Serializable {

    /**
     * Fixed so a key serialized into an Intent still reads back after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /** object key of the file, as the server lists it */
    @Getter
    private String contentDownloadKey;
    /** file id, device id or manual type id the file belongs to */
    @Getter
    private String id;
    /**
     * Null for device and function icons.
     */
    @Getter
    private String filePreViewName;
    /** local path of the file, set once it is known */
    @Getter
    @Setter
    private String filePath;
    /** true when the file is already on the device, so no transfer is needed */
    @Getter
    private boolean currentFileDownloaded;
    @Getter
    private boolean reDownload;
    /** true when a batch download may fetch this file */
    @Getter
    private boolean preloadDownloadEnable;
    /** the batch's download counter (one more per MiB) when this file completed */
    @Setter
    private int downloadCount;

    /**
     * Private: only the factories below build keys, each fixing the batch flag.
     */
    private DownloadKey(String contentDownloadKey, String id, boolean currentFileDownloaded,
                        String filePreViewName, boolean preloadDownloadEnable) {
        this.contentDownloadKey = contentDownloadKey;
        this.id = id;
        this.currentFileDownloaded = currentFileDownloaded;
        this.filePreViewName = filePreViewName;
        this.preloadDownloadEnable = preloadDownloadEnable;
    }

    /**
     * A content file opened after its download.
     */
    public static DownloadKey createDownloadKey(String contentDownloadKey, String id,
                                                boolean currentFileDownloaded, String filePreViewName) {
        // Never fetched by a batch download.
        return new DownloadKey(contentDownloadKey, id, currentFileDownloaded, filePreViewName, false);
    }

    /**
     * A content file a batch download fetches ahead of its first opening.
     */
    public static DownloadKey createPreloadDownloadKey(String contentDownloadKey, String id, String filePreViewName) {
        // Not yet on the device, so always transferred.
        return new DownloadKey(contentDownloadKey, id, false, filePreViewName, true);
    }

    /**
     * A device or function icon fetched by a batch download.
     */
    public static DownloadKey createDeviceIconDownloadKey(String contentDownloadKey, String id) {
        // No preview name; not yet on the device.
        return new DownloadKey(contentDownloadKey, id, false, null, true);
    }
}
