/*
 * Runs the launch screen. It resets and seeds stored preferences, clears the image caches once
 * more than a week has passed, posts device parameters to a status URL, and opens
 * DashboardActivity after a delay. The delayed launch is a single launchRunnable on launchHandler;
 * startApplication reschedules it, and onBackPressed, onDestroy and some server replies cancel it.
 * UpdateCallback turns the server reply into stored flags for ads, service state and positions. On
 * an update or no-service reply it either shows a dialog or, if the dashboard is already open,
 * broadcasts the raw reply to it. When the dashboard returns, this activity finishes with result
 * 9824.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.analytics.AnalyticsUtils;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.android.utils.CrashHandler;
import com.android.utils.Logger;
import com.android.objects.ResponceData;
import com.android.permission.PermissionHelper;
import com.android.url.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

public class SplashActivity extends BaseAdActivity {
	private String logTag = "SplashActivity";
	/**
	 * Delay before the dashboard opens when a network is available; the status request runs
	 * alongside it, so a reply inside this window can still cancel the launch.
	 */
	private long delayMillis = 3000;
	Handler launchHandler = new Handler();
	int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * initialized guards the one-time cache and fetch work; dashboardLaunched decides whether
	 * server replies go to a dialog here or to the dashboard by broadcast.
	 */
	boolean initialized = false;
	boolean dashboardLaunched = false;

	private void startApplication(long delay) {
		Logger.log(logTag, "startApplication");
		// Removing first keeps at most one launch pending, so repeated calls from layout updates
		// or resume requests only restart the countdown.
		launchHandler.removeCallbacks(launchRunnable);
		launchHandler.postDelayed(launchRunnable, delay);
	}
	
	private void handleNotificationIntent() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				// The flag is rewritten only when the intent carries extras; otherwise the 0 saved
				// earlier in onCreate stands.
				if (getIntent().hasExtra("notify_open")) {
					AppUtils.saveInt(getActivity(),
							"notification_open", 1);
				} else {
					AppUtils.saveInt(getActivity(),
							"notification_open", 0);

				}
			}

		}
	}

	private void updateLayout() {
		// Both branches load the same layout; only the fullscreen flag differs, set in landscape
		// and cleared otherwise.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_splash);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_splash);
		}
		checkNetworkAndStart();
	}

	private void checkNetworkAndStart() {
		// The cache check and the data request run once per activity instance even though
		// updateLayout runs again on every configuration change.
		if (!initialized) {
			initialized = true;
			clearImageCacheWeekly();
			fetchAppData();
		}
		// Without a network no launch is scheduled and the connection dialog is shown instead; a
		// later configuration change or a REQUEST_RESUME_LAUNCH result calls startApplication
		// again.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startApplication(delayMillis);
		} else {

			try {
				Logger.log(logTag, "showNointernetSettingDialog");

				permissionHelper.showAlertDialog(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
	}

	public void clearImageCacheWeekly() {
		// With no saved date the default makes day_diff large, so the first run clears the caches.
		String last_update = AppUtils.getString(getApplicationContext(),
				"last_user_update", "01-01-2016");
		String current_date = AppUtils.formatDate(new Date()
				.getTime(), "dd-MM-yyyy");

		// Both dates are converted from the stored dd-MM-yyyy form to yyyy-MM-dd before
		// daysBetween takes them.
		int day_diff = AppUtils.daysBetween(AppUtils.convertDateFormat(
				last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(
				current_date, "dd-MM-yyyy", "yyyy-MM-dd"));
		Logger.log(logTag, "last_update:" + last_update);
		Logger.log(logTag, "current_update:" + current_date);
		Logger.log(logTag, "day_different:" + day_diff);
		// Clear the image loader caches once more than a week has passed
		if (day_diff > 7) {
			try {
				ImageLoader imageLoader = ImageLoader
						.getInstance();
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					imageLoader.clearDiscCache();
					// The new date is saved only after the caches are cleared, so a failed clear
					// leaves the old date and the next launch tries again.
					AppUtils.saveString(getApplicationContext(),
							"last_user_update", AppUtils
									.formatDate(
											new Date()
													.getTime(),
											"dd-MM-yyyy"));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

	}

	public void fetchAppData() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {
				RequestParams mParams = ImageUrlBuilder
						.buildDeviceParams(getActivity());

				AsyncHttpClient mRequest = new AsyncHttpClient();
				// Sixty-second timeout with redirects followed; the user agent comes from a stored
				// preference, empty if none is saved.
				mRequest.setTimeout(60000);
				mRequest.setEnableRedirects(true);
				mRequest.setUserAgent(AppUtils.getString(getActivity(),
						"User_Agent", ""));
				// The reply is handled asynchronously by UpdateCallback; failures before sending
				// are only logged, and no request is made when offline.
				mRequest.post(getActivity(), ImageUrlBuilder
						.getStatusUrl(getActivity()), mParams,
						new UpdateCallback());
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	private class UpdateCallback extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "UTF-8");
				// An empty body changes nothing; any non-empty body first resets
				// notification_generate_count, even if it then fails to parse.
				if (response.length() > 0) {
					Logger.log(
							logTag,
							"UpdateAppData response:"
									+ response);
					AppUtils.saveInt(getActivity(),
							"notification_generate_count", 0);
					Type type = new TypeToken<ResponceData>() {
					}.getType();
					ResponceData data = new Gson().fromJson(
							response, type);
					// Codes 1 and 2 clear the no-service flag and apply the settings below; code 3
					// sets the flag; other codes and a null parse change nothing more.
					if (data != null
							&& (data.statuscode == 1 || (data.statuscode == 2))) {
						AppUtils.saveBoolean(getActivity(),
								AppConstants.PREF_KEY_NO_SERVICE,
								false);
						if (data.disabled_ad == 1) {
							AppUtils.saveBoolean(getActivity(),
									AppConstants.PREF_KEY_ADS_DISABLED, true);
						} else {
							AppUtils.saveBoolean(getActivity(),
									AppConstants.PREF_KEY_ADS_DISABLED, false);
						}
						if (data.meta_values != null) {
							// The stored rotate_data is the inverse of the server value: 1 saves
							// false, anything else saves true.
							if (data.meta_values.rotate_data == 1) {
								AppUtils.saveBoolean(getActivity(),
										"rotate_data", false);
							} else {
								AppUtils.saveBoolean(getActivity(),
										"rotate_data", true);
							}
							if (data.meta_values.show_progress == 1) {
								AppUtils.saveBoolean(getActivity(),
										"show_progress", true);
							} else {
								AppUtils.saveBoolean(getActivity(),
										"show_progress", false);
							}
							// Each position falls back to the same default onCreate seeds (7, 5,
							// 3) when the server sends null or an empty string; a non-numeric
							// string makes parseInt throw, and the outer catch then skips every
							// setting after it.
							if (data.meta_values.interstitial_position != null
									&& data.meta_values.interstitial_position
											.length() > 0) {
								AppUtils.saveInt(getActivity(),
										"interstitial_position", Integer
												.parseInt(data.meta_values.interstitial_position));
							} else {
								AppUtils.saveInt(getActivity(),
										"interstitial_position", 7);
							}

							if (data.meta_values.direct_position != null
									&& data.meta_values.direct_position
											.length() > 0) {
								AppUtils.saveInt(getActivity(),
										"direct_position", Integer
												.parseInt(data.meta_values.direct_position));
							} else {
								AppUtils.saveInt(getActivity(),
										"direct_position", 5);
							}

							if (data.meta_values.rotate_position != null
									&& data.meta_values.rotate_position
											.length() > 0) {
								AppUtils.saveInt(getActivity(),
										"rotate_position", Integer
												.parseInt(data.meta_values.rotate_position));
							} else {
								AppUtils.saveInt(getActivity(),
										"rotate_position", 3);
							}
							if (data.meta_values.show_ad_after_days != null
									&& data.meta_values.show_ad_after_days
											.length() > 0) {
								AppUtils.saveInt(getActivity(),
										"show_ad_after_days", Integer
												.parseInt(data.meta_values.show_ad_after_days));
							} else {
								AppUtils.saveInt(getActivity(),
										"show_ad_after_days", 0);
							}
							
							// An update is offered only for update_app 1 or 2 with a server
							// version code above the installed one; for example 12 against an
							// installed 10 qualifies, while 10 against 10 does not.
							if ((data.meta_values.update_app == 1 || data.meta_values.update_app == 2)
									&& data.meta_values.current_version_code > AppUtils
											.getVersionCode(getActivity())) {
								// Cancelling the pending launch stops the dashboard from opening
								// if it has not opened yet; onActivityResult can reschedule it on
								// a REQUEST_RESUME_LAUNCH result.
								launchHandler.removeCallbacks(launchRunnable);
								// The dashboard is already open, so hand the data over by broadcast
								if (dashboardLaunched) {
									try {
										// After a four-second delay the raw reply is broadcast
										// under the package-prefixed UPDATE_ACTION, with the body
										// in the package-prefixed SPLASH_DATA extra.
										new Handler().postDelayed(
												new Runnable() {

													@Override
													public void run() {
														try {
															Logger.log(
																	logTag,
																	"UpdateAppData Call:"
																			+ response);
															Bundle bundle = new Bundle();
															bundle.putString(
																	getActivity()
																			.getPackageName()
																			+ ".SPLASH_DATA",
																	response);
															Intent updateIntent = new Intent();
															updateIntent
																	.setAction(getActivity()
																			.getPackageName()
																			+ ".UPDATE_ACTION");
															updateIntent
																	.putExtras(bundle);
															LocalBroadcastManager
																	.getInstance(getActivity())
																	.sendBroadcast(updateIntent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												},
												4000L);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// update_app and update_url are passed through to the dialog,
									// which receives the 1 or 2 value unchanged.
									permissionHelper
											.showUpdateDialog(getActivity(),
													data.meta_values.update_app,
													data.meta_values.update_url);
								}
							}
						}
					} else if (data != null && data.statuscode == 3) {
						AppUtils.saveBoolean(getActivity(),
								AppConstants.PREF_KEY_NO_SERVICE,
								true);
						// As with an update, the launch is cancelled, and the reply either goes to
						// the open dashboard by the same delayed broadcast or to a no-service
						// dialog here.
						launchHandler.removeCallbacks(launchRunnable);
						if (dashboardLaunched) {
							try {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											Logger.log(logTag, "UpdateAppData Call:" + response);
											Bundle bundle = new Bundle();
											bundle.putString(getActivity()
													.getPackageName()
													+ ".SPLASH_DATA",
													response);
											Intent updateIntent = new Intent();
											updateIntent
													.setAction(getActivity()
															.getPackageName()
															+ ".UPDATE_ACTION");
											updateIntent
													.putExtras(bundle);
											LocalBroadcastManager
													.getInstance(getActivity())
													.sendBroadcast(updateIntent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 4000L);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							permissionHelper
									.showServiceDialog(getActivity(),
											getString(R.string.no_service_available),
											false, true);
						}
					}

				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// Failures are only logged; the scheduled launch still runs, using the preferences as
			// onCreate left them.
			Logger.log(logTag, "error:" + error.getMessage());
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	Runnable launchRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				permissionHelper.dismissDialog();
			} catch (Exception e) {
				Logger.logException(e);
			}
			// The network is checked again at launch time because it may have dropped during the
			// delay.
			if (AppUtils.isNetworkAvailable(getActivity())) {
				// Common_Counter is reset and dashboardLaunched is set before the dashboard
				// starts, so replies arriving later are broadcast rather than shown as dialogs
				// here.
				AppUtils.saveInt(getActivity(),
						"Common_Counter", 0);
				AppUtils.prepareDashboardLaunch(getActivity());
				dashboardLaunched = true;
				Intent launch = new Intent(SplashActivity.this,
						DashboardActivity.class);
				// Request code 9824 is matched in onActivityResult, which finishes this activity
				// when the dashboard returns.
				startActivityForResult(launch, 9824);
				overridePendingTransition(R.anim.view_transition_fade_in,
						R.anim.view_transition_fade_out);

			} else {
				try {
					permissionHelper.dismissDialog();
					permissionHelper
							.showAlertDialog(getActivity(),
									getString(R.string.connection_title),
									getString(R.string.connection_not_available));
				} catch (Exception e) {
					Logger.logException(e);
				}

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			permissionHelper.dismissDialog();
		} catch (Exception e2) {
			Logger.logException(e2);
		}
		if (requestCode == 9824) {
			overridePendingTransition(R.anim.view_transition_fade_in,
					R.anim.view_transition_fade_out);
			// The result code 9824 is passed on to whatever started this activity.
			setResult(9824);

			finish();

		} else if (requestCode == PermissionHelper.REQUEST_RESUME_LAUNCH) {
			// A resume request relaunches after one second instead of the usual three.
			startApplication(1000);
		}

	}

	@Override
	public void onBackPressed() {
		try {
			// Cancelling the pending launch before finishing keeps the dashboard from opening
			// after the user has left.
			launchHandler.removeCallbacks(launchRunnable);
		} catch (Exception e) {
			Logger.logException(e);
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			permissionHelper.dismissDialog();
		} catch (Exception e1) {
			Logger.logException(e1);
		}
		// Only landscape and portrait update the field; any other orientation value keeps the
		// previous one before the layout is rebuilt.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		updateLayout();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags are reset to defaults on every launch, so values from the last server reply
		// do not carry over until a new reply arrives.
		AppUtils.saveBoolean(getActivity(),
				AppConstants.PREF_KEY_NO_SERVICE, false);
		AppUtils.saveBoolean(getActivity(),
				AppConstants.PREF_KEY_ADS_DISABLED, false);
		AppUtils.saveInt(getActivity(), "notification_open",
				0);
		AppUtils.saveInt(getActivity(), "show_ad_after_days", 0);
		AppUtils.saveBoolean(getActivity(), "rotate_data", true);
		AppUtils.saveBoolean(getActivity(), "show_progress", false);
		// Positions are seeded only when unset (0), so server-supplied values from an earlier run
		// are kept.
		if (AppUtils.getInt(getActivity(),
				"interstitial_position", 0) == 0) {
			AppUtils.saveInt(getActivity(),
					"interstitial_position", 7);
		}

		if (AppUtils.getInt(getActivity(), "direct_position",
				0) == 0) {
			AppUtils.saveInt(getActivity(), "direct_position", 5);
		}

		if (AppUtils.getInt(getActivity(), "rotate_position",
				0) == 0) {
			AppUtils.saveInt(getActivity(), "rotate_position", 3);
		}
		try {
			DisplayMetrics mMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

			// Builds a string such as " (1080 X 1920 Dpi-480)" from the display metrics.
			String screeninfo = " ("
					+ mMetrics.widthPixels
					+ " X "
					+ mMetrics.heightPixels
					+ " Dpi-"
					+ mMetrics.densityDpi
					+ ")";
			AppUtils.saveString(getActivity(),
					"screen_information", screeninfo);
			// The ad update date is written only once, when no value is stored yet.
			if (AppUtils.getString(getActivity(),
					"last_user_ad_update_date", "").length() == 0) {
				AppUtils.saveString(
						getApplicationContext(),
						"last_user_ad_update_date",
						AppUtils.formatDate(new Date().getTime(),
								"dd-MM-yyyy"));
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
		AnalyticsUtils.sendPendingHits(getActivity());
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				getActivity()));
		handleNotificationIntent();
		// except_ids is cleared, then replaced by except_ids_temp if that holds anything, and the
		// temp value is emptied in the same step; checkSplashExceptIds runs after the swap.
		AppUtils.saveString(getActivity(),
				"except_ids", "");
		String exceptids = AppUtils.getString(getActivity(),
				"except_ids_temp","");
		if (exceptids.length() > 0) {
			AppUtils.saveString(getActivity(),
					"except_ids_temp", "");
			AppUtils.saveString(getActivity(),
					"except_ids", exceptids);
		}
		try {
			((MyApplication) getActivity()
					.getApplicationContext()).checkSplashExceptIds();
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (hasStoragePermissions()) {
			AppUtils.updatePermissionState(getActivity(), false);
		}

		// Launch counters grow by one per start until they are set to -1; PlusOneActivity sets
		// google_plus_count to -1 after a completed +1, which stops that count.
		if (AppUtils.getInt(getActivity(),
				"rateus_count", 0) != -1) {
			AppUtils.saveInt(
					getActivity(),
					"rateus_count",
					AppUtils.getInt(getActivity(),
							"rateus_count", 0) + 1);
		}

		if (AppUtils.getInt(getActivity(),
				"google_plus_count", 0) != -1) {
			AppUtils.saveInt(
					getActivity(),
					"google_plus_count",
					AppUtils.getInt(getActivity(),
							"google_plus_count", 0) + 1);
		}

		AppUtils.saveBoolean(getActivity(), "screen_orientation", true);
		if (AppUtils.getBoolean(getActivity(),
				"screen_orientation", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The actual orientation is read after the request so that updateLayout picks the matching
		// window flags.
		orientation = getOrientationType();
		updateLayout();

	}

	@Override
	public void onDestroy() {
		Logger.log(logTag, "splash onDestroy");
		try {
			// Removing the callback keeps the launch from firing on a destroyed activity.
			launchHandler.removeCallbacks(launchRunnable);
			AnalyticsUtils.endSession(getActivity());
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

}
