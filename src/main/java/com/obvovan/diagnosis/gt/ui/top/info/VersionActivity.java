/*
 * Shows the app name with its version name and code in the app_version view; version name "1.2"
 * with code 5 gives the app name, a space, "1.2 (5)". The lookup is for this app's own package. If
 * it throws NameNotFoundException, the name stays empty and the code stays 1. Both base-class
 * factory methods return null for every tag.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class VersionActivity extends BaseActivity {

    private static final String STR_EMP = "";
    private static final String STR_SPACE = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        String versionNo = STR_EMP;
        // Defaults shown when the package lookup fails.
        int versionCode = 1;
        TextView textView = findViewById(R.id.app_version);
        String title = getString(R.string.version_title_item);
        setTitleTextOrShow(true, title);

        PackageInfo packageInfo;
        PackageManager pm = getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(getApplication().getPackageName(),
                    0);
            versionNo = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found: show an empty version name
        }

        textView.setText(getString(R.string.app_name) + STR_SPACE + versionNo
                + " (" + versionCode + ")");
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {

        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {

        return null;
    }
}
