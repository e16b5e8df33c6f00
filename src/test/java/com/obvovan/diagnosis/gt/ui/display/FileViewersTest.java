/*
 * Drives the file viewer activities and the top screen under Robolectric, each viewer built from
 * an intent carrying a DownloadKey whose path points at a copy of a server object placed in the
 * app's files directory. The video tests poll the ShadowVideoView until it has a path or an error
 * listener, then send touches or errors and read the result the activity sets. The web-page tests
 * read what the shadowed WebView loaded last, and call its JavaScript interface or WebViewClient
 * directly. The top-screen tests select a device through StandIns, open the information popup and
 * search the decor view for action-sheet rows by their text.
 */
package com.obvovan.diagnosis.gt.ui.display;

import static com.obvovan.diagnosis.gt.StandIns.latestDialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The viewers a downloaded file opens in (video, text and other files), started with the download
 * key the file list puts, and the web pages the top screen opens (product page, home-page links).
 */
@RunWith(RobolectricTestRunner.class)
public class FileViewersTest {

    /**
     * Instance rule, so JUnit applies it around each test method of this class.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * The Robolectric application is the context for intents and string resources, and its files
     * directory receives the downloaded copies.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoPlaysAndATapPausesIt() throws Exception {
        // The copy has to exist before the activity is built; the missing-file case in the next
        // test ends in an alert instead.
        File video = downloaded("manuals/gt100/gt100_head_cleaning.mp4");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                viewerIntent(VideoPlayActivity.class, "manuals/gt100/gt100_head_cleaning.mp4", "1002",
                        "Head cleaning video", video)).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        // The test polls with waitUntil rather than asserting right after setup, since the path
        // may be set only by later looper work.
        waitUntil(() -> shadowOf(videoView).getVideoPath() != null);

        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals("Head cleaning video", title(activity));
        // A single ACTION_DOWN at (1, 1), with no ACTION_UP, is enough to move the shadow's state
        // from START to PAUSE.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void videoThatFailsIsDeletedAndItsIdReturned() throws Exception {
        // a file that is gone: OK alert, the caller gets the id back
        File gone = new File(app.getFilesDir(), "gone.mp4");
        VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class,
                viewerIntent(VideoPlayActivity.class, "manuals/gone.mp4", "1002", "Gone", gone)).setup().get();
        // A missing file is reported in an alert with the file_open_fail text right after setup,
        // before any playback is tried.
        assertEquals(app.getString(R.string.file_open_fail), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted before finishing and the result
        // are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(missing.isFinishing());
        // The result intent returns the DownloadKey's file id under extra.current.id, so the
        // caller can tell which entry failed.
        assertEquals("1002", shadowOf(missing).getResultIntent().getStringExtra("extra.current.id"));

        // a file the player can't play: error dialog, the file is deleted
        File video = downloaded("manuals/gt100/gt100_head_cleaning.mp4");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                viewerIntent(VideoPlayActivity.class, "manuals/gt100/gt100_head_cleaning.mp4", "1002",
                        "Head cleaning video", video)).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        // The error listener is polled for because the video view may not have one registered when
        // setup returns.
        waitUntil(() -> shadowOf(videoView).getOnErrorListener() != null);
        // The listener is called directly with a null player and MEDIA_ERROR_UNKNOWN, as a failed
        // playback would call it.
        shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        // This error dialog is a fragment under a fixed tag, so it is looked up through the
        // fragment manager and not through ShadowDialog.
        AlertDialogFragment error = (AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Tag.VideoPlayActivity.video.no.play.dialog");
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the negative button the unplayable file has been deleted, the result code is
        // RESULT_OK and the activity finishes.
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageViewerOfAFileThatIsGoneLeavesOnBack() {
        File gone = new File(app.getFilesDir(), "gone.pdf");
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class,
                viewerIntent(ImageDisplayActivity.class, "manuals/gone.pdf", "1001", "Gone", gone)).setup().get();
        // A PDF path that does not exist still lets the viewer be built, and back then finishes it
        // with no dialog answered first.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void textFileLoadsIntoThePageAndOtherFilesGoThroughThePreviewPage() throws Exception {
        File text = downloaded("manuals/gt100/gt100_setup.txt");
        FileDisplayActivity activity = Robolectric.buildActivity(FileDisplayActivity.class,
                viewerIntent(FileDisplayActivity.class, "manuals/gt100/gt100_setup.txt", "1011",
                        "Quick setup notes", text)).setup().get();
        WebView page = activity.findViewById(R.id.webView_common_layout);
        assertEquals("file:///" + text.getPath(), shadowOf(page).getLastLoadedUrl());
        assertEquals("Quick setup notes", title(activity));

        File image = downloaded("manuals/gt100/gt100_nozzle_check.png");
        FileDisplayActivity preview = Robolectric.buildActivity(FileDisplayActivity.class,
                viewerIntent(FileDisplayActivity.class, "manuals/gt100/gt100_nozzle_check.png", "1003",
                        "Nozzle check pattern", image)).setup().get();
        WebView previewPage = preview.findViewById(R.id.webView_common_layout);
        // Any other file type instead loads the bundled imagePreview.html page, which works
        // through the JavaScript interface registered as control.
        assertEquals("file:///android_asset/imagePreview.html", shadowOf(previewPage).getLastLoadedUrl());
        FileDisplayActivity.JsInteraction control =
                (FileDisplayActivity.JsInteraction) shadowOf(previewPage).getJavascriptInterface("control");
        // Each interface call answers by loading a javascript: URL into the page; idling the
        // looper lets that load happen before the last URL is read.
        control.setImage();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setPreviewUrl('" + image.getPath() + "')", shadowOf(previewPage).getLastLoadedUrl());
        // getFilePath answers with playUrl for the same path, so the last loaded URL changes from
        // setPreviewUrl to playUrl.
        control.getFilePath();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:playUrl('" + image.getPath() + "')", shadowOf(previewPage).getLastLoadedUrl());
    }

    @Test
    public void productRowOpensTheProductPageWhoseLinksLeaveTheApp() throws Exception {
        // The Product Information row shows only once the function list has been filled, hence the
        // wait.
        TopActivity top = openTop();
        RecyclerView functions = top.findViewById(R.id.function_recycler_view);
        waitUntil(() -> rowWith(functions, "Product Information") != null);
        rowWith(functions, "Product Information").performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        // No url extra is set, so the product page chooses its own https address.
        assertNull(intent.getStringExtra("url"));

        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        WebView page = product.findViewById(R.id.webView_common_layout);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        assertTrue(page.getSettings().getBuiltInZoomControls());
        // a file link stays in the page, any other link goes to the browser
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/info.html");
        assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example.com/ink");
        // Any other URL is not loaded; it starts an ACTION_VIEW intent with that URL as its data.
        Intent browser = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.com/ink", browser.getDataString());
    }

    @Test
    public void homePageLinkOpensDirectlyOrThroughAChooser() throws Exception {
        TopActivity top = openTop();
        // two device categories: the user picks one; its model has one link, opened at once
        openHomePageItem(top);
        // The Label Printers model has a single link, so the browser starts with no further sheet;
        // it may start a little later, hence the wait.
        tapSheetRow(top, "Label Printers");
        waitUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent direct = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals("https://labels.example.com/support/lx20", direct.getDataString());

        // the garment model has two links: the user picks a region
        openHomePageItem(top);
        tapSheetRow(top, "Garment Printers");
        // A second sheet lists regions, and the Europe row starts the browser at that region's
        // address.
        tapSheetRow(top, "Europe");
        Intent chosen = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chosen.getAction());
        assertEquals("https://support.example.com/eu/gt100", chosen.getDataString());
    }

    /** The top screen for the GT-100, as it is opened from a viewer's home button. */
    private TopActivity openTop() {
        // The device is selected before the activity is built, so setup sees it.
        selectDevice("en-gt100", "GT-100");
        // isFromHome is passed as the String home, not as a boolean.
        return Robolectric.buildActivity(TopActivity.class,
                new Intent(app, TopActivity.class).putExtra("isFromHome", "home")).setup().get();
    }

    private void openHomePageItem(TopActivity top) {
        // The information button shows a popup window whose list is taken from its content view.
        top.findViewById(R.id.top_information).performClick();
        ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_item_view);
        // Clicks the item at position 0 with no view and id 0, which the list passes on to its
        // item-click listener.
        items.performItemClick(null, 0, 0);
    }

    /** Taps a row of the action sheet the top screen shows over its window. */
    private static void tapSheetRow(Activity activity, String text) throws InterruptedException {
        // A one-element array lets the lambda given to waitUntil store the row it finds, since a
        // lambda can only capture effectively final locals.
        View[] row = new View[1];
        // Each poll searches again from the decor view down, so a sheet attached after the tap is
        // found once it appears.
        waitUntil(() -> (row[0] = sheetRow((ViewGroup) activity.getWindow().getDecorView(), text)) != null);
        row[0].performClick();
        // Advancing the main looper by 500 ms lets delayed work from the tap run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search for a row with the given text, walking children from last to first so
     * that views added later are searched before earlier ones.
     */
    private static View sheetRow(ViewGroup group, String text) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            // A RecyclerView with the action-sheet id is searched only through rowWith; a
            // RecyclerView with another id falls to the ViewGroup branch and is walked like any
            // group.
            if (child instanceof RecyclerView && child.getId() == R.id.action_sheet_item_recycler_view) {
                View row = rowWith((RecyclerView) child, text);
                if (row != null) {
                    return row;
                }
            } else if (child instanceof ViewGroup) {
                View row = sheetRow((ViewGroup) child, text);
                if (row != null) {
                    return row;
                }
            }
        }
        // Null while no attached sheet row has that text, so waitUntil keeps polling.
        return null;
    }

    private static View rowWith(RecyclerView list, String text) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the list attach rows for the
        // items that fit, so getChildCount counts them; rows beyond that area are not found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows of the function list and of action sheets use different label ids, so both are
            // tried.
            for (int id : new int[]{R.id.function_item_text, R.id.recycler_item_text}) {
                View label = row.findViewById(id);
                // contentEquals compares the label's CharSequence, which may be styled text,
                // without turning it into a String first.
                if (label instanceof TextView && text.contentEquals(((TextView) label).getText())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** A copy of the stand-in's object, as a downloaded file. */
    private File downloaded(String key) throws Exception {
        // The copy is named after the key's last segment, for example
        // manuals/gt100/gt100_setup.txt becomes gt100_setup.txt; Files.copy fails if that name
        // already exists.
        File file = new File(app.getFilesDir(), key.substring(key.lastIndexOf('/') + 1));
        // The source path is relative to the directory the tests run in.
        Files.copy(new File("stubs/server/data/s3", key).toPath(), file.toPath());
        return file;
    }

    /** The viewer's intent as DownloadModule puts it for a local file. */
    private Intent viewerIntent(Class<?> viewer, String key, String fileId, String name, File file) {
        DownloadKey downloadKey = DownloadKey.createDownloadKey(key, fileId, true, name);
        // Setting the file path makes the viewer open this local copy; the key travels under the
        // intent_download_key extra.
        downloadKey.setFilePath(file.getPath());
        return new Intent(app, viewer).putExtra("intent_download_key", downloadKey);
    }

    private static String title(android.support.v7.app.AppCompatActivity activity) {
        // The title is read from the custom action-bar view's text, not from the activity's own
        // title.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title))
                .getText().toString();
    }
}
