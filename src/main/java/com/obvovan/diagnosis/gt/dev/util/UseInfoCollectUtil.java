/*
 * Records usage events, such as opening a file, running a search or reading a PDF page, into the
 * local database through the DBManager given at construction. Each record is stamped with an
 * online flag from the network state at call time, the day-only date from
 * ConstantUtil.getCurrentTime and the OS region from AppInfo. The file and search methods insert
 * first and then return the table's stored contents as a string, while the PDF-page method only
 * inserts.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;

import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.infomation.OpenFileInfo;
import com.support.brother.sqlite.analysis.infomation.PdfReadInfo;
import com.support.brother.sqlite.analysis.infomation.SearchRecordInfo;
import com.support.brother.sqlite.operation.DBManager;

/**
 * UseInfoCollectUtil
 */
public class UseInfoCollectUtil {

    // 网络
    private static final String ONLINE_FALSE = "0";
    /**
     * Online state is stored as the text "1" or "0", not as a boolean.
     */
    private static final String ONLINE_TRUE = "1";
    private Context mContext;
    private DBManager dbManager;

    /**
     * The context is used only for the network check; the manager is passed through
     * Preconditions.checkNotNull before every database call.
     */
    public UseInfoCollectUtil(Context context, DBManager manager) {
        mContext = context;
        dbManager = manager;
    }

    public String saveAndReadAllOpenFileInfo(String resourceID, String manualTypeId, String userId, String modelId) {
        // 网络连接
        OpenFileInfo openFileInfo = new OpenFileInfo();
        // Network state is sampled when the event is recorded, not when the data is later read.
        boolean isOnline = NetUtil.isNetworkAvailable(mContext);
        openFileInfo.setOnline(isOnline ? ONLINE_TRUE : ONLINE_FALSE);
        openFileInfo.setResourceID(resourceID);
        openFileInfo.setManualTypeId(manualTypeId);
        openFileInfo.setUserId(userId);
        openFileInfo.setModelId(modelId);
        openFileInfo.setDate(ConstantUtil.getCurrentTime());
        openFileInfo.setRegion(AppInfo.getOSRegion());
        // The insert runs before the read on the next line, so the returned text is read after the
        // new record has been written.
        Preconditions.checkNotNull(dbManager).insertOpenFileTimes(openFileInfo);
        return Preconditions.checkNotNull(dbManager).readOpenFileTimes();
    }

    public String saveAndReadSearchRecord(String keyWord, String type, String manualId, String user, String modelId) {
        SearchRecordInfo searchRecordInfo = new SearchRecordInfo();
        boolean isOnline = NetUtil.isNetworkAvailable(mContext);
        searchRecordInfo.setOnLine(isOnline ? ONLINE_TRUE : ONLINE_FALSE);
        searchRecordInfo.setKeyword(keyWord);
        searchRecordInfo.setType(type);
        searchRecordInfo.setManualId(manualId);
        searchRecordInfo.setUser(user);
        searchRecordInfo.setModelId(modelId);
        searchRecordInfo.setDate(ConstantUtil.getCurrentTime());
        searchRecordInfo.setRegion(AppInfo.getOSRegion());
        // Same insert-then-read order as for file opens, using the manager's search-record calls.
        Preconditions.checkNotNull(dbManager).writewSearchRecord(searchRecordInfo);
        return Preconditions.checkNotNull(dbManager).readSearchRecord();
    }

    public void savePdfPageReadRecord(String resourceID, String modelId, String manualTypeId, String userId, String page) {
        PdfReadInfo pdfReadInfo = new PdfReadInfo();
        boolean isOnline = NetUtil.isNetworkAvailable(mContext);
        pdfReadInfo.setOnline(isOnline ? ONLINE_TRUE : ONLINE_FALSE);
        pdfReadInfo.setResourceId(resourceID);
        pdfReadInfo.setModelId(modelId);
        pdfReadInfo.setManualTypeId(manualTypeId);
        pdfReadInfo.setUserId(userId);
        pdfReadInfo.setPage(page);
        // The date has day precision only, so several reads of a page on one day carry identical
        // dates.
        pdfReadInfo.setDate(ConstantUtil.getCurrentTime());
        pdfReadInfo.setRegion(AppInfo.getOSRegion());
        // Unlike the other two methods, nothing is read back and no value is returned.
        Preconditions.checkNotNull(dbManager).insertPdfReadTimes(pdfReadInfo);
    }
}
