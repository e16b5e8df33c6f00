package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * see license
 */

public class LicenseActivity extends BaseActivity {

    /**
     * Text size in scaled pixels.
     */
    private static final int TEXT_SIZE = 14;

    /**
     * Creates the activity with the view of the license list.
     *
     * <p>The {@code assets/License/} directory is scanned. Every file having the {@code .license}
     * extension is shown, numbered and under its title, followed by the other files of this
     * directory whose names contain that title.</p>
     *
     * @param savedInstanceState A state parcel from onSavedInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        AssetManager assetManager = getResources().getAssets();
        List<LicenseFile> licenses = getLicensesInAsset(assetManager);
        LinearLayout licenseList = (LinearLayout) findViewById(R.id.license_list);
        // Numbering counts every license in list order, starting at 1.
        int licenseIndex = 1;
        for (LicenseFile license : licenses) {
            TextView licenseTextView;
            // createLicenseView never returns null as shown, so every license gets a view even
            // when reading failed.
            if ((licenseTextView = createLicenseView(assetManager, license, licenseIndex++)) != null) {
                licenseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                licenseList.addView(licenseTextView);
            }
        }
        setTitleTextOrShow(true, getString(R.string.license_title_item));
    }


    /**
     * Search for *.license Files in asset/License Directory and return them as List.
     * Other files in the directory whose names contain a license's title are added to that license.
     * @param assetManager AssetManager object
     * @return List of found license files
     */
    private List<LicenseFile> getLicensesInAsset(AssetManager assetManager) {
        List<LicenseFile> licenses = new ArrayList<LicenseFile>();
        try {
            List<String> temporaryLicenseFiles = new ArrayList<String>();
            // File order follows AssetManager.list, which also sets the numbering shown.
            for (String file : assetManager.list("License")) {
                if (file.toLowerCase(Locale.ENGLISH).endsWith(".license")) {
                    // "MIT.license" gives the title "MIT"; only the last extension is removed.
                    final String title =
                            file.substring(0, file.lastIndexOf("."));
                    LicenseFile license = new LicenseFile();
                    license.mTitle = title;
                    license.mLicenseFilePath = "License/" + file;
                    licenses.add(license);
                } else {
                    // Files without the .license extension are kept only to be attached to a
                    // license below.
                    temporaryLicenseFiles.add(file);
                }
            }
            for (LicenseFile license : licenses) {
                for (String file : temporaryLicenseFiles) {
                    // Matching is by substring, so one extra file can attach to several licenses,
                    // for example "A-notes.txt" to both "A" and "A-notes" titles.
                    if (license.mTitle != null && file.contains(license.mTitle)) {
                        if (license.mExtraPath == null) {
                            license.mExtraPath = new ArrayList<String>();
                        }
                        license.mExtraPath.add("License/" + file);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return licenses;
    }


    /**
     * Read and load the contents of the filePath as string
     * @param assetManager AssetManager object
     * @param filePath String filepath where contents need to be loaded
     * @return String contents of filePath
     * @throws IOException If the file cannot be opened or read
     */
    private String getFileContents(AssetManager assetManager, String filePath) throws IOException {
        InputStream stream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            stream = assetManager.open(filePath);
            // Reads in 4 KB chunks until read reports end of stream.
            final byte[] buffer = new byte[4096];
            for (;;) {
                final int bytesRead = stream.read(buffer, 0, buffer.length);
                if (bytesRead <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            // The bytes are decoded as UTF-8.
            return new String(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.toByteArray().length, "UTF-8");
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * A read failure stops the body at the part already gathered, so the title and any text read
     * before the failure still show.
     */
    private TextView createLicenseView(AssetManager assetManager, LicenseFile license, int licenseIndex) {
        String license_body = Integer.toString(licenseIndex) + ". " + license.mTitle + "\n\n";
        try {
            // Two blank-line breaks separate the license text from the first extra file.
            license_body += getFileContents(assetManager, license.mLicenseFilePath) + "\n\n";
            if (license.mExtraPath != null) {
                for (String file : license.mExtraPath) {
                    license_body += getFileContents(assetManager, file);
                    // Each extra file is followed by a blank line.
                    license_body = appendString(license_body);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView licenseTextView =
                (TextView) getLayoutInflater().inflate(R.layout.license_text_view, null);
        licenseTextView.setText(license_body);
        return licenseTextView;
    }


    private String appendString(String str){
        StringBuilder stringBuilder = new StringBuilder(str);
        stringBuilder.append("\n\n".toCharArray());
        return stringBuilder.toString();
    }

    /**
     * License File Element
     */
    private static class LicenseFile {
        /**
         * The first part of the filename is the title over the license text.
         */
        public String mTitle = null;
        /**
         * The filepath of the license text.
         */
        public String mLicenseFilePath = null;
        /**
         * A list of file paths to following files.
         */
        public List<String> mExtraPath = null;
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
