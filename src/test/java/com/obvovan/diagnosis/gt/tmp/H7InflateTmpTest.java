package com.obvovan.diagnosis.gt.tmp;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obvovan.diagnosis.gt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H7InflateTmpTest {
    @Test
    public void inflateAll() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(a);
        List<String> bad = new ArrayList<>();
        int n = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("abc_") || name.startsWith("notification_") || name.startsWith("select_dialog_")
                    || name.startsWith("support_") || name.equals("activity_file_list") || name.equals("activity_pdf_data_list")) continue;
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(a), false);
                n++;
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                bad.add(name + ": " + c);
            }
        }
        System.out.println("H7 inflated " + n + "; failed: " + bad.size());
        for (String b : bad) System.out.println("H7 FAIL " + b);
        for (Field f : R.drawable.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("abc_") || name.startsWith("notification_") || name.startsWith("notify_") || name.startsWith("tooltip_")) continue;
            try { a.getResources().getDrawable(f.getInt(null), a.getTheme()); } catch (Throwable t) { System.out.println("H7 DFAIL " + name + " " + t); }
        }
    }
}
