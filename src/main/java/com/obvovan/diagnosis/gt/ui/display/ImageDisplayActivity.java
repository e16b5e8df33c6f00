/*
 * Shows one downloaded file named by a DownloadKey intent extra, either as a paged PDF viewer or
 * as a single scaled image. For a PDF, PdfInitOpenTask opens a renderer in the background and gets
 * the page count, then FilePagerAdapter starts one PdfConvertedTasks per created page to render
 * it, with stored notes drawn on top. The shared fields currentItem, the renderers, the
 * render-task counter and isNeedWait tie these parts together. While renders run, back and home
 * show a wait dialog, and the last render to finish dismisses it and then leaves. Timers record a
 * page as read after five seconds on it, and onDestroy uploads the stored records.
 */
package com.obvovan.diagnosis.gt.ui.display;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.util.DensityUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.UseInfoCollectUtil;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.customview.CustomPhotoView;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.note.NoteEditActivity;
import com.obvovan.diagnosis.gt.ui.note.UnSelectedNoteView;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import tv.loilo.pdf.PdfRendererCompat;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

/**
 * Display Image Activity.
 */
public class ImageDisplayActivity extends BaseActivity
		implements ProgressDialogFragment.OnCancelListener, AlertDialogFragment.OnClickListener {

	private static final String TAG = "Tag." + ImageDisplayActivity.class.getSimpleName();
	/**
	 * Fragment tags; onCancel compares a dialog's tag with TAG_PDF_INIT_OPEN_DIALOG to decide
	 * whether to cancel the open task.
	 */
	private static final String TAG_PDF_INIT_OPEN_DIALOG = TAG + ".pdf.init.open.dialog";
	private static final String TAG_PDF_CONVERTED_DIALOG = TAG + ".pdf.converted.dialog";
	private static final String TAG_BACK_WAIT_DIALOG = TAG + ".back.wait.dialog";

	private static final String PDF = ".pdf";
	private static final String PNG = ".png";

	public static final String EXTRA_INTENT_DOWNLOAD_KEY = "intent_download_key";
	public static final String PDF_INDEX_PAGE = "pdf_index_page";

	/**
	 * Folder for page PNGs written by saveBitmapToPng; onDestroy deletes the whole folder.
	 */
	private static final String PDF_CACHE_PATH = WebInterfaceFunction.ROOT_FOLDER_CACHES + File.separator + "pdfCache";
    private static final String OF_STR = " of ";
    private static final String EMPTY_STR = "";
    /**
     * Milliseconds a page must stay visible before it is recorded as read.
     */
    private static final int SAVE_TIME = 5 * 1000;
    /**
     * Request code for NoteEditActivity, matched in onActivityResult.
     */
    private static final int FROM_NOTE_EDIT_ACTIVITY = 121;
    /**
     * Serves both as the pager's offscreen limit and as the page count for a non-PDF file, which
     * is shown as one page.
     */
    private static final int PAGE_LIMIT = 1;

    private GlideViewPager viewPager;
    TextView pdf_page_text;
    /**
     * Zero-based index of the visible page. Render tasks read it on worker threads, and the timer
     * thread reads it when a read record is saved.
     */
    public int currentItem;
    private Timer timer;

    private DownloadKey downloadKey;
	private String filePath = "";
	private String manualTypeId = "";
	/**
	 * Zero-based start page, derived from the one-based PDF_INDEX_PAGE extra.
	 */
	private int pdfIndexPage = 0;
	private PdfInitOpenTask pdfOpenTask;
	/**
	 * Number of PdfConvertedTasks started but not yet finished. Both the increment and the
	 * decrement run in the task's main-thread callbacks.
	 */
	private int onRunningTaskNumbers = 0;
    /**
     * Set by PdfInitOpenTask. Only the renderer for the running API level is created, and
     * onDestroy closes the same one.
     */
    ParcelFileDescriptor fd = null;
    PdfRendererCompat renderer = null;
	PdfRenderer  pdfRenderer = null;
	/**
	 * Page count from PdfInitOpenTask, or ERROR_COUNT (-1) when opening failed. It stays 0 until
	 * the task finishes.
	 */
	int totalPage;
	/**
	 * Target bitmap size from getScreenWidthAndHeight. Rendered pages are screenHeight pixels
	 * tall.
	 */
	private int screenWidth, screenHeight;
	private ProgressDialogFragment backDialogFragment;
	private ProgressDialogFragment pdfConvertedDialogFragment;

	/**
	 * Set to false by onConfigurationChanged so that the next created pager item may reuse
	 * currentBitmap.
	 */
	private boolean needCreateBitmap = true;
    /**
     * The last rendered bitmap of the page that was current when it was rendered, with that page's
     * index.
     */
    private Bitmap currentBitmap;
    private int currentBitmapPage = -1;
    /**
     * onResume uses these two times to reschedule the remaining part of an interrupted five-second
     * read timer.
     */
    private long readStartTime = 0;
    private long readPauseTime = 0;
    /**
     * True until the first render task shows the progress dialog. While it is true, page
     * selections start no read timer.
     */
    private boolean isFirst = true;
	/**
	 * True while back or home must wait for page renders. It is cleared when there is nothing to
	 * render or when the last render finishes.
	 */
	private boolean isNeedWait = true;
	/**
	 * Chooses where to go after the wait dialog: TopActivity if true, finish otherwise.
	 */
	private boolean isBackHome = false;
	/**
	 * Set by a configuration change so the pager rebuild that follows does not restart the read
	 * timer.
	 */
	private boolean isConfigurationChanged = false;
	/**
	 * Controls whether notes are drawn and whether the edit button opens the editor.
	 */
	private boolean isShowNote = true;

	/**
	 * Multiplier applied to the screen size; at 1.0 it leaves the measured pixels unchanged.
	 */
	private float scale = 1.0f;
	private boolean isPdf = true;
	/**
	 * Heights in dp, converted to pixels and subtracted from the usable height.
	 */
	private int actionBarHeight = 56;
	private int navigationBarHeight = 48;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		pdf_page_text = findViewById(R.id.pdf_page_text);

		// May be null. The checks below then return early with no pager built and isNeedWait
		// false, so back finishes at once.
		downloadKey = (DownloadKey) getIntent()
				.getSerializableExtra(EXTRA_INTENT_DOWNLOAD_KEY);

		String manualTypeIdFromFilePreViewActivity = getIntent().getStringExtra("manualTypeId");
		if (manualTypeIdFromFilePreViewActivity != null && !EMPTY_STR.equals(manualTypeIdFromFilePreViewActivity)) {
			manualTypeId = manualTypeIdFromFilePreViewActivity;
		}

		if (downloadKey == null || downloadKey.getFilePath() == null) {
			isNeedWait = false;
			return;
		}

		filePath = downloadKey.getFilePath();
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			isNeedWait = false;
			return;
		}

		getScreenWidthAndHeight();
		initActionBar();

		// The extension check ignores case, so "MANUAL.PDF" also opens as a PDF.
		if (file.getName().toLowerCase().endsWith(PDF)) {
			isPdf = true;

			try {
				// The extra is one-based, so "3" gives index 2. A missing extra makes
				// parseInt(null) throw NumberFormatException, which falls back to page 0.
				pdfIndexPage = Integer.parseInt(getIntent().getStringExtra(PDF_INDEX_PAGE)) - 1;
			} catch (NumberFormatException e) {
				pdfIndexPage = 0;
			}
			currentItem = pdfIndexPage;

			// The pager is built only after the page count is known, in the task's onPostExecute.
			initOpenPdfTask();
		} else {
			isPdf = false;
			initViewPager();
			// A non-PDF file uses an adapter with PAGE_LIMIT (1) page, decoded directly in
			// instantiateItem.
			checkNotNull(viewPager).setAdapter(new FilePagerAdapter(PAGE_LIMIT, false));
		}
	}

	private void getScreenWidthAndHeight() {
		WindowManager wm = this.getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// In landscape the two values are swapped, so screenHeight takes the long side and then
		// loses the action bar, navigation bar and status bar heights. In portrait, for example,
		// 1920 px with a 168 px action bar and a 72 px status bar gives 1680 at scale 1.
		screenWidth = (int) (metric.widthPixels * scale);
		screenHeight = (int) (metric.heightPixels * scale);

		if (isLandscapeDisplayConfiguration()) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
			screenHeight = screenHeight
					- DensityUtil.dip2px(getBaseContext(), actionBarHeight + navigationBarHeight)
					- DensityUtil.getStatusBarHeight(getBaseContext());
		} else {
			screenHeight = (int) ((metric.heightPixels
					- DensityUtil.dip2px(getBaseContext(), actionBarHeight)
					- DensityUtil.getStatusBarHeight(getBaseContext())) * scale);
		}
	}

	/**
	 * Initialize ActionBar.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
			actionBar.setElevation(0);
			setActionBarListener(actionBar);
		}
	}

	private void setActionBarListener(ActionBar actionBar) {
		setTitle();
		View customViewactionBar = actionBar.getCustomView();

		// Opened from a scan result, the home button replaces the right title item. The PDF check
		// below hides both for PDFs anyway.
		if (getIntent().getStringExtra("isFromScanResult") != null
                && "scan".equals(getIntent().getStringExtra("isFromScanResult"))) {
			customViewactionBar.findViewById(R.id.title_right).setVisibility(View.GONE);
			customViewactionBar.findViewById(R.id.title_right_home).setVisibility(View.VISIBLE);
		} else {
			customViewactionBar.findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
			customViewactionBar.findViewById(R.id.title_right_home).setVisibility(View.GONE);
		}

		if (new File(filePath).getName().toLowerCase().endsWith(PDF)) {
			customViewactionBar.findViewById(R.id.title_right).setVisibility(View.GONE);
			customViewactionBar.findViewById(R.id.title_right_home).setVisibility(View.GONE);

			customViewactionBar.findViewById(R.id.title_right_note)
					.setVisibility(View.VISIBLE);
		}

		customViewactionBar.findViewById(R.id.action_back_item_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// While renders run, a wait dialog is shown instead.
						// PdfConvertedTasks.onPostExecute dismisses it when the last render
						// finishes, then finishes or goes home according to isBackHome.
						if (isNeedWait) {
							isBackHome = false;
							backDialogFragment = DialogFactory.createWaitProgressDialog(getBaseContext());
							backDialogFragment.show(getSupportFragmentManager(), TAG_BACK_WAIT_DIALOG);
						} else {
							finish();
						}
					}
				});

		customViewactionBar.findViewById(R.id.title_home_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isNeedWait) {
							isBackHome = true;
							backDialogFragment = DialogFactory.createWaitProgressDialog(getBaseContext());
							backDialogFragment.show(getSupportFragmentManager(), TAG_BACK_WAIT_DIALOG);
						} else {
							// CLEAR_TOP returns to an existing TopActivity in the back stack
							// rather than stacking a new one on top.
							startActivity(new Intent(ImageDisplayActivity.this, TopActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("isFromHome", "home"));
						}
					}
				});

        final ImageButton editNoteBtn = customViewactionBar.findViewById(R.id.edit_note_btn);
		final ImageButton showNoteBtn = customViewactionBar.findViewById(R.id.show_note_btn);

        // Note buttons stay visible only when the database reports "1" (notes allowed) for this
        // file and the file is a PDF. Otherwise isShowNote is false, so no notes are drawn and the
        // edit button does nothing. downloadKey is non-null here because onCreate returned earlier
        // when it was null.
        if (!"1".equals(checkNotNull(dbManager).getFileMemoAble(AppInfo.getCountry(),
                checkNotNull(deviceInfo).getModelName(),
                checkNotNull(userInfo).getUserName(), manualTypeId, downloadKey.getId()))
                || !isPdf) {
			editNoteBtn.setVisibility(View.INVISIBLE);
			showNoteBtn.setVisibility(View.INVISIBLE);
			isShowNote = false;
		}

		editNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowNote) {
					// Sets this activity's own result for its caller before the editor is opened.
					setResult(RESULT_OK);
					Intent in = new Intent();
					in.setClass(ImageDisplayActivity.this, NoteEditActivity.class);
					in.putExtra("key_file_id", checkNotNull(downloadKey).getId());
					// The editor receives the page as one-based, matching how notes are stored and
					// read in drawNoteView.
					in.putExtra("key_page", currentItem + 1);
					in.putExtra("key_path", filePath);
					startActivityForResult(in, FROM_NOTE_EDIT_ACTIVITY);
				}
			}
		});

		// Toggles note display, then rebuilds the pager so every page renders again with or
		// without notes.
		showNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowNote) {
					editNoteBtn.setVisibility(View.INVISIBLE);
					showNoteBtn.setBackgroundResource(R.drawable.show_memo_selector);
					isShowNote = false;
				} else {
					editNoteBtn.setVisibility(View.VISIBLE);
					showNoteBtn.setBackgroundResource(R.drawable.not_show_memo_selector);
					isShowNote = true;
				}
				reLoadViewPager();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == FROM_NOTE_EDIT_ACTIVITY) {
				// Only an OK result from the note editor triggers a rebuild, so newly saved notes
				// appear on the rendered pages.
				reLoadViewPager();
			}
		}
	}

	private void reLoadViewPager() {
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			return;
		}

		// Recomputes the target size because a rebuild can follow an orientation change.
		getScreenWidthAndHeight();

		if (file.getName().toLowerCase().endsWith(PDF)) {
			// totalPage is ERROR_COUNT when opening failed; in that case no pager is built.
			if (PdfInitOpenTask.ERROR_COUNT != totalPage) {
				initViewPager();
				checkNotNull(viewPager).setAdapter(new FilePagerAdapter(totalPage, true));
				// Keeps the user on the same page after the rebuild instead of jumping back to the
				// first page.
				viewPager.setCurrentItem(currentItem > 0 ? currentItem : 0);
			}
		} else {
			initViewPager();
			checkNotNull(viewPager).setAdapter(new FilePagerAdapter(PAGE_LIMIT, false));
		}
	}

	/**
	 * Set Title.
	 */
	private void setTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			View customViewactionBar = actionBar.getCustomView();
			TextView viewById = (TextView) customViewactionBar.findViewById(R.id.action_bar_title);
			viewById.setText(checkNotNull(downloadKey).getFilePreViewName());
		}
	}

    @Override
    public void onCancel(ProgressDialogFragment frag) {
        String tag = frag.getTag();
        // Only the dialog with the open-task tag cancels anything. Other cancelled progress
        // dialogs are ignored.
        if (TAG_PDF_INIT_OPEN_DIALOG.equals(tag)) {
            if (pdfOpenTask != null && !pdfOpenTask.isCancelled()) {
                pdfOpenTask.cancel(true);
            }
        }
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // No progress dialog is created by tag in this screen.
        return null;
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

	@Override
	public void onClick(AlertDialogFragment alert, int button) {

	}

    /**
     * Load memo picture of one page.
     * @param bitmap bitmap
     * @param canvas canvas
     * @param position pdf page
     */
    private void drawNoteView(int position, Bitmap bitmap, Canvas canvas) {
		if (!isShowNote) {
			return;
		}

    	// Runs on a render worker thread. Notes are stored per one-based page, so a position of 0
    	// reads page 1.
    	ArrayList<NoteInfoObject> list = checkNotNull(dbManager).readNoteInfoObjectList(
                checkNotNull(userInfo).getUserName(),
                checkNotNull(deviceInfo).getModelName(),
				AppInfo.getCountry(), downloadKey.getId(), position + 1);

		// Sort memo.
		Collections.sort(list);

        for (int i = 0; i < list.size(); i++) {
			NoteInfoObject noteInfo = list.get(i);
			Context context = getBaseContext();

            UnSelectedNoteView unSelectedView = new UnSelectedNoteView(context);
            unSelectedView.setNoteInfo(noteInfo);

            double rate;
            // The scale from stored note coordinates to this bitmap is chosen by width when the
            // bitmap is wider than the note's parent, and by height otherwise. For example, a 1200
            // px bitmap with a parent width of 1080 gives a rate of about 1.11, so x = 100 is
            // drawn at 111.
            if (bitmap.getWidth() > noteInfo.getParentWidth()) {
				rate = (float) bitmap.getWidth() / noteInfo.getParentWidth();
			} else {
				rate = (float) bitmap.getHeight() / noteInfo.getBitmapHeight();
			}

            int bitmapViewWidth = (int) noteInfo.getWidth();
            int bitmapViewHeight = (int) noteInfo.getHeight();
            // The note view is drawn into its own bitmap at the note's stored size.
            Bitmap viewBitmap = getBitmapFromView(unSelectedView, bitmapViewWidth, bitmapViewHeight);

            Rect src = new Rect(0, 0, (int) noteInfo.getWidth(), (int)noteInfo.getHeight());
            // The top edge subtracts the action bar height stored with the note, scaled by the
            // same rate, to move the note from screen space into page space.
            Rect dest = new Rect((int)(noteInfo.getX() * rate),
                    (int)(noteInfo.getY() * rate - noteInfo.getActionBarHeight() * rate),
                    (int)(noteInfo.getX() * rate + bitmapViewWidth * rate),
                    (int)(noteInfo.getY() * rate + bitmapViewHeight * rate - noteInfo.getActionBarHeight() * rate));

            canvas.drawBitmap(bitmap, 0, 0, null);
            // The whole note bitmap (src) is stretched into the scaled target rectangle (dest).
            canvas.drawBitmap(viewBitmap, src, dest, null);
        }
    }

	@Override
	public void onBackPressed() {
		// Behaves the same as the action bar back button.
		if (isNeedWait) {
			isBackHome = false;
			backDialogFragment = DialogFactory.createWaitProgressDialog(getBaseContext());
			backDialogFragment.show(getSupportFragmentManager(), TAG_BACK_WAIT_DIALOG);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause time lets onResume work out how long the current page had already been shown.
		readPauseTime = System.currentTimeMillis();
		// Cancel timing when leave this screen.
		if (timer != null) {
			// Stops a pending read record from being saved while the screen is not visible.
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: a page shown at 10000 ms and paused at 12000 ms gives 2000, so a 3000 ms timer
		// finishes the count. A value of 0, before any page selection, or one of 5000 or more
		// schedules nothing.
		long dwel = readPauseTime - readStartTime;
		// Stay 5 seconds will record manual use information in Database.
		if (dwel > 0 && dwel < SAVE_TIME) {
			createSavePageTimer(SAVE_TIME - dwel);
		}
	}

    @Override
    protected void onDestroy() {
        // Cancel timing when leave this screen.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

		// The same API-level check as in PdfInitOpenTask picks the renderer that was created.
		// IllegalStateException on close is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (pdfRenderer != null) {
				try {
					pdfRenderer.close();
				} catch (IllegalStateException e) {}
			}
		} else {
			if(renderer != null){
				try {
					renderer.close();
				} catch (IllegalStateException e) {}
			}
		}

        // Removes every cached page PNG of this screen.
        FileUtil.deleteFolderFile(PDF_CACHE_PATH,true);
        if(fd != null){
            try {
                fd.close();
            } catch (IOException e) {
            }
        }
        // Cancels the open task if it is still running, so it does not finish after the screen is
        // gone.
        if(pdfOpenTask != null && !pdfOpenTask.isCancelled()) {
            pdfOpenTask.cancel(true);
        }

        // Upload the recorded read pages.
        setPdfPage();

        super.onDestroy();
    }

    /**
     * Upload the recorded read pages, repeating until none are left.
     */
    private void setPdfPage() {
        // Read records as one string from the database. The empty forms "", "[]" and {"data":[]}
        // end the upload loop.
        String records = checkNotNull(dbManager).readPdfReadTimes();
        if (!EMPTY_STR.equals(records) && !"[]".equals(records) && !"{\"data\":[]}".equals(records)) {
            executeTaskForGetDataFromAWSWithOutProgressDialog(
                    HttpConnectionFactory.createSetPdfReadTimes(version, records), getSetPdfReadTimesResult());
        }
    }

    @NonNull
    private AwsConnectionAsyncTask.OnParameterResultListener getSetPdfReadTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String json) {
                // On success the sent records are deleted and setPdfPage runs again to send
                // anything stored since. Any other result keeps the records in the database for a
                // later upload.
                switch (result.getErrorCode()) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        // Delete all data from Database.
                        checkNotNull(dbManager).deletePdfReadTimes();
                        setPdfPage();
                        break;
                    default:
                        break;
                }
            }
        };
    }

	/**
	 * Init open PDF task.
	 */
	protected void initOpenPdfTask() {
		// The anonymous subclass calls super first, which stores the count in the activity's
		// totalPage field; the page label and reLoadViewPager read that field.
		pdfOpenTask = new PdfInitOpenTask() {
            @Override
            protected void onPostExecute(Integer totalPage) {
                super.onPostExecute(totalPage);
                // ERROR_COUNT means the PDF could not be opened. No adapter is set, and the wait
                // flag is cleared so back and home leave at once.
                if(PdfInitOpenTask.ERROR_COUNT != totalPage){
                    // The pager opens on the page from the intent extra. Page 0 or an invalid
                    // index falls back to the first page.
                    initViewPager();
                    checkNotNull(viewPager).setAdapter(new FilePagerAdapter(totalPage, true));
                    viewPager.setCurrentItem(currentItem > 0 ? currentItem : 0);
                }else{
                	isNeedWait = false;
                }
            }
        };

		// Runs on AsyncTask's shared thread pool.
		pdfOpenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Init ViewPager.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // With an offscreen limit of 1, only the pages next to the current one are created, which
        // matches the ±1 check in PdfConvertedTasks.
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Show the page number if it is not shown yet.
                if (EMPTY_STR.equals(pdf_page_text.getText())
                        && totalPage != 0) {
                    pdf_page_text.setText(position + 1 + OF_STR + totalPage);
                    currentItem = position;
                }
				isConfigurationChanged = false;
            }

            @Override
            public void onPageSelected(final int position) {
                pdf_page_text.setText(position + 1 + OF_STR + totalPage);
                currentItem = position;
                // No timer starts before the first render dialog or during a rebuild after a
                // configuration change. Otherwise the old timer is replaced and the dwell count
                // starts again from now.
                if (!isFirst && !isConfigurationChanged) {
                    // Cancel the old timing of 5 seconds, if there are.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    readStartTime = System.currentTimeMillis();
                    // Start a new timer
                    createSavePageTimer(SAVE_TIME);
                }
				isConfigurationChanged = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Set a timing to record page information.
     * @param durationTime durationTime
     */
    private void createSavePageTimer(long durationTime) {
        // Each call creates a new Timer with its own thread. The task reads currentItem when it
        // fires, not when it is scheduled.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 5 seconds count, record the current pages to local history.
                savePdfReadPage(currentItem + 1);
            }
        }, durationTime);
    }

    /**
     * Record the read PDF page in Database.
     *
     * @param pageNum pageNo.
     */
    private void savePdfReadPage(int pageNum) {
        // Runs on the timer thread. The page number is stored as a string, e.g. "3".
        if (downloadKey != null) {
            UseInfoCollectUtil collectUtil = new UseInfoCollectUtil(getBaseContext(),
                    checkNotNull(dbManager));

            collectUtil.savePdfPageReadRecord(checkNotNull(downloadKey.getId()),
                    checkNotNull(deviceInfo).getId(), manualTypeId,
                    checkNotNull(userInfo).getUserName(), EMPTY_STR + pageNum);
        }
    }

    /**
     * Judge if device is landscape.
     *
     * @return true if landscape
     */
    public boolean isLandscapeDisplayConfiguration() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles the change itself instead of being recreated. The
        // language saved in the database is applied again to the base context.
        AppInfo.setLanguage(getBaseContext(),
                checkNotNull(dbManager).readCurrentLanguage());
        // needCreateBitmap lets the first rebuilt item reuse the cached bitmap.
        // isConfigurationChanged keeps the resulting page selection from restarting the read
        // timer.
        needCreateBitmap = false;
		isConfigurationChanged = true;
		reLoadViewPager();
    }

    /**
     * Change view to bitmap.
     * @param view view
     * @param width width
     * @param height height
     * @return Bitamp
     */
    public Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The right and bottom edges are set to width and height, so a view that was never laid
        // out (left and top 0) exactly fills the bitmap.
        view.layout(view.getLeft(), view.getTop(), width, height);
        Drawable background = view.getBackground();
        if (background != null) {
            // The background is painted first, then the view's own drawing on top of it.
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        view.draw(canvas);
        return bitmap;
    }

    /**
     * Save Bitmap to SD Card.
     * @param saveBmp saveBmp
     * @param currentPage currentPage
     */
    public void saveBitmapToPng(Bitmap saveBmp, int currentPage) {

        // The name joins the file name and the page number, e.g. "manual" and 3 give
        // "manual3.png".
        File pngFile = new File(PDF_CACHE_PATH + File.separator + FileUtil.getFileName(filePath) + currentPage + PNG);
        File file = new File(PDF_CACHE_PATH);
        if (!file.exists()) {
            // If the cache folder cannot be created, nothing is saved.
            if (!file.mkdirs()) {
                return;
            }
        }

        // An existing PNG for the page is kept and not written again. Write errors are ignored.
        if (!pngFile.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(pngFile);
                saveBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Is png files exist.
     * @param imgPath imgPath
     * @return true or false
     */
    public boolean isPdfPngFileExist(String imgPath) {
        File file = new File(imgPath);
        return file.exists();
    }

    /**
     * Read png file from SD card.
     *
     * @param imgPath imgPath
     * @return Bitmap
     */
    public Bitmap readPngFromSDCard(String imgPath) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a file it cannot decode. A RuntimeException during
            // decoding also gives null.
            bitmap = BitmapFactory.decodeFile(imgPath);
        } catch (RuntimeException e) {
            bitmap = null;
        }

        return bitmap;
    }

    private class PdfInitOpenTask extends AsyncTaskWithTPE<Void, Void, Integer> {

        /**
         * Count returned when the file cannot be opened. Callers compare with it to skip building
         * the pager.
         */
        private static final int ERROR_COUNT = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
				// Runs on a worker thread and writes the activity's fd and renderer fields, which
				// render tasks and onDestroy use later.
				fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					pdfRenderer = new PdfRenderer(fd);
					return pdfRenderer.getPageCount();
				} else {
					renderer = new PdfRendererCompat(fd);
					return renderer.getPageCount();
				}
            } catch (FileNotFoundException e) {
                return ERROR_COUNT;
            } catch (IOException e) {
                return ERROR_COUNT;
            }catch (Exception e) {
                return ERROR_COUNT;
            }
        }

        @Override
        protected void onPostExecute(Integer totalPage) {
            super.onPostExecute(totalPage);
            ImageDisplayActivity.this.totalPage = totalPage;
        }
    }

	/**
     * Convert one page of PDF to image.
     */
    private class PdfConvertedTasks extends AsyncTaskWithTPE<Void, Void, Bitmap>{

        private int position;
        public PdfConvertedTasks(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The counter and the dialog are changed only on the main thread, in this callback and
            // in onPostExecute.
            onRunningTaskNumbers++;

            // Only one progress dialog show when running multiple tasks.
            if (pdfConvertedDialogFragment == null && isFirst) {
				isFirst = false;
                pdfConvertedDialogFragment = DialogFactory.createNoCancelProgressDialog(ImageDisplayActivity.this);
                pdfConvertedDialogFragment.show(getSupportFragmentManager(), TAG_PDF_CONVERTED_DIALOG);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            // Makes back and home wait for this render to finish.
            isNeedWait = true;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Locking on the renderer keeps page opens one at a time, since a renderer allows
				// only one open page.
				synchronized (checkNotNull(pdfRenderer)) {
					PdfRenderer.Page page = null;
					try {
						// Judge if this page is on the screen or on the left or right of the screen.
						// Prevent to create an out of memory.
						if (currentItem != position && currentItem != position + 1 && currentItem != position - 1) {
							return null;
						}
						page = pdfRenderer.openPage(position);

						int width = page.getWidth();
						int height = page.getHeight();

						// Width keeps the page's aspect ratio at screenHeight pixels tall. The
						// product is divided as an integer first, e.g. 1680 * 612 / 792 = 1298.
						Bitmap currentPageBmp = Bitmap.createBitmap(
								Math.round(screenHeight * width / height),
								screenHeight, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(currentPageBmp);
						// Fills the bitmap with white so areas the page leaves unpainted are not
						// transparent.
						canvas.drawColor(Color.WHITE);

						page.render(currentPageBmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

						// Draw note.
						drawNoteView(position, currentPageBmp, canvas);

						// Keep the bitmap only for the current page.
						if (currentItem == position) {
							// Kept so a rebuild after a configuration change can show this page
							// without rendering it again.
							currentBitmap = currentPageBmp;
							currentBitmapPage = position;
						}
						return currentPageBmp;
					} catch (IllegalStateException e) {
					} catch (IllegalArgumentException e) {
					} catch (Exception e){
					} finally {
						// Closing the page in finally frees the renderer for the next openPage,
						// even after an exception.
						if (page != null) {
							page.close();
						}
					}
					return null;
				}
			} else {
        		synchronized (checkNotNull(renderer)) {
        			PdfRendererCompat.Page page = null;
					try {
						// Judge if this page is on the screen or on the left or right of the screen.
						// Prevent to create an out of memory.
						if (currentItem != position && currentItem != position + 1 && currentItem != position - 1) {
							return null;
						}
						page = renderer.openPage(position);

						int width = page.getWidth();
						int height = page.getHeight();

						// Same aspect-ratio sizing as in the branch above.
						Bitmap currentPageBmp = Bitmap.createBitmap(
								Math.round(screenHeight * width / height),
								screenHeight, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(currentPageBmp);
						canvas.drawColor(Color.WHITE);

						page.render(currentPageBmp, null, null, 1); //1 = Page.RENDER_MODE_FOR_DISPLAY

						// Draw note.
						drawNoteView(position, currentPageBmp, canvas);

						// Keep the bitmap only for the current page.
						if (currentItem == position) {
							currentBitmap = currentPageBmp;
							currentBitmapPage = position;
						}
						return currentPageBmp;
					} catch (IllegalStateException e) {
					} catch (IllegalArgumentException e) {
					} catch (Exception e){
					} finally {
						if (page != null) {
							page.close();
						}
					}
					return null;
				}
			}
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Null results from skipped pages also count down, so the dialog still closes once all
            // started tasks are done.
            onRunningTaskNumbers--;

            // Cancel the dialog when all the task is finished.
            if (pdfConvertedDialogFragment != null && onRunningTaskNumbers == 0) {
                isNeedWait = false;
                pdfConvertedDialogFragment.dismiss();
                pdfConvertedDialogFragment = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
            } else if (onRunningTaskNumbers == 0){
				isNeedWait = false;
				// If back or home was pressed while rendering, the pending navigation happens now.
				if (backDialogFragment != null) {
					backDialogFragment.dismiss();
					backDialogFragment = null;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
					if (isBackHome) {
						startActivity(new Intent(ImageDisplayActivity.this, TopActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("isFromHome", "home"));
					} else {
						finish();
					}
				}
			}

            super.onPostExecute(bitmap);
        }
    }

    private class FilePagerAdapter extends PagerAdapter {

        /**
         * Number of pages the pager shows: the PDF page count, or 1 for an image.
         */
        private int mDataCount;
        private boolean isPDF;

        public FilePagerAdapter(int size, boolean isPDF) {
            this.mDataCount = size;
            this.isPDF = isPDF;
        }

        @Override
        public int getCount() {
            return mDataCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each item's key object is its view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final CustomPhotoView photoView = new CustomPhotoView(container.getContext());

            if (isPDF) {
                // needCreateBitmap is false only right after a configuration change. Then the
                // first instantiated item reuses currentBitmap if it holds that page, and the flag
                // is switched back either way, so every later item renders normally.
                if (needCreateBitmap || currentBitmap == null || currentBitmapPage != position) {
                    needCreateBitmap = true;
                    PdfConvertedTasks task = new PdfConvertedTasks(position){
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // The image and scale type are set before super, whose counter logic
                            // may dismiss dialogs or finish the screen.
                            if (bitmap != null) {
                                photoView.setImageBitmap(bitmap);

                                // Landscape pages are cropped to fill the view. Portrait pages fit
                                // inside the view.
                                if (isLandscapeDisplayConfiguration()) {
                                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                            super.onPostExecute(bitmap);
                        }
                    };
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    needCreateBitmap = true;

                    photoView.setImageBitmap(currentBitmap);

                    if (isLandscapeDisplayConfiguration()) {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            } else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the dimensions, so the sample size can be computed
				// before any pixels are loaded.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, opts);
				// An inSampleSize of 2 decodes the image at half its width and half its height,
				// reducing memory use.
				opts.inSampleSize = FileUtil.calculateScaleSize(opts.outWidth,
						opts.outHeight, screenWidth, screenHeight);
				opts.inJustDecodeBounds = false;
				photoView.setImageBitmap(
						BitmapFactory.decodeFile(filePath, opts));

				if (isLandscapeDisplayConfiguration()) {
					photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				// An image decodes synchronously, so back and home no longer need to wait.
				isNeedWait = false;
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The item's key object is its view, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
