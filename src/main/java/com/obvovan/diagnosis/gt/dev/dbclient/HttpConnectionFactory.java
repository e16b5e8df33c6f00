/*
 * Builds the HttpConnection for each server call. Each factory method assembles a form-style query
 * string that starts with API_NAME, runs every caller-supplied value through encode, and pairs the
 * query with one shared server address and a result tag. The tag is matched against the keywords
 * in ResultParameter.getJsonObjects to pick a parser; tags without their own branch there, such as
 * DEVICE, take its JSON-array path. The class keeps no state beyond the address constant.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import com.obvovan.diagnosis.gt.ui.generic.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpConnectionFactory {

	/**
	 * Resolved once when the class loads, from a constant of AwsConnectionUtil.AWS_Server_Address.
	 * Every factory method passes this same value, so changing the target server means changing
	 * only this line.
	 */
	private static final String useAddress = AwsConnectionUtil.AWS_Server_Address.HTTPS_GT_ISM_RELEASE.getName();

	/**
	 * Encodes with UTF-8 so a value can sit between & separators: "A B&C" becomes "A+B%26C", and
	 * the ampersand cannot start a new parameter. String.valueOf turns a null argument into the
	 * text "null", so null does not throw here but is sent as that word. UTF-8 must be supported
	 * by every Java platform, so the catch only rethrows the checked exception as an unchecked
	 * one.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Takes no caller input. The query is the API name plus LAN, which is appended exactly as
	 * AppInfo.getCountry returns it.
	 */
	public static HttpConnection createGetDeviceTableUpdateTime() {
		String apiName = "getModelTableUpdateTimeBy";
		String param = "API_NAME=" + apiName + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "DEVICE_UPDATE_TIME");
	}

	/**
	 * DEVICE has no dedicated branch in ResultParameter.getJsonObjects, so the reply is read as a
	 * JSON array and translateJson turns each element into a device entry.
	 */
	public static HttpConnection createGetDeviceInfoConnection() {
		String apiName = "getDeviceListInfoBy";
		String param = "API_NAME=" + apiName + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "DEVICE");
	}

	/**
	 * With modelID "X 1" and errorID "E-2" the query becomes
	 * "API_NAME=getContentsByScan&MODELNAME=X+1&ERRCODE=E-2&LAN=" followed by the country value.
	 */
	public static HttpConnection createGetContentsByScanConnection(String modelID, String errorID) {
		String apiName = "getContentsByScan";
		String param = "API_NAME=" + apiName + "&MODELNAME=" + encode(modelID) + "&ERRCODE=" + encode(errorID) +
				"&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "CONTENT");
	}

	/**
	 * Uses the same DEVICE tag as the full device list, so a single-model reply goes through the
	 * same array parsing.
	 */
	public static HttpConnection createGetDeviceInfoByModelNameConnection(String modelID) {
		String apiName = "getDeviceInfoBy";
		String param = "API_NAME=" + apiName + "&MODELNAME=" + encode(modelID) + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "DEVICE");

	}

	public static HttpConnection createGetFileUpdateTimeConnection(String fileId) {
		String apiName = "getFileUpdateTimeBy";
		String param = "API_NAME=" + apiName + "&FILE_ID=" + encode(fileId);
		return new HttpConnection(param, useAddress, "FILE_UPDATE_TIME");
	}

	public static HttpConnection createUserLoginConnection(String accountId, String password, String UDSeries) {
		String apiName = "userAuthenticationBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password)
						+"&UDSERIES="+encode(UDSeries);
		return new HttpConnection(param, useAddress, "USER_AUTHENTICATION");
	}

	/**
	 * Arguments are written into the query in declaration order. All of them are plain Strings, so
	 * swapping modelId and fileId at a call site would compile but query the wrong file.
	 */
	public static HttpConnection createGetFileDownloadPermissionConnection(String accountId, String password, String modelId, String manualTypeId,
																		   String fileId, String udSeries) {
		String apiName = "getFileDownloadPermissionBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID="
				+ encode(modelId) + "&MANUAL_TYPE_ID=" + encode(manualTypeId) + "&FILE_ID=" + encode(fileId) + "&UDSERIES="
				+ encode(udSeries);
		return new HttpConnection(param, useAddress, "FILE_DOWNLOAD_PERMISSION");
	}

	public static HttpConnection createGetUserManualTypeConnection(String accountId, String password, String modelId, String udSeries) {
		String apiName = "getUserManualTypeBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID="
				+ encode(modelId)+ "&UDSERIES="+encode(udSeries);
		return new HttpConnection(param, useAddress, "USER_MANUAL");
	}

	/**
	 * Unlike the other manual queries, this one also sends APP_VER. Its reply is read by
	 * JsonUtil.getManualFileInfoList under the MANUAL_FILE_LIST tag.
	 */
	public static HttpConnection createGetContentListConnection(String accountId, String password, String modelId,
																String manualTypeId, String udSeries,String appVersion) {
		String apiName = "getContentsListBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID="
				+ encode(modelId) + "&MANUAL_TYPE_ID=" + encode(manualTypeId) + "&UDSERIES=" + encode(udSeries)+ "&APP_VER=" + encode(appVersion) ;
		return new HttpConnection(param, useAddress, "MANUAL_FILE_LIST");
	}

	public static HttpConnection createGetContentsConnection(String accountId, String password, String modelId, String manualTypeId,
			String fileId, String udSeries) {
		String apiName = "getContentsBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID="
				+ encode(modelId) + "&MANUAL_TYPE_ID=" + encode(manualTypeId) + "&FILE_ID=" + encode(fileId) + "&UDSERIES=" + encode(udSeries) ;
		return new HttpConnection(param, useAddress, "MANUAL_PDF_DATA");
	}

	public static HttpConnection createGetHotKeyWordConnection(String accountId, String password, String modelId, String count, String udSeries) {
		String apiName = "getHotKeywordBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID=" + encode(modelId) + "&COUNT="
						+ encode(count) + "&UDSERIES=" + encode(udSeries);
		return new HttpConnection(param, useAddress, "KEYWORD");
	}

	/**
	 * KEYWORD is encoded, so search text containing spaces or & travels as one parameter. udSeries
	 * precedes manualTypeId both in the signature and in the query.
	 */
	public static HttpConnection createGetContentsBySearchConnection(String accountId, String password, String modelId, String keyWord, String udSeries,
																String manualTypeId) {
		String apiName = "getContentsBySearch";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&MODEL_ID="
				+ encode(modelId) + "&KEYWORD=" + encode(keyWord) + "&UDSERIES=" + encode(udSeries) + "&MANUAL_TYPE_ID=" + encode(manualTypeId);
		return new HttpConnection(param, useAddress, "SEARCH");
	}

	public static HttpConnection createGetTotalFileSizeConnection(String accountId, String password, String modelId, String udSeries) {
		String apiName = "getTotalFileSizeBy";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password)
				+ "&MODEL_ID=" + encode(modelId) + "&UDSERIES=" + encode(udSeries);
		return new HttpConnection(param, useAddress, "COUNT_SIZE");
	}

	public static HttpConnection createHPLinksConnection(String appVersion, String modelId) {
		String apiName = "getHPLinks";
		String param = "API_NAME=" + apiName + "&APP_VER=" + encode(appVersion) + "&MODEL_ID=" + encode(modelId);
		return new HttpConnection(param, useAddress, "HOME_PAGE_LINK");
	}

	/**
	 * This method and the three below share the sendCollectedData API and differ in the fixed
	 * COLLECTION_TYPE literal. That literal contains only letters, so it is appended without
	 * encode.
	 */
	public static HttpConnection createSetFileOpenTimes(String appVersion,String openFileTimes){
		String apiName = "sendCollectedData";
		String param = "API_NAME=" + apiName + "&APP_VER=" + encode(appVersion) + "&COLLECTION_TYPE=sendFileViewTimes" + "&COLLECTED_DATA=" + encode(openFileTimes);
		return new HttpConnection(param, useAddress, "OPEN_FILE_TIMES");
	}

	public static HttpConnection createSetPdfReadTimes(String appVersion,String pdfReadTimes){
		String apiName = "sendCollectedData";
		String param = "API_NAME=" + apiName + "&APP_VER=" + encode(appVersion) + "&COLLECTION_TYPE=sendPDFPageViewTimes" + "&COLLECTED_DATA=" + encode(pdfReadTimes);
		return new HttpConnection(param, useAddress, "PDF_READ_TIMES");
	}

	public static HttpConnection createSearchTimes(String appVersion, String searchTimes){
		String apiName = "sendCollectedData";
		String param = "API_NAME=" + apiName + "&APP_VER=" + encode(appVersion) + "&COLLECTION_TYPE=sendSearchTimes" + "&COLLECTED_DATA=" +encode(searchTimes);
		return new HttpConnection(param, useAddress, "SEARCH_TIMES");
	}

	public static HttpConnection createSendUserInfo(String appVersion, String userInfo){
		String apiName = "sendCollectedData";
		String param = "API_NAME=" + apiName + "&APP_VER=" + encode(appVersion) + "&COLLECTION_TYPE=sendUserInfo" + "&COLLECTED_DATA=" +encode(userInfo);
		return new HttpConnection(param, useAddress, "SEARCH_TIMES");
	}

	/**
	 * DATE is sent as whatever string the caller formats. Because it is encoded, spaces or colons
	 * in it arrive intact.
	 */
	public static HttpConnection createGetHistoryNotification(String accountId, String password, String date, String UDSeries, String appVersion){
		String apiName = "getHistoryNotifications";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&PASSWORD=" + encode(password) + "&DATE=" + encode(date) +
				"&UDSERIES="+encode(UDSeries) + "&APP_VER="+encode(appVersion) + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "HISTORY_NOTIFICATION");
	}

	/**
	 * OSNAME is fixed to Android. The token and account are encoded, while LAN again comes
	 * straight from AppInfo.getCountry.
	 */
	public static HttpConnection createUploadToken(String accountId, String appVersion, String token, String UDSeries){
		String apiName = "sendTokenInfo";
		String param = "API_NAME=" + apiName + "&ACCOUNT=" + encode(accountId) + "&APP_VER=" + encode(appVersion) + "&TOKEN=" + encode(token) +
				"&OSNAME=Android" +
				"&UDSERIES="+encode(UDSeries) + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "UPLOAD_TOKEN");
	}

	/**
	 * Like the device update-time query, this sends only the API name and LAN. Its tag makes
	 * ResultParameter read the reply as a single JSON object.
	 */
	public static HttpConnection createGetQRCodeEnableStatus(){
		String apiName = "getQRCodeEnable";
		String param = "API_NAME=" + apiName + "&LAN="+ AppInfo.getCountry();
		return new HttpConnection(param, useAddress, "SCAN_QR_CODE_STATUS");
	}
}
