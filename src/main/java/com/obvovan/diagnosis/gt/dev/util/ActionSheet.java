/*
 * Shows a bottom action sheet as a fragment, but draws it by adding a dimmed background view and
 * an inflated list layout straight into the activity window's decor view instead of returning a
 * view from onCreateView. Callers go through Create, which packs a title and either plain string
 * items or a serialized list of maps into the arguments, then calls show. show posts a transaction
 * that adds the fragment to the back stack, and dismiss posts a back-stack pop plus a remove. The
 * mDismissed flag gates both calls and is kept across recreation through the saved state. Tapping
 * an item passes its row index and map to the listener and then dismisses, while tapping the
 * background or the cancel button only dismisses.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionSheet extends Fragment {

    public static final String KEY_ITEM = "item";
    public static final String KEY_CONTENT = "content";
    private static final String STR_TITLE = "title";
    private static final String STR_ITEMS = "items";
    private static final String STR_CONTENT_LIST = "contentList";
    private static final String EXTRA_DISMISSED = "extra_dismissed";
    private static final int TRANSLATE_DURATION = 200;
    private static final int ALPHA_DURATION = 300;
    private static final int BG_VIEW_ID = 10;

    /**
     * Starts true so the first show call goes ahead. show sets it to false and dismiss sets it
     * back to true, before their posted transactions run.
     */
    private boolean mDismissed = true;

    /**
     * The window's decor view. It is set in onCreateView and used again in onDestroyView to remove
     * both added views.
     */
    private ViewGroup mGroup;

    private View backgroundView;

    private String title;

    private ArrayList<String> itemList;

    private ArrayListSerializableUtil contentArrayList;

    private ActionSheetItemClickListener itemClickListener;

    /**
     * The inflated sheet layout, kept so onDestroyView can animate it out and remove it from
     * mGroup.
     */
    View view;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the dismissed flag is written, and onCreate reads it back when the fragment is
        // recreated.
        outState.putBoolean(EXTRA_DISMISSED, mDismissed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attaching to the decor view rather than to the fragment's container lets the background
        // and sheet span the whole window.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        backgroundView = new View(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.action_sheet_background_color));
        backgroundView.setId(BG_VIEW_ID);
        // A tap on the dimmed area outside the sheet behaves the same as the cancel button.
        backgroundView.setOnClickListener(cancelClickListener());

        view = inflater.inflate(R.layout.fragment_action_sheet, null);
        // The bottom padding equals the navigation bar height, which is 0 when none is detected,
        // so the list sits above the bar.
        view.setPadding(0, 0, 0,getNavBarHeight(getActivity()));

        Button btnCancel = (Button) view.findViewById(R.id.action_sheet_cancel);
        btnCancel.setOnClickListener(cancelClickListener());

        title = getArguments().getString(STR_TITLE);
        if (title != null && title.length() > 0) {
        }
        itemList = getArguments().getStringArrayList(STR_ITEMS);
        contentArrayList = (ArrayListSerializableUtil) getArguments().getSerializable(STR_CONTENT_LIST);

        ActionSheetRecyclerAdapter adapter = new ActionSheetRecyclerAdapter();
        // A non-empty string list wins over the content list. Each string is wrapped in a
        // one-entry map under KEY_ITEM so the adapter treats both sources alike, e.g.
        // ["Copy","Delete"] becomes [{item=Copy},{item=Delete}].
        if (itemList != null && itemList.size() > 0) {
            ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
            for (String item : itemList) {
                Map<String, Object> itemHashMap = new HashMap<>();
                itemHashMap.put(KEY_ITEM, item);
                arrayList.add(itemHashMap);
            }
            adapter.setItemData(arrayList);
        } else {
            // The content list is used as is, so each of its maps must hold a non-null KEY_ITEM
            // value for the row text. Any extra keys reach the click listener unchanged.
            adapter.setItemData(contentArrayList.getContent());
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.action_sheet_item_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The background is added first so the sheet view is stacked above it and receives its own
        // taps.
        mGroup.addView(backgroundView);
        mGroup.addView(view);

        backgroundView.startAnimation(createAlphaInAnimation());
        view.setAnimation(createTranslationInAnimation());
        // The visible UI is already attached to the decor view, so the fragment returns the base
        // class's view (null for Fragment) and adds nothing to its container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Both out animations keep their end state, offscreen and transparent, until the delayed
        // removal below takes the views away.
        view.setAnimation(createTranslationOutAnimation());
        backgroundView.startAnimation(createAlphaOutAnimation());
        // Removal waits ALPHA_DURATION, so the fade can finish before the views
        // leave the decor view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(backgroundView);
                mGroup.removeView(view);
            }
        }, ALPHA_DURATION);
        super.onDestroyView();
    }

    private View.OnClickListener cancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    /**
     * Starts one full sheet height below its resting place (+1.0 relative to its own size) and
     * slides up to 0 over 200 ms.
     */
    private Animation createTranslationInAnimation() {
        int type = TranslateAnimation.RELATIVE_TO_SELF;
        TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, +1.0f, type, 0);
        an.setDuration(TRANSLATE_DURATION);
        return an;
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation an = new AlphaAnimation(0, 1);
        an.setDuration(ALPHA_DURATION);
        return an;
    }

    /**
     * The reverse of the in animation: it slides down by the sheet's own height and, with
     * fillAfter, stays there.
     */
    private Animation createTranslationOutAnimation() {
        int type = TranslateAnimation.RELATIVE_TO_SELF;
        TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, 0, type, +1.0f);
        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(true);
        return an;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setDuration(ALPHA_DURATION);
        an.setFillAfter(true);
        return an;
    }

    /**
     * Draws one row per map, showing its KEY_ITEM value through toString. It reads the enclosing
     * fragment's listener on each tap.
     */
    private class ActionSheetRecyclerAdapter extends RecyclerView.Adapter<ActionSheetRecyclerAdapter.ViewHolder> {

        private ArrayList<Map<String, Object>> itemData = new ArrayList<>();

        /**
         * Replaces the list reference without notifying observers, so it is called before the
         * adapter is set on the RecyclerView, as onCreateView does.
         */
        public void setItemData(ArrayList<Map<String, Object>> itemData) {
            this.itemData = itemData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.action_sheet_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            // The KEY_ITEM value must be non-null here, since toString is called on it.
            holder.itemTitle.setText(itemData.get(position).get(KEY_ITEM).toString());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at tap time instead of using the bound position,
                    // and NO_POSITION taps made during a layout change are ignored. With no
                    // listener set, a tap does nothing and the sheet stays open.
                    if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClickListener(holder.getAdapterPosition(), itemData.get(holder.getAdapterPosition()));
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView itemTitle;

            private ViewHolder(View itemView) {
                super(itemView);
                itemTitle = (TextView) itemView.findViewById(R.id.recycler_item_text);
            }
        }
    }

    /**
     * Entry point for the builder; nothing is shown until Create.show is called.
     */
    public static Create create(Context context, FragmentManager fm) {
        return new Create(context, fm);
    }

    /**
     * Collects the settings for one sheet. Only title, itemList and contentArrayList go into the
     * arguments Bundle.
     */
    public static class Create {
        private Context mContext;
        private FragmentManager mFragmentManager;
        private String title;
        private ArrayList<String> itemList;
        private ArrayListSerializableUtil contentArrayList;
        private ActionSheetItemClickListener itemClickListener;
        private String tag;

        public Create(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Create title(String title) {
            this.title = title;
            return this;
        }

        public Create itemList(ArrayList<String> itemList) {
            this.itemList = itemList;
            return this;
        }

        public Create contentArrayList(ArrayListSerializableUtil contentArrayList) {
            this.contentArrayList = contentArrayList;
            return this;
        }

        public Create itemClickListener(ActionSheetItemClickListener listener) {
            itemClickListener = listener;
            return this;
        }

        public Create setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Keys are written even when values are null; onCreateView reads them back with the same
         * keys.
         */
        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(STR_TITLE, this.title);
            bundle.putStringArrayList(STR_ITEMS, this.itemList);
            bundle.putSerializable(STR_CONTENT_LIST, this.contentArrayList);
            return bundle;
        }

        /**
         * Fragment.instantiate attaches the Bundle as the fragment's arguments, which onCreateView
         * later reads.
         */
        public ActionSheet show() {
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), prepareArguments());
            // The listener is set on the instance directly rather than stored in the arguments
            // Bundle.
            actionSheet.setActionSheetListener(itemClickListener);
            actionSheet.show(mFragmentManager, tag);
            return actionSheet;
        }
    }

    public void setActionSheetListener(ActionSheetItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Proceeds only when the sheet is currently dismissed and the manager is not destroyed. The
     * flag flips at once, so a second call made before the posted transaction runs is ignored. new
     * Handler() binds to the calling thread's Looper, so this must be called on a Looper thread.
     */
    public void show(final FragmentManager manager, final String tag) {
        if (mDismissed && !manager.isDestroyed()) {
            mDismissed = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(ActionSheet.this, tag);
                    // The back-stack entry lets the back key pop the sheet, and dismiss pops this
                    // same entry.
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * A second call while a dismissal is pending, or after one, returns right away.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Pops the entry added by show, then also removes the fragment explicitly in a
                // separate transaction.
                getFragmentManager().popBackStack();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(ActionSheet.this);
                ft.commitAllowingStateLoss();
            }
        });

    }

    public interface ActionSheetItemClickListener {
        void onItemClickListener(int position, Map<String, Object> data);
    }

    /**
     * Returns 0 below Lollipop, when the platform dimen is not found (getIdentifier gives 0), or
     * when no navigation bar is detected. Otherwise it returns the dimen's size in pixels.
     */
    public int getNavBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources res =context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0 && checkDeviceHasNavigationBar(context)) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Starts from the platform bool config_showNavigationBar, or false if that id is not found.
     */
    private boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The hidden SystemProperties.get is reached by reflection. A value of "1" forces false
        // and "0" forces true, while any other value, or a failure that is only printed, keeps the
        // config result.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;

    }
}
