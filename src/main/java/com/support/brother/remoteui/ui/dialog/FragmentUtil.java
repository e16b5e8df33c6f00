package com.support.brother.remoteui.ui.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Helpers for the fragments an activity holds.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Work done for one fragment.
     */
    public interface FragmentRunnable {
        void run(Fragment fragment);
    }

    /**
     * Runs runnable once for every fragment of the activity's fragment manager. A copy of the
     * list is walked, so runnable may show or dismiss fragments.
     */
    public static void foreach(FragmentActivity activity, FragmentRunnable runnable) {
        for (Fragment fragment : new ArrayList<>(activity.getSupportFragmentManager().getFragments())) {
            if (fragment != null) {
                runnable.run(fragment);
            }
        }
    }
}
