/*
 * Runs the server tasks against the content server that the StandIns rule starts, each through
 * run(). run() attaches a connection and a result listener, starts the task on the thread pool,
 * and idles the main looper until the listener fires. The tests check which source answered.
 * AwsConnectionAsyncTask answers from the server. DataCollectionAsyncTask falls back to the
 * database when the server is stopped. SearchIfHaveNetAsyncTask goes straight to the database when
 * no network is active.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obvovan.diagnosis.gt.StandIns;
import org.junit.Rule;

/**
 * The server tasks started as BaseActivity starts them, against the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTasksTest {

    /**
     * The rule's before() runs ahead of setUp, so each test gets freshly started servers and empty
     * download folders; after() stops the servers.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Both are built anew in setUp for each test; dbManager writes the rows that the database
     * fallbacks read.
     */
    private Context context;
    private DBManager dbManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dbManager = new DBManager(context);
    }

    @Test
    public void serverReplyReachesTheListenerAsResultParameter() throws Exception {
        // As BaseActivity.executeTaskForGetDataFromAWSWithOutProgressDialog starts it.
        ResultParameter result = run(new AwsConnectionAsyncTask(new AwsConnectionUtil()),
                HttpConnectionFactory.createGetDeviceInfoConnection());

        assertTrue(result.isSuccessful());
        assertEquals(ResultParameter.DataOrigin.FROM_SERVER, result.getDataOrigin());
        assertEquals("GT-100", JsonUtil.asDeviceInfoList(result.getInfoList()).get(0).getModelName());
        // Index 0 is the first request the content server recorded, so this also shows that the
        // task made no earlier call.
        assertEquals("getDeviceListInfoBy", standIns.content.requests().get(0).get("API_NAME"));
    }

    @Test
    public void withTheServerDownDataCollectionTaskAnswersFromTheDatabase() throws Exception {
        // One reader serves both runs below, so the only change between them is the row that
        // storeDevice writes.
        DBConnectionUtil readDevice = DBConnectionFactory.createReadDevice(dbManager);
        // From here on the connection cannot reach the server for the rest of the test.
        standIns.content.stop();
        // Nothing stored yet: the server is asked and cannot be reached.
        ResultParameter result = run(new DataCollectionAsyncTask(new AwsConnectionUtil(), readDevice),
                HttpConnectionFactory.createGetDeviceInfoConnection());
        // With no row stored, the fallback has nothing to return, so the network failure surfaces
        // as ERROR_SERVER_AWS.
        assertTrue(result.isFailure());
        assertEquals(ServerCodeEnum.ERROR_SERVER_AWS, result.getErrorCode());

        // The server is still down; only the stored row differs, and it turns the result into a
        // database answer.
        storeDevice("GT-100");
        result = run(new DataCollectionAsyncTask(new AwsConnectionUtil(), readDevice),
                HttpConnectionFactory.createGetDeviceInfoConnection());
        assertTrue(result.isSuccessful());
        assertEquals(ResultParameter.DataOrigin.FROM_DB, result.getDataOrigin());
        assertEquals("GT-100", JsonUtil.asDeviceInfoList(result.getInfoList()).get(0).getModelName());
    }

    @Test
    public void withTheNetworkOffSearchIfHaveNetTaskAnswersFromTheDatabase() throws Exception {
        storeDevice("Stored model");
        DBConnectionUtil readDevice = DBConnectionFactory.createReadDevice(dbManager);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the empty request list checked at
        // the end shows the server was never contacted.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        // As BaseActivity.searchIfHaveNetAsyncTaskWithOutProgressDialog starts it.
        ResultParameter result = run(new SearchIfHaveNetAsyncTask(new AwsConnectionUtil(), readDevice, context),
                HttpConnectionFactory.createGetDeviceInfoConnection());

        assertTrue(result.isSuccessful());
        assertEquals(ResultParameter.DataOrigin.FROM_DB, result.getDataOrigin());
        assertEquals("Stored model", JsonUtil.asDeviceInfoList(result.getInfoList()).get(0).getModelName());
        assertTrue(standIns.content.requests().isEmpty());
    }

    /**
     * Writes a single row with only id and model name set, under the current country from AppInfo.
     */
    private void storeDevice(String modelName) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId("stored-1");
        deviceInfo.setModelName(modelName);
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        devices.add(deviceInfo);
        dbManager.deviceWriteAll(devices, AppInfo.getCountry());
    }

    /**
     * The parameter type AwsConnectionAsyncTask also takes DataCollectionAsyncTask and
     * SearchIfHaveNetAsyncTask. The AtomicReference is a holder the anonymous listener can write
     * to.
     */
    private static ResultParameter run(AwsConnectionAsyncTask task, HttpConnection connection) throws InterruptedException {
        final AtomicReference<ResultParameter> result = new AtomicReference<>();
        task.setUrlConnection(connection);
        task.setResultListener(new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter parameter, String specificTag) {
                result.set(parameter);
            }
        });
        // The thread pool runs the background work on a real thread, while the listener is
        // delivered through the main looper, which only runs when the loop below idles it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // After 10 s the loop gives up and returns null, so a hung task shows up as a
        // NullPointerException in the caller's first assertion.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return result.get();
    }
}
