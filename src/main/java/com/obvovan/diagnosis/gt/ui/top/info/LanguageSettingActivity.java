/*
 * Shows the languages the app can use, marks the selected one and saves a new choice. onCreate
 * fills languageItemList from the stored language rows before the RecyclerView is built, because
 * the adapter keeps a reference to that same list. When the store is empty, eight names from
 * string resources are written to it first, all unselected. Tapping an unselected row stores its
 * name as the current language and restarts the task at SelectDeviceActivity.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.selectdevice.SelectDeviceActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * language setting
 */

public class LanguageSettingActivity extends BaseActivity {

    /**
     * One map per row, with the display name under "country" and under "isSelected" the string "1"
     * for selected or "0" otherwise; the adapter reads only these two keys.
     */
    private ArrayList<Map<String,Object>> languageItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        initActionBar();
        initListData();
        initRecyclerView();
    }

    /**
     * Replaces the standard bar with a custom layout: setDisplayOptions with only
     * DISPLAY_SHOW_CUSTOM clears the other display flags, so the title and back button come from
     * that layout, and an elevation of 0 removes the shadow.
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.setting_language_title);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            setActionBarListener(actionBar);
        }
    }

    /**
     * Fills the custom bar: the title is set, the search and refresh buttons are hidden, and the
     * back button finishes the activity without saving anything.
     */
    private void setActionBarListener(android.support.v7.app.ActionBar actionBar) {
        View view = actionBar.getCustomView();
        TextView textView = (TextView) view.findViewById(R.id.action_bar_title);
        textView.setText(getString(R.string.setting_language_title));
        view.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        view.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);
        ImageButton backButton = (ImageButton) view.findViewById(R.id.action_back_item_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private void initListData() {
        ArrayList<LanguageInfo> languageInfoList = Preconditions.checkNotNull(dbManager).readAllLanguage();
        String currentLanguage = getCurrentLanguage();
        // On first run nothing is stored, so every row is built with "0" and the same eight names
        // are written to the store; currentLanguage is used only in the other branch, so no row is
        // marked here.
        if(languageInfoList.size() <= 0) {
            String[] arrLanguage = {
                    getString(R.string.language_english),
                    getString(R.string.language_japanese),
                    getString(R.string.language_chinese),
                    getString(R.string.language_spanish),
                    getString(R.string.language_french),
                    getString(R.string.language_german),
                    getString(R.string.language_italian),
                    getString(R.string.language_vietnamese)};
            ArrayList<LanguageInfo> languageInfoArListnew = new ArrayList<>();
            for (String aArrLanguage : arrLanguage) {
                Map<String, Object> languageItems = new HashMap<>();
                languageItems.put("country", aArrLanguage);
                languageItems.put("isSelected", "0");
                languageItemList.add(languageItems);

                LanguageInfo languageInfo = new LanguageInfo();
                languageInfo.setCountry(aArrLanguage);
                languageInfo.setIsSelected("0");
                languageInfoArListnew.add(languageInfo);

            }
            Preconditions.checkNotNull(dbManager).writeLanguageData(languageInfoArListnew);
        }else{
            // With no stored current language (null or empty), the row whose name equals the
            // locale-derived name is marked "1" and the others keep their stored flag; for example
            // a ja_JP default locale gives "日本語", which marks that row. Once a choice is stored,
            // every row keeps its stored flag.
            String languageSetValue = dbManager.readCurrentLanguage();
            for (LanguageInfo aArrLanguage : languageInfoList) {
                Map<String, Object> languageItems = new HashMap<>();
                languageItems.put("country", aArrLanguage.getCountry());

                if(languageSetValue == null || languageSetValue.equals("")){
                    if(currentLanguage.equals(aArrLanguage.getCountry())){
                        languageItems.put("isSelected", "1");
                    }else {
                        languageItems.put("isSelected", aArrLanguage.getIsSelected());
                    }
                }else {
                    languageItems.put("isSelected", aArrLanguage.getIsSelected());
                }

                languageItemList.add(languageItems);
            }
        }
    }

    private void initRecyclerView() {
        LanguageSettingAdapter adapter = new LanguageSettingAdapter(getBaseContext(), languageItemList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.language_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setAdapter(adapter);
        // The listener is attached after the adapter is set; until it is present, the adapter
        // ignores taps.
        adapter.setLanguageSettingItemClickListener(getLanguageSettingItemClickListener());
    }

    private LanguageSettingAdapter.LanguageSettingItemClickListener getLanguageSettingItemClickListener() {
        return new LanguageSettingAdapter.LanguageSettingItemClickListener() {
            @Override
            public void onItemClickListener(int position, Map<String, Object> data) {
                // Saves the tapped row's display name, the same text the list shows, as the
                // current language.
                Preconditions.checkNotNull(dbManager).updateCurrentLanguage(data.get("country").toString());
                toDeviceSelectActivity();
            }
        };
    }

    private void toDeviceSelectActivity() {
        Intent intent = new Intent(this, SelectDeviceActivity.class);
        intent.putExtra("language change", "language change");
        // CLEAR_TASK together with NEW_TASK finishes every activity in the current task, this one
        // included, so SelectDeviceActivity starts as the new root and later screens are created
        // again; the extra uses the text "language change" as both key and value.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Maps the default locale to the display name used in the rows, testing in the order written
     * and falling back to "English". Some tests match substrings of the locale string, such as
     * "es_US" giving "Español", while others need exact locale equality, so fr_BE, or ja with no
     * country, gives "English".
     */
    private String getCurrentLanguage() {
        String lang = Locale.getDefault().toString();
        if (lang == null) {
            return "English";
        }
        else if (lang.contains("zh_CN")) {
            return "简体中文";
        } else if (Locale.getDefault().equals(Locale.JAPAN)) {
            return "日本語";
        } else if (lang.contains("it_IT")) {
            return "Italiano";
        } else if (lang.contains("de_DE")) {
            return "Deutsch";
        } else if ((Locale.getDefault().equals(Locale.FRANCE))
                || (Locale.getDefault().equals(Locale.CANADA_FRENCH))) {
            return "Français";
        } else if (lang.contains("es_ES")||lang.contains("es_US")) {
            return "Español";
        } else if (lang.contains("vi_VN")) {
            return "Tiếng Việt";
        }else {
            return "English";
        }
    }

    /**
     * This screen supplies no DB connection function for any tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    /**
     * No progress dialog is created for any tag.
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }
}
