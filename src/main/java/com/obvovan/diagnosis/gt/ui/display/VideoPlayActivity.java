/*
 * Plays a downloaded video file with optional timed subtitles and handles failures by deleting the
 * file and returning its id to the caller. onCreate checks the DownloadKey from the intent, then
 * runs SubtitleParseTask behind a progress dialog, and its completion starts the VideoView and, on
 * a true result, a polling thread. That thread reads the playback position every 500 ms and posts
 * matching cue text through mHandler, which sets it on the UI thread. The lifecycle callbacks
 * share isShowSubtitle, subtitleThreadFlag and mPositionWhenPaused with the thread and the view,
 * and mVideoView stays null until initVideo runs, which is why every callback checks it first.
 */
package com.obvovan.diagnosis.gt.ui.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.object.SRT;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.DialogFragmentManager;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {
    /**
     * The intent extra under this key must hold a Serializable DownloadKey, which supplies the
     * file path, the title and the id returned in the result.
     */
    public static final String EXTRA_INTENT_DOWNLOAD_KEY = "intent_download_key";
    private static final String TAG = "Tag." + VideoPlayActivity.class.getSimpleName();
    private static final String TAG_SUBTITLE_PARSE_DIALOG = TAG + ".subtitle.parse.dialog";
    /**
     * This tag keeps video errors that repeat from opening a second dialog, and onClick uses it to
     * tell this dialog's buttons apart from others.
     */
    private static final String TAG_CAN_NOT_PLAY_VIDEO_DIALOG = TAG + ".video.no.play.dialog";

    private TextView srt_txt;
    private VideoView mVideoView;
    /**
     * This is a raw list of SRT cues that showSrt casts item by item, and while it is null showSrt
     * returns without posting anything.
     */
    private ArrayList srtLists;
    private DownloadKey downloadKey;
    private Thread mSubtitleThread;
    /**
     * A value of -1 means no position is saved, onPause stores the playback position in
     * milliseconds, and onResume seeks to it and resets it.
     */
    private int mPositionWhenPaused = -1;
    /**
     * The polling loop shows subtitles only while this is true; initVideo and onResume set it and
     * onPause clears it.
     */
    private boolean isShowSubtitle = false;
    /**
     * This is the loop condition of the subtitle thread, and clearing it in onDestroy lets the
     * thread's run method return.
     */
    private boolean subtitleThreadFlag = true;

    /**
     * The Handler is built while the activity is constructed, so it is bound to the main looper
     * and setText runs on the UI thread even though the polling thread sends the messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            srt_txt = Preconditions.checkNotNull(srt_txt);
            srt_txt.setText(msg.obj.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        downloadKey = (DownloadKey) getIntent().getSerializableExtra(EXTRA_INTENT_DOWNLOAD_KEY);

        // A missing key, a null path or a file that does not exist shows the failure alert and
        // returns before any view setup, so mVideoView stays null and the lifecycle guards skip
        // their work.
        if (downloadKey == null
                || downloadKey.getFilePath() == null) {
            showAlertDialog(R.string.file_open_fail);
            return;
        } else {
            File file = new File(downloadKey.getFilePath());
            if (!file.exists()) {
                showAlertDialog(R.string.file_open_fail);
                return;
            }
        }
        initActionBar();
        //这里添加字幕解析
        new SubtitleParseTask() {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                initVideo();
                if (aBoolean) {
                    loadSubtitle();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This runs only from the parse task's completion, so the view fields stay null until that
     * point.
     */
    private void initVideo() {
        srt_txt = (TextView) findViewById(R.id.srt_txt);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView = Preconditions.checkNotNull(mVideoView);
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);

        String path = Preconditions.checkNotNull(downloadKey).getFilePath();
        mVideoView.setVideoPath(path);
        mVideoView.start();
        mVideoView.requestFocus();
        // Polling starts showing cues from here on, while playback is running.
        isShowSubtitle = true;

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The error callback can fire more than once, so a new dialog is shown only when
                // none with this tag is open, and returning true tells VideoView the error is
                // handled, so its own error dialog does not appear.
                if (!DialogFragmentManager.hasDialogFragmentShowingWithTag(getSupportFragmentManager(),
                        TAG_CAN_NOT_PLAY_VIDEO_DIALOG)) {
                    AlertDialogFragment fragment = DialogFactory.createVideoErrorDialog(getBaseContext());
                    fragment.show(getSupportFragmentManager(), TAG_CAN_NOT_PLAY_VIDEO_DIALOG);
                }
                return true;
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles between playing and paused, and returning false lets the
                // VideoView still handle the touch itself.
                if (mVideoView.isPlaying()) {
                    if (mVideoView.canPause()) {
                        mVideoView.pause();
                    }
                } else {
                    mVideoView.start();
                }

                return false;
            }
        });

    }

    @Override
    protected void onPause() {
        // Subtitle updates stop first, and the position is read after pausing so onResume can seek
        // back to it.
        isShowSubtitle = false;
        if (mVideoView != null) {
            mVideoView = Preconditions.checkNotNull(mVideoView);
            if (mVideoView.canPause()) {
                mVideoView.pause();
            }
            mPositionWhenPaused = mVideoView.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mVideoView != null) {
            isShowSubtitle = true;
            // The seek happens only when onPause saved a position, and resetting it to -1 stops a
            // later resume from seeking again; playback itself is not restarted here, and a touch
            // resumes it.
            if (mPositionWhenPaused >= 0) {
                mVideoView = Preconditions.checkNotNull(mVideoView);
                mVideoView.seekTo(mPositionWhenPaused);
                mPositionWhenPaused = -1;
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag ends the polling loop, and nulling the view also makes the loop and
        // showSrt skip their work during shutdown.
        subtitleThreadFlag = false;
        if (mVideoView != null) {
            mVideoView = null;
        }
        if (mSubtitleThread != null) {
            mSubtitleThread = Preconditions.checkNotNull(mSubtitleThread);
            if (mSubtitleThread.isInterrupted()) {
                try {
                    mSubtitleThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * The standard title is replaced by a custom layout, and nothing is set up when the activity
     * has no action bar.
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

        View actionBarView = actionBar.getCustomView();

        // Only the exact extra value "scan" shows the home button, while other values or a missing
        // extra hide it and keep the right item's space.
        if (getIntent().getStringExtra("isFromScanResult") != null && getIntent().getStringExtra("isFromScanResult").equals("scan")) {
            actionBarView.findViewById(R.id.title_right_home).setVisibility(View.VISIBLE);
            actionBarView.findViewById(R.id.title_right).setVisibility(View.GONE);
        } else {
            actionBarView.findViewById(R.id.title_right_home).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.title_right).setVisibility(View.INVISIBLE);//占位
        }

        actionBarView.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBarView.findViewById(R.id.title_home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing TopActivity and finishes the
                // activities above it, this one included, and the "isFromHome" extra tells
                // TopActivity where the jump came from.
                Intent intent = new Intent(VideoPlayActivity.this, TopActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isFromHome", "home");
                startActivity(intent);
            }
        });
    }

    /**
     * The title text is the file's preview name from the DownloadKey.
     */
    private void setTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            TextView title_bar_text = (TextView) actionBarView.findViewById(R.id.action_bar_title);

            title_bar_text.setText(Preconditions.checkNotNull(downloadKey).getFilePreViewName());
        }
    }

    //这里加载字幕信息
    private void loadSubtitle() {
        // The thread checks about every 500 ms, and it calls showSrt only while the view exists,
        // subtitles are enabled and the video is playing.
        mSubtitleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (subtitleThreadFlag) {
                    if (mVideoView != null) {
                        if (isShowSubtitle) {
                            if (mVideoView.isPlaying()) {
                                showSrt();
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        mSubtitleThread.start();
    }

    /**
     * 根据时间解析
     */
    private void showSrt() {
        if (mVideoView == null) {
            return;
        }
        if (!this.mVideoView.isPlaying())
            return;

        int position = this.mVideoView.getCurrentPosition();
        if (srtLists == null) {
            return;
        }

        for (int i = 0; i < srtLists.size(); i++) {
            SRT subtitleObject = (SRT) srtLists.get(i);
            if (position > subtitleObject.getBeginTime() && position < subtitleObject.getEndTime()) {
                //字幕内容中如果包含/n将被替换为空格
                Spanned content = Html.fromHtml(subtitleObject.getSrt());
                Message m = new Message();
                m.obj = content;
                mHandler.sendMessage(m);
                break;
            }
        }
    }

    /**
     * The task shows a cancelable progress dialog before it runs and dismisses it when it
     * finishes, and onCreate reads its Boolean result to decide whether subtitle polling starts.
     */
    private class SubtitleParseTask extends AsyncTaskWithTPE<Void, Void, Boolean> {
        private ProgressDialogFragment progressDialogFragment = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogFragment = DialogFactory.createCancelProgressDialog(VideoPlayActivity.this);
            progressDialogFragment.show(getSupportFragmentManager(), TAG_SUBTITLE_PARSE_DIALOG);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The check covers the case where onPreExecute did not create the dialog.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Pressing OK on the alert deletes the file and finishes with a result, and this is safe to
     * call when downloadKey is null because both helpers check for it.
     */
    private void showAlertDialog(int resId) {
        DialogFactory.createOkAlert(this, resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCurrentDisplayFile();
                resultFinish();
            }
        });
    }

    /**
     * This screen supplies no database connection for any tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    /**
     * This screen supplies no progress dialog for any tag.
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    /**
     * Any button of the unplayable-video dialog deletes the file and finishes, because the button
     * index is not checked, and dialogs with other tags are ignored here.
     */
    @Override
    public void onClick(AlertDialogFragment fragment, int which) {
        String currentFragmentTag = fragment.getTag();

        if (TAG_CAN_NOT_PLAY_VIDEO_DIALOG.equals(currentFragmentTag)) {
            deleteCurrentDisplayFile();
            resultFinish();
        }
    }

    /**
     * A failed delete is only logged, so the activity still finishes.
     */
    private void deleteCurrentDisplayFile() {
        if (downloadKey != null && downloadKey.getFilePath() != null) {
            File file = new File(downloadKey.getFilePath());
            if (!file.delete()) {
                Log.w(TAG, file.getAbsolutePath() + " is delete failed!");
            }
        }
    }

    /**
     * The result carries the download id under "extra.current.id" with RESULT_OK, and without a
     * key the activity finishes without setting a result.
     */
    private void resultFinish() {
        if (downloadKey == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra.current.id",
                Preconditions.checkNotNull(downloadKey).getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
