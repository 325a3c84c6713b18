/*
 * Shows a dialog-styled screen with a +1 button for the app's store link and tells its caller
 * whether the +1 went through. A button click hands the platform's intent to
 * startActivityForResult with PLUS_ONE_REQUEST_CODE. The matching result then does one of two
 * things: it marks the prompt done and finishes with RESULT_OK, or it finishes with
 * RESULT_CANCELED through onBackPressed. Analytics calls are wrapped so that their failures are
 * only logged.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.utils.AppConstants;
import com.android.utils.AppLinks;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.plus.PlusOneButton;

public class PlusOneActivity extends Activity {

	private PlusOneButton plusOneButton;
	String logTag = "PlusOneActivity";

	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only results for the +1 request are handled; other request codes are ignored and the
		// screen stays open.
		if(requestCode == AppConstants.PLUS_ONE_REQUEST_CODE){
			switch (resultCode) {
			case RESULT_OK:
				Logger.log(logTag, "here the operation was successful");
				try {
					AnalyticsUtils.trackEvent(getActivity(),
							"Google Play Store",
							"Google plus",
							getString(R.string.btn_g_plus) + " Done");
				} catch (Exception e) {
					Logger.logException(e);
				}
				
				// Saving -1 stops SplashActivity from incrementing this counter on later launches,
				// since it only counts while the value is not -1.
				AppUtils.saveInt(getActivity(),
						"google_plus_count",-1);
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_CANCELED:
				Logger.log(logTag, " here the user backed out or failed");
				// Reuses onBackPressed so a cancelled +1 reports RESULT_CANCELED to the caller and
				// closes the dialog.
				onBackPressed();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_plusoneview);
		
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
       
        // Touches outside the dialog do not close it; the screen is closed by back or by a +1
        // result instead.
        setFinishOnTouchOutside(false);
        
        AnalyticsUtils.trackScreen(getActivity(),
				"Google plus");
		TextView title = (TextView)findViewById(R.id.pluse_one_title);
		title.setText(R.string.plus_one_title);
		title.setTypeface(AppUtils.getTitleTypeface(getActivity()));
		
		TextView msg = (TextView)findViewById(R.id.pluse_one_message);
		msg.setText(R.string.plus_one_desc);
		msg.setTypeface(AppUtils.getMessageTypeface(getActivity()));
		
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_standard_button);
		plusOneButton
				.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {

					@Override
					public void onPlusOneClick(Intent intent) {
						// A null intent gives nothing to launch, so the click is ignored.
						if (intent == null) {
							return;
						}
						try {
							AnalyticsUtils.trackEvent(getActivity(),
									"Google Play Store",
									"Dashboard",
									getString(R.string.btn_g_plus) + " Dialog");
							
							startActivityForResult(intent, AppConstants.PLUS_ONE_REQUEST_CODE);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The button is initialized on every resume with the app URL and the same request code
			// that onActivityResult checks.
			plusOneButton
					.initialize(AppLinks.getAppUrl(getActivity()),
							AppConstants.PLUS_ONE_REQUEST_CODE);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	protected void onStart() {
		try {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onStop();
	}

}
