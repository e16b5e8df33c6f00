/*
 * Feeds fixed reply bodies to AwsConnectionUtil.outputResult through an in-memory
 * HttpURLConnection and checks how the ResultParameter is classified. A data array is parsed into
 * the info list. An empty data member maps to one of two no-data codes. A code member maps to a
 * ServerCodeEnum member. Non-JSON or wrongly shaped bodies map to error codes. The second argument
 * is the data type that outputResult parses for.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Server replies as AwsConnectionUtil reads them from a connection and ResultParameter classifies
 * them. The connection only hands over the body; nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultParameterTest {

    /**
     * The anonymous connection always reports 200 and serves the body as UTF-8; connect and
     * disconnect do nothing, so no socket is opened.
     */
    private static ResultParameter reply(String body, String dataType) throws Exception {
        HttpURLConnection connection = new HttpURLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public int getResponseCode() {
                return 200;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
        return new AwsConnectionUtil().outputResult(connection, dataType);
    }

    @Test
    public void dataReplyIsParsed() throws Exception {
        ResultParameter result = reply("{\"data\":[{\"deviceCategoryName\":\"Laser\",\"id\":\"D1\","
                + "\"modelName\":\"MFC-1\",\"modelIconURL\":\"icons/D1.png\",\"modelDescription\":\"\","
                + "\"parent\":\"\",\"qrCodeEnable\":\"1\"}]}", "DEVICE");
        assertTrue(result.isSuccessful());
        assertEquals(ResultParameter.DataOrigin.FROM_SERVER, result.getDataOrigin());
        DeviceInfo device = JsonUtil.asDeviceInfoList(result.getInfoList()).get(0);
        assertEquals("MFC-1", device.getModelName());
        // The reply's modelIconURL member comes back through getModeIconURL.
        assertEquals("icons/D1.png", device.getModeIconURL());
    }

    @Test
    public void emptyListIsNoResult() throws Exception {
        // An empty array gives ERROR_NO_RESULT_DATA and an empty content value, while an empty
        // string as data gives the separate ERROR_NO_DATA.
        ResultParameter result = reply("{\"data\":[]}", "SEARCH");
        assertTrue(result.isFailure());
        assertEquals(ServerCodeEnum.ERROR_NO_RESULT_DATA, result.getErrorCode());
        assertEquals("", result.getContentValue());
        assertEquals(ServerCodeEnum.ERROR_NO_DATA, reply("{\"data\":\"\"}", "SEARCH").getErrorCode());
    }

    @Test
    public void errorCodes() throws Exception {
        // Each code string maps to its own member, whatever data type is passed: "0000" is
        // success, and 1002 to 1005 are distinct failures; a message member does not change the
        // mapping for 1005.
        assertEquals(ServerCodeEnum.SERVER_RECEIVED_SUCCESSFULLY, reply("{\"code\":\"0000\"}", "UPLOAD_TOKEN").getErrorCode());
        assertEquals(ServerCodeEnum.ERROR_VALIDATION_FAILED, reply("{\"code\":\"1002\"}", "USER_AUTHENTICATION").getErrorCode());
        assertEquals(ServerCodeEnum.ERROR_NO_DOWNLOAD_PERMISSION, reply("{\"code\":\"1003\"}", "FILE_DOWNLOAD_PERMISSION").getErrorCode());
        assertEquals(ServerCodeEnum.ERROR_UNIQUE_ID_EXCEPTION, reply("{\"code\":\"1004\"}", "USER_MANUAL").getErrorCode());
        assertEquals(ServerCodeEnum.ERROR_PASSWORD_WRONG_EXCEPTION, reply("{\"code\":\"1005\",\"message\":\"x\"}", "USER_AUTHENTICATION").getErrorCode());
        // An unlisted code such as "9999" falls back to ERROR_SERVER_AWS and counts as a failure.
        ResultParameter other = reply("{\"code\":\"9999\"}", "USER_MANUAL");
        assertTrue(other.isFailure());
        assertEquals(ServerCodeEnum.ERROR_SERVER_AWS, other.getErrorCode());
    }

    @Test
    public void malformedReplies() throws Exception {
        // An HTML page and an empty body both fail to parse as JSON and both map to
        // ERROR_SERVER_AWS.
        assertEquals(ServerCodeEnum.ERROR_SERVER_AWS, reply("<html><body>502</body></html>", "DEVICE").getErrorCode());
        assertEquals(ServerCodeEnum.ERROR_SERVER_AWS, reply("", "DEVICE").getErrorCode());
        // The body is valid JSON, but data is an object instead of an array, which maps to
        // ERROR_INTERNAL instead of the server error.
        ResultParameter wrongType = reply("{\"data\":{\"file_id\":\"F1\"}}", "MANUAL_FILE_LIST");
        assertTrue(wrongType.isFailure());
        assertEquals(ServerCodeEnum.ERROR_INTERNAL, wrongType.getErrorCode());
    }
}
