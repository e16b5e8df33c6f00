/*
 * Exercises DBManager on a Robolectric application with fixed language, model and user keys: each
 * test writes rows, reads them back directly or through the DBConnectionFactory readers and
 * JsonUtil converters, and checks the values. setUp sets the default locale to US, opens a
 * DBManager, stores a user and replaces the field with the user read back as the current unlocked
 * one; tearDown closes the connection and restores the locale. The helpers device, file and hit
 * fill info objects whose values (icon path, size "1024", subtype "Paper jam", page "2", res_url)
 * later assertions depend on. The device test switches the default locale to Japan and then
 * expects the same factory reader to return only the rows written under "ja".
 */
package com.support.brother.sqlite.operation;

import static com.obvovan.diagnosis.gt.StandIns.wrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.KeyWordInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;
import com.support.brother.sqlite.analysis.infomation.OpenFileInfo;
import com.support.brother.sqlite.analysis.infomation.PdfReadInfo;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchRecordInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Round trips through DBManager with the argument orders the screens use (L = AppInfo.getCountry(),
 * U = user name, M = model name); the reads go through DBConnectionFactory and ResultParameter
 * where the screens read that way.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Language key for every write; while Locale.US is the default, the test expects the factory
     * readers to return the rows stored under this key.
     */
    private static final String L = "en";
    private static final String M = "MFC-1";
    /**
     * Manual type id; it keys the manual list, the file list and the in-manual search.
     */
    private static final String T = "7";

    /**
     * Captured when the instance is built, before setUp changes the default, so tearDown can put
     * back whatever locale the JVM had.
     */
    private final Locale locale = Locale.getDefault();
    private DBManager db;
    private UserInfo user;
    private DeviceInfo device;

    @Before
    public void setUp() {
        // Set first because the factory readers' results follow the default locale in these tests:
        // the Japan switch in the device test changes which rows come back.
        Locale.setDefault(Locale.US);
        db = new DBManager(RuntimeEnvironment.getApplication());
        user = new UserInfo();
        user.setUserName(wrap("alice"));
        user.setUserPassword(wrap("pw"));
        user.setUserLockPassword(wrap("1234"));
        db.userWriteUserInfo(user);
        // Re-read instead of kept, so every test works with the user as stored;
        // currentUserAndLockState expects the stored name and password to be the ones written
        // here.
        user = db.userReadCurrentUnlockedUserInfo();
        device = device("D1", M);
    }

    @After
    public void tearDown() {
        db.closeDBConnect();
        Locale.setDefault(locale);
    }

    @Test
    public void devicesPerCountryAndCurrentDevice() throws Exception {
        // Only the L rows are cleared, so the "ja" device written next is untouched and is the
        // single row expected after the switch to Japan.
        db.deviceDeleteAll(L);
        db.deviceWriteAll(new ArrayList<>(Arrays.asList(device, device("D2", "HL-2"))), L);
        db.deviceWriteAll(new ArrayList<>(Arrays.asList(device("J1", "DCP-J"))), "ja");
        // Makes D2 current for L only; the "ja" side has no current device, which is why null is
        // expected there.
        db.deviceUpdateCurrent("D2", L);

        ResultParameter read = DBConnectionFactory.createReadDevice(db).resultDataFromDBManager();
        assertTrue(read.isSuccessful());
        ArrayList<DeviceInfo> devices = JsonUtil.asDeviceInfoList(read.getInfoList());
        assertEquals(2, devices.size());
        // Index 0 is D1, the first device written, and its icon path "icons/D1.png" comes from the
        // device helper.
        assertEquals(M, devices.get(0).getModelName());
        assertEquals("icons/D1.png", devices.get(0).getModeIconURL());
        assertEquals("HL-2", db.readCurrentSelectedDevice(L).getModelName());

        // Changes the process-wide default; tearDown restores it even when an assertion fails.
        Locale.setDefault(Locale.JAPAN);
        devices = JsonUtil.asDeviceInfoList(DBConnectionFactory.createReadDevice(db).resultDataFromDBManager().getInfoList());
        assertEquals(1, devices.size());
        assertEquals("DCP-J", devices.get(0).getModelName());
        assertEquals(null, db.readCurrentSelectedDevice("ja"));

        // The by-name result is turned into JSON array text, so its first element can be parsed
        // back to a DeviceInfo and its id checked.
        String byName = JsonUtil.getJsonArrayDataWithOtherType(db.deviceReadInfoByModelName(M, L));
        assertEquals("D1", JsonUtil.getDeviceInfo(new JSONArray(byName).getJSONObject(0)).getId());
        // After clearing, the current device for L is expected to be null, not an empty
        // DeviceInfo.
        db.clearCurrentDevice(L);
        assertEquals(null, db.readCurrentSelectedDevice(L));
    }

    @Test
    public void currentUserAndLockState() {
        assertEquals("alice", user.getUserName());
        assertEquals("pw", user.getUserPassword());
        // The lock password written in setUp is expected back unchanged.
        assertEquals("1234", db.userReadCurrentUserLock());

        // With the state "1", the unlocked reader is expected to give a user with an empty name
        // while the plain reader still gives the stored user; "0" makes the unlocked reader return
        // the user again.
        db.userUpdateCurrentUserLockedState("1");
        assertEquals("", db.userReadCurrentUnlockedUserInfo().getUserName());
        assertEquals("alice", db.userReadCurrentUserInfo().getUserName());
        db.userUpdateCurrentUserLockedState("0");
        assertEquals("alice", db.userReadCurrentUnlockedUserInfo().getUserName());

        // After logout even the plain reader is expected to give a user object with an empty name
        // rather than null.
        db.userCurrentLogout();
        assertEquals("", db.userReadCurrentUserInfo().getUserName());
    }

    @Test
    public void manualListFileListAndPdfIndex() {
        String u = user.getUserName();
        ManualListInfo manual = new ManualListInfo();
        manual.setUrl("icons/7.png");
        manual.setName("Troubleshooting");
        manual.setUpdateTime("2024-01-31 12:00:00");
        manual.setManualTypeId(T);
        // Deleting first leaves only this row under the same language, model and user, so index 0
        // of the read is the row written here.
        db.manualListDeleteAll(L, M, u);
        db.manualListWriteInfo(new ArrayList<>(Arrays.asList(manual)), M, u, L);
        ResultParameter lists = DBConnectionFactory.createReadManualList(db, device, user).resultDataFromDBManager();
        assertEquals("Troubleshooting", JsonUtil.asManualListInfoList(lists.getInfoList()).get(0).getName());
        // Updates the row of type T; the update-time list is a map keyed by type id, so get(T) is
        // expected to give the newer time.
        db.updateManualUpdateTimeById(L, u, M, "2024-02-01 00:00:00", T);
        assertEquals("2024-02-01 00:00:00", db.manualListReadUpdateTimeList(L, u, M).get(T));

        db.manualFileDeleteAll(L, M, u, T);
        // Two files under type T; the read is expected to keep this order, so index 1 is F2, the
        // mp4.
        db.manualFileWrite(new ArrayList<>(Arrays.asList(file("F1", "manuals/guide.pdf", "2"),
                file("F2", "manuals/jam.mp4", "1"))), u, M, L, T);
        ResultParameter files = DBConnectionFactory.createReadManualFileList(db, device, user, T).resultDataFromDBManager();
        ArrayList<ManualFileInfo> fileInfos = JsonUtil.asManualFileInfoList(files.getInfoList());
        assertEquals(2, fileInfos.size());
        assertEquals("manuals/jam.mp4", fileInfos.get(1).getUrl());
        assertEquals("Paper jam", fileInfos.get(1).getSubtype());
        // The file helper sets no memo flag, yet the test expects "1" for F1.
        assertEquals("1", db.getFileMemoAble(L, M, u, T, "F1"));
        // The size is the helper's "1024" for every file, looked up here by file id F2.
        assertEquals("1024", db.getFileSizeById(L, M, u, "F2", ""));

        ManualDataInfo entry = new ManualDataInfo();
        entry.setId("1");
        entry.setName("Replace the toner");
        entry.setPage("12");
        entry.setFile_id("F1");
        entry.setRes_url("manuals/guide.pdf");
        // Index entries are keyed by file id, so F1's entries are cleared and rewritten without
        // affecting other files.
        db.manualDataDeleteAll(L, M, u, "F1");
        db.manualDataWrite(new ArrayList<>(Arrays.asList(entry)), u, M, L, "F1");
        ResultParameter index = DBConnectionFactory.createReadManualDataList(db, device, user, "F1").resultDataFromDBManager();
        ManualDataInfo read = JsonUtil.asManualDataInfoList(index.getInfoList()).get(0);
        assertEquals("12", read.getPage());
        assertEquals("manuals/guide.pdf", read.getRes_url());
    }

    @Test
    public void searchResultsAndHotKeywords() {
        String u = user.getUserName();
        ManualListInfo manual = new ManualListInfo();
        manual.setManualTypeId(T);
        db.manualListWriteInfo(new ArrayList<>(Arrays.asList(manual)), M, u, L);
        // F2 ("Paper jam F2") is written so that the "jam" search across all types can find it by
        // file name.
        db.manualFileWrite(new ArrayList<>(Arrays.asList(file("F2", "manuals/jam.mp4", "1"))), u, M, L, T);

        // Three hits under different type keys: T, L and "". The in-manual search for T is
        // expected to return only hit 3; the search across all types for "toner" returns hits 3
        // and 4, matched case-insensitively against "Toner low" and "Toner error".
        db.writeSearchResult(new ArrayList<>(Arrays.asList(hit("3", "Toner low", "F9"))), u, M, L, T);
        db.writeSearchResult(new ArrayList<>(Arrays.asList(hit("4", "Toner error", "F8"))), u, M, L, L);
        db.writeSearchResult(new ArrayList<>(Arrays.asList(hit("5", "Code TN01", "F7"))), u, M, L, "");

        ResultParameter inManual = DBConnectionFactory.createSearchByKeyWord(db, u, M, T, "toner").resultDataFromDBManager();
        List<SearchDBResultInfo> hits = JsonUtil.asSearchDBResultInfoList(inManual.getInfoList());
        assertEquals(1, hits.size());
        assertEquals("3", hits.get(0).getId());
        assertEquals("F9", hits.get(0).getRes_id());
        // res_url and page come from the hit helper: "manuals/" + "F9" + ".pdf" and page "2".
        assertEquals("manuals/F9.pdf", hits.get(0).getRes_url());
        assertEquals("2", hits.get(0).getPage());

        hits = JsonUtil.asSearchDBResultInfoList(
                DBConnectionFactory.createSearchAllByKeyWord(db, u, M, "toner").resultDataFromDBManager().getInfoList());
        assertEquals(2, hits.size());
        hits = JsonUtil.asSearchDBResultInfoList(
                DBConnectionFactory.createSearchAllByKeyWord(db, u, M, "jam").resultDataFromDBManager().getInfoList());
        assertEquals("F2", hits.get(0).getRes_id());
        hits = JsonUtil.asSearchDBResultInfoList(
                DBConnectionFactory.createSearchAllByKeyWord(db, u, M, "TN01").resultDataFromDBManager().getInfoList());
        assertEquals("5", hits.get(0).getId());

        db.deleteAllSearchResult(u, M, L);
        // Once the results are deleted, a search is expected to report failure rather than success
        // with an empty list.
        assertTrue(DBConnectionFactory.createSearchAllByKeyWord(db, u, M, "toner").resultDataFromDBManager().isFailure());

        // The hot keywords are stored as the whole JSON text; the reader is expected to return
        // that text unchanged and the words as KeyWordInfo entries in array order, so entry 1 is
        // "paper jam".
        String hotKeyword = "{\"hotKeyword\":[\"toner\",\"paper jam\"]}";
        db.hotKeywordDeleteAll(u, M, L);
        db.writeHotKeyword(hotKeyword, M, u, L);
        ResultParameter keywords = DBConnectionFactory.createReadCurrentUserHotKeyword(db, u, M).resultDataFromDBManager();
        assertEquals(hotKeyword, keywords.getContentValue());
        assertEquals("paper jam", ((KeyWordInfo) keywords.getInfoList()[1]).getKeyword());
    }

    @Test
    public void notes() {
        String u = user.getUserName();
        // No id is set here; the stored note's id is taken from the read-back list for the delete
        // below.
        NoteInfoObject note = new NoteInfoObject.Builder().setFileId("F1").setPage(3).setWidth(400)
                .setNoteContent("check tray").build();
        db.insertNoteInfoData(new ArrayList<>(Arrays.asList(note)), u, M, L);
        ArrayList<NoteInfoObject> notes = db.readNoteInfoObjectList(u, M, L, "F1", 3);
        assertEquals(1, notes.size());
        assertEquals("check tray", notes.get(0).getNoteContent());
        // Only page 3 has a note, so the page list is expected to be exactly [3].
        assertEquals(Arrays.asList(3), db.getHasNotePageList(u, M, L, "F1"));

        db.deleteNoteInfoById(u, M, L, notes.get(0).getId());
        assertTrue(db.readNoteInfoObjectList(u, M, L, "F1", 3).isEmpty());
    }

    @Test
    public void openFilePdfPageAndSearchRecords() throws Exception {
        OpenFileInfo open = new OpenFileInfo();
        open.setOnline("1");
        open.setResourceID("F1");
        open.setModelId("D1");
        db.insertOpenFileTimes(open);
        PdfReadInfo page = new PdfReadInfo();
        page.setResourceId("F1");
        page.setPage("12");
        db.insertPdfReadTimes(page);
        SearchRecordInfo search = new SearchRecordInfo();
        search.setKeyword("paper+jam");
        search.setType(SearchRecordInfo.TYPE_KEYWORD);
        db.writewSearchRecord(search);

        // Each read returns {"data":[...]} text, and record takes its first row; the rows use
        // snake_case keys such as resource_id and model_id.
        assertEquals("F1", record(db.readOpenFileTimes()).getString("resource_id"));
        assertEquals("D1", record(db.readOpenFileTimes()).getString("model_id"));
        assertEquals("12", record(db.readPdfReadTimes()).getString("page"));
        assertEquals("paper+jam", record(db.readSearchRecord()).getString("keyword"));
        // Search record rows are expected to carry no "id" key.
        assertFalse(record(db.readSearchRecord()).has("id"));

        db.deleteOpenFileTimes();
        db.deletePdfReadTimes();
        db.deleteSearchRecord();
        // After the deletes, each read is expected to be exactly {"data":[]}, an empty array and
        // not a missing key.
        assertEquals("{\"data\":[]}", db.readOpenFileTimes());
        assertEquals("{\"data\":[]}", db.readPdfReadTimes());
        assertEquals("{\"data\":[]}", db.readSearchRecord());
    }

    /**
     * Throws a JSONException when the data array is empty, because getJSONObject(0) finds no
     * element.
     */
    private static JSONObject record(String json) throws Exception {
        return new JSONObject(json).getJSONArray("data").getJSONObject(0);
    }

    /**
     * Every device gets the category "Laser" and an icon path built from its id, e.g. "D1" gives
     * "icons/D1.png".
     */
    private static DeviceInfo device(String id, String modelName) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceCategoryName("Laser");
        info.setId(id);
        info.setModelName(modelName);
        info.setModeIconURL("icons/" + id + ".png");
        return info;
    }

    /**
     * The name adds the id ("Paper jam F2"), which the "jam" search matches; size, sort number and
     * subtype are the same for every file.
     */
    private static ManualFileInfo file(String id, String url, String type) {
        ManualFileInfo info = new ManualFileInfo();
        info.setFile_id(id);
        info.setName("Paper jam " + id);
        info.setUrl(url);
        info.setFile_type(type);
        info.setFile_size("1024");
        info.setSort_number("1");
        info.setSubtype("Paper jam");
        return info;
    }

    /**
     * Every hit has page "2" and res_url "manuals/" + resId + ".pdf", e.g. "F9" gives
     * "manuals/F9.pdf".
     */
    private static SearchResultInfo hit(String id, String name, String resId) {
        SearchResultInfo info = new SearchResultInfo();
        info.setId(id);
        info.setName(name);
        info.setPage("2");
        info.setRes_id(resId);
        info.setRes_url("manuals/" + resId + ".pdf");
        return info;
    }
}
