/*
 * Shows the app's cached data as a total size plus a list of per-folder entries, and deletes
 * either everything or one entry after the user confirms. Sizes are measured on worker threads,
 * which hand their results to the main thread as mHandler messages keyed by the four int codes.
 * Only the handler, posted runnables and adapter callbacks touch views. Each onStart measures the
 * total, loads the entry list, then builds and attaches the adapter before per-entry sizes are
 * filled in. A confirmed deletion runs as DeletedFileTask, and its completion sends CACHE_UPDATE,
 * which re-measures the total and drops the deleted row, or every row for clear-all.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.cache.CacheFileManager;
import com.obvovan.diagnosis.gt.dev.cache.CacheFileManager.CacheFile;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "Tag." + CacheActivity.class.getSimpleName();

    private static final String TAG_DELETED_FILE_DIALOG = TAG + ".deleted.file.dialog";

    /**
     * Message codes for mHandler: CACHE_UPDATE carries the removed row index or -1 for all rows,
     * CACHE_TOTAL_UPDATE a Long byte count, LOAD_DATA the list of sized entries, and
     * SET_DATA_SOURCE no payload.
     */
    private static final int CACHE_UPDATE = 0;
    private static final int CACHE_TOTAL_UPDATE = 1;
    private static final int LOAD_DATA = 2;
    private static final int SET_DATA_SOURCE = 3;

    private TextView mTotalSizeTxt;
    private RelativeLayout mCacheTotalLayout;
    private ImageView mCacheTotalImg;
    private ListView mListView;
    private CacheAdapter mCacheAdapter;

    /**
     * Written by getCacheFileListsCount and read by initCacheFileAdapter in the same worker run,
     * and handed to the adapter as its first data set.
     */
    private List<CacheFile> mCacheFileLists;

    /**
     * Created with the activity on the main thread, so the no-argument Handler binds to the main
     * looper and every case below may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index;
            switch (msg.what) {
                case CACHE_TOTAL_UPDATE:
                    // The cast needs a boxed Long, which is why senders write 0l rather than 0: an
                    // Integer box would fail this cast.
                    long size = (long) msg.obj;
                    // A positive total enables the clear-all row. Zero disables it and dims the
                    // delete icon to 54% opacity.
                    if (size > 0) {
                        if (!Preconditions.checkNotNull(mCacheTotalLayout).isEnabled()) {
                            mCacheTotalLayout.setEnabled(true);
                        }
                    } else {
                        Preconditions.checkNotNull(mCacheTotalLayout).setEnabled(false);
                        Preconditions.checkNotNull(mCacheTotalImg).setImageResource(R.drawable.icon_del);
                        Preconditions.checkNotNull(mCacheTotalImg).setAlpha(0.54f);
                    }
                    String s = Formatter.formatFileSize(CacheActivity.this, size);
                    Preconditions.checkNotNull(mTotalSizeTxt).setText(s);
                    break;
                case CACHE_UPDATE:
                    // The total is re-measured on another thread and arrives later as
                    // CACHE_TOTAL_UPDATE, while the row removal below happens now.
                    setCacheTotal();
                    index = (int) msg.obj;
                    // -1 comes only from the clear-all click. Any other value is the adapter
                    // position of the tapped row.
                    if (-1 == index) {
                        if (mCacheAdapter != null)
                            mCacheAdapter.removeAll();
                    } else {
                        if (mCacheAdapter != null)
                            mCacheAdapter.remove(index);
                    }
                    break;
                case LOAD_DATA:
                    // Swaps in the list that holds only entries measured above zero bytes.
                    Preconditions.checkNotNull(mCacheAdapter).updateList((List<CacheFile>) msg.obj);
                    break;
                case SET_DATA_SOURCE:
                    // The adapter is built on a worker thread, so it is attached here on the main
                    // thread.
                    Preconditions.checkNotNull(mListView).setAdapter(mCacheAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache);
        setTitleTextOrShow(true, getString(R.string.info_clear_cache_button_item));

        initView();
    }

    private void initView() {
        mTotalSizeTxt = (TextView) findViewById(R.id.cacheTotalSize);
        mCacheTotalLayout = (RelativeLayout) findViewById(R.id.cache_Total_content_layout);
        // Stays disabled until a total above zero arrives, so clear-all can't be tapped before the
        // size is known.
        mCacheTotalLayout.setEnabled(false);
        mCacheTotalLayout.setOnClickListener(this);
        mCacheTotalImg = (ImageView) findViewById(R.id.cache_total_del_img);
        mListView = (ListView) findViewById(R.id.cache_lv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen re-measures sizes and rebuilds the
        // adapter.
        calculateCacheSize();
    }

    private void calculateCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Order matters: getCacheFileListsCount fills mCacheFileLists, which
                // initCacheFileAdapter then reads.
                synchronized (this) {
                    getCacheFileSizeTotal();
                    getCacheFileListsCount();
                    initCacheFileAdapter();
                }
            }
        }).start();
    }

    /* 获取APP缓存总大小 */
    private synchronized void getCacheFileSizeTotal() {
        // Reports the byte size of ROOT_FOLDER_FILES as CACHE_TOTAL_UPDATE, or 0 when the path is
        // null or the folder is missing. Both calculateCacheSize and setCacheTotal call it from
        // their own threads, and synchronized on the activity keeps those runs from overlapping.
        Message msg = new Message();
        msg.what = CACHE_TOTAL_UPDATE;
        if (null == WebInterfaceFunction.ROOT_FOLDER_FILES) {
            msg.obj = 0l;
            mHandler.sendMessage(msg);
            return;
        }
        File file = new File(WebInterfaceFunction.ROOT_FOLDER_FILES);
        if (file.exists()) {
            long cacheSize = FileUtil.getFolderSize(file);
            msg.obj = cacheSize;
        } else {
            msg.obj = 0l;
        }
        mHandler.sendMessage(msg);
    }

    private synchronized void getCacheFileListsCount() {
        CacheFileManager cacheFileManager = new CacheFileManager();
        mCacheFileLists = cacheFileManager.getFilesRootList();
        // An empty or null result leaves the adapter from an earlier start showing stale rows, so
        // it is cleared on the main thread. The field is copied to a final local so the posted
        // runnable can use it.
        if ((null == mCacheFileLists || mCacheFileLists.isEmpty()) && mCacheAdapter != null) {
            final CacheAdapter adapter = mCacheAdapter;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.removeAll();
                }
            });
        }
    }

    private synchronized void initCacheFileAdapter() {
        // With no entries, no adapter is created or attached, and the list view keeps whatever it
        // had.
        if (mCacheFileLists == null || mCacheFileLists.isEmpty())
            return;
        // The adapter first shows the unsized entries, and rows whose flag is unset show the
        // calculation text until LOAD_DATA swaps in the sized list.
        mCacheAdapter = new CacheAdapter(CacheActivity.this, mCacheFileLists);
        mHandler.sendEmptyMessage(SET_DATA_SOURCE);
        List<CacheFile> newList = new ArrayList<>();
        // Entries of zero bytes are dropped, and kept ones get their size and flag set so the row
        // shows its size and delete icon. For example, entries of 0, 2048 and 512 bytes yield a
        // two-item list.
        for (CacheFile cacheFile : mCacheFileLists) {
            long fileSize = FileUtil.getFolderSize(new File(cacheFile.getFilePath()));
            if (fileSize <= 0) {
                continue;
            }
            cacheFile.setFileSize(fileSize);
            cacheFile.setFlag(true);
            newList.add(cacheFile);
        }
        Message msg = new Message();
        msg.what = LOAD_DATA;
        msg.obj = newList;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache_Total_content_layout:
                // Clear-all targets the root folder with isDelFile false and position -1, so
                // completion clears every row.
                clearCacheDialogShow(R.string.error_cache_clear_dialog_msg, WebInterfaceFunction.ROOT_FOLDER_FILES, false, -1);
                break;
        }
    }


    /* 更新缓存大小 */
    private void setCacheTotal() {
        // A new thread per call keeps folder measurement off the main thread. The result comes
        // back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCacheFileSizeTotal();
            }
        }).start();
    }

    /**
     * The dialog shows stringId. On confirm, filePath and isDelFile go to DeletedFileTask, and
     * removePosition is sent back in CACHE_UPDATE once deletion ends.
     */
    private void clearCacheDialogShow(int stringId, final String filePath, final boolean isDelFile, final int removePosition) {
        DialogFactory.createNoTitle(CacheActivity.this, stringId, R.string.error_alert_dialog_clear_button_item, R.string.alert_dialog_cancel_button_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button is the "clear" button. Cancel does nothing.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    new DeletedFileTask(filePath, isDelFile) {
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // super dismisses the progress dialog before the list update is
                            // posted.
                            super.onPostExecute(aVoid);
                            Message msg = new Message();
                            msg.what = CACHE_UPDATE;
                            // The position captured when the row was tapped, or -1 for clear-all.
                            msg.obj = removePosition;
                            mHandler.sendMessage(msg);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Shows a progress dialog on the main thread, deletes on a background thread, and dismisses
     * the dialog when done.
     */
    private class DeletedFileTask extends AsyncTaskWithTPE<Void, Void, Void> {
        private String filePath;
        private boolean deletePath;
        private ProgressDialogFragment progressDialogFragment;

        public DeletedFileTask(String filePath, boolean isDelete) {
            this.filePath = filePath;
            deletePath = isDelete;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here and not in the constructor, so the dialog only exists once the task
            // actually starts.
            progressDialogFragment = DialogFactory.createDeleteFileProgressDialog(CacheActivity.this);
            progressDialogFragment.show(getSupportFragmentManager(), TAG_DELETED_FILE_DIALOG);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileUtil.deleteFolderFile(Preconditions.checkNotNull(filePath), deletePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialogFragment != null) progressDialogFragment.dismiss();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row and not on each
     * rebind.
     */
    static class ViewHolder {
        TextView cache_type;
        TextView cache_name;
        TextView cache_size;
        RelativeLayout cache_content_layout;
        ImageView cache_del_img;
    }

    /**
     * Rows are grouped by parent name, and mData is replaced by updateList and shrunk by remove
     * and removeAll.
     */
    class CacheAdapter extends BaseAdapter {

        private List<CacheFile> mData;
        private Context mContext;

        public CacheAdapter(Context context, List<CacheFile> list) {
            mData = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the ID, so IDs change when rows are removed.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cache_list_item, null);

                holder.cache_type = (TextView) convertView.findViewById(R.id.cache_type_txt);
                holder.cache_name = (TextView) convertView.findViewById(R.id.cacheModelName_txt);
                holder.cache_size = (TextView) convertView.findViewById(R.id.cacheSize_txt);
                holder.cache_content_layout = (RelativeLayout) convertView.findViewById(R.id.cache_content_layout);
                holder.cache_del_img = (ImageView) convertView.findViewById(R.id.cache_del_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position past the list returns the view unbound rather than throwing.
            if (position >= mData.size()) {
                return convertView;
            }
            final CacheFile cacheFile = mData.get(position);
            // A section title is shown only when the parent differs from the previous row's, so
            // rows of one parent share a single header.
            if (position > 0 && TextUtils.equals(mData.get(position - 1).getParentName(), cacheFile.getParentName())) {
                holder.cache_type.setVisibility(View.GONE);
            } else {
                holder.cache_type.setVisibility(View.VISIBLE);
                holder.cache_type.setText(cacheFile.getParentName());
            }
            holder.cache_name.setText(cacheFile.getFileName());
            if (cacheFile.isFlag()) {
                String folderSize = Formatter.formatFileSize(mContext, cacheFile.getFileSize());
                holder.cache_size.setText(folderSize);
                // INVISIBLE, not GONE, so the row keeps its layout whether or not the icon shows.
                if (holder.cache_del_img.getVisibility() == View.INVISIBLE) {
                    holder.cache_del_img.setVisibility(View.VISIBLE);
                }
            } else {
                holder.cache_size.setText(getResources().getString(R.string.calculation));
                if (holder.cache_del_img.getVisibility() == View.VISIBLE) {
                    holder.cache_del_img.setVisibility(View.INVISIBLE);
                }
            }

            // Set again on every bind because rows are recycled. The listener captures this row's
            // entry and position and ignores taps until the entry has been sized.
            holder.cache_content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cacheFile.isFlag()) return;
                    clearCacheDialogShow(R.string.error_cache_clear_dialog_msg, cacheFile.getFilePath(), true, position);
                }
            });
            return convertView;
        }

        /**
         * Synchronized on the adapter. No notification is sent while the activity is finishing.
         */
        public synchronized void updateList(List<CacheFile> list) {
            mData = list;
            if (!isFinishing())
                notifyDataSetChanged();
        }

        public void remove(int position) {
            // Later rows shift up by one, so positions captured by earlier binds now point one row
            // further on.
            mData.remove(position);
            if (!isFinishing())
                notifyDataSetChanged();
        }

        public void removeAll() {
            if (mData != null) {
                mData.clear();
                if (!isFinishing())
                    notifyDataSetChanged();
            }
        }
    }

    /**
     * Both base-class hooks return null, so this screen supplies neither a database connection nor
     * a tag-based progress dialog.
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
