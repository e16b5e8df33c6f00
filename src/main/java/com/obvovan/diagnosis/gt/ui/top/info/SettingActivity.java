/*
 * Shows the user settings screen, whose list holds one entry that opens LanguageSettingActivity.
 * onCreate sets the layout, then configures a custom action bar whose back icon finishes the
 * activity. It then fills settingItemList with maps keyed "settingText" and hands that list to a
 * SettingAdapter on the RecyclerView. The adapter's click callback ignores which row was tapped
 * and always starts the language screen.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * casual ui for pack language setting
 */

public class SettingActivity extends BaseActivity {

    /**
     * languages setting valus and setting activity language info
     */
    private ArrayList<Map<String, Object>> settingItemList = new ArrayList<>();

    /**
     * The list is filled before the RecyclerView is set up, so the adapter gets one item when it
     * is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // do setContentView here
        setContentView(R.layout.activity_setting);

        // Initialize actionbar
        initActionBar();

        // Initialize settingItemList
        initListData();

        // Initialize recyclerView
        initRecyclerView();

    }

    /**
     * Initialization actionbar
     */
    private void initActionBar() {
        // When there is no action bar, nothing is configured and no error is shown. The title is
        // set here and again in the custom view's own title text.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.popup_window_user_setting);
            // Customize actionbar
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);

            // Set actionbar each icon listener
            setActionBarListener(actionBar);
        }
    }

    /**
     * Set actionbar listener
     *
     * @param actionbar Actionbar
     */

    private void setActionBarListener(ActionBar actionbar) {
        // Unlike the hidden search and refresh icons, the back icon stays visible and closes the
        // activity.
        View customView = actionbar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.popup_window_user_setting));
        // hide search button
        customView.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        // hide refresh button
        customView.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);
        // back button closes this activity
        customView.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Initialization settingItemList and put data
     */
    private void initListData() {
        // The "settingText" key is what SettingAdapter reads for each row's text, so new entries
        // must use it.
        Map<String, Object> languageSetting = new HashMap<>();
        languageSetting.put("settingText", getString(R.string.setting_language_title));
        settingItemList.add(languageSetting);
    }

    /**
     * initialize recycler view
     */
    private void initRecyclerView() {
        // initialize adapter
        SettingAdapter settingAdapter = new SettingAdapter(getBaseContext(), settingItemList);
        // A vertical LinearLayoutManager is attached before the adapter; the click listener is set
        // afterwards and only takes effect on later taps.
        RecyclerView settingRecyclerView = (RecyclerView) findViewById(R.id.setting_recycler_view);
        settingRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        settingRecyclerView.setAdapter(settingAdapter);
        // set recycler view item click listener
        settingAdapter.setSettingItemClickListener(getSettingItemClickListener());
    }

    /**
     * @return SettingItemClickListener
     */
    private SettingAdapter.SettingItemClickListener getSettingItemClickListener() {
        // Position and data are ignored, so every row opens the language screen; with the single
        // entry this is the language row.
        return new SettingAdapter.SettingItemClickListener() {
            @Override
            public void onItemClickListener(int position, Map<String, Object> dataMap) {
                toLanguageActivity();
            }
        };
    }

    /**
     * jump to language activity
     */
    private void toLanguageActivity() {
        // No extras are passed and this activity is not finished, so returning from the language
        // screen comes back here.
        Intent languageSettingIntent = new Intent();
        languageSettingIntent.setClass(this, LanguageSettingActivity.class);
        startActivity(languageSettingIntent);
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String dialogTag) {
        // Returns null for every tag, as does the progress-dialog hook below.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String dialogTag) {
        return null;
    }
}
