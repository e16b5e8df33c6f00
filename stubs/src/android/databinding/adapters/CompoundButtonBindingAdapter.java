// Stand-in for android.databinding.adapters.CompoundButtonBindingAdapter of the data binding
// adapters library (com.android.databinding:adapters), which no registry serves in the pre-AndroidX
// package.
package android.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {

    /**
     * Changes the state only when it differs, so the check listener is not told about a value the
     * view already has.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
