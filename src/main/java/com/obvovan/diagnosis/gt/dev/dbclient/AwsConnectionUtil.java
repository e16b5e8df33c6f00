/*
 * Turns an HTTP response from the API server into a ResultParameter carrying either the body text
 * or an exception. outputResult reads the body through getContentFromAWS, asks
 * JsonUtil.getErrorInformation for an error part, and maps that part's "code" to a specific
 * exception type. When there is no error part, the whole body becomes the data, tagged with the
 * caller's dataType. Reading stops early once setCanceled(true) has been called, a flag that
 * AwsConnectionAsyncTask.canceled sets and that stays set for later calls on the same instance.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import com.obvovan.diagnosis.gt.dev.dbclient.exception.CanceledConnectionException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.NoDownloadPermissionException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.PasswordErrorException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ServerErrorException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ServerReceivedSuccessFully;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.UniqueIdException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.ValidationFailedException;
import com.support.brother.sqlite.analysis.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AwsConnectionUtil implements ConnectionUtilInterface<HttpURLConnection>{

    private static final String STR_EMPTY = "";
    /**
     * Server codes are compared as exact strings in outputResult; any code not listed here maps to
     * ServerErrorException.
     */
    private static final String ERROR_NO_DOWNLOAD_PERMISSION = "1003";
    private static final String ERROR_VALIDATION_FAILED = "1002";
    private static final String ERROR_UNIQUE_ID_EXCEPTION = "1004";
    private static final String ERROR_PASSWORD_WRONG_EXCEPTION = "1005";
    private static final String SERVER_RECEVIED_SUCCESSFULLY = "0000";

    private static final String JSON_KEY_CODE = "code";

    /**
     * Checked once per body line in getContentFromAWS; nothing here resets it, so after a cancel
     * every later read on this instance fails until setCanceled(false).
     */
    private boolean isCanceled = false;

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    /**
     *  AWS Server Hostname
     */
    public enum AWS_Server_Address{
        HTTPS_ADDRESS_TEST("https://test.api.example/index.php/Home/Api"),
        HTTPS_ADDRESS_DEMO("https://demo.api.example/index.php/Home/Api"),
        HTTPS_GT_ISM_RELEASE("https://release.api.example/index.php/Home/Api"),
        HTTPS_PH("https://ph.api.example/index.php/Home/Api");

        private String name = "http://default.api.example/index.php/Home/Api";

        AWS_Server_Address(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }
    }

    /**
     * Analysis The Server Data, And Output Json Data
     * @param urlConnection Server Client's URLConnection
     * @param dataType Data type attached to a successful result
     * @return Json Data
     */
    @Override
    public ResultParameter outputResult(HttpURLConnection urlConnection, String dataType) {
        try {
            String resultString = getContentFromAWS(urlConnection);
            String errorCode = JsonUtil.getErrorInformation(resultString);
            // An empty string from getErrorInformation is taken as no error, so the full body is
            // returned as data at the end of the try.
            if(!STR_EMPTY.equals(errorCode)) {
                try {
                    // The error part must itself be a JSON object with a "code" entry; invalid
                    // JSON or a missing key raises JSONException and ends in the generic server
                    // error below.
                    JSONObject jResult = new JSONObject(errorCode);
                    //parse each error data
                    String result = jResult.getString(JSON_KEY_CODE);
                    switch(result){
                        // Even the success code "0000" is returned through the exception slot, as
                        // ServerReceivedSuccessFully with null data; e.g. a code of "1005" yields
                        // PasswordErrorException instead.
                        case SERVER_RECEVIED_SUCCESSFULLY:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new ServerReceivedSuccessFully("Server received successfully"), STR_EMPTY);
                        case ERROR_NO_DOWNLOAD_PERMISSION:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new NoDownloadPermissionException("no download permission"), STR_EMPTY);

                        case ERROR_PASSWORD_WRONG_EXCEPTION:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new PasswordErrorException("Password error exception"), STR_EMPTY);

                        case ERROR_UNIQUE_ID_EXCEPTION:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new UniqueIdException("Unique ID is wrong"), STR_EMPTY);

                        case ERROR_VALIDATION_FAILED:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new ValidationFailedException("validation failed"), STR_EMPTY);

                        //Other error
                        default:
                            return ResultParameter.createResultParameterFromServer(null,
                                    new ServerErrorException("Server error!"), STR_EMPTY);
                    }
                } catch (JSONException e) {
                    return ResultParameter.createResultParameterFromServer(null,
                            new ServerErrorException("Server error!"), STR_EMPTY);
                }
            }
            //Output Result Data string
            return ResultParameter.createResultParameterFromServer(resultString, null, dataType);
        } catch (ServerErrorException e){
            return ResultParameter.createResultParameterFromServer(null, e, STR_EMPTY);
        } catch (IOException e) {
            return ResultParameter.createResultParameterFromServer(null, e, STR_EMPTY);
        }
    }

    /**
     * Get Data From AWS Server...
     * @param urlConnection AWS Server Client's Connection
     * @return  Same With The AWS Server Data
     */
    protected String getContentFromAWS(HttpURLConnection urlConnection) throws IOException {
        StringBuilder resultBulid = new StringBuilder();
        // getResponseCode sends the request if it has not been sent yet; only exactly 200 counts
        // as success, so 204 or a redirect code ends in ServerErrorException.
        int responseCode = urlConnection.getResponseCode();
        BufferedReader buffer = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // The body is decoded as UTF-8 whatever charset the response declares.
            buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            try {
                String line;
                // Lines are joined without separators, so line breaks in the body are lost before
                // the final trim.
                while (null != (line = buffer.readLine())) {
                    if(isCanceled){
                        throw new CanceledConnectionException("Util is Cancel!");
                    }
                    resultBulid.append(line);
                }
                buffer.close();
                return resultBulid.toString().trim();
            } finally {
                if (null != buffer) {
                    buffer.close();
                }
            }
        } else {
            throw new ServerErrorException("AWS connection failed!");
        }
    }
}
