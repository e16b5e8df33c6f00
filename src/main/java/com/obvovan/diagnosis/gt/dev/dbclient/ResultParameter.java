/*
 * Turns a raw JSON reply, or the exception raised while fetching it, into one result holding a
 * status, an error code, normalized content and parsed InfoBase entries. Callers go through the
 * static factories, which screen for an exception, an empty or marker-less reply, or empty
 * extracted data before calling the private constructor. The constructor maps the exception to a
 * ServerCodeEnum, normalizes the content through JsonUtil and parses it by keyword. If parsing
 * finds no data or bad JSON, a SUCCESSFUL status becomes FAILURE with a matching code.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import com.obvovan.diagnosis.gt.dev.dbclient.exception.CanceledConnectionException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.NoDataException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.NoDownloadPermissionException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.PasswordErrorException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ServerErrorException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ServerReceivedSuccessFully;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.UniqueIdException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ValidationFailedException;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.dev.result.Status;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.InfoBase;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParameter {


    private static final String STR_EMPTY = "";

    /**
     * A reply must contain this marker to count as server data. createResultParameter rejects
     * replies without it before any parsing.
     */
    private static final String RESULT_SERVER_DATA = "{\"data\":";

    /**
     * The exact raw reply for an empty data list. When parsing finds no data and the raw input
     * equals this, the code becomes ERROR_NO_RESULT_DATA instead of ERROR_NO_DATA.
     */
    private static final String RESULT_NO_DATA = "{\"data\":[]}";

    private static final String NO_DATA = "[]";

    /**
     * Stays null whenever getJsonObjects throws, so failed results carry no entries. On success,
     * entries from the array path may still be null.
     */
    private InfoBase[] infoList;

    private Status status = Status.SUCCESSFUL;

    private ServerCodeEnum errorCode = ServerCodeEnum.NO_ERROR;

    /**
     * Holds the JsonUtil-normalized content, not the raw input. It is reset to the empty string
     * for an empty-data reply.
     */
    private String contentValue;


    /**
     * this indicates where the data is from. {@code FROM_DB} is from the database. {@code FROM_SERVER} is from the server.
     */
    private DataOrigin dataOrigin = DataOrigin.FROM_DB;

    /**
     * Order matters here. The error code is first taken from the exception, and the parse below
     * overwrites it only while the status is still SUCCESSFUL, so an error passed in by a factory
     * survives a later parse failure. The ERROR_NO_RESULT_DATA override applies whatever the
     * status.
     */
    private ResultParameter(Status status, String contentValue, Exception e, String keyWord,DataOrigin origin) {
        this.status = status;
        this.dataOrigin = origin;
        this.errorCode = getErrorCodeFromTheException(e);
        this.contentValue = JsonUtil.changeToJsonStringData(contentValue, keyWord);
        try {
            infoList = getJsonObjects(this.contentValue, keyWord);
            // getObjectArrayByJsonArray returns null for an empty array. Turning that into
            // NoDataException lets it share the no-data handling below.
            if(infoList == null){
                throw new NoDataException("Objects is null!");
            }
        } catch (NoDataException noData) {
            if (this.status == Status.SUCCESSFUL) {
                this.status = Status.FAILURE;
                this.errorCode = ServerCodeEnum.ERROR_NO_DATA;
            }
            // Compares the raw contentValue parameter, not the normalized field, so a reply of
            // exactly {"data":[]} is told apart from other empty outcomes and its content is
            // cleared.
            if(RESULT_NO_DATA.equals(contentValue)){
                this.errorCode = ServerCodeEnum.ERROR_NO_RESULT_DATA;
                this.contentValue = STR_EMPTY;
            }
        } catch (JSONException jsonException){
            if (this.status == Status.SUCCESSFUL) {
                this.status = Status.FAILURE;
                this.errorCode = ServerCodeEnum.ERROR_INTERNAL;
            }
        }
    }

    public InfoBase[] getInfoList() {
        return infoList;
    }

    public String getContentValue() {
        return contentValue;
    }

    public ServerCodeEnum getErrorCode() {
        return errorCode;
    }

    public DataOrigin getDataOrigin() {
        return dataOrigin;
    }

    public static ResultParameter createResultParameterFromDB(String contentValue, Exception e, String keyWord) {
        return createResultParameter(contentValue, e, keyWord,DataOrigin.FROM_DB);
    }

    public static ResultParameter createResultParameterFromServer(String contentValue, Exception e, String keyWord) {
        return createResultParameter(contentValue, e, keyWord,DataOrigin.FROM_SERVER);
    }

    /**
     * Checks run in a fixed order. First, any exception wins: CanceledConnectionException gives
     * CANCELLED, anything else FAILURE, both with null content and an empty keyword. Next, a reply
     * that is empty, exactly "[]", or lacking the {"data": marker is a FAILURE carrying
     * ServerErrorException, which maps to ERROR_SERVER_AWS. Last, extracted data that is empty or
     * "[]" gives FAILURE with NoDataException. Only a reply past all three is parsed with the real
     * keyword.
     */
    public static ResultParameter createResultParameter(String contentValue, Exception e, String keyWord, DataOrigin origin) {
        if (e != null) {
            if (e instanceof CanceledConnectionException) {
                return new ResultParameter(Status.CANCELLED, null, e, STR_EMPTY, origin);
            } else {
                return new ResultParameter(Status.FAILURE, null, e, STR_EMPTY,origin);
            }
        } else if(STR_EMPTY.equals(contentValue) || NO_DATA.equals(contentValue) ||
                  !Preconditions.checkNotNull(contentValue).contains(RESULT_SERVER_DATA)){
            return new ResultParameter(Status.FAILURE, contentValue, new ServerErrorException("Json data is wring."), STR_EMPTY, origin);
        } else {
            String validData = JsonUtil.changeToJsonStringData(contentValue, keyWord);
            if (STR_EMPTY.equals(validData) || NO_DATA.equals(validData)) {
                return new ResultParameter(Status.FAILURE, contentValue, new NoDataException("Json data is wring."), STR_EMPTY, origin);
            }
            return new ResultParameter(Status.SUCCESSFUL, contentValue, null, keyWord, origin);
        }
    }


    /**
     * An empty string is reported as no data before any parse. Each known keyword picks a JsonUtil
     * reader; some readers get a parsed JSONObject and others the raw string, and single-value
     * readers are wrapped in a one-element array. Any other keyword, including DEVICE and the
     * empty keyword used on failure paths, parses the content as a JSONArray.
     */
    private InfoBase[] getJsonObjects(String jsonStr, String keyWord) throws NoDataException, JSONException{
        if (STR_EMPTY.equals(jsonStr))
            throw new NoDataException("No data error!");

        InfoBase[] objectList;
        if ("ALL_COUNT".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getTotalCount( new JSONObject(jsonStr))};
        } else if ("LIST_COUNT".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getListCount(jsonStr)};
        } else if ("KEYWORD".equals(keyWord)) {
            objectList = JsonUtil.getKeyword( new JSONObject(jsonStr));
        } else if ("DEVICE_UPDATE_TIME".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getModelTableUpdateTime(new JSONObject(jsonStr))};
        } else if ("COUNT_SIZE".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getCountSize(jsonStr)};
        } else if ("USER_MANUAL".equals(keyWord)) {
            objectList = JsonUtil.getManualInfoList(jsonStr);
        } else if ("MANUAL_FILE_LIST".equals(keyWord)) {
            objectList = JsonUtil.getManualFileInfoList(jsonStr);
        } else if ("MANUAL_PDF_DATA".equals(keyWord)) {
            objectList = JsonUtil.getManualDataInfoList(jsonStr);
        } else if ("FILE_DOWNLOAD_PERMISSION".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getDownloadPermission(jsonStr)};
        } else if ("USER_AUTHENTICATION".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getUserAuthentication(jsonStr)};
        } else if ("FILE_UPDATE_TIME".equals(keyWord)) {
            objectList = new InfoBase[]{JsonUtil.getFileUpdateTimeInfo(jsonStr)};
        } else if ("SEARCH".equals(keyWord)) {
            objectList = JsonUtil.getSearchResultInfoList(jsonStr);
        } else if ("SEARCH_RESULT".equals(keyWord)) {
            objectList = JsonUtil.getSearchResultInfoListFromDB(jsonStr);
        }else if ("HOME_PAGE_LINK".equals(keyWord)) {
            objectList = JsonUtil.getHomePageInfoList(jsonStr);
        }else if ("HISTORY_NOTIFICATION".equals(keyWord)) {
            objectList = JsonUtil.getNotificationInfo(jsonStr);
        } else if ("SCAN_QR_CODE_STATUS".equals(keyWord)){
            objectList = new InfoBase[]{JsonUtil.getScanQRCodeEnableStatus(new JSONObject(jsonStr))};
        } else {
            objectList = getObjectArrayByJsonArray(new JSONArray(jsonStr), keyWord);
        }
        return objectList;
    }

    /**
     * An empty array returns null, which the constructor turns into a no-data failure. An element
     * that is not a JSON object leaves a null slot instead of failing the list: three elements
     * with one bad entry yield a length-3 array holding one null.
     */
    private InfoBase[] getObjectArrayByJsonArray(JSONArray array, String mCurrentType) {
        if (array.length() < 1)
            return null;
        InfoBase[] objects = new InfoBase[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                objects[i] = translateJson(array.getJSONObject(i), mCurrentType);
            } catch (JSONException e) {
                objects[i] = null;
            }
        }

        return objects;
    }

    /**
     * Only the DEVICE type produces an object. Any other type that reaches the array path gets
     * null for every element.
     */
    private InfoBase translateJson(Object jsonObject, String mCurrentType) {
        InfoBase info = null;
        if (mCurrentType.equals("DEVICE")) {
            info = JsonUtil.getDeviceInfo((JSONObject) jsonObject);
        }
        return info;
    }

    /**
     * The IOException subclasses are tested before the closing IOException branch, which would
     * otherwise absorb them and move all but UnknownServiceException from ERROR_SERVER_AWS to
     * ERROR_INTERNAL. A null exception, or one that matches no branch such as
     * IllegalArgumentException, yields NO_ERROR.
     */
    private ServerCodeEnum getErrorCodeFromTheException(Exception e) {
        if (e != null) {
            if (e instanceof CanceledConnectionException)
                return ServerCodeEnum.ERROR_CANCELED;
            else if (e instanceof UnknownServiceException)
                return ServerCodeEnum.ERROR_INTERNAL;
            else if (e instanceof ServerErrorException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof UnsupportedOperationException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof UnknownHostException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof SocketTimeoutException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof SocketException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof ProtocolException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof EOFException)
                return ServerCodeEnum.ERROR_SERVER_AWS;
            else if (e instanceof NoDataException)
                return ServerCodeEnum.ERROR_NO_DATA;
            else if (e instanceof ValidationFailedException)
                return ServerCodeEnum.ERROR_VALIDATION_FAILED;
            else if (e instanceof NoDownloadPermissionException)
                return ServerCodeEnum.ERROR_NO_DOWNLOAD_PERMISSION;
            else if (e instanceof UniqueIdException)
                return ServerCodeEnum.ERROR_UNIQUE_ID_EXCEPTION;
            else if (e instanceof PasswordErrorException)
                return ServerCodeEnum.ERROR_PASSWORD_WRONG_EXCEPTION;
            else if (e instanceof ServerReceivedSuccessFully)
                return ServerCodeEnum.SERVER_RECEIVED_SUCCESSFULLY;
            else if (e instanceof IOException)
                return ServerCodeEnum.ERROR_INTERNAL;
        }
        return ServerCodeEnum.NO_ERROR;
    }

    /**
     * These status checks read the final status, after the constructor may have downgraded
     * SUCCESSFUL to FAILURE.
     */
    public boolean isSuccessful() {
        return status == Status.SUCCESSFUL;
    }

    public boolean isCanceled() {
        return status == Status.CANCELLED;
    }

    public boolean isFailure() {
        return status == Status.FAILURE;

    }

    /**
     * Records whether the content came from the database or the server. The factory used sets it,
     * and the constructor never changes it afterwards.
     */
    public enum DataOrigin {

        FROM_DB(201),

        FROM_SERVER(202);

        /**
         * The -1 initializer is always replaced by the value each constant passes to the
         * constructor.
         */
        private double code = -1;

        private DataOrigin(double code) {
            this.code = code;
        }

        public double getCode() {
            return code;
        }
    }
}
