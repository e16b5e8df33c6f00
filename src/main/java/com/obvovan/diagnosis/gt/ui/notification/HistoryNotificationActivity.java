/*
 * Shows a list of past notifications, passed in as one JSON string, and lets the user open each
 * entry's link in another app. onCreate parses the notification_list extra into NotificationInfo
 * objects and builds the action bar and RecyclerView. It then turns each entry into a map keyed
 * notification_title, notification_content, notification_link and notification_date for
 * HistoryNotificationAdapter, and finally cancels all of this app's status-bar notifications.
 * initRecyclerView must run before initData, because initData passes the list on only when the
 * adapter field is already set. A tap on a row's link button reaches OpenUrl through the adapter's
 * listener.
 */
package com.obvovan.diagnosis.gt.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.NotificationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class HistoryNotificationActivity extends BaseActivity {

    private static final String TAG = HistoryNotificationActivity.class.getSimpleName();
    private RecyclerView historyNotificationRecyclerView;
    private HistoryNotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_notification);
        String notificationStringList = getIntent().getStringExtra("notification_list");
        // Starts as an empty array, so a parse failure still yields an empty list rather than a
        // null one.
        NotificationInfo[] notificationInfos = new NotificationInfo[0];
        try {
            // The whole history arrives as a single JSON string in the notification_list extra.
            notificationInfos = JsonUtil.getNotificationInfo(notificationStringList);
        } catch (JSONException exception) {
            // On malformed JSON an internal-error dialog is shown, and the screen still builds
            // with no rows.
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG);
        }
        // 設定Actionbar
        initActionBar();
        // 設定RecyclerView
        initRecyclerView();
        initData(notificationInfos);

        // Opening the history clears every notification this app has posted in the status bar.
        clearNotification();
    }

    /**
     * 設定Actionbar.
     */
    private void initActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, and all setup is then
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.info_account_center_item);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions with DISPLAY_SHOW_CUSTOM alone replaces all other display flags,
            // so only the custom view set below is visible.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0F);
            // Must come after setCustomView, because setActionBarListener reads its views from
            // getCustomView.
            setActionBarListener(actionBar);
        }
    }

    private void initData(NotificationInfo[] notificationInfos) {
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();
        // A null or empty array gives an empty list, so the adapter shows zero rows.
        if (notificationInfos != null && notificationInfos.length > 0) {
            for (NotificationInfo info : notificationInfos) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("notification_title", info.getTitle());
                itemMap.put("notification_content", info.getContent());
                itemMap.put("notification_link", info.getUrl());
                // These map keys must match the ones HistoryNotificationAdapter reads in
                // onBindViewHolder.
                itemMap.put("notification_date", info.getDate());
                dataList.add(itemMap);
            }
        }
        // 設定アダプターのデータ
        if (adapter != null) {
            adapter.setDataList(dataList);
            // setDataList only swaps the list reference, so notifyDataSetChanged is what makes the
            // RecyclerView redraw its rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Actionbarクリックイベント.
     */
    private void setActionBarListener(ActionBar actionBar) {
        View customView = actionBar.getCustomView();
        TextView actionBarTitle = (TextView) customView.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.title_history_notification));

        // 非表示ボタン
        customView.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        // The search and refresh buttons of the shared action bar layout are hidden here; back is
        // the only active button and it just finishes this activity.
        customView.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);
        customView.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 設定HistoryNotificationRecyclerView
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        adapter = new HistoryNotificationAdapter(getBaseContext());
        historyNotificationRecyclerView = (RecyclerView) findViewById(R.id.history_notification_recycler_view);
        historyNotificationRecyclerView.setAdapter(adapter);
        historyNotificationRecyclerView.setLayoutManager(layoutManager);
        // The adapter checks for this listener at click time, so a link tap does nothing until it
        // is set.
        adapter.setItemClickListener(linkBtnClickListener());
    }

    private void clearNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll affects only notifications posted by this app; a null NotificationManager
            // is caught below and only logged.
            notificationManager.cancelAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private HistoryNotificationAdapter.ItemClickListener linkBtnClickListener() {
        return new HistoryNotificationAdapter.ItemClickListener() {
            @Override
            public void linkBtnClick(final String linkUrl) {
                // OpenUrl
                OpenUrl(linkUrl);
            }
        };
    }

    /**
     * ACTION_VIEW lets the system pick an app that can handle the parsed URI.
     */
    private void OpenUrl(String linkUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);    // アクション
        intent.setData(Uri.parse(linkUrl));      // URLのURIを作成
        startActivity(intent);
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String s) {
        // This screen makes no database or progress-dialog calls, so both BaseActivity factories
        // return null for every tag.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String s) {
        return null;
    }
}
