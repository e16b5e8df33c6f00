/*
 * Lists the top screen's function entries, each a map read through the keys "functionIcon",
 * "functionText", "update" and "type". Binding draws an icon from a locally saved file named after
 * the icon's path, with fixed icons as a fallback. It shows an update badge when "update" is true
 * and hands the row's "type" to the holder's click handler. The two update helpers find rows and
 * call notifyItemChanged, so only those rows rebind.
 */
package com.obvovan.diagnosis.gt.ui.top;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

public class TopRecyclerAdapter extends RecyclerView.Adapter<TopViewHolder> {

    /**
     * The constructor and setDataList store the caller's list directly, so updateFileUpdateIcon
     * changes maps the caller also holds.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    private TopViewHolder.OnFunctionItemClickInterface onFunctionItemClickInterface;

    public TopRecyclerAdapter(List<Map<String, Object>> dataList, TopViewHolder.OnFunctionItemClickInterface onFunctionItemClickInterface) {
        mDataList = dataList;
        this.onFunctionItemClickInterface = onFunctionItemClickInterface;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View mRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.function_select_list_item, parent, false);
        return new TopViewHolder(mRowView);
    }

    @Override
    public void onBindViewHolder(TopViewHolder holder, final int position) {
        // Only the file name taken from the stored path is looked up in the local icon folder;
        // getLocalFunctionIcon returns null when no such file exists.
        Drawable resDrawable = getLocalFunctionIcon(checkNotNull(mDataList).get(position).get("functionIcon").toString());

        if (resDrawable != null) {
            checkNotNull(holder.getIconImageView()).setBackground(resDrawable);
        } else if (position == 0) {
            checkNotNull(holder.getIconImageView()).setBackgroundResource(R.drawable.icon_error_code_input);
        } else {
            checkNotNull(holder.getIconImageView()).setBackgroundResource(R.drawable.icon_default_manual);
        }

        checkNotNull(holder.getTextView()).setText(checkNotNull(mDataList).get(position).get("functionText").toString());
        // "update" must hold a non-null Boolean, since it is unboxed here.
        Boolean isShowUpdateIcon = (boolean) mDataList.get(position).get("update");
        if (isShowUpdateIcon) {
            checkNotNull(holder.getUpdateImageView()).setVisibility(View.VISIBLE);
        } else {
            checkNotNull(holder.getUpdateImageView()).setVisibility(View.GONE);
        }
        holder.bindView(mDataList.get(position).get("type").toString(),
                position,
                mDataList.get(position),
                checkNotNull(onFunctionItemClickInterface));
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        // A null list, for example after setDataList(null), yields zero rows.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    /**
     * 获取本地文件
     *
     * @param filePathFromServer 文件路径
     */
    private Drawable getLocalFunctionIcon(String filePathFromServer) {
        String localFileSavePath = FileUtil.getLocalSaveFunctionIconFolder();
        String filePathFromLocal = localFileSavePath + FileUtil.getFileName(filePathFromServer);
        File file = new File(filePathFromLocal);
        Drawable icon = null;
        if (file.exists()) {
            icon = Drawable.createFromPath(filePathFromLocal);
        }

        return icon;
    }

    // Helper function for function icon changed
    public void updateFunctionIcon(String functionType) {
        for (int i = 0; i < checkNotNull(mDataList).size(); i++) {
            // Every row whose type matches is refreshed, so rows sharing a type all redraw.
            if (functionType.equals(mDataList.get(i).get("type"))) {
                notifyItemChanged(i);
            }
        }
    }


    public void updateFileUpdateIcon(int position) {
        // Clearing the flag in the map itself keeps the badge hidden on later binds.
        checkNotNull(mDataList).get(position).put("update", false);
        notifyItemChanged(position);
    }
}
