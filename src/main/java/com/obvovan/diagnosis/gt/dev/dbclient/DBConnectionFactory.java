/*
 * Builds DBConnectionUtil instances for local database queries, one factory method per query. Each
 * returns an anonymous subclass that captures the arguments and runs its DBManager call only when
 * readDataFromDBManager is invoked. AppInfo.getCountry() is read at that moment rather than when
 * the object is created. getDataType returns a fixed label, which DBConnectionUtil passes to
 * JsonUtil.changeToJsonStringData and stores in the ResultParameter.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

public class DBConnectionFactory {

    public static DBConnectionUtil createDeviceReadInfoByModeNameFunction(final DBManager dbManager, final String deviceName){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // The DBManager methods take the country in different places: last here, third in
                // the keyword searches, and first in the manual and hot-keyword reads.
                return dbManager.deviceReadInfoByModelName(deviceName, AppInfo.getCountry());
            }

            @Override
            public String getDataType() {
                return "CONTENT";
            }
        };
    }

    /**
     * createSearchAllByKeyWord below takes the same arguments without manual_type_id and calls
     * searchAllResultByKeyword instead.
     */
    public static DBConnectionUtil createSearchByKeyWord(final DBManager dbManager, final String userName, final String deviceName,
                                          final String manual_type_id, final String keyword){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                return dbManager.searchResultByKeyword(userName, deviceName, AppInfo.getCountry(),
                        manual_type_id, keyword);
            }

            @Override
            public String getDataType() {
                // Shares the "SEARCH_RESULT" label with createSearchAllByKeyWord, so results of
                // both searches carry the same data type.
                return "SEARCH_RESULT";
            }
        };
    }

    public static DBConnectionUtil createSearchAllByKeyWord(final DBManager dbManager, final String userName, final String deviceName,
                                                       final String keyword){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                return dbManager.searchAllResultByKeyword(userName, deviceName, AppInfo.getCountry(),
                        keyword);
            }

            @Override
            public String getDataType() {
                return "SEARCH_RESULT";
            }
        };
    }

    public static DBConnectionUtil createReadDevice(final DBManager dbManager){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // The country is the only filter for this read.
                return dbManager.getDeviceInfoFromDB(AppInfo.getCountry());
            }

            @Override
            public String getDataType() {
                return "DEVICE";
            }
        };
    }

    public static DBConnectionUtil createReadManualList(final DBManager dbManager, final DeviceInfo deviceInfo, final UserInfo userInfo){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // userInfo and deviceInfo are dereferenced here rather than in the factory, so a
                // null argument fails only when the query actually runs.
                return dbManager.manualListReadList(
                        AppInfo.getCountry(),userInfo.getUserName(),deviceInfo.getModelName());
            }

            @Override
            public String getDataType() {
                return "USER_MANUAL";
            }
        };
    }

    public static DBConnectionUtil createReadManualFileList(final DBManager dbManager, final DeviceInfo deviceInfo,
                                                              final UserInfo userInfo, final String manualTypeId){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // manualTypeId goes last, after the country, user name and model name.
                return dbManager.manualFileReadData(
                        AppInfo.getCountry(),userInfo.getUserName(),deviceInfo.getModelName(), manualTypeId);
            }

            @Override
            public String getDataType() {
                return "MANUAL_FILE_LIST";
            }
        };
    }

    public static DBConnectionUtil createReadManualDataList(final DBManager dbManager, final DeviceInfo deviceInfo,
                                                            final UserInfo userInfo, final String fileId){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // Same argument order as the file-list read, with fileId in the last position.
                return dbManager.manualDataReadData(
                        AppInfo.getCountry(),userInfo.getUserName(),deviceInfo.getModelName(), fileId);
            }

            @Override
            public String getDataType() {
                return "MANUAL_PDF_DATA";
            }
        };
    }

    public static DBConnectionUtil createReadCurrentUserHotKeyword(final DBManager dbManager, final String userName,
                                                                   final String deviceName){
        return new DBConnectionUtil() {
            @Override
            public String readDataFromDBManager() {
                // The country comes first, then user and device, whereas the keyword searches pass
                // user and device first.
                return dbManager.readHotKeyword(AppInfo.getCountry(), userName, deviceName);
            }

            @Override
            public String getDataType() {
                return "KEYWORD";
            }
        };
    }

}
