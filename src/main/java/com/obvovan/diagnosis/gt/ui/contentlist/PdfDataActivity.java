/*
 * Hosts a manual's table-of-contents screen. It reads the current device and unlocked user from
 * the database, and the manual's JSON, type id, name, file path and file id from the launching
 * intent, then passes them to the PdfDataFragment declared in its layout. A custom action bar view
 * provides search, index-toggle and back buttons. The index toggle shares the
 * "pdf_data_show_index" preference with the fragment, where true means the index is hidden. When
 * any started activity returns RESULT_OK, the fragment re-reads note pages so its memo icons match
 * the database.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.search.SearchActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

public class PdfDataActivity extends BaseWebActivity {

    public static final int IMAGE_ACTIVITY = 11;

    private static final int SHEAR_ACTIVITY = 10;

    /**
     * Looked up from the inflated layout in initFragmentData, so it exists only after
     * setContentView has run.
     */
    private PdfDataFragment listFragment;

    private String manualName = "";

    private String manualTypeId = "";

    String jsonData;


    public PdfDataFragment getListFragment() {
        return listFragment;
    }

    private String currentPdfPath = "";
    private String currentPdfId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_data_list);
        initFragmentData();
        initActionBar();
    }

    /**
     * Must run after setContentView and before the fragment's onActivityCreated, because the
     * fragment's initData reads everything passed through initListFragment. deviceInfo and
     * userInfo are base-class fields; empty objects replace null database results, so the fragment
     * never receives null for them.
     */
    public void initFragmentData() {
        deviceInfo = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        userInfo = dbManager.userReadCurrentUnlockedUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        listFragment = (PdfDataFragment) getSupportFragmentManager().findFragmentById(R.id.pdf_data_list_fragment_layout);
        // getStringExtra returns null for a missing extra, so in that case these reads replace the
        // empty-string defaults with null.
        Intent intent = getIntent();
        jsonData = intent.getStringExtra("jsonData");
        manualTypeId = intent.getStringExtra("manualTypeId");
        manualName = intent.getStringExtra("manualName");
        currentPdfPath = intent.getStringExtra("file_path");
        currentPdfId  = intent.getStringExtra("file_id");
        Preconditions.checkNotNull(listFragment).initListFragment(userInfo, deviceInfo, dbManager, manualTypeId, currentPdfId, jsonData);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);  //show custom actionbar
            actionBar.setDisplayHomeAsUpEnabled(false);  //back button
            // setDisplayOptions replaces the whole option set, so only the custom view flag stays
            // on and the standard title and home icon are hidden.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);

            setActionBarListener(actionBar);
        }
    }

    private void setActionBarListener(ActionBar actionBar) {
        // Resolves to the private String overload below, which writes into the custom view's title
        // TextView rather than the window title.
        setTitle(manualName);
        View mCustomView = actionBar.getCustomView();
        mCustomView.findViewById(R.id.action_search_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PdfDataActivity.this, SearchActivity.class);
                intent.putExtra("manualTypeId", manualTypeId);
                intent.putExtra("file_path", currentPdfPath);
                intent.putExtra("file_id", currentPdfId);
                // The search screen gets the manual type, file path and file id for this file, and
                // its result comes back through onActivityResult.
                startActivityForResult(intent, SHEAR_ACTIVITY);
            }
        });
        mCustomView.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);

        final ImageButton indexBtn = (ImageButton) mCustomView.findViewById(R.id.action_index_button);
        indexBtn.setVisibility(View.VISIBLE);
        // A stored true means the index column is hidden, so the button shows the icon that would
        // reveal it.
        boolean isIndexHidden = PreferencesUtil.getContentBoolean(getBaseContext(), "pdf_data_show_index");
        if (isIndexHidden) {
            indexBtn.setBackgroundResource(R.drawable.show_index);
        } else {
            indexBtn.setBackgroundResource(R.drawable.hide_index);
        }
        indexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listFragment != null) {
                    // This is re-read on every click because showIndex and hideIndex flip the
                    // stored value. For example, if true is stored, the icon becomes hide_index,
                    // the fragment shows the index, and false is stored.
                    boolean isIndexHidden = PreferencesUtil.getContentBoolean(getBaseContext(), "pdf_data_show_index");
                    if (isIndexHidden) {
                        indexBtn.setBackgroundResource(R.drawable.hide_index);
                        listFragment.showIndex();
                    } else {
                        indexBtn.setBackgroundResource(R.drawable.show_index);
                        listFragment.hideIndex();
                    }
                }
            }
        });

        mCustomView.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View mCustomView = actionBar.getCustomView();
            TextView toolBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
            toolBarTitle.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from any started activity refreshes the
        // note icons, while other results change nothing.
        if (resultCode == RESULT_OK) {
            if (null != listFragment) {
                listFragment.updateIcon();
            }
        }
    }

    @Override
    protected String getLocalAssetsUrl() {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // The tag is ignored, so every progress dialog on this screen is the file-list dialog.
        return DialogFactory.createFileListProgressDialog(getBaseContext());
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }
}
