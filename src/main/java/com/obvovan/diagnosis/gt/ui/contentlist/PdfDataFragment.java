/*
 * Builds a two-pane table of contents for one manual file. initData parses the JSON into
 * ManualDataInfo entries and groups consecutive entries of the same category into left-hand index
 * rows. It also makes one right-hand row map per entry, flagged when a user note falls in that
 * entry's page range. initListFragment must supply the user, device, database and JSON before
 * onActivityCreated, which creates the DownloadModule, builds the rows, attaches both adapters and
 * applies the saved index visibility. Tapping an index row scrolls the right list to that
 * category's first entry, and tapping an entry hands its data to the download module.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.DownloadModule;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.FragmentBase;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@AndroidLayout(R.layout.fragment_file_list)
public class PdfDataFragment extends FragmentBase implements ProgressDialogFragment.OnCancelListener,
        AlertDialogFragment.OnClickListener {

    @AndroidView(R.id.left_recycler_view)
    private RecyclerView leftRecyclerView;

    @AndroidView(R.id.right_recycler_view)
    private RecyclerView rightRecyclerView;

    private static final String STR_EMPTY = "";
    private static final String LOG_TAG = "Tag." + PdfDataFragment.class.getSimpleName();
    /**
     * Named tags that createProgressDialogByTag maps to non-cancellable progress dialogs.
     */
    private static final String TAG_GET_CONTENTS_LIST = LOG_TAG + "get.contentsList.dialog";
    private static final String TAG_PROGRESS_UPLOAD_MATERIALS_LIST               // アップロード中
            = LOG_TAG + "upload.materials.category.list.dialog";


    private DBManager dbManager;
    private UserInfo userInfo;
    private DeviceInfo deviceInfo;
    private String jsonContent;
    private LeftListAdapter leftListAdapter;
    private PdfListAdapter pdfListAdapter;
    private String manualTypeId;

    /**
     * Holds one map per category run, with "id" equal to the map's own position in this list and
     * "categoryName"; it backs the left RecyclerView.
     */
    private ArrayList<Map<String, Object>> leftTitleDataList = new ArrayList<>();
    /**
     * Holds one map per manual entry, in JSON order. The first entry of each category run also
     * carries that run's "id" and "categoryName", which the adapter uses to show a header and
     * getScrollId uses to find the row. PdfListAdapter is given this same list object.
     */
    private ArrayList<Map<String, Object>> rightContentDataList = new ArrayList<>();

    private ArrayList<ManualDataInfo> infoList;
    /**
     * Page numbers that have notes in this file; it stays empty unless the database marks the file
     * as memo-enabled.
     */
    private ArrayList<Integer> pageList;

    /**
     * The previous entry's category while initData walks the list; because it starts null, the
     * first entry always opens a category.
     */
    private String categoryName = null;

    private String fileId;

    private DownloadModule downloadModule;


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
     * Only stores references; nothing is read until onActivityCreated calls initData, so this must
     * be called first.
     */
    public void initListFragment(UserInfo userInfo, DeviceInfo deviceInfo, DBManager dbManager, String manualTypeId, String fileId, String jsonContent) {
        this.deviceInfo = deviceInfo;
        this.dbManager = dbManager;
        this.userInfo = userInfo;
        this.manualTypeId = manualTypeId;
        this.jsonContent = jsonContent;
        this.fileId = fileId;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because it needs the attached activity and the fragment manager.
        downloadModule = new DownloadModule(getActivity(), getSupportFragmentManager(), LOG_TAG);
        initData();
        initRecyclerView();
        updateViewBySetting();
    }

    @Override
    protected void onCreateViewAfterAutowire(Bundle savedInstanceState) {

    }

    private void initData() {
        try {
            infoList = JsonUtil.asManualDataInfoList(JsonUtil.getManualDataInfoList(Preconditions.checkNotNull(jsonContent)));
            String fileMemoAble = Preconditions.checkNotNull(dbManager).getFileMemoAble(AppInfo.getCountry(),
                    Preconditions.checkNotNull(deviceInfo).getModelName(),
                    Preconditions.checkNotNull(userInfo).getUserName(), manualTypeId, fileId);
            pageList = new ArrayList<>();
            // Note pages are loaded only when the database returns "1" for this file; otherwise no
            // entry gets a note icon.
            if (fileMemoAble.equals("1")) {
                pageList = Preconditions.checkNotNull(dbManager).getHasNotePageList(
                        Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                        AppInfo.getCountry(), fileId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < Preconditions.checkNotNull(infoList).size(); i++) {
            Map<String, Object> dataMap = new HashMap<>();
            // A header is made only when the category differs from the previous entry, so grouping
            // follows consecutive runs. For example, categories A, A, B, A give three index rows
            // with ids 0, 1 and 2.
            if (!infoList.get(i).getCategoryName().equals(categoryName)) {
                categoryName = infoList.get(i).getCategoryName();
                int id = Preconditions.checkNotNull(leftTitleDataList).size();
                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("categoryName", categoryName);
                Preconditions.checkNotNull(leftTitleDataList).add(map);

                dataMap.put("id", id);
                dataMap.put("categoryName", categoryName);
            }

            // a note page belongs to this entry if it lies between this entry's page and the next entry's page
            boolean hasNote = false;
            // Example: entries at pages "3", "7" and "12" with a note on page 9. The entry at 3
            // fails (3≠9 and 9 is not below 7), the entry at 7 matches because 7<9<12, and the
            // last entry claims any note on page 12 or later. A note before the first entry's page
            // marks nothing, and a non-numeric page string makes Integer.parseInt throw
            // NumberFormatException.
            for (int page : Preconditions.checkNotNull(pageList)) {
                if (i + 1 < Preconditions.checkNotNull(infoList).size()) {
                    if ((Integer.parseInt(infoList.get(i).getPage()) == page)
                            || ((Integer.parseInt(infoList.get(i).getPage()) < page) && (page < Integer.parseInt(infoList.get(i + 1).getPage())))) {
                        hasNote = true;
                        break;
                    }
                } else {
                    if ((Integer.parseInt(infoList.get(i).getPage()) == page)
                            || (Integer.parseInt(infoList.get(i).getPage()) < page)) {
                        hasNote = true;
                        break;
                    }
                }
            }

            dataMap.put(PdfListAdapter.KEY_HAS_NOTE, hasNote);
            dataMap.put(PdfListAdapter.KEY_NAME, infoList.get(i).getName());
            dataMap.put(PdfListAdapter.KEY_RES_URL, infoList.get(i).getRes_url());
            dataMap.put(PdfListAdapter.KEY_FILE_ID, infoList.get(i).getFile_id());
            dataMap.put(PdfListAdapter.KEY_PDF_PAGE, infoList.get(i).getPage());
            dataMap.put(PdfListAdapter.KEY_FILE_SIZE, infoList.get(i).getFileSize());

            Preconditions.checkNotNull(rightContentDataList).add(dataMap);
        }
    }

    /**
     * Both adapters receive the lists built by initData, so initData must run before this.
     */
    private void initRecyclerView() {
        leftListAdapter = new LeftListAdapter();
        leftListAdapter.setDataList(Preconditions.checkNotNull(leftTitleDataList));
        leftListAdapter.setItemClickListener(leftItemClickListener());

        Preconditions.checkNotNull(leftRecyclerView).setAdapter(leftListAdapter);
        Preconditions.checkNotNull(leftRecyclerView).setLayoutManager(new LinearLayoutManager(getActivity()));
        Preconditions.checkNotNull(leftRecyclerView).setHasFixedSize(true);
        Preconditions.checkNotNull(leftRecyclerView).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        pdfListAdapter = new PdfListAdapter();
        pdfListAdapter.setDataList(Preconditions.checkNotNull(rightContentDataList));
        pdfListAdapter.setItemClickListener(pdfListItemClickListener());
        Preconditions.checkNotNull(rightRecyclerView).setAdapter(pdfListAdapter);
        Preconditions.checkNotNull(rightRecyclerView).setLayoutManager(new LinearLayoutManager(getActivity()));
        Preconditions.checkNotNull(rightRecyclerView).setHasFixedSize(true);
        Preconditions.checkNotNull(rightRecyclerView).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    private LeftListAdapter.ViewHolder.ItemClickListener leftItemClickListener() {
        return new LeftListAdapter.ViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> item) {
                if (item != null) {
                    // The category id is turned into the position of the right-hand row carrying
                    // that id; an offset of 0 puts that row at the top of the list instead of
                    // merely bringing it into view.
                    int scrollId = Preconditions.checkNotNull(pdfListAdapter).getScrollId((int) item.get("id"));
                    ((LinearLayoutManager) Preconditions.checkNotNull((LinearLayoutManager) Preconditions.checkNotNull(rightRecyclerView).getLayoutManager())).scrollToPositionWithOffset(scrollId, 0);
                }
            }
        };
    }

    private PdfListAdapter.ViewHolder.ItemClickListener pdfListItemClickListener() {
        return new PdfListAdapter.ViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> map) {
                String res_url;
                String file_id;
                String page;
                String name;
                String fileSize;
                if (map != null) {
                    res_url = (String) map.get(PdfListAdapter.KEY_RES_URL);
                    file_id = (String) map.get(PdfListAdapter.KEY_FILE_ID);
                    page = (String) map.get(PdfListAdapter.KEY_PDF_PAGE);
                    name = (String) map.get(PdfListAdapter.KEY_NAME);
                    fileSize = (String) map.get(PdfListAdapter.KEY_FILE_SIZE);
                    // Values are read back as Strings, exactly as initData stored them from
                    // ManualDataInfo.
                    download(res_url, file_id, page, name, fileSize);
                }
            }
        };
    }

    @Override
    public void onCancel(ProgressDialogFragment dialog) {

    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {

    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // Both named tags get non-cancellable dialogs; any other tag gets the file-list dialog.
        if (TAG_GET_CONTENTS_LIST.equals(tag)) {
            return DialogFactory.createNoCancelProgressDialog(getActivity().getBaseContext());
        } else if (TAG_PROGRESS_UPLOAD_MATERIALS_LIST.equals(tag)) {
            return DialogFactory.createNoCancelProgressDialog(getActivity().getBaseContext());
        }
        return DialogFactory.createFileListProgressDialog(getActivity().getBaseContext());
    }

    /**
     * Repeats initData's note lookup against the current database and has the adapter recompute
     * each row's flag; row text and categories stay as they were.
     */
    public void updateIcon() {
        String fileMemoAble = Preconditions.checkNotNull(dbManager).getFileMemoAble(AppInfo.getCountry(),
                Preconditions.checkNotNull(deviceInfo).getModelName(),
                Preconditions.checkNotNull(userInfo).getUserName(), manualTypeId, fileId);
        // This is a local list, so the pageList field filled in initData keeps its original
        // contents.
        ArrayList<Integer> pageList = new ArrayList<>();
        if (fileMemoAble.equals("1")) {
            pageList = Preconditions.checkNotNull(dbManager).getHasNotePageList(
                    Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                    AppInfo.getCountry(), fileId);
        }
        Preconditions.checkNotNull(pdfListAdapter).updateMemoIcon(pageList);
    }

    public void showIndex() {
        // Stores false because the key records whether the index is hidden.
        PreferencesUtil.saveContentBoolean(getActivity(), "pdf_data_show_index", false);
        Preconditions.checkNotNull(leftRecyclerView).setVisibility(View.VISIBLE);
    }

    public void hideIndex() {
        PreferencesUtil.saveContentBoolean(getActivity(), "pdf_data_show_index", true);
        Preconditions.checkNotNull(leftRecyclerView).setVisibility(View.GONE);
    }

    public void download(String res_url, String file_id, String page, String name, String fileSize) {
        // A null page or name becomes an empty string before reaching the download module;
        // res_url, file_id and fileSize pass through unchanged.
        if (page == null) {
            page = STR_EMPTY;
        }
        if (name == null) {
            name = STR_EMPTY;
        }
        downloadModule.previewFileIfExist(res_url, file_id, name, manualTypeId, page, fileSize);
    }

    public void updateViewBySetting() {
        // showIndex and hideIndex both write the value back, so this call leaves the preference
        // unchanged while matching the view to it.
        boolean isIndexHidden = PreferencesUtil.getContentBoolean(getActivity(), "pdf_data_show_index");
        if (!isIndexHidden) {
            showIndex();
        } else {
            hideIndex();
        }
    }
}
