// Stand-in for android.databinding.adapters.TextViewBindingAdapter of the data binding adapters
// library (com.android.databinding:adapters), which no registry serves in the pre-AndroidX package.
package android.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {

    /**
     * Sets the text only when it differs, so that an unchanged value keeps the cursor and
     * selection of an editable view.
     */
    public static void setText(TextView view, CharSequence text) {
        final CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Styled text with the same characters but new spans is skipped here, while the library
        // compares Spanned text with equals.
        if (text != null && oldText != null && text.toString().equals(oldText.toString())) {
            return;
        }
        view.setText(text);
    }
}
