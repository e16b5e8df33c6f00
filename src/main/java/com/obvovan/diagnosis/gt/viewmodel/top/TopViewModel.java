/*
 * Supplies the top screen's bindable device state: whether a device is selected for the current
 * country, and the title to show. Both getters query the database afresh on every read, so callers
 * refresh the view by raising selectDevice through updateTop, or title after mTitleName changes.
 * whenBackTopActivity compares device ids stored in preferences, caches the selected model name as
 * the title, and reports whether the stored id was just replaced. showPreloadDialog builds a
 * dialog naming the selected model when asked to show it.
 */
package com.obvovan.diagnosis.gt.viewmodel.top;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.v4.app.FragmentManager;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopViewModel extends BaseObservable {
    private static final String TAG = "Tag." + TopActivity.class.getSimpleName();
    private static final String TAG_ALERT_TO_PRE_DOWNLOAD = TAG + ".to.preDownload.dialog";
    private static final String STR_EMP = "";
    private static final String DEFAULT_PATH = "default";

    private Context context;
    /**
     * Title override; when non-blank it wins over the database lookup in getTitle.
     */
    private String mTitleName;
    private FragmentManager fragmentManager;

    public TopViewModel(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void updateTop() {
        notifyPropertyChanged(BR.selectDevice);
    }

    @Bindable
    public boolean isSelectDevice() {
        // A new DBManager is built per read; true when a selected device exists for the current
        // country.
        DBManager manager = new DBManager(Preconditions.checkNotNull(context));
        return (manager.readCurrentSelectedDevice(AppInfo.getCountry())) != null;
    }

    @Bindable
    public String getTitle() {
        String title = null;
        DBManager manager = new DBManager(Preconditions.checkNotNull(context));
        // Whitespace-only names count as empty because of trim, so "  " falls through to the
        // database.
        if(mTitleName != null && !mTitleName.trim().equals(STR_EMP)){
            title = mTitleName;
        } else {
            try {
                DeviceInfo deviceInfo = Preconditions
                        .checkNotNull(manager.readCurrentSelectedDevice(AppInfo.getCountry()));
                title = deviceInfo.getModelName();
                // An empty model name shows the no-device string instead.
                if (title.equals(STR_EMP)) {
                    title = Preconditions.checkNotNull(context).getResources().
                            getString(R.string.top_no_device_title_item);
                }
            } catch (NullPointerException e) {
                title = Preconditions.checkNotNull(context).getResources().
                        getString(R.string.top_no_device_title_item);
            }
        }
        return title;
    }

    public boolean whenBackTopActivity(DBManager manager) {
        String localSaveId = PreferencesUtil.getContent(Preconditions.checkNotNull(context),
                "device_Id" + AppInfo.getCountry());
        String sqlId = PreferencesUtil.getContent(Preconditions.checkNotNull(context),
                "id" + AppInfo.getCountry());
        // Both ids come from preferences keyed by a name plus the country code; the selected
        // device is re-checked only when they differ.
        if (!localSaveId.equals(sqlId)) {
            DeviceInfo selectInfo = Preconditions.checkNotNull(manager).readCurrentSelectedDevice(AppInfo.getCountry());
            // With no selection a fresh DeviceInfo is used, and its isSelectedDevice result
            // decides whether the title changes.
            if (selectInfo == null) {
                selectInfo = new DeviceInfo();
            }
            if (selectInfo.isSelectedDevice()) {
                String localMoreInfo = PreferencesUtil.getContent(Preconditions.checkNotNull(context),
                        "device_Id" + AppInfo.getCountry());
                // True is returned only here, after the device's id is written over the saved
                // device_Id; when the ids already match, the title is refreshed and false results.
                if (!localMoreInfo.equals(selectInfo.getId())) {
                    PreferencesUtil.saveContent(Preconditions.checkNotNull(context),
                            "device_Id" + AppInfo.getCountry(), selectInfo.getId());
                    mTitleName = selectInfo.getModelName();
                    notifyPropertyChanged(BR.title);
                    return true;
                }
                mTitleName = selectInfo.getModelName();
                notifyPropertyChanged(BR.title);
            }
        } else {
            // Ids match: refresh the title from the current selection and return false.
            DeviceInfo selectTitleInfo = Preconditions.checkNotNull(manager)
                    .readCurrentSelectedDevice(AppInfo.getCountry());
            if (selectTitleInfo == null) {
                selectTitleInfo = new DeviceInfo();
            }
            mTitleName = selectTitleInfo.getModelName();
            notifyPropertyChanged(BR.title);
            return false;
        }
        return false;
    }

    public void showPreloadDialog(boolean show, DBManager manager) {
        if (show) {
            // Reached only when show is true; the selected device must exist for the country,
            // since its model name is formatted into the message template.
            DeviceInfo info = Preconditions.checkNotNull(
                    Preconditions.checkNotNull(manager).readCurrentSelectedDevice(AppInfo.getCountry()));
            String modelName = info.getModelName();
            String message = String.format(
                    Preconditions.checkNotNull(context).getString(R.string.error_device_change_dialog_msg),
                    modelName);
            // The tag identifies this dialog within the fragment manager.
            DialogFactory.createJumpToPreloadDialog(context, message)
                    .show(fragmentManager, TAG_ALERT_TO_PRE_DOWNLOAD);
        }
    }

    /**
     * Builds a one-entry menu list: the error-code input item, with icon "default", type
     * "errorCode" and update false.
     */
    public List<Map<String, Object>> getDefaultList() {
        List<Map<String, Object>> menu_groups = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        map = new HashMap<String, Object>();
        map.put("functionIcon", DEFAULT_PATH);
        map.put("functionText", Preconditions.checkNotNull(context).getResources()
                .getString(R.string.top_error_code_input_item));
        map.put("type", "errorCode");
        map.put("update", false);
        menu_groups.add(map);
        return menu_groups;
    }
}
