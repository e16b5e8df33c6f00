/*
 * Shows one page of a PDF file with text notes laid over it, and lets the user add, edit, recolor
 * and delete those notes before storing them in a database. onCreate reads the file id, page and
 * path from the Intent, builds two full-window FrameLayouts on the decor view, fills the lower one
 * with the page's saved notes, and renders the page to a Bitmap on a thread pool. A note being
 * edited lives alone in the upper selectedLayer as a SelectedNoteView, driven by the bottom tool
 * bar. Closing it turns it back into an UnSelectedNoteView below. Saving writes every unselected
 * note, removes the ids queued by deletions, and finishes.
 */
package com.obvovan.diagnosis.gt.ui.note;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.DensityUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tv.loilo.pdf.PdfRendererCompat;

/**
 * Implements AlertDialogFragment.OnClickListener so that the delete, save and content-limit
 * dialogs all report their buttons to onClick, which tells them apart by fragment tag.
 */
public class NoteEditActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {


    private static final String TAG = "Tag." + NoteEditActivity.class.getSimpleName();

    /**
     * Fragment tags for the dialogs. onClick routes a button press by comparing the dialog's tag
     * with these, so each value must stay distinct.
     */
    private static final String TAG_DELETE_NOTE_DIALOG = TAG + "delete.note.dialog";
    private static final String TAG_WAIT_PDF_PROGRESS_DIALOG = TAG + "wait.pdf.progress.dialog";
    private static final String TAG_WAIT_CREATE_BITMAP_PROGRESS_DIALOG = TAG + "wait.create.bitmap.progress.dialog";
    private static final String TAG_SAVE_NOTE_DIALOG = TAG + "save.note.dialog";
    private static final String DIALOG_CONTENT_MAX = "content_max_dialog";

    /**
     * Height in dp of the custom action bar. It is converted with DensityUtil.dip2px and added to
     * the status bar height to give the top margin of unSelectedLayer, the amount removed from
     * screenHeight, and the starting y of a new note.
     */
    private static final int TITTLE_HEIGHT = 56;
    private static final String STR_EMP = "";
    public static final String KEY_FILE_ID = "key_file_id";
    public static final String KEY_PAGE = "key_page";
    public static final String KEY_PATH = "key_path";
    /**
     * True while a note is open for editing, meaning a SelectedNoteView is in selectedLayer and
     * selectedLayer is attached to viewGroup. Adding a note and tapping an unselected note both do
     * nothing while it is true, so only one note is ever open at a time.
     */
    private boolean isShow = false;
    /**
     * Holds a value from 1 to 4, matching the "color" entries built by getColorDataList. It is
     * reset to 1 when a new note is added and taken from the note's background color when an
     * existing note is opened.
     */
    private int currentSelectedColor = 1;
    private String fileId = STR_EMP;
    /**
     * The page number is 1-based. It defaults to 1 when the Intent has no KEY_PAGE, and rendering
     * opens index currentPage - 1.
     */
    private int currentPage = 1;
    private String filePath = STR_EMP;

    private ImageButton inputTextBtn;
    private ImageButton selectColorBtn;
    private Button doneBtn;
    private EditText inputEditText;
    private ViewGroup viewGroup;
    private ViewGroup unSelectedLayer;
    private ViewGroup selectedLayer;
    private SelectedNoteView selectedNoteView;
    private View bottomToolBar;
    private ColorSelectAdapter adapter;
    /**
     * screenWidth and screenHeight are set once by getScreenWidthAndHeight. The bitmap sizes and
     * margins stay 0 until the page render finishes, and createNewSelectedNoteView reads whatever
     * values they hold at that moment.
     */
    private int screenWidth;
    private int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private int marginHorizontal;
    private int marginVertical;




    /**
     * Only one of the two renderers is created, chosen by SDK level in initBitmap. The render task
     * also uses that renderer as its lock, and onDestroy closes it.
     */
    ParcelFileDescriptor fd = null;
    PdfRendererCompat renderer = null;
    PdfRenderer pdfRenderer = null;

    private ProgressDialogFragment progressDialogFragment;

    /**
     * Ids of stored notes that the user deleted in this session. Notes with id 0 are never added.
     * saveNoteInfo deletes each queued id from the database after the insert.
     */
    private ArrayList<Integer> deleteNoteIdList = new ArrayList<>();

    /**
     * Set to true when a note is added or opened. The quit button and back key use it to decide
     * between showing the save dialog and finishing directly.
     */
    private boolean isEdited = false;
    /**
     * Makes sure only one content-limit dialog is shown at a time. It is cleared when that dialog
     * is shown and set again when the dialog reports any button in onClick.
     */
    private boolean isShowDialog = true;

    /**
     * Renders page currentPage into a bitmap whose height is screenHeight and whose width keeps
     * the page's aspect ratio. The size is computed in int arithmetic, so for screenHeight 1600
     * and a 612 x 792 page the width is 1600*612/792 = 1236. Any exception yields null, so callers
     * must check for it. A wait dialog covers the work from onPreExecute to onPostExecute.
     */
    private class PdfConvertedTasks extends AsyncTaskWithTPE<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Kept in a field so that onPostExecute, which runs on another callback, can dismiss
            // it.
            progressDialogFragment = DialogFactory.createWaitProgressDialog(getBaseContext());
            progressDialogFragment.show(getSupportFragmentManager(), TAG_WAIT_PDF_PROGRESS_DIALOG);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // Build.VERSION_CODES.LOLLIPOP以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Rendering holds the renderer's monitor, so two tasks never have a page open on
                // the same renderer at once. PdfRenderer allows only one open page at a time.
                synchronized (Preconditions.checkNotNull(pdfRenderer)) {
                    PdfRenderer.Page pages = null;

                    try {

                        // openPage takes a 0-based index. An out-of-range page throws
                        // IllegalArgumentException, which the catch below turns into a null
                        // result.
                        pages = pdfRenderer.openPage(currentPage - 1);
                        int width = pages.getWidth();
                        int height = pages.getHeight();
                        Bitmap bitmap = Bitmap.createBitmap(Math.round(screenHeight * width / height), screenHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // A new ARGB_8888 bitmap starts transparent. Painting it white first keeps
                        // areas the page leaves unpainted from showing through.
                        canvas.drawColor(Color.WHITE);
                        // Passing null for both the clip and the transform renders the whole page
                        // scaled to fill the bitmap.
                        pages.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        return bitmap;

                    } catch (IllegalStateException e) {
                        return null;
                    } catch (IllegalArgumentException e) {
                        return null;
                    } catch (Exception e) {
                        return null;
                    } finally {
                        // Closing the page in finally frees the renderer for the next openPage,
                        // whether rendering returned a bitmap or failed.
                        if (pages != null) {
                            pages.close();
                        }
                    }
                }


            } else {

                // Mirrors the branch above using the compat renderer on SDK levels below LOLLIPOP,
                // with the same 0-based index, white fill and null-on-failure rules.
                synchronized (Preconditions.checkNotNull(renderer)) {
                    PdfRendererCompat.Page pages = null;

                    try {
                        pages = renderer.openPage(currentPage - 1);
                        int width = pages.getWidth();
                        int height = pages.getHeight();
                        Bitmap bitmap = Bitmap.createBitmap(Math.round(screenHeight * width / height), screenHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        pages.render(bitmap, null, null, 1);

                        return bitmap;

                    } catch (IllegalStateException e) {
                        return null;
                    } catch (IllegalArgumentException e) {
                        return null;
                    } catch (Exception e) {
                        return null;
                    } finally {
                        if (pages != null) {
                            pages.close();
                        }
                    }

                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The subclass in initBitmap calls super.onPostExecute, so this dismissal still runs
            // after the image is placed.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
            super.onPostExecute(bitmap);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit_layout);

        // getStringExtra returns null when an extra is absent, which replaces the empty-string
        // defaults of fileId and filePath.
        Intent intent = getIntent();
        fileId = intent.getStringExtra(KEY_FILE_ID);
        currentPage = intent.getIntExtra(KEY_PAGE, 1);
        filePath = intent.getStringExtra(KEY_PATH);
        viewGroup = (ViewGroup) this.getWindow().getDecorView();
        // Must run before initBitmap, because the rendered height comes from screenHeight.
        // initLayer must also run before initSavedNote and initBitmap, since both add children to
        // unSelectedLayer.
        getScreenWidthAndHeight();

        initActionBar();
        initLayer();
        initBottomToolBar();
        // Saved notes are added to unSelectedLayer before the page image exists. initBitmap later
        // inserts the image at index 0, so it sits beneath every note. saveNoteInfo skips the image
        // and reads only the note views.
        initSavedNote();
        initBitmap();

    }


    /**
     * Opens the file read-only and creates the renderer that matches the SDK branch of
     * PdfConvertedTasks. On IOException it returns without starting the task, leaving the saved
     * notes with no page image beneath them. Otherwise the task runs on
     * AsyncTask.THREAD_POOL_EXECUTOR.
     */
    private void initBitmap() {

        try {
            fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pdfRenderer = new PdfRenderer(fd);

            } else {
                // pdfをレンダリングするためのクラスを生成
                renderer = new PdfRendererCompat(fd);
            }

        } catch (IOException e) {
            return;
        }

        new PdfConvertedTasks() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageView imageView = new ImageView(getBaseContext());
                    imageView.setImageBitmap(bitmap);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The recorded size is what createNewSelectedNoteView passes into each new
                    // note's NoteInfoObject.
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();

                    Preconditions.checkNotNull(unSelectedLayer).addView(imageView, 0);

                    // Only one margin is set per render, and the other keeps 0. If the bitmap is
                    // narrower than the screen, for example 900 px on a 1080 px screen,
                    // marginHorizontal is (1080 - 900) / 2 = 90. If it is wider, for example a
                    // 1236 x 1600 bitmap on 1080 px, marginVertical is (1600 - 1600*1080/1236) / 2
                    // = (1600 - 1398) / 2 = 101.
                    if (screenWidth >= bitmap.getWidth()) {

                        marginHorizontal = (screenWidth - bitmap.getWidth()) / 2;
                    } else {
                        marginVertical = (bitmap.getHeight() - bitmap.getHeight() * screenWidth / bitmap.getWidth()) / 2;
                    }
                }

                super.onPostExecute(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * screenHeight is the display height minus the action bar and status bar, which is the space
     * below unSelectedLayer's top margin. If dip2px gives 168 and the status bar is 72, a 1920 px
     * display yields 1680.
     */
    private void getScreenWidthAndHeight() {

        WindowManager wm = this.getWindowManager();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels - DensityUtil.dip2px(this.getBaseContext(), TITTLE_HEIGHT) - DensityUtil.getStatusBarHeight(this.getBaseContext());
    }


    /**
     * Replaces the action bar's content with a custom layout holding the quit, add and save
     * buttons. With no action bar, none of those buttons is wired up.
     */
    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.edit_note_action_bar);

            actionBar.setElevation(0);
            setActionBarListener(actionBar);

        }

    }

    private void setActionBarListener(ActionBar actionBar) {
        View view = actionBar.getCustomView();
        ImageButton quitBtn = (ImageButton) view.findViewById(R.id.edit_done_image_view);
        ImageButton addNoteBtn = (ImageButton) view.findViewById(R.id.add_new_note_btn);
        ImageButton saveNoteBtn = (ImageButton) view.findViewById(R.id.save_note_btn);
        quitBtn.setOnClickListener(onQuitBtnClick());
        addNoteBtn.setOnClickListener(addNoteBtnClick());
        saveNoteBtn.setOnClickListener(onSaveBtnClick());


    }

    /**
     * While a note is open, back closes that note instead of leaving the screen. Otherwise it asks
     * to save only if something was edited.
     */
    @Override
    public void onBackPressed() {
        if (!isShow) {
            if(isEdited){
                AlertDialogFragment dialogFragment = DialogFactory.createSaveNoteDialog(this.getBaseContext());
                dialogFragment.show(getSupportFragmentManager(), TAG_SAVE_NOTE_DIALOG);
            }else{
                finish();
            }
        } else {
            recoverScroll();
            selectedNoteViewToUnSelected();
        }

    }

    /**
     * Undoes the scroll offsets that editTextHeightListener applies to keep an open note above the
     * keyboard. Every path that closes a note calls this first.
     */
    private void recoverScroll() {
        Preconditions.checkNotNull(viewGroup).scrollTo(0, 0);
        Preconditions.checkNotNull(selectedLayer).scrollTo(0, 0);
        Preconditions.checkNotNull(unSelectedLayer).scrollTo(0, 0);
    }

    @NonNull
    private View.OnClickListener onQuitBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    AlertDialogFragment dialogFragment = DialogFactory.createSaveNoteDialog(NoteEditActivity.this.getBaseContext());
                    dialogFragment.show(getSupportFragmentManager(), TAG_SAVE_NOTE_DIALOG);
                } else {
                    finish();
                }
            }
        };
    }


    private View.OnClickListener onSaveBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNoteInfo();
            }
        };
    }

    /**
     * Runs synchronously on the calling thread, showing a progress dialog around the database
     * work. A note still open in selectedLayer is not a child of unSelectedLayer, so it is not
     * collected here.
     */
    private void saveNoteInfo() {

        ProgressDialogFragment dialogFragment = DialogFactory.createSaveNoteInfoProgressDialog(this.getBaseContext());
        dialogFragment.show(getSupportFragmentManager(), TAG_WAIT_CREATE_BITMAP_PROGRESS_DIALOG);

        ArrayList<NoteInfoObject> objects = new ArrayList<>();

        // The page image, when present, is child 0 and is skipped. Only UnSelectedNoteView
        // children are read as notes.
        for (int i = 0; i < Preconditions.checkNotNull(unSelectedLayer).getChildCount(); i++) {
            View child = unSelectedLayer.getChildAt(i);
            if (!(child instanceof UnSelectedNoteView)) {
                continue;
            }
            UnSelectedNoteView noteView = (UnSelectedNoteView) child;
            NoteInfoObject obj = noteView.getNoteInfo();
            objects.add(obj);
        }

        // Notes are stored under the user name, device model name and country. The same three keys
        // are used for deletion below and for reading in initSavedNote.
        Preconditions.checkNotNull(dbManager).insertNoteInfoData(objects,
                Preconditions.checkNotNull(userInfo).getUserName(),
                Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());


        // Deletions run after the insert, one database call per queued id.
        if(deleteNoteIdList.size() > 0){
            for(int i =0 ;i< deleteNoteIdList.size();i++){
                Preconditions.checkNotNull(dbManager).deleteNoteInfoById(
                        Preconditions.checkNotNull(userInfo).getUserName(),
                        Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(), deleteNoteIdList.get(i));
            }
        }


        dialogFragment.dismiss();

        // RESULT_OK tells the caller that notes were saved. Paths that finish without saving leave
        // the default result, RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Opens a fresh note. It attaches selectedLayer over the page, shows the text panel of the
     * tool bar 112 dp above the bottom, resets the color to 1, and adds a new SelectedNoteView.
     * The tool bar itself is attached to selectedLayer only later, when the note is tapped
     * (onObjectClick).
     */
    private View.OnClickListener addNoteBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShow) {
                    // Added as the last child of the decor view, so it draws above unSelectedLayer
                    // and catches taps outside the note.
                    Preconditions.checkNotNull(viewGroup).addView(selectedLayer);
                    Preconditions.checkNotNull(bottomToolBar).setY(viewGroup.getHeight() - DensityUtil.dip2px(getBaseContext(), 112));
                    bottomToolBar.findViewById(R.id.edit_note_text_layout).setVisibility(View.VISIBLE);
                    bottomToolBar.findViewById(R.id.select_note_color_layout).setVisibility(View.GONE);
                    // This runs while selectedNoteView is still null, so the TextWatcher ignores
                    // the change instead of pushing empty text into a note.
                    Preconditions.checkNotNull(inputEditText).setText("");
                    currentSelectedColor = 1;
                    Preconditions.checkNotNull(adapter).setDataList(getColorDataList(currentSelectedColor));
                    adapter.notifyDataSetChanged();
                    selectedNoteView = createNewSelectedNoteView();
                    Preconditions.checkNotNull(selectedLayer).addView(selectedNoteView);
                    isShow = true;
                    isEdited = true;

                }
            }
        };
    }


    /**
     * unSelectedLayer is attached at once, with a top margin that clears the action bar, and holds
     * the page image and the closed notes. selectedLayer has no margin and starts detached. It is
     * attached only while a note is open, and a tap on it outside the note closes that note.
     */
    private void initLayer() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, DensityUtil.dip2px(getBaseContext(), TITTLE_HEIGHT) + DensityUtil.getStatusBarHeight(getBaseContext()), 0, 0);
        unSelectedLayer = new FrameLayout(getBaseContext());
        unSelectedLayer.setLayoutParams(params);
        Preconditions.checkNotNull(viewGroup).addView(unSelectedLayer);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        selectedLayer = new FrameLayout(getBaseContext());
        selectedLayer.setLayoutParams(params1);
        selectedLayer.setOnClickListener(selectedLayerClick());
    }

    @NonNull
    private View.OnClickListener selectedLayerClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverScroll();
                selectedNoteViewToUnSelected();
            }
        };
    }

    /**
     * Closes the open note. It hides the keyboard, waits 200 ms, takes the note's info from
     * selectedLayer, detaches the layer, and rebuilds the note as an UnSelectedNoteView. It
     * expects a note to be open, because it casts child 0 of selectedLayer without a check.
     */
    private void selectedNoteViewToUnSelected() {

        try {
            hideSoftKeyboard(inputEditText);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Child 0 is always the note, because the tool bar is added to selectedLayer only after
        // the note.
        SelectedNoteView view = (SelectedNoteView) Preconditions.checkNotNull(selectedLayer).getChildAt(0);
        NoteInfoObject noteInfo = view.getNoteInfo();
        selectedLayer.removeAllViews();
        Preconditions.checkNotNull(viewGroup).removeView(selectedLayer);

        // The rebuilt note is appended to unSelectedLayer, so it draws above the other notes while
        // the page image stays at index 0.
        createUnSelectedNote(noteInfo);
        // This runs before selectedNoteView is cleared, so the watcher still updates the detached
        // SelectedNoteView. The unselected copy was already built from a new NoteInfoObject and is
        // not touched.
        Preconditions.checkNotNull(inputEditText).setText(STR_EMP);
        selectedNoteView = null;
        isShow = false;


    }

    /**
     * Builds a new NoteInfoObject, so width and height are recomputed from the text and the update
     * time becomes now. The margins are then copied from the source, which keeps the values a
     * saved note was stored with rather than the current fields. The view's click listener lets it
     * be reopened.
     */
    private void createUnSelectedNote(NoteInfoObject noteInfo) {
        NoteInfoObject unSelectedNoteInfo = createNoteInfoObject(noteInfo.getId(), noteInfo.getNoteContent(),
                noteInfo.getBackgroundColor(), noteInfo.getX(), noteInfo.getY(), noteInfo.getBitmapWidth(), noteInfo.getBitmapHeight());
        unSelectedNoteInfo.setMarginHorizontal(noteInfo.getMarginHorizontal());
        unSelectedNoteInfo.setMarginVertical(noteInfo.getMarginVertical());

        UnSelectedNoteView unSelectedNoteView = new UnSelectedNoteView(getBaseContext());
        unSelectedNoteView.setNoteViewClickListener(unSelectedNoteViewClick());
        unSelectedNoteView.setNoteInfo(unSelectedNoteInfo);
        Preconditions.checkNotNull(unSelectedLayer).addView(unSelectedNoteView);
    }

    /**
     * Opening a note creates a selected copy and removes this view. Taps are ignored while another
     * note is open.
     */
    @NonNull
    private UnSelectedNoteView.OnNoteViewClickListener unSelectedNoteViewClick() {
        return new UnSelectedNoteView.OnNoteViewClickListener() {
            @Override
            public void onNoteViewClick(View view, NoteInfoObject noteInfo) {
                if(!isShow){
                    createSelectedNote(noteInfo);
                    Preconditions.checkNotNull(unSelectedLayer).removeView(view);
                }
            }
        };
    }


    /**
     * Inflated once and not attached to any parent here. It starts on the text panel. Of the two
     * panel buttons, the disabled one marks the panel currently shown, and editTextBtnClick and
     * colorSelectBtnClick swap them.
     */
    private void initBottomToolBar() {
        if (bottomToolBar == null) {
            bottomToolBar = this.getLayoutInflater().inflate(R.layout.bottom_tool_bar, null);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Preconditions.checkNotNull(bottomToolBar).setLayoutParams(params);

            inputTextBtn = (ImageButton) bottomToolBar.findViewById(R.id.edit_text_tool_btn);
            inputTextBtn.setOnClickListener(editTextBtnClick());
            selectColorBtn = (ImageButton) bottomToolBar.findViewById(R.id.select_color_tool_btn);
            selectColorBtn.setOnClickListener(colorSelectBtnClick());
            inputTextBtn.setEnabled(false);
            selectColorBtn.setEnabled(true);
            doneBtn = (Button) bottomToolBar.findViewById(R.id.bottom_tool_done_btn);
            doneBtn.setOnClickListener(bottomDoneBtnClick());
            inputEditText = (EditText) bottomToolBar.findViewById(R.id.note_edit_text);
            inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(editTextHeightListener());
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, final int start, int before, int count) {

                   String content = inputEditText.getText().toString();

                    int width = DensityUtil.getTextWidth(NoteEditActivity.this.getBaseContext(),content, 14);

                    if(selectedNoteView != null){
                        boolean flag = selectedNoteView.onContentChange(content, width);

                        if(!flag){

                            if(isShowDialog){
                                isShowDialog = false;
                                AlertDialogFragment dialogFragment = DialogFactory.createNoteContentMax(NoteEditActivity.this.getBaseContext());
                                dialogFragment.show(getSupportFragmentManager(),DIALOG_CONTENT_MAX);
                            }

                            try {
                                String text = selectedNoteView.getNoteInfo().getNoteContent();
                                text = text.substring(0, start);
                                inputEditText.setText(text);
                                inputEditText.setSelection(selectedNoteView.getNoteInfo().getNoteContent().length());

                            } catch (IndexOutOfBoundsException e) {
                               e.printStackTrace();
                            }
                        }

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The color grid has four columns, one per entry of getColorDataList.
            adapter = new ColorSelectAdapter(getBaseContext());
            adapter.setDataList(getColorDataList(currentSelectedColor));
            adapter.setListener(colorItemClickListener());

            RecyclerView recyclerView = (RecyclerView) bottomToolBar.findViewById(R.id.color_select_recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 4));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

        }
    }

    /**
     * Reads the notes of this file and page for the current user, model and country.
     * Collections.sort uses NoteInfoObject's own ordering, and notes added later draw above
     * earlier ones.
     */
    private void initSavedNote() {
        ArrayList<NoteInfoObject> objects = Preconditions.checkNotNull(dbManager).readNoteInfoObjectList(
                Preconditions.checkNotNull(userInfo).getUserName(),
                Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(), fileId, currentPage);
        Collections.sort(objects);
        for (NoteInfoObject noteInfo : objects) {
            createUnSelectedNote(noteInfo);
        }
    }


    @NonNull
    private ViewTreeObserver.OnGlobalLayoutListener editTextHeightListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                Preconditions.checkNotNull(viewGroup).getWindowVisibleDisplayFrame(r);

                int softKeyboardHeight = DensityUtil.getNavigationBarHeight(NoteEditActivity.this);
                int bodyHeight = viewGroup.getRootView().getHeight() - r.bottom;

                if (selectedNoteView != null) {
                    // selectedNoteView reaches below the top of the bottomToolBar
                    if (selectedNoteView.getY() + (viewGroup.getHeight() / 4)
                            > viewGroup.getHeight() - DensityUtil.dip2px(getBaseContext(), 112) - softKeyboardHeight) {

                        // Example with viewGroup height 1920, 112 dp = 336 px, softKeyboardHeight
                        // 144 and bodyHeight 800: a note at y 1100 has its edge at 1580, above
                        // 1920 - 336 - 144 = 1440. 1580 - 1920 + 144 = -196 is negative, so the
                        // tool bar goes to 1580 and viewGroup scrolls by 656. If the tool bar is
                        // attached, the layers scroll by 336 - 196 = 140, and the note is told 656
                        // + 140 = 796.
                        if (selectedNoteView.getY() + (viewGroup.getHeight() / 4) - viewGroup.getHeight() + softKeyboardHeight < 0) {
                            // 将bottomtoolbar 跟随selectedview
                            Preconditions.checkNotNull(bottomToolBar).setY(selectedNoteView.getY() + (viewGroup.getHeight() / 4));
                            viewGroup.scrollTo(0, bodyHeight - softKeyboardHeight);
                            if (Preconditions.checkNotNull(selectedLayer).indexOfChild(bottomToolBar) != -1) {
                                selectedLayer.scrollTo(0, DensityUtil.dip2px(getBaseContext(), 112) - (int) (viewGroup.getHeight() - softKeyboardHeight - selectedNoteView.getY() - (viewGroup.getHeight() / 4)));
                                Preconditions.checkNotNull(unSelectedLayer).scrollTo(0, DensityUtil.dip2px(getBaseContext(), 112) - (int) (viewGroup.getHeight() - softKeyboardHeight - selectedNoteView.getY() - (viewGroup.getHeight() / 4)));
                                selectedNoteView.setScrollHeight(bodyHeight - softKeyboardHeight + DensityUtil.dip2px(getBaseContext(), 112) - (int) (viewGroup.getHeight() - softKeyboardHeight - selectedNoteView.getY() - (viewGroup.getHeight() / 4)));
                            }
                        } else {
                            // The note's edge reaches past the full height minus
                            // softKeyboardHeight. The tool bar is pinned at that height, and the
                            // layers scroll by the whole 112 dp.
                            Preconditions.checkNotNull(bottomToolBar).setY(viewGroup.getHeight() - softKeyboardHeight);
                            viewGroup.scrollTo(0, bodyHeight - softKeyboardHeight);
                            if (Preconditions.checkNotNull(selectedLayer).indexOfChild(bottomToolBar) != -1) {
                                selectedLayer.scrollTo(0, DensityUtil.dip2px(getBaseContext(), 112));
                                Preconditions.checkNotNull(unSelectedLayer).scrollTo(0, DensityUtil.dip2px(getBaseContext(), 112));
                                selectedNoteView.setScrollHeight(bodyHeight - softKeyboardHeight + DensityUtil.dip2px(getBaseContext(), 112));
                            }
                        }

                    } else if (selectedNoteView.getY() + (viewGroup.getHeight() / 4) > viewGroup.getHeight() - DensityUtil.dip2px(getBaseContext(), 112) - bodyHeight) {

                        // 将bottomtoolbar 跟随selectedview
                        Preconditions.checkNotNull(bottomToolBar).setY(selectedNoteView.getY() + (viewGroup.getHeight() / 4));

                        // With height 1920, 336 px and bodyHeight 800, a note at y 400 has its
                        // edge at 880, above 784. If the tool bar is attached, viewGroup scrolls
                        // by 880 - 1920 + 336 + 800 = 96. Otherwise nothing scrolls.
                        if (Preconditions.checkNotNull(selectedLayer).indexOfChild(bottomToolBar) != -1) {
                            viewGroup.scrollTo(0, (int) (selectedNoteView.getY() + (viewGroup.getHeight() / 4) - viewGroup.getHeight() + DensityUtil.dip2px(getBaseContext(), 112) + bodyHeight));
                            selectedNoteView.setScrollHeight((int) (selectedNoteView.getY() + (viewGroup.getHeight() / 4) - viewGroup.getHeight() + DensityUtil.dip2px(getBaseContext(), 112) + bodyHeight));
                        } else {
                            viewGroup.scrollTo(0, 0);
                            selectedNoteView.setScrollHeight(0);

                        }

                    } else {
                        // With the same numbers, a note at y 200 has its edge at 680, at or below
                        // 784. The tool bar sits at 784, directly above the hidden area, and no
                        // scroll is needed.
                        Preconditions.checkNotNull(bottomToolBar).setY(viewGroup.getHeight() - DensityUtil.dip2px(getBaseContext(), 112) - bodyHeight);
                        viewGroup.scrollTo(0, 0);
                        selectedNoteView.setScrollHeight(0);
                    }
                }

            }
        };
    }

    /**
     * The "color" value is one of 1 to 4. It requires an open note, which holds because the color
     * panel is reachable only from the tool bar of an open note. Rebuilding the list leaves only
     * the chosen entry flagged as selected.
     */
    @NonNull
    private ColorSelectAdapter.OnColorItemClickListener colorItemClickListener() {
        return new ColorSelectAdapter.OnColorItemClickListener() {
            @Override
            public void onColorItemClick(Map<String, Object> data, int adapterPosition) {
                currentSelectedColor = (int) data.get("color");
                Preconditions.checkNotNull(selectedNoteView).onColorChange(currentSelectedColor);
                Preconditions.checkNotNull(adapter).setDataList(getColorDataList(currentSelectedColor));
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Reuses the passed NoteInfoObject as it is, keeping its id. selectedNoteView is assigned
     * before setText, so the watcher checks the existing text against this note's size limit.
     */
    private void createSelectedNote(NoteInfoObject object) {
        if (!isShow) {
            selectedNoteView = new SelectedNoteView(this.getBaseContext());
            selectedNoteView.setClickListener(deleteBtnClick());
            selectedNoteView.setNoteInfo(object);
            Preconditions.checkNotNull(selectedLayer).addView(selectedNoteView);
            Preconditions.checkNotNull(viewGroup).addView(selectedLayer);
            currentSelectedColor = object.getBackgroundColor();
            Preconditions.checkNotNull(inputEditText).setText(object.getNoteContent());
            inputEditText.setSelection(object.getNoteContent().length());
            Preconditions.checkNotNull(adapter).setDataList(getColorDataList(currentSelectedColor));
            adapter.notifyDataSetChanged();
            isShow = true;
            isEdited = true;
        }
    }

    @NonNull
    private View.OnClickListener bottomDoneBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverScroll();
                selectedNoteViewToUnSelected();
            }
        };
    }


    /**
     * A new note gets id 0, which marks it as never stored. It starts at x 0 and at the top edge
     * below the action bar. The bitmap sizes are 0 if the page has not finished rendering.
     */
    private SelectedNoteView createNewSelectedNoteView() {
        SelectedNoteView noteView = new SelectedNoteView(NoteEditActivity.this.getBaseContext());
        noteView.setClickListener(deleteBtnClick());
        NoteInfoObject noteInfo = createNoteInfoObject(0, STR_EMP, currentSelectedColor, 0, DensityUtil.dip2px(getBaseContext(), TITTLE_HEIGHT) + DensityUtil.getStatusBarHeight(getBaseContext()), bitmapWidth, bitmapHeight);
        noteView.setNoteInfo(noteInfo);

        return noteView;
    }


    /**
     * The box size is derived from the text at size 14. For example, a text width of 200, 35 dp =
     * 105 px, a line height of 40 and 2 rows give a width of 200 + 60 + 105 = 365 and a height of
     * 40*2 + 40 + 105 = 225. The parent sizes come from the default display, and fileId and
     * currentPage tie the note to this page.
     */
    private NoteInfoObject createNoteInfoObject(int id, String content, int color, float x, float y, float pageBitmapWidth, float pageBitmapHeight) {
        NoteInfoObject noteContainerInfo;

        int width = DensityUtil.getTextWidth(this.getBaseContext(),content, 14);
        int height = DensityUtil.getTextHeight(this.getBaseContext(),14);
        int row = DensityUtil.getTextRow(content);

        NoteInfoObject.Builder builder = new NoteInfoObject.Builder();
        noteContainerInfo = builder.setNoteContent(content)
                .setNoteTextSize(14)
                .setActionBarHeight(DensityUtil.dip2px(this.getBaseContext(), TITTLE_HEIGHT) + DensityUtil.getStatusBarHeight(this.getBaseContext()))
                .setParentWidth(this.getWindowManager().getDefaultDisplay().getWidth())
                .setParentHeight(this.getWindowManager().getDefaultDisplay().getHeight())
                .setBitmapWidth(pageBitmapWidth)
                .setBitmapHeight(pageBitmapHeight)
                .setBackgroundColor(color)
                .setWidth(width + 60 + DensityUtil.dip2px(this.getBaseContext(), 35))
                .setHeight(height * row + 20 * 2 + DensityUtil.dip2px(this.getBaseContext(), 35))
                .setX(x)
                .setY(y)
                .setId(id)
                .setFileId(fileId)
                .setPage(currentPage)
                .setUpdateTime(System.currentTimeMillis())
                .setMarginHorizontal(marginHorizontal)
                .setMarginVertical(marginVertical).build();
        return noteContainerInfo;
    }

    /**
     * Switches to the text panel, moves the tool bar 112 dp above the bottom of the decor view,
     * and shows the keyboard.
     */
    @NonNull
    private View.OnClickListener editTextBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preconditions.checkNotNull(inputEditText).requestFocus();
                showSoftKeyboard(inputEditText);
                Preconditions.checkNotNull(bottomToolBar).setY(Preconditions.checkNotNull(viewGroup).getHeight() - DensityUtil.dip2px(NoteEditActivity.this.getBaseContext(), 112));

                bottomToolBar.findViewById(R.id.edit_note_text_layout).setVisibility(View.VISIBLE);
                bottomToolBar.findViewById(R.id.select_note_color_layout).setVisibility(View.GONE);
                Preconditions.checkNotNull(inputTextBtn).setEnabled(false);
                Preconditions.checkNotNull(selectColorBtn).setEnabled(true);
            }
        };
    }

    /**
     * Hides the keyboard and switches the tool bar to the color grid at the same position.
     */
    @NonNull
    private View.OnClickListener colorSelectBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(inputEditText);
                Preconditions.checkNotNull(bottomToolBar).setY(Preconditions.checkNotNull(viewGroup).getHeight() - DensityUtil.dip2px(NoteEditActivity.this.getBaseContext(), 112));
                bottomToolBar.findViewById(R.id.edit_note_text_layout).setVisibility(View.GONE);
                bottomToolBar.findViewById(R.id.select_note_color_layout).setVisibility(View.VISIBLE);

                Preconditions.checkNotNull(inputTextBtn).setEnabled(true);
                Preconditions.checkNotNull(selectColorBtn).setEnabled(false);
            }
        };
    }

    /**
     * A single listener shared by every SelectedNoteView. The delete button records the view and
     * asks for confirmation. The first tap on the note attaches the tool bar and keyboard, and a
     * second tap, once the tool bar is attached, closes the note.
     */
    @NonNull
    private SelectedNoteView.OnObjectClickListener deleteBtnClick() {
        return new SelectedNoteView.OnObjectClickListener() {
            @Override
            public void onDeleteBtnClick(View view) {
                selectedNoteView = (SelectedNoteView) view;
                AlertDialogFragment dialogFragment = DialogFactory.createDeleteNoteDialog(NoteEditActivity.this.getBaseContext());
                dialogFragment.show(getSupportFragmentManager(),TAG_DELETE_NOTE_DIALOG);
            }

            @Override
            public void onObjectClick(View view, NoteInfoObject noteInfo) {
                // indexOfChild returns -1 while the tool bar is not yet in selectedLayer.
                if (!(Preconditions.checkNotNull(selectedLayer).indexOfChild(bottomToolBar) != -1)) {
                    Preconditions.checkNotNull(bottomToolBar).findViewById(R.id.edit_note_text_layout).setVisibility(View.VISIBLE);
                    bottomToolBar.findViewById(R.id.select_note_color_layout).setVisibility(View.GONE);
                    selectedLayer.addView(bottomToolBar);
                    Preconditions.checkNotNull(inputTextBtn).setEnabled(false);
                    Preconditions.checkNotNull(selectColorBtn).setEnabled(true);
                    Preconditions.checkNotNull(inputEditText).requestFocus();
                    showSoftKeyboard(inputEditText);
                } else {
                    recoverScroll();
                    selectedNoteViewToUnSelected();
                }
            }
        };
    }

    private void showSoftKeyboard(EditText inputEditText) {
        if (inputEditText != null) {
            InputMethodManager methodManager = Preconditions.checkNotNull(
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            methodManager.showSoftInput(inputEditText, 0);
        }
    }

    private void hideSoftKeyboard(EditText inputEditText) {
        if (inputEditText != null) {
            InputMethodManager methodManager = Preconditions.checkNotNull(
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            methodManager.hideSoftInputFromWindow(Preconditions.checkNotNull(inputEditText).getWindowToken(), 0);
        }
    }

    /**
     * On a confirmed delete, selectedLayer is cleared without creating an unselected copy, so the
     * note leaves both the screen and the next save. On the save dialog, the positive button saves
     * and any other button finishes without saving. Any button of the content-limit dialog allows
     * that dialog to be shown again.
     */
    @Override
    public void onClick(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();

        if (NoteEditActivity.TAG_DELETE_NOTE_DIALOG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Preconditions.checkNotNull(selectedNoteView);
                NoteInfoObject noteInfo = selectedNoteView.getNoteInfo();
                // Id 0 means the note was never stored, so there is no database row to delete.
                if (noteInfo.getId() != 0)
                    deleteNoteIdList.add(noteInfo.getId());

                Preconditions.checkNotNull(selectedLayer).removeAllViews();
                Preconditions.checkNotNull(viewGroup).removeView(selectedLayer);
                if (inputEditText != null) {
                    hideSoftKeyboard(inputEditText);
                    recoverScroll();
                }
                isShow = false;
                selectedNoteView = null;

            }
        }

        if(NoteEditActivity.TAG_SAVE_NOTE_DIALOG.equals(tag)){
            if(which == DialogInterface.BUTTON_POSITIVE){
                saveNoteInfo();
            }else{
                finish();
            }
        }

        if(DIALOG_CONTENT_MAX.equals(tag)){
            isShowDialog = true;
        }
    }

    /**
     * Returns four maps with "color" values 1 to 4 in that order. "isSelected" is true only for
     * the one equal to id, so an id outside 1 to 4 marks none of them.
     */
    private ArrayList<Map<String, Object>> getColorDataList(int id) {
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("color", 1);
        if (id == 1) {
            data.put("isSelected", true);
        } else {
            data.put("isSelected", false);
        }
        dataList.add(data);

        Map<String, Object> data2 = new HashMap<>();
        data2.put("color", 2);
        if (id == 2) {
            data2.put("isSelected", true);
        } else {
            data2.put("isSelected", false);
        }
        dataList.add(data2);

        Map<String, Object> data3 = new HashMap<>();
        data3.put("color", 3);
        if (id == 3) {
            data3.put("isSelected", true);
        } else {
            data3.put("isSelected", false);
        }
        dataList.add(data3);

        Map<String, Object> data4 = new HashMap<>();
        data4.put("color", 4);
        if (id == 4) {
            data4.put("isSelected", true);
        } else {
            data4.put("isSelected", false);
        }
        dataList.add(data4);

        return dataList;
    }


    /**
     * Closes whichever renderer was created for this SDK level. An IllegalStateException, which
     * PdfRenderer throws when already closed, is ignored.
     */
    @Override
    protected void onDestroy() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(pdfRenderer != null){
                try {
                    pdfRenderer.close();
                } catch (IllegalStateException e) {

                }
            }
        }else {
            if(renderer != null){
                try {
                    renderer.close();
                } catch (IllegalStateException e) {

                }
            }
        }

        super.onDestroy();
    }

    /**
     * Both BaseActivity hooks return null for every tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }
}
