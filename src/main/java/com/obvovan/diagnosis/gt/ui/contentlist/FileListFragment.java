/*
 * Shows the files of one manual type as two linked lists: a left index of categories and a right
 * list of files. Tapping a category scrolls the file list to that group, and tapping a file starts
 * preview or download. initListFragment must supply the user, device, database manager and type id
 * before onActivityCreated, which reads the unique id and calls loadData. The list JSON, from the
 * server or the local database, is sorted into a "Top" block, subtype groups and files without a
 * subtype, then flattened into map rows for both adapters; server results are also written back to
 * the database. Opening a file fetches its content data, downloads it, then opens a PDF viewer or
 * a generic preview and reports open counts to the server.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.DownloadModule;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.dev.util.UseInfoCollectUtil;
import com.obvovan.diagnosis.gt.ui.base.FragmentBase;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

/**
 * Acts as the listener for progress-dialog cancels and alert-dialog clicks; both callbacks tell
 * the dialogs apart only by the tag strings below.
 */
@AndroidLayout(R.layout.fragment_file_list)
public class FileListFragment extends FragmentBase implements ProgressDialogFragment.OnCancelListener,
        AlertDialogFragment.OnClickListener {
    private static final String TAG = "Tag." + FileListFragment.class.getSimpleName();
    /**
     * When a successful list reply contains this JSON, the type has no files, so the listener
     * shows the no-result dialog and builds no rows.
     */
    private static final String SEARCH_NO_RESULT_FlAG = "{\"result\":\"0\"}";
    private static final String STR_EMPTY = "";

    /**
     * Requests and dialogs are told apart by these tags in onClick, onCancel and the result
     * listeners, so each value must differ from all the others.
     */
    private static final String TAG_PROGRESS_UPLOAD_MATERIALS_LIST = TAG + "upload.materials.category.list.dialog";
    private static final String TAG_ALERT_FILE_DOWNLOAD_DIALOG = TAG + ".file.download.alert.dialog";
    private static final String TAG_GET_PERMISSION_ERROR_DIALOG = TAG + ".get.permission.error.dialog";
    private static final String TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog";
    private static final String TAG_ALERT_NORMAL_DIALOG = TAG + "normal.alert.dialog";

    private static final String TAG_GET_CONTENTS_LIST = TAG + "get.contentsList.dialog";
    private static final String TAG_NET_WORK_ERROR_DIALOG = TAG + ".network.error.dialog";
    private static final String TAG_FILE_UPDATE_NEED_DOWNLOAD_DIALOG = TAG + ".file.updateNeedDownload.dialog";
    private static final String TAG_FILE_DOWNLOAD_FAIL_DIALOG = TAG + ".file.downloadFail.dialog";


    @AndroidView(R.id.left_recycler_view)
    private RecyclerView leftRecyclerView;

    @AndroidView(R.id.right_recycler_view)
    private RecyclerView rightRecyclerView;

    private FileListAdapter fileListAdapter;
    private LeftListAdapter leftListAdapter;

    private DownloadModule downloadModule;
    private DBManager dbManager;
    private UserInfo userInfo;
    private DeviceInfo deviceInfo;
    /**
     * Sorted result of the last parse in initData; a failed parse leaves the previous value in
     * place.
     */
    private ArrayList<ManualFileInfo> infoList;
    /**
     * Set by initListFragment; it goes into every list, content and download request and keys the
     * stored rows in the database.
     */
    private String manualTypeId = STR_EMPTY;
    private String file_id = STR_EMPTY;//当前的文件id
    /**
     * Content data of the file being opened; when it is empty, toPdfDataActivity falls back to the
     * generic preview instead of the PDF viewer.
     */
    private String pdfDataJson = STR_EMPTY;
    /**
     * Filled in onActivityCreated before the first request is built, because every list and
     * content request carries it.
     */
    private String uniqueID = STR_EMPTY;
    /**
     * currentFileUrl and filePreViewName are set by download and read later by the dialog and
     * download listeners, so they describe the most recently tapped file.
     */
    private String currentFileUrl;
    private String filePreViewName;
    /**
     * Each entry holds "id", equal to its own index in this list, and "categoryName".
     */
    private ArrayList<Map<String, Object>> leftTitleDataList = new ArrayList<Map<String, Object>>();
    /**
     * Each row holds name, url, downloaded, fileId and fileSize; the first row of each group also
     * carries the group's "id" and "categoryName".
     */
    private ArrayList<Map<String, Object>> rightContentDataList = new ArrayList<Map<String, Object>>();
    /**
     * Subtype of the last row added by initData; rows continue a group until it changes, and it is
     * reset to null before a server rebuild so the first row opens a new group.
     */
    private String subType = null;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Must run before onActivityCreated, because loadData dereferences the user, device and
     * database manager with checkNotNull.
     */
    public void initListFragment(UserInfo info, DeviceInfo deviceInfo, DBManager manager, String manualTypeId) {
        this.deviceInfo = deviceInfo;
        this.dbManager = manager;
        this.userInfo = info;
        this.manualTypeId = manualTypeId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The module is created here rather than at construction because it needs the attached
        // activity and fragment manager.
        downloadModule = new DownloadModule(getActivity(), getSupportFragmentManager(), TAG);
        downloadModule.setManualTypeId(manualTypeId);
        // Read before loadData because the list request includes the unique id.
        uniqueID = UniqueIDInfo.getUniqueIDInfo(getActivity()).getUniqueId();
        loadData();
        // Applies the saved show/hide choice to the left index.
        updateViewBySetting();
    }

    /**
     * Parses the list JSON, sorts it, and appends one right row per file plus one left entry per
     * new subtype, then rebinds both lists. Rows are appended, so callers clear the lists first
     * when a full rebuild is wanted.
     */
    private void initData(String fileListInfoJson) {

        try {
            // A JSONException or a NumberFormatException from a non-numeric sort number is only
            // printed, and the loop below then uses whatever infoList held before.
            ArrayList<ManualFileInfo> parsedList = JsonUtil.asManualFileInfoList(JsonUtil.getManualFileInfoList(fileListInfoJson));
            infoList = sortContent(parsedList);//排序
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Example: sorted subtypes [Top, Top, A, ""] give left entries Top=0, A=1, ""=2, and right
        // rows 0, 2 and 3 carry those ids, which marks the first row of each group.
        for (int i = 0; i < checkNotNull(infoList).size(); i++) {
            Map<String, Object> itemRight = new HashMap<String, Object>();
            if (!infoList.get(i).getSubtype().equals(subType)) {
                subType = infoList.get(i).getSubtype();
                int subTypeIndex = checkNotNull(leftTitleDataList).size();

                Map<String, Object> itemLeft = new HashMap<String, Object>();
                itemLeft.put("id", subTypeIndex);
                itemLeft.put("categoryName", subType);
                checkNotNull(leftTitleDataList).add(itemLeft);

                itemRight.put("id", subTypeIndex);
                itemRight.put("categoryName", subType);
            }
            itemRight.put("name", infoList.get(i).getName());
            itemRight.put("url", infoList.get(i).getUrl());
            // Decided once when the row is built; updateFileIcon refreshes it after a download.
            itemRight.put("downloaded", checkFileIsExist(infoList.get(i).getUrl()));
            itemRight.put("fileId", infoList.get(i).getFile_id());
            itemRight.put("fileSize", infoList.get(i).getFile_size());
            checkNotNull(rightContentDataList).add(itemRight);
        }
        initRecyclerView();
    }

    private void initRecyclerView() {

        // New adapters are created on every build, so the lists always show the current data
        // lists.
        leftListAdapter = new LeftListAdapter();
        leftListAdapter.setDataList(checkNotNull(leftTitleDataList));
        leftListAdapter.setItemClickListener(leftItemClickListener());
        checkNotNull(leftRecyclerView).setAdapter(leftListAdapter);
        checkNotNull(leftRecyclerView).setLayoutManager(new LinearLayoutManager(getActivity()));
        checkNotNull(leftRecyclerView).setHasFixedSize(true);
        // initRecyclerView runs after every list build; without this check each run would add
        // another divider to the same view.
        if (checkNotNull(leftRecyclerView).getItemDecorationCount() == 0) {
            checkNotNull(leftRecyclerView).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }


        fileListAdapter = new FileListAdapter();
        fileListAdapter.setDataList(checkNotNull(rightContentDataList));
        fileListAdapter.setItemClickListener(fileListItemClickListener());
        checkNotNull(rightRecyclerView).setAdapter(fileListAdapter);
        checkNotNull(rightRecyclerView).setLayoutManager(new LinearLayoutManager(getActivity()));
        checkNotNull(rightRecyclerView).setHasFixedSize(true);
        if (checkNotNull(rightRecyclerView).getItemDecorationCount() == 0) {
            checkNotNull(rightRecyclerView).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
    }

    private LeftListAdapter.ViewHolder.ItemClickListener leftItemClickListener() {
        return new LeftListAdapter.ViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> item) {
                if (item != null) {
                    // The adapter turns the category id into a row position, and the right list
                    // scrolls so that row sits at the top.
                    int scrollPosition = checkNotNull(fileListAdapter).getScrollId((Integer) item.get("id"));
                    checkNotNull(
                            (LinearLayoutManager) checkNotNull(rightRecyclerView).getLayoutManager())
                            .scrollToPositionWithOffset(scrollPosition, 0);
                }
            }
        };
    }

    private FileListAdapter.ViewHolder.ItemClickListener fileListItemClickListener() {
        return new FileListAdapter.ViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> item) {
                if (item != null) {
                    // The row values are cast to String, so fileSize must have been stored as a
                    // String by initData.
                    download((String) item.get("url"), (String) item.get("fileId"),
                            (String) item.get("name"), (String) item.get("fileSize"));
                }
            }
        };
    }

    /**
     * Splits files into three groups and concatenates them: sort number 8000 or higher (relabelled
     * "Top", descending), files with a subtype (grouped, each group descending), then files
     * without one (descending). Example: 9000/A, 100/B and 200/none give [9000 Top, 100 B, 200
     * ""].
     */
    private ArrayList<ManualFileInfo> sortContent(ArrayList<ManualFileInfo> infoList) throws NumberFormatException {

        ArrayList<ManualFileInfo> topInfo = new ArrayList<ManualFileInfo>();//sort number is 8000 or more
        ArrayList<ManualFileInfo> typeInfo = new ArrayList<ManualFileInfo>();//exist subtype
        ArrayList<ManualFileInfo> notTypeInfo = new ArrayList<ManualFileInfo>();//don't exist subtype

        //按排序号和subtype分组
        for (int i = 0; i < infoList.size(); i++) {
            // Integer.parseInt throws NumberFormatException on a non-numeric sort number, and that
            // exception reaches initData.
            if (Integer.parseInt(infoList.get(i).getSort_number()) < 8000) {
                if (infoList.get(i).getSubtype() != null && !infoList.get(i).getSubtype().equals(STR_EMPTY)) {
                    typeInfo.add(infoList.get(i));
                } else {
                    // Null subtypes become empty so that the equals calls in initData never run on
                    // null.
                    infoList.get(i).setSubtype(STR_EMPTY);
                    notTypeInfo.add(infoList.get(i));
                }
            } else {
                topInfo.add(infoList.get(i));
            }
        }

        //将topInfo排序
        topInfo = sortContentBySortNumber(topInfo);
        for (int i = 0; i < topInfo.size(); i++) {
            // Gives every top file the same subtype, so initData puts them under a single "Top"
            // index entry.
            topInfo.get(i).setSubtype("Top");
        }

        typeInfo = sortContentInSubtype(typeInfo);

        notTypeInfo = sortContentBySortNumber(notTypeInfo);

        typeInfo.addAll(notTypeInfo);
        // The order of these two appends fixes the display order: top, then subtype groups, then
        // files without a subtype.
        topInfo.addAll(typeInfo);
        infoList = topInfo;
        return infoList;
    }

    /**
     * Sorts the list in place and returns it. Any pair where the earlier number is greater or
     * equal is swapped, which leaves the list ascending, and the reverse makes it descending.
     * Example: [3,1,2] becomes [1,2,3] and then [3,2,1].
     */
    private ArrayList<ManualFileInfo> sortContentBySortNumber(ArrayList<ManualFileInfo> tempArrayList) throws NumberFormatException {

        for (int i = 0; i < tempArrayList.size() - 1; i++) {
            for (int j = i + 1; j < tempArrayList.size(); j++) {
                if (Integer.parseInt(tempArrayList.get(i).getSort_number()) >= Integer.parseInt(tempArrayList.get(j).getSort_number())) {
                    ManualFileInfo info = tempArrayList.get(j);
                    tempArrayList.set(j, tempArrayList.get(i));
                    tempArrayList.set(i, info);
                }
            }
        }
        Collections.reverse(tempArrayList);

        return tempArrayList;
    }

    /**
     * Groups files by subtype in the order each subtype first appears, sorting each group by
     * descending sort number. Example: [a(X,1), b(Y,5), c(X,3)] becomes [c, a, b]; at c the loop
     * skips, because c's file_id was already placed with group X.
     */
    private ArrayList<ManualFileInfo> sortContentInSubtype(ArrayList<ManualFileInfo> tempArrayList) throws NumberFormatException {
        ArrayList<ManualFileInfo> finalSortList = new ArrayList<ManualFileInfo>();

        //输出结果为每个subtype下各个file的排序
        for (int i = 0; i < tempArrayList.size(); i++) {
            boolean isRepeat = false;
            for (int z = 0; z < finalSortList.size(); z++) {
                // A file is treated as already placed when any placed file has the same file_id,
                // so its whole subtype group was emitted earlier.
                if (finalSortList.get(z).getFile_id().equals(tempArrayList.get(i).getFile_id())) {
                    isRepeat = true;
                }
            }
            if (!isRepeat) {
                ArrayList<ManualFileInfo> typeInfos = new ArrayList<ManualFileInfo>();
                // Starts at i because every earlier file of this subtype would already have
                // triggered this group.
                for (int j = i; j < tempArrayList.size(); j++) {
                    //取到同一subtype的所有文件
                    if (tempArrayList.get(i).getSubtype().equals(tempArrayList.get(j).getSubtype())) {
                        typeInfos.add(tempArrayList.get(j));
                    }
                }
                typeInfos = sortContentBySortNumber(typeInfos);
                finalSortList.addAll(typeInfos);
            }
        }
        return finalSortList;
    }


    /**
     * Chooses a dialog per server error code; codes not listed here go to the base class handler.
     */
    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        switch (errorCode) {
            case ERROR_NO_DATA:
                DialogFactory.createNoResultDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_NORMAL_DIALOG);
                break;
            case ERROR_VALIDATION_FAILED:
            case ERROR_NO_DOWNLOAD_PERMISSION:
            case ERROR_PASSWORD_WRONG_EXCEPTION:
                // For credential and permission errors, cached search results for this user, model
                // and country are deleted and the user is logged out before the dialog opens; its
                // tag makes onClick open the login screen.
                checkNotNull(dbManager).deleteAllSearchResult(checkNotNull(userInfo).getUserName(),
                        checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUserPassWordOverdueDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                break;
            case ERROR_UNIQUE_ID_EXCEPTION:
                checkNotNull(dbManager).deleteAllSearchResult(checkNotNull(userInfo).getUserName(),
                        checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUniqueIdErrorDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                break;
            default:
                super.showErrorDialogByErrorCode(errorCode, TAG);
        }
    }


    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String TAG) {
        if (TAG_GET_CONTENTS_LIST.equals(TAG)) {
            return DialogFactory.createNoCancelProgressDialog(getActivity().getBaseContext());
        } else if (TAG_PROGRESS_UPLOAD_MATERIALS_LIST.equals(TAG)) {
            return DialogFactory.createNoCancelProgressDialog(getActivity().getBaseContext());
        } else {
            return DialogFactory.createNoCancelProgressDialog(getActivity().getBaseContext());
        }
    }

    @Override
    protected void onCreateViewAfterAutowire(Bundle savedInstanceState) {

    }

    /**
     * Asks the server with no local database connection and passes the inherited version value;
     * the result goes to the same listener as loadData.
     */
    private AwsConnectionAsyncTask getFileList(String userId, String userPassword, String deviceId, String typeId) {
        HttpConnection httpConnection = HttpConnectionFactory.createGetContentListConnection(userId, userPassword, deviceId, typeId, uniqueID, version);
        return executeSearchTaskForGetDataIfHaveNet(TAG_GET_CONTENTS_LIST, null, httpConnection, getResultListenerWithFileList());
    }


    /**
     * On success, finds the entry for this manual type in the returned type list and stores its
     * update time in the database; it stops at the first match, and a failure or missing entry
     * changes nothing.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getManualInfo() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String TAG) {
                if (result.isSuccessful()) {
                    if (result.getInfoList() != null) {
                        ArrayList<ManualListInfo> manualListInfos = JsonUtil.asManualListInfoList(result.getInfoList());
                        //更新升级信息
                        for (int i = 0; i < manualListInfos.size(); i++) {
                            if (manualListInfos.get(i).getManualTypeId().equals(manualTypeId)) {
                                checkNotNull(dbManager).updateManualUpdateTimeById(AppInfo.getCountry(),
                                        checkNotNull(userInfo).getUserName(),
                                        checkNotNull(deviceInfo).getModelName(), manualListInfos.get(i).getUpdateTime(), manualTypeId);
                                return;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Handles list results from both local and server sources. Server results rebuild the lists
     * from scratch and refresh the stored data, while local results are appended onto the current
     * rows.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerWithFileList() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String TAG) {
                if (result.isSuccessful()) {
                    String contentValue = result.getContentValue();
                    // The reply content must be non-null here, or checkNotNull rejects it.
                    if (checkNotNull(contentValue).contains(SEARCH_NO_RESULT_FlAG)) {
                        DialogFactory.createNoResultDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_NORMAL_DIALOG);
                    } else {
                        // Clearing is skipped only for the upload tag; all other server results
                        // replace the existing rows instead of appending to them.
                        if (!TAG_PROGRESS_UPLOAD_MATERIALS_LIST.equals(TAG)) {
                            if (result.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                                subType = null;
                                checkNotNull(leftTitleDataList).clear();
                                checkNotNull(rightContentDataList).clear();
                                if (leftListAdapter != null) {
                                    leftListAdapter.clearData();
                                }
                                if (fileListAdapter != null) {
                                    fileListAdapter.clearData();
                                }
                            }
                        }
                        initData(contentValue);

                        // Server-only follow-up: fetch the type list for its update time, call
                        // manualListUpdateStar for this type, report RESULT_OK to the hosting
                        // activity and reset the refresh button's background.
                        if (result.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            // 获取manualList判断升级
                            HttpConnection httpConnection = HttpConnectionFactory.createGetUserManualTypeConnection(
                                    checkNotNull(userInfo).getUserName(), checkNotNull(userInfo).getUserPassword(),
                                    checkNotNull(deviceInfo).getId(), uniqueID);
                            // Runs without a progress dialog, and its result is handled separately
                            // by getManualInfo.
                            executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnection, getManualInfo());
                            checkNotNull(dbManager).manualListUpdateStar(AppInfo.getCountry(),
                                    checkNotNull(userInfo).getUserName(),
                                    checkNotNull(deviceInfo).getModelName(), manualTypeId);
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().findViewById(R.id.action_refresh_item_button)
                                    .setBackgroundResource(R.drawable.refresh_icon_drawable_selector);

                            //将列表数据存入SQL中
                            ArrayList<ManualFileInfo> manualFileInfos = JsonUtil.asManualFileInfoList(checkNotNull(result.getInfoList()));
                            checkNotNull(dbManager).manualFileDeleteAll(AppInfo.getCountry(),
                                    checkNotNull(deviceInfo).getModelName(),
                                    checkNotNull(userInfo).getUserName(), manualTypeId);
                            checkNotNull(dbManager).manualFileWrite(manualFileInfos,
                                    checkNotNull(userInfo).getUserName(),
                                    checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(), manualTypeId);
                        }
                    }
                } else {//获取失败
                    // Canceled requests are ignored entirely.
                    if (!result.isCanceled()) {
                        if (result.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            // A server answer of no data is treated as an empty list: the same
                            // follow-up runs, stored rows are deleted and both lists are emptied.
                            if (result.getErrorCode() == ServerCodeEnum.ERROR_NO_DATA ||
                                    result.getErrorCode() == ServerCodeEnum.ERROR_NO_RESULT_DATA) {
                                // 获取manualList判断升级
                                HttpConnection httpConnection = HttpConnectionFactory.createGetUserManualTypeConnection(
                                        checkNotNull(userInfo).getUserName(), checkNotNull(userInfo).getUserPassword(),
                                        checkNotNull(deviceInfo).getId(), uniqueID);
                                executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnection, getManualInfo());
                                checkNotNull(dbManager).manualListUpdateStar(AppInfo.getCountry(),
                                        checkNotNull(userInfo).getUserName(),
                                        checkNotNull(deviceInfo).getModelName(), manualTypeId);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().findViewById(R.id.action_refresh_item_button)
                                        .setBackgroundResource(R.drawable.refresh_icon_drawable_selector);


                                checkNotNull(dbManager).manualFileDeleteAll(AppInfo.getCountry(),
                                        checkNotNull(deviceInfo).getModelName(),
                                        checkNotNull(userInfo).getUserName(), manualTypeId);

                                subType = null;
                                checkNotNull(leftTitleDataList).clear();
                                checkNotNull(rightContentDataList).clear();
                                if (leftListAdapter != null) {
                                    leftListAdapter.clearData();
                                }
                                if (fileListAdapter != null) {
                                    fileListAdapter.clearData();
                                }
                            }
                        }
                        // For the contents-list tag every error shows a dialog; for other tags,
                        // no-data codes stay silent because the lists were already emptied.
                        if (TAG_GET_CONTENTS_LIST.equals(TAG) || (result.getErrorCode() != ServerCodeEnum.ERROR_NO_RESULT_DATA
                                && result.getErrorCode() != ServerCodeEnum.ERROR_NO_DATA)) {
                            showErrorDialogByErrorCode(result.getErrorCode());
                        }
                    }
                }
            }
        };
    }

    /**
     * Does nothing until initRecyclerView has created the adapter.
     */
    public void updateFileIcon() {
        if (fileListAdapter != null) {
            checkNotNull(fileListAdapter).updateIcon(checkNotNull(deviceInfo), checkNotNull(userInfo));
        }
    }

    /**
     * Uses the current fields, so the user and device must still be set.
     */
    public void refreshDataForFileList() {
        getFileList(checkNotNull(userInfo).getUserName(), checkNotNull(userInfo).getUserPassword(), checkNotNull(deviceInfo).getId(), manualTypeId);
    }

    /**
     * The preference stores true when the index is hidden; updateViewBySetting reads it with that
     * meaning.
     */
    public void showIndex() {
        PreferencesUtil.saveContentBoolean(getActivity(), "file_list_show_index", false);
        checkNotNull(leftRecyclerView).setVisibility(RecyclerView.VISIBLE);
    }

    public void hideIndex() {
        PreferencesUtil.saveContentBoolean(getActivity(), "file_list_show_index", true);
        checkNotNull(leftRecyclerView).setVisibility(RecyclerView.GONE);
    }

    @Override
    public void onCancel(ProgressDialogFragment dialogFragment) {
        // Only the file-download dialog's cancel stops the running download; other progress
        // dialogs are ignored here.
        String dialogTag = dialogFragment.getTag();
        if (TAG_ALERT_FILE_DOWNLOAD_DIALOG.equals(dialogTag)) {
            checkNotNull(downloadModule).cancelDownloadTask();
        }
    }

    @Override
    public void onClick(AlertDialogFragment dialogFragment, int index) {
        final String dialogTag = dialogFragment.getTag();
        if (TAG_ALERT_FILE_DOWNLOAD_DIALOG.equals(dialogTag)) {
            if (AlertDialog.BUTTON_POSITIVE == index) {
                // Reloads the current user and device from the database and falls back to empty
                // objects, so later getters still have an object when nothing is stored.
                userInfo = checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
                userInfo = userInfo == null ? new UserInfo() : userInfo;
                deviceInfo = checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
                deviceInfo = deviceInfo == null ? new DeviceInfo() : deviceInfo;
                // Cleared so that if the content request fails, toPdfDataActivity sees empty data
                // and uses the generic preview.
                pdfDataJson = "";
                DBConnectionUtil dbConnection = DBConnectionFactory.createReadManualDataList(checkNotNull(dbManager),
                        checkNotNull(deviceInfo), checkNotNull(userInfo), file_id);
                HttpConnection contentsConnection = HttpConnectionFactory.createGetContentsConnection(userInfo.getUserName(),
                        userInfo.getUserPassword(), deviceInfo.getId(), manualTypeId, file_id, uniqueID);
                // Reads the file's content data from the database and the server;
                // getPDFContentListResult then starts the download.
                executeSearchTaskForGetData(TAG_ALERT_FILE_DOWNLOAD_DIALOG, dbConnection, contentsConnection, getPDFContentListResult());
            } else {
                dialogFragment.dismiss();
            }
        }
        // Both the login and permission dialogs lead to the login screen, whichever button is
        // pressed.
        if (TAG_USER_LOGIN_DIALOG.equals(dialogTag)) {
            toUserLoginActivity();
        }
        if (TAG_GET_PERMISSION_ERROR_DIALOG.equals(dialogTag)) {
            toUserLoginActivity();
        }
        if (TAG_FILE_UPDATE_NEED_DOWNLOAD_DIALOG.equals(dialogTag)) {
            if (AlertDialog.BUTTON_POSITIVE == index) {
                // Downloads straight away without fetching content data, so pdfDataJson keeps
                // whatever value it already had.
                checkNotNull(downloadModule).startDownload(
                        DownloadKey.createDownloadKey(checkNotNull(currentFileUrl),
                                checkNotNull(file_id), false,
                                checkNotNull(filePreViewName)), getFileDownloadResultListener());
            } else {
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * After the content data arrives, saves it (replacing stored rows when it came from the
     * server) and starts the download. A failed fetch still downloads if a network is available;
     * otherwise it shows the error dialog.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getPDFContentListResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String TAG) {
                if (result.isSuccessful()) {
                    if (result.getContentValue() != null && !result.getContentValue().equals(STR_EMPTY)) {
                        pdfDataJson = result.getContentValue();
                        ArrayList<ManualDataInfo> manualDataInfos = JsonUtil.asManualDataInfoList(result.getInfoList());
                        if (result.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {

                            checkNotNull(dbManager).manualDataDeleteAll(AppInfo.getCountry(),
                                    checkNotNull(deviceInfo).getModelName(),
                                    checkNotNull(userInfo).getUserName(), file_id);
                            checkNotNull(dbManager).manualDataWrite(manualDataInfos,
                                    checkNotNull(userInfo).getUserName(),
                                    checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(), file_id);
                        }
                        checkNotNull(downloadModule).startDownload(DownloadKey.createDownloadKey(
                                        checkNotNull(currentFileUrl),
                                        checkNotNull(file_id), false,
                                        checkNotNull(filePreViewName)),
                                getFileDownloadResultListener());
                    } else {
                        // A successful reply with empty content gets the network error dialog and
                        // starts no download.
                        DialogFactory.createNetWorkErrorDialog(getContext()).show(getSupportFragmentManager(), TAG_NET_WORK_ERROR_DIALOG);
                    }
                } else {
                    if (!result.isCanceled()) {
                        // With a network but no content data, the download still goes ahead, and
                        // the file later opens in the generic preview because pdfDataJson stays
                        // empty.
                        if (NetUtil.isNetworkAvailable(getContext())) {
                            checkNotNull(downloadModule).startDownload(DownloadKey.createDownloadKey(
                                            checkNotNull(currentFileUrl),
                                            checkNotNull(file_id), false,
                                            checkNotNull(filePreViewName)),
                                    getFileDownloadResultListener());
                        } else {
                            showErrorDialogByErrorCode(result.getErrorCode());
                        }
                    }
                }
            }
        };
    }

    /**
     * Clears the task so the user cannot navigate back into screens of the logged-out session; the
     * extra tells the login screen why it opened.
     */
    private void toUserLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        intent.putExtra("FromActivity", "NoPermission");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * handles the result of a file download: opens the file or shows a failure dialog
     */
    private ServerAdapterBase.OnDownloadResultListener getFileDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onDownloadCompleted(DownloadKey downloadKey) {
                // A fresh manager reads the currently selected device and unlocked user from the
                // database, so the path follows what is stored rather than this fragment's fields.
                DBManager dbManager = new DBManager(checkNotNull(getContext()));
                DeviceInfo currentDevice = checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
                UserInfo currentUserInfo = checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
                String filePath = FileUtil.getLocalSaveFolder(checkNotNull(currentDevice),
                        currentUserInfo) + FileUtil.getFileName(checkNotNull(downloadKey.getContentDownloadKey()));
                downloadKey.setFilePath(filePath);
                File file = new File(filePath);
                // Opening depends on the saved file actually existing; otherwise the "had update"
                // dialog is shown with the download-fail tag.
                if (file.isFile()) {//文件存在
                    if (filePath.endsWith(".pdf")) {
                        toPdfDataActivity(downloadKey);
                    } else {
                        checkNotNull(downloadModule).intentToPreviewFile(downloadKey);
                    }
                    // Only keys with an id refresh the downloaded icons in the list.
                    if (downloadKey.getId() != null) {
                        updateFileIcon();
                    }
                } else {
                    DialogFactory.createHadUpdateDialog(getContext()).show(getSupportFragmentManager(), TAG_FILE_DOWNLOAD_FAIL_DIALOG);
                }
            }

            @Override
            public void onDownloadFailed(ServerCodeEnum serverCode) {
                showErrorDialogByErrorCode(serverCode);
            }

            @Override
            public void onAllDownloadFinish(List<DownloadKey> downloadKeys) {
            }
        };
    }

    /**
     * Opens the PDF viewer only when content data is present, first recording the open; otherwise
     * it hands the file to the generic preview.
     */
    private void toPdfDataActivity(DownloadKey downloadKey) {
        if (!pdfDataJson.equals(STR_EMPTY)) {
            saveFileInformation(downloadKey);
            Intent intent = new Intent();
            intent.setClass(getContext(), PdfDataActivity.class);
            intent.putExtra("jsonData", pdfDataJson);
            intent.putExtra("manualName", filePreViewName);
            intent.putExtra("manualTypeId", manualTypeId);
            intent.putExtra("file_path", downloadKey.getFilePath());
            intent.putExtra("file_id", file_id);
            startActivity(intent);
        } else {
            checkNotNull(downloadModule).intentToPreviewFile(downloadKey);
        }
    }

    /**
     * Stores this open in the database and gets back every pending open record as a string, then
     * sends them.
     */
    private void saveFileInformation(DownloadKey downloadKey) {
        String openTimesInfo;
        openTimesInfo = new UseInfoCollectUtil(getActivity(), checkNotNull(dbManager))
                .saveAndReadAllOpenFileInfo(checkNotNull(downloadKey.getId()),
                        manualTypeId, checkNotNull(userInfo).getUserName(), checkNotNull(deviceInfo).getId());

        sendOpenFileTimes(openTimesInfo);
    }

    private void sendOpenFileTimes(String openTimesInfo) {
        // Sends nothing for an empty string, an empty array or an empty data object, which ends
        // the send loop in getSetOpenFileTimesResult.
        if (!openTimesInfo.equals(STR_EMPTY) && !openTimesInfo.equals("[]")
                && !openTimesInfo.equals("{\"data\":[]}")) {
            HttpConnection connection = HttpConnectionFactory.createSetFileOpenTimes(version, openTimesInfo);
            executeTaskForGetDataFromAWSWithOutProgressDialog(connection, getSetOpenFileTimesResult());
        }
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getSetOpenFileTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String TAG) {
                // After the server confirms receipt, records are deleted and read again, and
                // anything left is sent, repeating until the read returns one of the empty forms.
                // Any other code stops the loop without deleting anything here.
                switch (result.getErrorCode()) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        checkNotNull(dbManager).deleteOpenFileTimes();
                        String openFileTimes = checkNotNull(dbManager).readOpenFileTimes();
                        sendOpenFileTimes(openFileTimes);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds both a server request and a local database read for the file list; both deliver to
     * getResultListenerWithFileList under the contents-list tag.
     */
    public void loadData() {
        HttpConnection contentListConnection = HttpConnectionFactory.createGetContentListConnection(checkNotNull(userInfo).getUserName(),
                checkNotNull(userInfo).getUserPassword(), checkNotNull(deviceInfo).getId(), manualTypeId, uniqueID, version);
        DBConnectionUtil readManualFileListConnection = DBConnectionFactory.createReadManualFileList(checkNotNull(dbManager), checkNotNull(deviceInfo),
                checkNotNull(userInfo), manualTypeId);
        executeTaskForGetDataFromAWS(TAG_GET_CONTENTS_LIST, contentListConnection, readManualFileListConnection, getResultListenerWithFileList());
    }

    /**
     * Records the tapped file's url, id and name for the dialog and download listeners, then lets
     * the download module preview it if it exists; a null name is stored as an empty string.
     */
    public void download(String url, String fileId, String fileName, String fileSize) {
        currentFileUrl = url;
        filePreViewName = fileName == null ? STR_EMPTY : fileName;
        file_id = fileId;
        checkNotNull(downloadModule).previewFileIfExist(currentFileUrl, file_id,
                fileName == null ? STR_EMPTY : fileName, manualTypeId, STR_EMPTY, fileSize);
    }

    /**
     * Reads the show/hide flag saved by showIndex and hideIndex and re-applies it, which also
     * stores the same value again.
     */
    public void updateViewBySetting() {
        boolean isIndexHidden = PreferencesUtil.getContentBoolean(getActivity(), "file_list_show_index");
        if (!isIndexHidden) {
            showIndex();
        } else {
            hideIndex();
        }
    }

    /**
     * Reports whether the file for this url is already saved for the current device and user;
     * initData uses it to set each row's downloaded flag.
     */
    public boolean checkFileIsExist(String url) {
        return ServerAdapterBase.fileIsExistForName(url, checkNotNull(deviceInfo), checkNotNull(userInfo));
    }
}
