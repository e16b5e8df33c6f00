/*
 * Shows the file list of one manual. It reads the manual's type id, name and update flag from the
 * launching intent, and passes the current device, user and type id to the FileListFragment in its
 * layout. It then builds a custom action bar whose buttons open the search screen, refresh the
 * list when the network is available, toggle the category index and close the screen. When the
 * search screen returns RESULT_OK, the fragment recomputes its file icons.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.search.SearchActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

public class FileListActivity extends BaseWebActivity {
    private static final String TAG = "TAG." + FileListActivity.class.getSimpleName();
    private static final String TAG_NETWORK_ERROR_DIALOG = TAG + ".network.error";
    private FileListFragment listFragment;
    private String manualName = "";
    private String manualTypeId = "";
    private boolean manualUpdate;
    /**
     * Request code for SearchActivity; onActivityResult does not compare against it.
     */
    private static final int SHEAR_ACTIVITY = 10;

    public FileListFragment getListFragment() {
        return listFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // initFragmentData must follow setContentView, because the fragment is looked up in the
        // inflated layout, and must precede initActionBar, which reads manualName, manualUpdate
        // and listFragment.
        initFragmentData();
        initActionBar();
    }

    /**
     * initialize data in the fragment
     */
    public void initFragmentData() {
        // dbManager, deviceInfo and userInfo are inherited fields; a missing device or user is
        // replaced by an empty object, so the fragment is never handed null for either.
        DeviceInfo deviceInfo = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
        this.deviceInfo = deviceInfo != null ? deviceInfo : new DeviceInfo();
        UserInfo info = dbManager.userReadCurrentUnlockedUserInfo();
        this.userInfo = info != null ? info : new UserInfo();
        listFragment = (FileListFragment) getSupportFragmentManager().findFragmentById(R.id.file_list_fragment_layout);
        Intent intent = getIntent();
        // Absent extras leave manualTypeId and manualName null, replacing the empty defaults; the
        // update flag defaults to false.
        manualTypeId = intent.getStringExtra("manualTypeId");
        manualName = intent.getStringExtra("manualName");
        manualUpdate = intent.getBooleanExtra("update", false);
        Preconditions.checkNotNull(listFragment).initListFragment(userInfo, this.deviceInfo, dbManager, manualTypeId);
    }

    /**
     * initialize buttons in the actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);//自义定item
            actionBar.setDisplayHomeAsUpEnabled(false);
            // setDisplayOptions replaces every display flag, so only the custom layout set below
            // is shown, without the standard title or home button.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            // Listeners are bound only when an action bar exists; without one, none of the buttons
            // are wired and no title is set.
            setActionBarListener(actionBar);
        }

    }

    /**
     * bind listener to all buttons
     */
    private void setActionBarListener(ActionBar actionBar) {
        // Resolves to the private String overload below, which writes into the custom view's
        // TextView rather than the activity title.
        setTitle(manualName);

        View view = actionBar.getCustomView();
        view.findViewById(R.id.action_search_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FileListActivity.this, SearchActivity.class);
                intent.putExtra("manualTypeId", manualTypeId);
                // Started for a result, so onActivityResult can recompute the download icons once
                // the search screen closes.
                startActivityForResult(intent, SHEAR_ACTIVITY);
            }
        });
        // When the intent flagged an update, the refresh button's background is swapped for the
        // starred selector.
        if (manualUpdate) {
            view.findViewById(R.id.action_refresh_item_button).setBackgroundResource(R.drawable.refresh_star_selector);
        }

        view.findViewById(R.id.action_refresh_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetUtil.isNetworkAvailable(FileListActivity.this)) {
                    // Connectivity is checked before the repeated-click guard, so offline taps
                    // show the error dialog even when repeated quickly.
                    if (TheApp.getInstance().isMultipleClicked()) {
                        return;
                    }
                    refreshDataForContentList();
                } else {
                    DialogFactory.createNetWorkErrorDialog(FileListActivity.this.getBaseContext())
                            .show(FileListActivity.this.getSupportFragmentManager(), TAG_NETWORK_ERROR_DIALOG);
                }
            }
        });

        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.action_index_button);
        imageButton.setVisibility(View.VISIBLE);

        // The icon starts from the stored flag: true shows show_index, false shows hide_index.
        if (PreferencesUtil.getContentBoolean(getBaseContext(), "file_list_show_index")) {
            imageButton.setBackgroundResource(R.drawable.show_index);
        } else {
            imageButton.setBackgroundResource(R.drawable.hide_index);
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showIndex and hideIndex flip the stored flag; the icon is switched with it.
                if (listFragment != null) {
                    // Trace: with the flag true, the icon becomes hide_index and showIndex is
                    // called; with it false, the icon becomes show_index and hideIndex is called.
                    // Each branch sets the icon that startup would choose for the opposite flag
                    // value.
                    if (PreferencesUtil.getContentBoolean(getBaseContext(), "file_list_show_index")) {
                        imageButton.setBackgroundResource(R.drawable.hide_index);
                        Preconditions.checkNotNull(listFragment).showIndex();
                    } else {
                        imageButton.setBackgroundResource(R.drawable.show_index);
                        Preconditions.checkNotNull(listFragment).hideIndex();
                    }

                }

            }
        });

        view.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Does nothing when there is no action bar.
     */
    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            TextView textView = view.findViewById(R.id.action_bar_title);
            textView.setText(title);
        }
    }

    /**
     * refresh the current data from the database which are displayed in the file list
     */
    private void refreshDataForContentList() {
        // Delegates to the fragment; the connectivity check and repeated-click guard are done by
        // the caller.
        Preconditions.checkNotNull(listFragment).refreshDataForFileList();
    }


    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // The tag is ignored; every request on this screen gets the same file-list progress
        // dialog.
        return DialogFactory.createFileListProgressDialog(getBaseContext());
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // Supplies no database connection helper for any tag.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the icons, whatever the request code, so the download markers
        // are recomputed after returning.
        if (resultCode == Activity.RESULT_OK) {
            Preconditions.checkNotNull(listFragment).updateFileIcon();
        }
    }

    @Override
    protected String getLocalAssetsUrl() {
        // Supplies no local asset address for this screen.
        return null;
    }


}
