/*
 * Checks that the PDF viewer opens a small three-page PDF at a requested page with its saved note
 * drawn, passes that page to the note editor, and reports the time spent on a page when it closes;
 * a second test saves a note in the editor when its PDF file is absent. The first test writes a
 * memo-enabled manual file and one note through DBManager for the selected device, then builds
 * ImageDisplayActivity with a DownloadKey, the page as a string and a manual type id. Pages appear
 * only after later work, so the test polls with short sleeps and looper idling, first for the
 * pager's adapter and then for three page bitmaps. It relies on a page bitmap's shadow description
 * naming the size of the note bitmap drawn onto it.
 */
package com.obvovan.diagnosis.gt.ui.display;

import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.note.NoteEditActivity;
import com.obvovan.diagnosis.gt.ui.note.UnSelectedNoteView;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both tests use the file id F1 and the model GT-100 selected through StandIns.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfNotesTest {

    @Rule
    public StandIns standIns = new StandIns();

    /**
     * A minimal PDF whose page tree lists three page objects with a 612 by 792 media box, enough
     * for the viewer to count three pages.
     */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 612 792]>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "5 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n";

    @Test
    public void pdfOpensAtTheAskedPageWithItsNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Records are written straight into the app database so the viewer finds them at setup.
        DBManager db = new DBManager(app);
        selectDevice("gt100", "GT-100");
        ManualFileInfo file = new ManualFileInfo();
        file.setFile_id("F1");
        // MEMO_ABLE lets the file take notes; the edit-note button is expected to be visible
        // later.
        file.setMemoable(ManualFileInfo.MEMO_ABLE);
        // After the list come an empty string, the model, the app's country and the manual type id
        // M1, which the intent passes again as manualTypeId.
        db.manualFileWrite(new ArrayList<>(Collections.singletonList(file)), "", "GT-100", AppInfo.getCountry(), "M1");
        // The note sits on page 2, one-based, at (20, 120), sized 200 by 80 within a 320-wide
        // parent and a 400-high bitmap; its width and height set the size looked for in the page
        // bitmaps.
        NoteInfoObject note = new NoteInfoObject.Builder().setFileId("F1").setPage(2).setNoteContent("check tray")
                .setWidth(200).setHeight(80).setX(20).setY(120).setParentWidth(320).setBitmapHeight(400).build();
        db.insertNoteInfoData(new ArrayList<>(Collections.singletonList(note)), "", "GT-100", AppInfo.getCountry());

        File pdf = new File(app.getFilesDir(), "guide.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // ISO-8859-1 maps each character to one byte, so the file holds the text exactly.
            out.write(PDF.getBytes(StandardCharsets.ISO_8859_1));
        }
        DownloadKey key = DownloadKey.createDownloadKey("manuals/guide.pdf", "F1", true, "Guide");
        key.setFilePath(pdf.getPath());
        Intent open = new Intent(app, ImageDisplayActivity.class)
                .putExtra(ImageDisplayActivity.EXTRA_INTENT_DOWNLOAD_KEY, key)
                .putExtra(ImageDisplayActivity.PDF_INDEX_PAGE, "2")
                .putExtra("manualTypeId", "M1");
        ActivityController<ImageDisplayActivity> controller = Robolectric.buildActivity(ImageDisplayActivity.class, open).setup();
        ImageDisplayActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Up to 100 rounds of a 20 ms sleep plus looper idling, about two seconds, until the pager
        // has its adapter.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, pager.getCurrentItem());
        // The label is one-based and counts all three pages of the PDF.
        assertEquals("2 of 3", ((TextView) viewer.findViewById(R.id.pdf_page_text)).getText().toString());

        // The asked page and its neighbours are drawn; only the asked page has a note drawn on it.
        String drawnNote = "Bitmap (" + (int) note.getWidth() + " x " + (int) note.getHeight() + ")";
        List<String> pages = new ArrayList<>();
        // The pager keeps items 0 and 2 beside item 1, so three ImageViews should get drawables;
        // the list is rebuilt each round so that only the latest state counts.
        for (int i = 0; i < 100 && pages.size() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            pages.clear();
            for (int c = 0; c < pager.getChildCount(); c++) {
                Drawable page = ((ImageView) pager.getChildAt(c)).getDrawable();
                if (page != null) {
                    pages.add(shadowOf(((BitmapDrawable) page).getBitmap()).getDescription());
                }
            }
        }
        assertEquals(3, pages.size());
        int withNote = 0;
        // Only the page that carries the note should show the note bitmap in its description.
        for (String page : pages) {
            withNote += page.contains(drawnNote) ? 1 : 0;
        }
        assertEquals(1, withNote);

        View editNote = viewer.getSupportActionBar().getCustomView().findViewById(R.id.edit_note_btn);
        assertEquals(View.VISIBLE, editNote.getVisibility());
        editNote.performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        // The editor receives the one-based page 2 as an int extra, not the pager index.
        assertEquals(2, edit.getIntExtra(NoteEditActivity.KEY_PAGE, 0));

        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        List<UnSelectedNoteView> notes = new ArrayList<>();
        collectNotes(editor.getWindow().getDecorView(), notes);
        // Each saved note of that page is shown as an UnSelectedNoteView, found by walking the
        // editor's view tree.
        assertEquals(1, notes.size());
        assertEquals("check tray", notes.get(0).getNoteInfo().getNoteContent());

        // 5 s on a page the user turned to records it; closing the viewer uploads the record.
        pager.setCurrentItem(2, true);
        assertEquals("3 of 3", ((TextView) viewer.findViewById(R.id.pdf_page_text)).getText().toString());
        // Waiting just over five seconds puts the page past the five-second mark before the
        // activity is paused.
        Thread.sleep(5200);
        // Pausing, stopping and destroying the activity triggers the upload, which is polled for
        // because it may arrive after destroy returns.
        controller.pause().stop().destroy();
        waitUntil(() -> !standIns.content.collected("sendPDFPageViewTimes").isEmpty());
        // The record carries the file id as resource_id and the page as a one-based string.
        assertEquals("F1", standIns.content.collected("sendPDFPageViewTimes").get(0).get("resource_id"));
        assertEquals("3", standIns.content.collected("sendPDFPageViewTimes").get(0).get("page"));
    }

    @Test
    public void noteAddedOnAPageThatCannotBeDrawnIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        selectDevice("gt100", "GT-100");
        // The path names a file that is never created, so the editor has no page to draw.
        Intent edit = new Intent(app, NoteEditActivity.class).putExtra(NoteEditActivity.KEY_FILE_ID, "F1")
                .putExtra(NoteEditActivity.KEY_PAGE, 1).putExtra(NoteEditActivity.KEY_PATH, new File(app.getFilesDir(), "none.pdf").getPath());
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        View bar = editor.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.add_new_note_btn).performClick();
        // a tap beside the new note ends its editing
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        // The last child of the decor view is taken as the area outside the new note.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        bar.findViewById(R.id.save_note_btn).performClick();
        // The note is read back for F1 and page 1 under the same empty string, model and country
        // used when writing.
        assertEquals(1, new DBManager(app).readNoteInfoObjectList("", "GT-100", AppInfo.getCountry(), "F1", 1).size());
    }

    /**
     * Depth-first collection; the children of a note view are not searched.
     */
    private static void collectNotes(View view, List<UnSelectedNoteView> notes) {
        if (view instanceof UnSelectedNoteView) {
            notes.add((UnSelectedNoteView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNotes(((ViewGroup) view).getChildAt(i), notes);
            }
        }
    }
}
