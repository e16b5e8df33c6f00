/*
 * Opens the Information screen, whose WebView page calls Java through a JavaScript interface named
 * "control". The test calls those methods by reflection and checks which activity or fragment each
 * one brings up. Other tests open the version, licence, end-user licence, privacy and consumables
 * screens directly and read their shown content. Started intents are taken from the application's
 * shadow one at a time, so each check consumes the intent the tap before it produced.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.ui.display.MaterialActivity;
import com.obvovan.diagnosis.gt.ui.display.ProductActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.preload.PreDownloadActivity;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * The Information menu (J20) and the static screens it opens: version (J21), licences (J22),
 * end-user licence (J23), privacy policy (J25); and the unreachable consumables list (J27).
 */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    /**
     * The test application, whose shadow records every activity the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void informationMenuOpensEachScreen() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        WebView page = info.findViewById(R.id.webView_common_layout);
        // The menu is a local asset page, and its buttons reach Java only through the "control"
        // object fetched next.
        assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
        Object control = shadowOf(page).getJavascriptInterface("control");

        // getButtonValueString maps a button id from the page to its label text.
        assertEquals("Version", tap(control, "getButtonValueString", "info_version_button_id"));
        assertOpens(control, "goToVersionActivity", VersionActivity.class);
        assertOpens(control, "goToLicenseActivity", LicenseActivity.class);
        assertOpens(control, "goToClearCacheActivity", CacheActivity.class);
        assertOpens(control, "goToUserLoginActivity", UserLoginActivity.class);
        assertOpens(control, "goToEndUserLicense", EndUserLicense.class);
        // These two taps open fragments in this activity instead of starting a screen; the idle
        // lets the fragment transactions run before the lookups.
        tap(control, "goToInstructionsActivity");
        tap(control, "goToPreloadActivity");
        ShadowLooper.idleMainLooper();
        assertNotNull(info.getSupportFragmentManager().findFragmentByTag(InformationActivity.FMTAG_GUIDANCE_SHOW));
        // With no device selected yet, the preload tap shows a dialog under this tag instead of
        // opening the preload screen.
        assertNotNull(info.getSupportFragmentManager().findFragmentByTag("Tag.InformationActivityno.device.selected"));
        // The earlier assertOpens calls consumed their intents, so a null here means neither of
        // the last two taps started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(control, "back");
        assertTrue(info.isFinishing());

        // Writing one device and making it current under the app's country lets a newly built
        // screen's preload tap open PreDownloadActivity.
        DeviceInfo device = new DeviceInfo();
        device.setId("en-gt100");
        device.setModelName("GT-100");
        DBManager db = new DBManager(app);
        // The same AppInfo.getCountry() value is used for the write and for the current-device
        // update, so the device is found for that country.
        db.deviceWriteAll(new ArrayList<>(Collections.singletonList(device)), AppInfo.getCountry());
        db.deviceUpdateCurrent("en-gt100", AppInfo.getCountry());
        info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertOpens(shadowOf((WebView) info.findViewById(R.id.webView_common_layout)).getJavascriptInterface("control"),
                "goToPreloadActivity", PreDownloadActivity.class);
    }

    @Test
    public void privacyPolicyLoadsTheCountrysPage() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // assertOpens returns the intent it checked, and that intent is then used to build the
        // privacy screen with the same extras.
        Intent intent = assertOpens(shadowOf((WebView) info.findViewById(R.id.webView_common_layout))
                .getJavascriptInterface("control"), "goToPrivacyActivity", ProductActivity.class);

        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        WebView page = product.findViewById(R.id.webView_common_layout);
        // The page URL comes from the intent's extras and the country, and zoom controls are
        // switched on for it.
        assertEquals("https://www.vendor.example/privacy/index.htm", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void versionScreenShowsNameVersionAndCode() {
        Activity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The name, version name and version code are shown together as one string in a single
        // view.
        assertEquals("Diagnosis GT 1.5.0 (23)", text(activity, R.id.app_version));
        assertEquals(app.getString(R.string.version_title_item), text(activity, R.id.title_txt));
    }

    @Test
    public void licenceScreenListsEveryLicenceFileNumbered() throws Exception {
        Activity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.license_list);
        assertEquals(3, list.getChildCount());
        String zxing;
        try (InputStream in = app.getAssets().open("License/ZXing.license")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            zxing = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String body = ((TextView) list.getChildAt(i)).getText().toString();
            // Each entry reads "N. Title", a blank line, then the licence text and another blank
            // line. The title is the text before the first blank line.
            String title = body.substring(0, body.indexOf("\n\n"));
            // For "1. ZXing" the name is the text after ". ", which is "ZXing"; the number before
            // it must equal the entry's position plus one.
            titles.add(title.substring(title.indexOf(". ") + 2));
            assertEquals((i + 1) + ". ", title.substring(0, title.indexOf(". ") + 2));
            if (title.endsWith(". ZXing")) {
                assertEquals(title + "\n\n" + zxing + "\n\n", body);
            }
        }
        // Sorting drops any dependence on the order in which the screen lists the files, so only
        // the set of titles is checked.
        Collections.sort(titles);
        assertEquals(Arrays.asList("AWS SDK for Android", "Android Support Library", "ZXing"), titles);
    }

    @Test
    public void endUserLicenceShowsTheAgreement() {
        EndUserLicense activity = Robolectric.buildActivity(EndUserLicense.class).setup().get();
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(app.getString(R.string.info_end_user_license_item),
                ((TextView) bar.findViewById(R.id.action_bar_title)).getText().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The agreement text is the first child of the layout's root view, under the activity's
        // content frame.
        TextView agreement = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(agreement.isShown());
        assertEquals(app.getString(R.string.eula_text), agreement.getText().toString());
        // The back button lives in the custom action bar view, and clicking it finishes the
        // screen.
        bar.findViewById(R.id.action_back_item_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consumablesListOpensEmptyWithoutASavedModel() {
        Activity activity = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        assertEquals(app.getString(R.string.consumables_buy_title_item), text(activity, R.id.title_txt));
        // No model has been saved in this test, so the list adapter holds no rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_material)).getAdapter().getCount());
    }

    /** Calls a method of the page's "control" object as info.html does. */
    private static Object tap(Object control, String method, Object... args) throws Exception {
        // Matching is by name only: the first public method with that name is called, so overloads
        // are not told apart. If no method matches, a NoSuchMethodException is thrown.
        for (Method m : control.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets the call go through even when the control object's class is
                // not public.
                m.setAccessible(true);
                return m.invoke(control, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private Intent assertOpens(Object control, String method, Class<? extends Activity> screen) throws Exception {
        tap(control, method);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The method name serves as the failure message, so a failure names the tap that went
        // wrong. If the tap started nothing, started is null and the next call throws.
        assertEquals(method, screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Checking isShown first makes a hidden view fail the test instead of having its text
        // read.
        assertTrue(view.isShown());
        return view.getText().toString();
    }
}
