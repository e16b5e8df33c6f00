/*
 * Shows a fixed-width drop-down list of titles under an anchor view and keeps the PopupWindow in a
 * field so closePopupWindow can dismiss it later. Only the most recent window is remembered;
 * calling create again replaces the reference without dismissing an earlier window.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.obvovan.diagnosis.gt.R;

import java.util.List;
import java.util.Map;

/**
 * PopupWindow
 */

public class PopupWindowUtil {

    private static final int ITEM_WIDTH = 600;
    /**
     * Each item map must hold its text under this key; SimpleAdapter binds it to the top_item_text
     * view of each row.
     */
    private static final String KEY_ITEM_TITLE = "title";
    private PopupWindow popupWindow;// 弹框

    /**
     * 创建TOP INFO Popup Window
     *
     * @param context             上下文对象
     * @param layoutInflater      布局decorator
     * @param items               数据源
     * @param anchor              父view
     * @param onItemClickListener 监听器
     */
    public void createTopInfoIconPopupWindow(Context context, LayoutInflater layoutInflater, List<Map<String, String>> items, View anchor, AdapterView.OnItemClickListener onItemClickListener) {

        View view = layoutInflater.inflate(R.layout.top_info_popup_window, null);
        ListView listView = view.findViewById(R.id.list_item_view);
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.top_popup_window_item
                , new String[]{KEY_ITEM_TITLE}, new int[]{R.id.top_item_text});
        listView.setAdapter(adapter);

        // The PopupWindow constructor takes pixels, so this width is 600 pixels, whatever the
        // screen density, and the height wraps the list.
        popupWindow = new PopupWindow(view, ITEM_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // A focusable window with outside touch enabled is dismissed by a tap outside it or by the
        // back key.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        popupWindow.showAsDropDown(anchor);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 关闭popupWindow
     */
    public void closePopupWindow() {
        // A close before any create, or a repeated close, does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
