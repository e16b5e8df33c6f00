package com.support.brother.remoteui.tmp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.DialogFragmentManager;
import com.support.brother.remoteui.ui.dialog.PauseHandler;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.ProgressDialogTaskBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H1TmpTest {
    public static class A extends AppCompatActivity implements AlertDialogFragment.OnClickListener, ProgressDialogFragment.OnCancelListener {
        String tag; int which = 0; String cancelTag;
        private final PauseHandler ph = new PauseHandler() {
            @Override protected void processMessage(Activity activity, Message msg) { ((Runnable) msg.obj).run(); }
        };
        private final FragmentManager fm = new DialogFragmentManager(super.getSupportFragmentManager(), ph);
        @Override public FragmentManager getSupportFragmentManager() { return fm; }
        @Override protected void onCreate(Bundle b) { setTheme(R.style.AppTheme); super.onCreate(b); }
        @Override protected void onResume() { super.onResume(); ph.resume(this); }
        @Override protected void onPause() { super.onPause(); ph.pause(); }
        @Override public void onClick(AlertDialogFragment d, int w) { tag = d.getTag(); which = w; }
        @Override public void onCancel(ProgressDialogFragment d) { cancelTag = d.getTag(); }
    }

    static class T extends ProgressDialogTaskBase<Void, String> {
        final CountDownLatch latch = new CountDownLatch(1);
        boolean cancelledCalled;
        T(ProgressDialogFragment f, FragmentManager fm) { super(f, fm); }
        @Override protected String doInBackground(Void... v) { try { latch.await(); } catch (InterruptedException e) { } return "x"; }
        @Override protected ProgressDialogFragment showHorizontalProgressDialog(ProgressDialogFragment c, FragmentManager g) { return null; }
        @Override public void onCancelled() { super.onCancelled(); cancelledCalled = true; if (!isCancelled()) cancel(true); }
    }

    @Test
    public void all() throws Exception {
        ActivityController<A> c = Robolectric.buildActivity(A.class).setup();
        A a = c.get();
        c.pause().stop();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(a.getBaseContext());
        b.setMessage(R.string.error_network_error_msg_item);
        b.setPositiveButton(R.string.alert_dialog_ok_button_item);
        b.setNegativeButton(android.R.string.cancel);
        b.createDialog().show(a.getSupportFragmentManager(), "tagA");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(a.getSupportFragmentManager(), "tagA"));
        c.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DialogFragmentManager.hasDialogFragmentShowingWithTag(a.getSupportFragmentManager(), "tagA"));
        AlertDialog d = (AlertDialog) ((AlertDialogFragment) a.getSupportFragmentManager().findFragmentByTag("tagA")).getDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tagA", a.tag);
        assertEquals(DialogInterface.BUTTON_POSITIVE, a.which);
        assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(a.getSupportFragmentManager(), "tagA"));

        ProgressDialogFragment.Builder pb = new ProgressDialogFragment.Builder(a.getBaseContext());
        pb.setMessage(R.string.upload_loading_item);
        pb.setCancelable(false);
        T t = new T(pb.createDialog(), a.getSupportFragmentManager());
        t.setDialogTag("tagP");
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog pd = (ProgressDialog) ((ProgressDialogFragment) a.getSupportFragmentManager().findFragmentByTag("tagP")).getDialog();
        assertTrue(pd.isShowing());
        pd.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.cancelledCalled);
        assertTrue(t.isCancelled());
        assertEquals("tagP", a.cancelTag);
        assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(a.getSupportFragmentManager(), "tagP"));

        // shown then dismissed while paused: never appears
        c.pause();
        ProgressDialogFragment p2 = pb.createDialog();
        T t2 = new T(p2, a.getSupportFragmentManager());
        t2.setDialogTag("tagQ");
        t2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        t2.latch.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, t2.getStatus());
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tagQ"));
        System.out.println("H1 OK");
    }
}
