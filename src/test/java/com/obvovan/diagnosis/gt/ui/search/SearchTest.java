/*
 * Drives keyword search and error-code search through their screens under Robolectric, with the
 * StandIns rule choosing the device, saving files and recording every server request. The keyword
 * tests build SearchActivity, take the "Android" JavaScript interface off its WebView and call it
 * as the page would. They then collect the javascript: URLs the activity loads back into the page
 * with pushedUntil. The error-code tests type digits into a hidden EditText and follow the started
 * intents from the input screen to the result list and on to the viewer. Going offline means
 * clearing the active network info, and request counts taken before and after show whether the
 * server was asked.
 */
package com.obvovan.diagnosis.gt.ui.search;

import static com.obvovan.diagnosis.gt.StandIns.clickDialog;
import static com.obvovan.diagnosis.gt.StandIns.dialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.saveCopy;
import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.contentlist.FileListActivity;
import com.obvovan.diagnosis.gt.ui.display.ImageDisplayActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keyword search (SearchActivity, driven through the "Android" object its page calls) and error-code
 * search (ErrorCodeInputActivity to ErrorCodeResultListActivity) against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Per-test rule object; its lastRequest, count and content members show which server calls the
     * screens made and with which parameters.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Used for string resources and the connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manualSearchShowsHotKeywordsAndHitsAndOpensAHitAtItsPage() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // With the PDF on the device, previewFile opens it directly; the third test deletes its
        // copy to reach the download path instead.
        saveCopy("manuals/gt100/gt100_troubleshooting.pdf");
        // The file list for manual type 7 passes that type on to search, which is why the request
        // checked further down carries MANUAL_TYPE_ID "7".
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, new Intent()
                .putExtra("manualTypeId", "7").putExtra("manualName", "Troubleshooting")).setup().get();
        list.getSupportActionBar().getCustomView().findViewById(R.id.action_search_item_button).performClick();
        // The search screen is built from the very intent the list started for a result, so it
        // sees the same extras and its result code can be read after goBack.
        ShadowActivity.IntentForResult search = shadowOf(list).getNextStartedActivityForResult();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        WebView page = activity.findViewById(R.id.webView_common_layout);
        assertEquals("file:///android_asset/search_activity.html", shadowOf(page).getLastLoadedUrl());
        // Calling this interface directly replaces the page's own scripts.
        SearchActivity.WebAppInterface android = (SearchActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");

        assertEquals(app.getString(R.string.search_frequent_keywords_item), android.getButtonValueString("keywords_title_id"));
        // loadData pushes one makeSearchLabelNode call per hot keyword, indexed from '0'. Waiting
        // for index '3' means all four have arrived, and only the last four URLs are compared.
        android.loadData();
        List<String> pushed = pushedUntil(page, url -> url.startsWith("javascript:makeSearchLabelNode('3'"));
        assertEquals(Arrays.asList("javascript:makeSearchLabelNode('0','paper jam')", "javascript:makeSearchLabelNode('1','print head')",
                "javascript:makeSearchLabelNode('2','1203')", "javascript:makeSearchLabelNode('3','cleaning')"),
                pushed.subList(pushed.size() - 4, pushed.size()));

        // A search first echoes the keyword with setKey and then delivers every hit in a single
        // setDivData call, so the last pushed URL holds the titles.
        android.loadSearchResourcePage("1203");
        pushed = pushedUntil(page, url -> url.startsWith("javascript:setDivData("));
        assertEquals("javascript:setKey('1203')", pushed.get(0));
        String hits = pushed.get(pushed.size() - 1);
        assertTrue(hits, hits.contains("Print head error 1203") && hits.contains("Head cleaning video"));
        Map<String, String> request = standIns.lastRequest("getContentsBySearch");
        assertEquals("7", request.get("MANUAL_TYPE_ID"));

        // the page sends back "<id>-<res_id>" of the tapped hit: the PDF is on the device, it opens at the hit's page
        android.previewFile("1-1001");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra(ImageDisplayActivity.PDF_INDEX_PAGE));

        // Leaving after a successful search reports RESULT_OK, whereas the second test expects
        // RESULT_CANCELED.
        android.goBack();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void globalSearchMissShowsNoResultAndOfflineTheDatabaseAnswers() throws Exception {
        // No manual type extra is given here, and the stored type 7 must not leak into the
        // request: MANUAL_TYPE_ID is asserted empty.
        selectDevice("en-gt100", "GT-100");
        // the manual types the top screen lists and keeps
        ManualListInfo type = new ManualListInfo();
        type.setManualTypeId("7");
        // Stored under the current country from AppInfo, the same key the top screen's list is
        // read with.
        new DBManager(app).manualListWriteInfo(new ArrayList<>(Collections.singletonList(type)), "GT-100", "",
                AppInfo.getCountry());
        // Built without an intent, unlike the first test.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.webView_common_layout);
        SearchActivity.WebAppInterface android = (SearchActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        android.loadData();
        pushedUntil(page, url -> url.startsWith("javascript:makeSearchLabelNode('3'"));
        android.loadSearchResourcePage("1203");
        pushedUntil(page, url -> url.startsWith("javascript:setDivData("));
        assertEquals("", standIns.lastRequest("getContentsBySearch").get("MANUAL_TYPE_ID"));

        // A keyword with no hits pushes clearResultList and raises the no-results dialog under the
        // screen's normal dialog tag.
        android.loadSearchResourcePage("toner");
        pushedUntil(page, url -> url.startsWith("javascript:clearResultList("));
        assertEquals(app.getString(R.string.error_search_no_results_error_msg_item),
                dialogMessage(activity, "Tag.SearchActivity.normal.dialog.show"));

        // The dialog must be dismissed before the next search so the later error dialog can be
        // found under the same tag.
        clickDialog(activity, "Tag.SearchActivity.normal.dialog.show", DialogInterface.BUTTON_NEGATIVE);
        // Counts every request except sendCollectedData, so the equality after the offline steps
        // proves that loadData and the search sent nothing else.
        int requests = countExcept("sendCollectedData");
        goOffline();
        android.loadData();
        // Offline, the hot keywords come from the database; the fourth one is matched in full to
        // prove it is the same label.
        pushedUntil(page, url -> url.equals("javascript:makeSearchLabelNode('3','cleaning')"));
        android.loadSearchResourcePage("1203");
        String hits = last(pushedUntil(page, url -> url.startsWith("javascript:setDivData(")));
        assertTrue(hits, hits.contains("Print head error 1203"));
        assertEquals(requests, countExcept("sendCollectedData"));
        // a hit whose file is not on the device can't be downloaded offline
        android.previewFile("1-1001");
        // The dialog is posted to the main looper and is only there after it runs.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.error_network_error_msg_item),
                dialogMessage(activity, "Tag.SearchActivity.normal.dialog.show"));

        android.goBack();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void errorCodeSearchListsTheHitsAndOpensOne() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // The returned File is kept so it can be deleted later to force the download path.
        File guide = saveCopy("manuals/gt100/gt100_troubleshooting.pdf");
        ErrorCodeInputActivity input = Robolectric.buildActivity(ErrorCodeInputActivity.class).setup().get();
        // The hidden edit_gone field takes the digits, and each of the four error_input boxes
        // shows one of them; unused boxes stay blank.
        EditText code = input.findViewById(R.id.edit_gone);
        code.setText("12");
        assertEquals(Arrays.asList("1", "2", "", ""), boxes(input));
        // "12" plus "03" makes the full four-digit "1203", which starts the search. The result
        // list intent appears asynchronously, hence the polling.
        code.append("03");
        waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent results = shadowOf(input).getNextStartedActivity();
        assertEquals(ErrorCodeResultListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("1203", standIns.lastRequest("getContentsBySearch").get("KEYWORD"));
        // Error-code search is not scoped to a manual type: MANUAL_TYPE_ID goes out empty.
        assertEquals("", standIns.lastRequest("getContentsBySearch").get("MANUAL_TYPE_ID"));

        ErrorCodeResultListActivity list = Robolectric.buildActivity(ErrorCodeResultListActivity.class, results).setup().get();
        // Idling lets the list push its hits; the last loaded URL must then be the setDivData
        // call.
        ShadowLooper.idleMainLooper();
        WebView page = list.findViewById(R.id.webView_common_layout);
        String hits = shadowOf(page).getLastLoadedUrl();
        assertTrue(hits, hits.startsWith("javascript:setDivData(") && hits.contains("Print head error 1203"));

        ErrorCodeResultListActivity.WebAppInterface android =
                (ErrorCodeResultListActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        android.previewFile("1-1001");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra(ImageDisplayActivity.PDF_INDEX_PAGE));
        // Hits opened from this screen also carry isFromScanResult "scan".
        assertEquals("scan", opened.getStringExtra("isFromScanResult"));

        // not on the device: it downloads once confirmed, and the viewer gets the file's own id
        assertTrue(guide.delete());
        android.previewFile("1-1001");
        ShadowLooper.idleMainLooper();
        // Confirming the download dialog starts the download screen; its DownloadKey id is "1001",
        // the res_id half of "1-1001".
        clickDialog(list, "ErrorCodeResultListActivity.file.download.dialog", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        DownloadKey key = (DownloadKey) shadowOf(list).getNextStartedActivity().getSerializableExtra("intent_download_key");
        assertEquals("1001", key.getId());
    }

    @Test
    public void errorCodeSearchesOnlyAFullCodeAndClearsItAfterNoResultOrNoNetwork() throws Exception {
        selectDevice("en-gt100", "GT-100");
        ErrorCodeInputActivity input = Robolectric.buildActivity(ErrorCodeInputActivity.class).setup().get();
        EditText code = input.findViewById(R.id.edit_gone);
        String tag = "ErrorCodeInputActivity.network.error.dialog";
        // Three digits are not a full code, so after idling no getContentsBySearch request may
        // have been made.
        code.setText("999");
        ShadowLooper.idleMainLooper();
        assertEquals(0, standIns.count("getContentsBySearch"));

        code.append("9");
        // The fourth digit searches "9999". The no-results outcome uses the same dialog tag as the
        // network error.
        waitUntil(() -> input.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertEquals(app.getString(R.string.error_search_no_results_error_msg_item), dialogMessage(input, tag));
        clickDialog(input, tag, DialogInterface.BUTTON_NEGATIVE);
        // Dismissing the dialog clears both the field and all four boxes, ready for a new code.
        assertEquals("", code.getText().toString());
        assertEquals(Arrays.asList("", "", "", ""), boxes(input));

        goOffline();
        code.setText("1410");
        waitUntil(() -> input.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertEquals(app.getString(R.string.error_network_error_msg_item), dialogMessage(input, tag));
        // The count stays at the one request from "9999", so the offline attempt never reached the
        // server.
        assertEquals(1, standIns.count("getContentsBySearch"));
    }

    private void goOffline() {
        // With no active network info the connectivity manager reports no connection, which these
        // tests treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private int countExcept(String api) {
        // Total recorded requests minus those to the given api; a count taken before and after a
        // step isolates what that step sent.
        return standIns.content.requests().size() - standIns.count(api);
    }

    private static List<String> boxes(Activity activity) {
        // Reads the four one-digit boxes left to right.
        List<String> boxes = new ArrayList<>();
        for (int id : new int[]{R.id.error_input_1, R.id.error_input_2, R.id.error_input_3, R.id.error_input_4}) {
            boxes.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return boxes;
    }

    private static String last(List<String> list) {
        // Throws on an empty list; pushedUntil only returns non-empty lists.
        return list.get(list.size() - 1);
    }

    /**
     * The JavaScript calls the screen makes on its page, one main-looper task at a time, until one
     * of them matches (a WebView here keeps only its last loaded URL).
     */
    private static List<String> pushedUntil(WebView page, Predicate<String> done) throws InterruptedException {
        List<String> pushed = new ArrayList<>();
        // Runs main-looper tasks one by one so that no URL between two checks is lost: only the
        // last loaded URL is kept.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The URL loaded before the call is treated as already seen, so a match must come from a
        // new load.
        String seen = shadowOf(page).getLastLoadedUrl();
        // The whole wait is limited to 10 seconds; on timeout the assertion message lists what was
        // pushed so far.
        long end = System.currentTimeMillis() + 10000;
        while (pushed.isEmpty() || !done.test(last(pushed))) {
            assertTrue("timed out after " + pushed, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // While the looper is idle, the short sleep lets background threads post their
                // results.
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            String url = shadowOf(page).getLastLoadedUrl();
            // Only a change from the previous URL is recorded, so the same call loaded twice in a
            // row appears once.
            if (url != null && !url.equals(seen)) {
                pushed.add(url);
                seen = url;
            }
        }
        return pushed;
    }
}
