/*
 * Shows the license agreement and records acceptance. The agree button stays disabled until the
 * scroll view reports reaching its end. Pressing it stores the agreement in the application object
 * and finishes, and the decline button acts like Back. AndroidAutowire injects the annotated views
 * when setContentView runs. SplashActivity starts this screen for a result and re-reads the stored
 * flag to decide what follows.
 */
package com.obvovan.diagnosis.gt.ui.top;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.ui.customview.ObservableScrollView;
import com.obvovan.diagnosis.gt.ui.top.info.LicenseActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

@AndroidLayout(R.layout.activity_eula)
public class EulaActivity extends FragmentActivity {
	static final private String TAG = "" + EulaActivity.class.getSimpleName();

	@AndroidView(R.id.btn_eula_no)
	private Button cancelButton;
	@AndroidView(R.id.btn_eula_yes)
	private Button okButton;
	@AndroidView(R.id.eula_scrollview)
	private ObservableScrollView scrollView;

	private TheApp theApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and before any content view
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		theApp = (TheApp) super.getApplication();
		setContentView(AndroidAutowire.getLayoutResourceByAnnotation(this, this, EulaActivity.class));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If agreement is already stored, the screen closes at once instead of asking again.
		if (TheApp.getInstance().isEulaAgreed()){
			startSplashActivity();
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Autowiring right after inflation fills the annotated button and scroll view fields
		// before initViews uses them.
		AndroidAutowire.autowire(this, EulaActivity.class);
	}

	private void initViews() {
		scrollView = (ObservableScrollView) checkNotNull(findViewById(R.id.eula_scrollview));
		checkNotNull(scrollView).setOnScrollEndedListener(new ObservableScrollView.ScrollEndedListener() {
			@Override
			public void onScrollEnded(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
				// Reaching the end enables the button for good; onScrollNotEnded does nothing, so
				// scrolling back up does not disable it.
				checkNotNull(okButton).setEnabled(true);
			}

			@Override
			public void onScrollNotEnded(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {}
		});

		// Disabled until the scroll listener above reports the end.
		checkNotNull(okButton).setEnabled(false);
		checkNotNull(okButton).setText(R.string.alert_dialog_yes_button_item);
		checkNotNull(okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNotNull(theApp).setEulaAgreed(true);
				startSplashActivity();
			}
		});

		checkNotNull(cancelButton).setText(R.string.alert_dialog_no_button_item);
		checkNotNull(cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onClickLicense(View view) {
		startActivity(new Intent(this, LicenseActivity.class));
	}

	/**
	 * Only finishes this activity; SplashActivity's onActivityResult then continues start-up.
	 */
	private void startSplashActivity() {
		finish();
	}
}
