/*
 * Shows the end-user license layout under a custom action bar. The bar's title is set to the
 * license string, its search and refresh buttons are hidden, and its back button finishes the
 * activity. The action bar setup runs only when getSupportActionBar returns a bar.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class EndUserLicense extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_user_license);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Setting only DISPLAY_SHOW_CUSTOM replaces all option flags, so the title and up
            // arrow are off and only the custom view shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            setActionBarListener(actionBar);
        }
    }

    private void setActionBarListener(ActionBar actionBar) {
        // The views are looked up in the custom view just set, not in the activity's content
        // layout.
        View mCustomView = actionBar.getCustomView();

        TextView customActionBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        customActionBarTitle.setText(R.string.info_end_user_license_item);
        View action_search = mCustomView.findViewById(R.id.action_search_item_button);
        action_search.setVisibility(View.GONE);
        View action_refresh = mCustomView.findViewById(R.id.action_refresh_item_button);
        action_refresh.setVisibility(View.GONE);
        View action_back = mCustomView.findViewById(R.id.action_back_item_button);
        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both base-class hooks return null, as this screen needs no database connection or tag-based
     * progress dialog.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String TAG) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String TAG) {
        return null;
    }
}
