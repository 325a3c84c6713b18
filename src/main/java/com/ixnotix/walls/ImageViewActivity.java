/*
 * Shows saved wallpapers one at a time in a full-screen viewer. The user can step through them,
 * delete one or hand it back to the caller, set it as wallpaper, or share it. The shared state is
 * the list `images`, the index `startPos` within `total`, the shown `imageData` and `orientation`.
 * Each navigation step, delete refresh or first layout pass ends in `displayImage`, which loads
 * through Universal Image Loader into the portrait or the landscape view with a fresh
 * `PinchZoomAttacher`. In portrait it also pans across the image once. Actions that need the file
 * on disk first check storage permission. If the file is missing they queue an
 * `ImageDownloadTask`, and `downloadListener` finishes the action from the `MyQueue` flags once
 * the download completes.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.download.DownloadListener;
import com.android.download.ImageDownloadTask;
import com.android.url.ImageUrlBuilder;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PinchZoomAttacher;
import com.android.progressview.ProgressDialogHelper;
import com.android.utils.Logger;
import com.android.utils.AppUtils;
import com.android.utils.AppConstants;
import com.android.utils.AppLinks;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BaseAdActivity {

    /**
     * Log tag passed to every `Logger.log` call in this activity.
     */
    private String tag = ImageViewActivity.class.getSimpleName();


    private LinearLayout bottomBar;
    private ImageView shareIcon;
    private ImageView downloadIcon;
    private ImageView wallpaperIcon;
    private FrameLayout shareButton;
    private FrameLayout downloadButton;
    private FrameLayout wallpaperButton;
    /**
     * Portrait image view; `displayImage` shows exactly one of this and `fullPhotoLand`, chosen by
     * `orientation`.
     */
    private ImageView fullPhoto;
    /**
     * Landscape image view; shown only when `orientation` is landscape, with no pan animation.
     */
    private ImageView fullPhotoLand;
    ImageLoader imageLoader;

    ProgressDialogHelper progressView;
    /**
     * Replaced on each `startDownload`; its result reaches `downloadListener`.
     */
    ImageDownloadTask downloadTask;

    /**
     * Rebuilt in `initViews` and on every `displayImage`, always attached to whichever image view
     * is visible. `onConfigurationChanged` cleans it up before the views are rebuilt.
     */
    private PinchZoomAttacher pinchZoom;

    private TextView noMediaText;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    /**
     * Image currently on screen. It comes from the "Category" JSON extra or from
     * `images.get(startPos)`. `updateDownloadIcon` and every action read its `id`, so it must be
     * set before `displayImage` runs.
     */
    private ImageData imageData;

    /**
     * Filled asynchronously by `loadSavedImages` through `handler`, so it can still be empty when
     * the first layout pass runs.
     */
    private java.util.ArrayList<ImageData> images = new ArrayList<ImageData>();

    // When set, the image is handed back to the caller instead of being deleted
    boolean isHandleImage = false;
    /**
     * Decides window flags, which image view is used and how images are laid out. Changed only in
     * `onCreate` and `onConfigurationChanged`, each time before `setupContentView`.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Zero-based index into `images`; navigation keeps it within 0 to `total - 1`.
     */
    private int startPos = 0;
    /**
     * Starts from the "total" extra and is replaced by `images.size()` each time `loadSavedImages`
     * runs.
     */
    private int total = 0;
    /**
     * False while an image is loading; set to true after load in landscape, or after the pan ends
     * in portrait.
     */
    private boolean imageLoaded = false;
    private LinearLayout rootLayout;

    /**
     * Passed to `ImageUrlBuilder.getImageUrl` for both orientations. Its final value is set in
     * `onCreate`.
     */
    private int requiredHeight;
    private Animation panAnimation;


    /**
     * Matches the clicked view by identity against the current button fields. This works after a
     * rotation only because `initViews` reassigns those fields to the new views.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == downloadButton) // Download
            {
                onDownloadClicked();
            } else if (v == wallpaperButton) // Set As Wallpaper
            {
                onSetAsWallpaperClicked();
            } else if (v == shareButton) // Share
            {
                onShareClicked();
            }
        }
    };

    /**
     * Navigation needs a network connection; when there is none, an alert is shown and `startPos`
     * stays unchanged.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (v == nextButton) // Next
                {
                    showNext();
                } else if (v == previousButton) // Back
                {
                    showPrevious();
                }

            } else {
                permissionHelper.showAlertDialog(getActivity(),
                        getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            }

        }
    };

    /**
     * Runs only for a successful download with a non-empty saved path; on failure nothing is
     * shown. `setAsWallpaper` is tested before `isShare`, so at most one follow-up action runs,
     * and a plain success message appears when neither is set. In handle mode the path is then
     * also returned and the activity finishes.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadFinished(Boolean success, MyQueue myQueue) {
            if (success) {
                String sdcardPath = AppUtils.getImagePath(getActivity(), myQueue.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Logger.log("sdcardPath", sdcardPath);
                    File file = new File(sdcardPath);
                    AppUtils.notifyImageSaved(getActivity(), file);
                    updateDownloadIcon();
                    if (myQueue.setAsWallpaper) {
                        openSetAsChooser(sdcardPath);
                    } else if (myQueue.isShare) {
                        AppLinks.shareImage(getActivity(), sdcardPath, myQueue.photo.file);
                    } else {
                        permissionHelper.showMessage(getActivity(),
                                getString(R.string.Downloaded_successfully));
                    }
                    if (isHandleImage) {
                        returnResult(sdcardPath);
                    }
                }
            }
        }
    };

    /**
     * If the file is not yet on disk, it queues a download with `isShare` set so
     * `downloadListener` shares it afterwards. Otherwise it shares the saved path at once.
     */
    private void shareImage() {
        AnalyticsUtils.trackEvent(getActivity(),
                "Google Play Store", "Image Details", "Share");

        if (!AppUtils.isImageDownloaded(getActivity(), imageData.id)) {
            MyQueue myQueue = new MyQueue();
            myQueue.photo = imageData;
            myQueue.setAsWallpaper = false;
            myQueue.isShare = true;
            startDownload(getActivity(), myQueue);
        } else {
            String sdcardPath = AppUtils.getImagePath(getActivity(), imageData.id);
            AppLinks.shareImage(getActivity(), sdcardPath, imageData.file);
        }
    }

    /**
     * If storage permission is missing, it asks for it with `REQUEST_SET_WALLPAPER`;
     * `onRequestPermissionsResult` then calls `setAsWallpaper` if permission was granted.
     */
    private void onSetAsWallpaperClicked() {
        if (hasStoragePermissions()) {
            setAsWallpaper();
        } else {
            requestStoragePermissions(AppConstants.REQUEST_SET_WALLPAPER);
        }
    }

    /**
     * Mirrors `shareImage`: either queues a download flagged `setAsWallpaper`, or opens the
     * chooser on the existing file.
     */
    private void setAsWallpaper() {
        AnalyticsUtils.trackEvent(getActivity(),
                "Google Play Store", "Image Details", "Set As Wallpaper");

        if (!AppUtils.isImageDownloaded(getActivity(), imageData.id)) {
            MyQueue myQueue = new MyQueue();
            myQueue.photo = imageData;
            myQueue.setAsWallpaper = true;
            myQueue.isShare = false;
            startDownload(getActivity(), myQueue);
        } else {
            openSetAsChooser(AppUtils.getImagePath(getActivity(), imageData.id));
        }
    }

    /**
     * Gates the bottom-left action on storage permission, resuming through `REQUEST_DOWNLOAD`.
     */
    private void onDownloadClicked() {
        if (hasStoragePermissions()) {
            handleSavedImage();
        } else {
            requestStoragePermissions(AppConstants.REQUEST_DOWNLOAD);
        }
    }

    /**
     * Does nothing unless the current image is on disk. In handle mode it returns the saved path.
     * Otherwise it deletes the file at `imageData.sdcardPath`, which is not the path from
     * `AppUtils.getImagePath`, and rebuilds the list.
     */
    private void handleSavedImage() {
        if (AppUtils.isImageDownloaded(getActivity(), imageData.id)) {
            if (isHandleImage) {
                returnResult(AppUtils.getImagePath(getActivity(), imageData.id));
            } else {
                AnalyticsUtils.trackEvent(getActivity(),
                        "Google Play Store", "Image Views", "Delete");
                File file = new File(imageData.sdcardPath);
                AppUtils.deleteImage(getActivity(), file);
                permissionHelper.showMessage(getActivity(), getString(R.string.Deleted_successfully));
                // Mode 1 makes the posted reload call `refreshAfterDelete` once `total` reflects
                // the removal. This happens after this method returns.
                loadSavedImages(1);
            }
        }
    }


    /**
     * Only greys out arrows; `showNext` and `showPrevious` re-enable both before each load. With
     * `total` 1 and `startPos` 0, both arrows end up dimmed.
     */
    private void updateNavigationState() {

        Logger.log(tag, "startPos:" + startPos);
        Logger.log(tag, "total:" + total);

        if (startPos == (total - 1)) {
            disableNext();
        }

        if (startPos == 0) {
            disablePrevious();
        }
    }


    private void disableNext() {
        // A MULTIPLY filter with this semi-transparent grey darkens the icon to show it is
        // disabled.
        int color = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        // White under MULTIPLY leaves the icon colours unchanged, which undoes the disabled tint.
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int color = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Example: with `total` 5 and `startPos` 3, it moves to 4 and enables both arrows.
     * `displayImage` then calls `updateNavigationState`, which dims "next" because 4 equals `total
     * - 1`. Each step also refreshes the ad.
     */
    private void showNext() {
        if (startPos < (total - 1)) {
            startPos++;
            enableNext();
            enablePrevious();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else {
            disableNext();
        }
    }

    /**
     * Same as `showNext` in reverse; at index 0 it only dims the "previous" arrow.
     */
    private void showPrevious() {
        if (startPos > 0) {
            startPos--;
            enableNext();
            enablePrevious();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else {
            disablePrevious();
        }
    }

    /**
     * Called after a delete, once `total` has already dropped by one. Example: `total` was 3 and
     * `startPos` 2; after the delete `total` is 2, which equals `startPos`, so `showPrevious`
     * moves to index 1. If the list is now empty, the viewer closes through `onBackPressed`.
     */
    private void refreshAfterDelete() {
        if (startPos == total) {
            if (total == 0) {
                getActivity().onBackPressed();
            } else {
                showPrevious();
            }
        } else if (total == 1 && startPos == 0) {
            loadCurrentImage();
            processAd();
            rotateAd();
        } else if (total > 1 && startPos == 0) {
            // At index 0 with more images left, it moves forward through `showNext`; in every
            // other case it steps back one.
            showNext();
        } else {
            showPrevious();
        }
    }


    /**
     * The size check covers the case where the posted `loadSavedImages` has not filled `images`
     * yet; then nothing is shown and `imageData` keeps its old value.
     */
    private void loadCurrentImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Any exception from the lookup or from `displayImage` is logged here rather than
                // thrown, so a bad entry leaves the old image state.
                if (images.size() > startPos) {
                    imageData = images.get(startPos);
                    displayImage();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            permissionHelper.showAlertDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Resets the load flag and the arrows, clears both views and any running pan, then re-attaches
     * zoom to the visible view before requesting the image. While a load is in progress, the
     * progress dialog is shown and the three actions are disabled.
     */
    private void displayImage() {

        imageLoaded = false;
        updateNavigationState();
        updateDownloadIcon();
        fullPhoto.setImageBitmap(null);
        fullPhotoLand.setImageBitmap(null);
        fullPhoto.clearAnimation();
        fullPhotoLand.clearAnimation();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            fullPhotoLand.setVisibility(View.VISIBLE);
            fullPhoto.setVisibility(View.GONE);
            pinchZoom = new PinchZoomAttacher(fullPhotoLand);
            pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.log(tag, "required_height:" + requiredHeight);

            // In landscape, once loading succeeds, zoom is reset and the actions are enabled right
            // away.
            imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageData, requiredHeight, true), fullPhotoLand, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgress(true);
                    disableActions();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    try {

                        showProgress(false);
                        pinchZoom.update();
                        pinchZoom.resetScale();
                        imageLoaded = true;
                        enableActions();
                        updateDownloadIcon();
                        updateNavigationState();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    try {
                        Logger.log(tag, "failReason getCause:"
                                + failReason.getCause());
                        Logger.log(tag, "failReason getType:"
                                + failReason.getType());

                        // The connection message is shown only for I/O errors and only while the
                        // label is hidden. Every failure also dismisses progress and shows a
                        // toast, but the actions stay disabled.
                        if (failReason.getType() == FailReason.FailType.IO_ERROR
                                && noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setText(R.string.connection_not_available);
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        showProgress(false);
                        permissionHelper.showMessage(getActivity(),
                                getString(R.string.Fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                    // A cancelled load hides progress but does not re-enable the actions.
                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            });

        } else {

            // Captured as final so the load callback can compute how far the image extends past
            // the screen.
            final int screenWidth = AppUtils.getScreenWidth(getActivity());

            // Resets any width left over from an earlier pan, so the new image is measured inside
            // a screen-sized view.
            ViewGroup.LayoutParams layout_params = fullPhoto.getLayoutParams();
            layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullPhoto.setLayoutParams(layout_params);

            fullPhotoLand.setVisibility(View.GONE);
            fullPhoto.setVisibility(View.VISIBLE);
            pinchZoom = new PinchZoomAttacher(fullPhoto);
            pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.log(tag, "required_height:" + requiredHeight);

            imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageData, requiredHeight, true), fullPhoto, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgress(true);
                    disableActions();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    try {

                        showProgress(false);
                        pinchZoom.update();
                        pinchZoom.resetScale();
                        // The displayed rectangle after the `CENTER_CROP` scale. Its width becomes
                        // the view width, so the whole scaled image is laid out.
                        RectF zoomedRect = pinchZoom.getDisplayRect();
                        ViewGroup.LayoutParams layout_params = fullPhoto
                                .getLayoutParams();

                        Logger.log(tag,
                                "img_width:"
                                        + (zoomedRect.right - zoomedRect.left));

                        layout_params.width = (int) (zoomedRect.right - zoomedRect.left);
                        layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        fullPhoto.setLayoutParams(layout_params);

                        fullPhoto.clearAnimation();

                        // Pan across the part of the image that is wider than the screen
                        int anim_width = (int) ((zoomedRect.right - zoomedRect.left - screenWidth) / 2.0f);
                        Logger.log(tag, "anim_width :" + anim_width);

                        // Example: an image displayed 1800 px wide on a 1080 px screen gives
                        // `anim_width` (1800 - 1080) / 2 = 360. The view then slides from 0 to
                        // -360 px over 2000 ms at constant speed.
                        panAnimation = new TranslateAnimation(0.0f, -(anim_width),
                                0.0f, 0.0f);
                        panAnimation.setDuration(2000);
                        // With fill-after off, the view returns to its untranslated position when
                        // the pan ends.
                        panAnimation.setFillAfter(false);
                        panAnimation.setInterpolator(new LinearInterpolator());
                        panAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            // In portrait, this is the only place the actions are re-enabled after
                            // a successful load, so the buttons stay disabled during the
                            // two-second pan. The view is shrunk back to screen size and zoom is
                            // recomputed for the new bounds.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fullPhoto.clearAnimation();
                                ViewGroup.LayoutParams layout_params = fullPhoto
                                        .getLayoutParams();
                                layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                fullPhoto.setLayoutParams(layout_params);

                                pinchZoom.update();
                                pinchZoom.resetScale();
                                imageLoaded = true;
                                enableActions();
                                updateDownloadIcon();
                                updateNavigationState();
                            }
                        });

                        fullPhoto.setAnimation(panAnimation);

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    try {
                        Logger.log(tag, "failReason getCause:"
                                + failReason.getCause());
                        Logger.log(tag, "failReason getType:"
                                + failReason.getType());

                        if (failReason.getType() == FailReason.FailType.IO_ERROR
                                && noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setText(R.string.connection_not_available);
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        showProgress(false);
                        permissionHelper.showMessage(getActivity(),
                                getString(R.string.Fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            });
        }
    }


    /**
     * Picks the check-mark icon in handle mode and the delete icon otherwise. The
     * `DashboardActivity` branch calls `AppUtils.isImageDownloaded` with `imageData.id`, so
     * `imageData` must be set whenever this branch runs.
     */
    private void updateDownloadIcon() {

        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.right);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_delete);
        }

        if (getActivity() instanceof DashboardActivity) {

            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
            if (dashboardActivity != null && dashboardActivity.hasStoragePermissions()) {

                if (!AppUtils.isImageDownloaded(getActivity(), imageData.id)) {
                    if (isHandleImage) {
                        downloadIcon.setImageResource(R.drawable.right);
                    } else {
                        downloadIcon.setImageResource(R.drawable.ic_delete);
                    }
                } else {
                    if (isHandleImage) {
                        downloadIcon.setImageResource(R.drawable.right);
                    } else {
                        downloadIcon.setImageResource(R.drawable.ic_delete);
                    }
                }
            }
        }

    }

    /**
     * Re-enables the three action buttons once the current image has loaded.
     */
    private void enableActions() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    /**
     * Disables the actions while an image loads, so download, wallpaper and share cannot start
     * mid-load.
     */
    private void disableActions() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Starts the task only when `AppUtils` returns a non-empty download folder path. Otherwise no
     * download starts and `downloadListener` is never called, so the user sees nothing. Exceptions
     * are logged.
     */
    private void startDownload(Activity activity, MyQueue myQueue) {

        try {
            String sdcardPath = AppUtils.getDownloadFolder(getActivity(),
                    true);

            if (sdcardPath != null && sdcardPath.length() != 0) {
                downloadTask = new ImageDownloadTask(activity, myQueue, orientation,
                        downloadListener);
                downloadTask.execute();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The caller receives `RESULT_OK` with the path under the key "sdcardPath"; this activity then
     * finishes.
     */
    private void returnResult(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Creates the dialog helper lazily and reuses it. Hiding before it was ever created does
     * nothing, and errors are only logged.
     */
    private void showProgress(boolean isShow) {

        try {
            if (isShow) {
                if (progressView == null) {
                    progressView = new ProgressDialogHelper(
                            getActivity());
                }
                if (progressView != null) {
                    int loadingColor = Color.parseColor("#673AB7");
                    progressView.setColor(loadingColor);
                    progressView.run();
                }
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns early when there are no extras, keeping the defaults. "start" and "total" are
     * decimal strings parsed with `Integer.parseInt`, so a non-numeric value throws
     * `NumberFormatException` out of `onCreate`.
     */
    private void readIntent() {
        if (getIntent() == null
                || getIntent().getExtras() == null) {
            return;
        }

        Intent mIntent = getIntent();

        if (mIntent.hasExtra("start")) {

            String mStart = (mIntent.getStringExtra("start"));
            startPos = Integer.parseInt(mStart);
        }

        if (mIntent.hasExtra("total")) {
            String mTotal = (mIntent.getStringExtra("total"));
            total = Integer.parseInt(mTotal);
        }

        // "Category" holds the JSON form of an `ImageData`; when present, the first layout pass
        // shows it directly instead of looking up `startPos`.
        if (mIntent.hasExtra("Category")) {

            String strCarrier = (mIntent.getStringExtra("Category"));
            Logger.log(tag, "Category Image Deatails::" + strCarrier);
            imageData = new ImageData();
            imageData = new Gson().fromJson(strCarrier, ImageData.class);
        }

        // The key is spelled "isHandleimage"; a caller that uses different casing leaves handle
        // mode off.
        if (mIntent.hasExtra("isHandleimage")) {
            isHandleImage = mIntent.getBooleanExtra("isHandleimage",
                    false);
        }
    }


    /**
     * Takes the shared `ImageLoader` singleton; if this throws, the error is logged and
     * `imageLoader` stays null.
     */
    private void initImageLoader() {

        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both orientations use the same layout; only the full-screen flag differs. `initViews` then
     * rebinds every view field, which the click listeners depend on.
     */
    private void setupContentView() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }

        initViews();
    }

    /**
     * Binds views, wires listeners, applies colours and sets up the ad. The image is loaded only
     * after the first layout pass, when the root layout has been measured.
     */
    private void initViews() {


        rootLayout = (LinearLayout) findViewById(R.id.image_details_layout);

        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadButton = (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        // In handle mode only the confirm action remains. `INVISIBLE` hides share and wallpaper
        // but keeps their space in the bar.
        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.right);
            shareButton.setVisibility(View.INVISIBLE);
            wallpaperButton.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_delete);
        }

        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoLand = (ImageView) findViewById(R.id.imgFullPhoto_land);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pinchZoom = new PinchZoomAttacher(fullPhotoLand);
        } else {
            pinchZoom = new PinchZoomAttacher(fullPhoto);
        }
        pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);

        applyColors();
        setupAdView(R.id.adLayout);
        maybeProcessAd();

        // Removes itself on its first call, so it runs once for each `setContentView`. After a
        // rotation `imageData` is already set, so the same image is redisplayed rather than
        // re-read from `images`.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {

                    // `removeGlobalOnLayoutListener` is the API name before Jelly Bean;
                    // `removeOnGlobalLayoutListener` is used from Jelly Bean on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    Logger.log(tag, "root_layout Width x Height:" + rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight());

                    if (imageData != null) {
                        displayImage();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            loadCurrentImage();
                        } else {
                            permissionHelper.showAlertDialog(getActivity(),
                                    getString(R.string.connection_title),
                                    getString(R.string.connection_not_available));
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Does nothing if the path is not an existing regular file. The file is scanned so the media
     * store provides a content `Uri`, and the chooser opens with that `Uri`.
     */
    public void openSetAsChooser(final String sdcardPath) {
        try {

            File file = new File(sdcardPath);
            if (file.isFile()) {

                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {


                                    // The intent launch and progress update are posted to the UI
                                    // thread from the scan callback.
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            Logger.log(tag, "picUri : " + String.valueOf(uri));

                                            try {
                                                // `ACTION_ATTACH_DATA` with an image type lists the
                                                // apps that accept the image. If launching the
                                                // chooser throws, the code falls back to a plain
                                                // `ACTION_VIEW` of the same `Uri`.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ex) {
                                                    Logger.logException(ex);
                                                }

                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);

                                    showProgress(false);
                                    permissionHelper.showMessage(getActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }

                            }
                        });

            }

        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            permissionHelper.showMessage(getActivity(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Runs later on `handler` and clears `images` first. Without storage permission or a download
     * folder, the list stays empty and `total` becomes 0. Mode 1 then calls `refreshAfterDelete`;
     * any other mode, such as 0 from `onCreate`, only refreshes the list.
     */
    public void loadSavedImages(final int reloadMode) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                images.clear();

                if (hasStoragePermissions()) {
                    String sdcardPath = AppUtils
                            .getDownloadFolder(getActivity(), false);
                    if (sdcardPath != null
                            && sdcardPath.length() != 0) {
                        images.addAll(AppUtils
                                .getDownloadedImages());
                    }
                }

                total = images.size();

                if (reloadMode == 1) {
                    refreshAfterDelete();
                }
            }
        });
    }

    /**
     * Both orientations use the same translucent bottom-bar colour. The white MULTIPLY filter
     * resets all five icons, which also clears any dimmed arrow state.
     */
    public void applyColors() {
        try {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            int color = Color.parseColor("#FFFFFF");

            nextIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
            downloadIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
            wallpaperIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same permission gate as the other actions, resuming through `REQUEST_SHARE`.
     */
    public void onShareClicked() {
        if (hasStoragePermissions()) {
            shareImage();
        } else {
            requestStoragePermissions(AppConstants.REQUEST_SHARE);
        }
    }

    /**
     * Tears down the old views before rebuilding. It dismisses dialogs, cancels pending image
     * loads on both views so their callbacks stop touching them, and cleans up zoom. `orientation`
     * is updated before `setupContentView` because that method and `initViews` read it. Any
     * orientation other than landscape or portrait keeps the previous value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            permissionHelper.dismissDialog();
            showProgress(false);

            shareIcon = null;
            downloadIcon = null;
            wallpaperIcon = null;
            shareButton = null;
            downloadButton = null;
            wallpaperButton = null;

            if (fullPhoto != null) {
                fullPhoto.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullPhoto);
                fullPhoto.clearAnimation();
                fullPhoto = null;
            }

            if (fullPhotoLand != null) {
                fullPhotoLand.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullPhotoLand);
                fullPhotoLand.clearAnimation();
                fullPhotoLand = null;
            }

            if (pinchZoom != null) {
                pinchZoom.cleanup();
                pinchZoom = null;
            }

            previousIcon = null;
            nextIcon = null;
            previousButton = null;
            nextButton = null;

            noMediaText = null;

            rootLayout = null;

        } catch (Exception e) {
            Logger.logException(e);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        setupContentView();
    }

    /**
     * `readIntent` must run before `setupContentView`, because `initViews` reads `isHandleImage`
     * and the layout callback reads `imageData` and `startPos`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        AnalyticsUtils.trackScreen(getActivity(), "Image Views");
        initImageLoader();
        loadSavedImages(0);
        // The screen-width value is replaced on the next statement: `requiredHeight` ends up as
        // the stored "image_quality_frequency" setting, or 720 when it is unset.
        if (AppUtils.getScreenWidth(getActivity()) > 1280) {
            requiredHeight = 1300;
        } else {
            requiredHeight = AppUtils.getScreenWidth(getActivity());
        }

        requiredHeight = AppUtils
                .getInt(getActivity(), "image_quality_frequency",
                        720);

        // Locks the orientation from the "screen_orientation" setting: true or unset means
        // portrait, false means landscape.
        if (AppUtils
                .getBoolean(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        orientation = getOrientationType();
        setupContentView();

    }

    /**
     * The ad is hidden before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        hideAd();
        super.onDestroy();
    }

    /**
     * Checks `hasStoragePermissions` again instead of reading `grantResults`. If permission is
     * still missing, the requested action is dropped silently; each request code resumes the
     * action that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == AppConstants.REQUEST_SET_WALLPAPER) {

            if (hasStoragePermissions()) {
                setAsWallpaper();
            }

        } else if (requestCode == AppConstants.REQUEST_DOWNLOAD) {
            if (hasStoragePermissions()) {
                handleSavedImage();
            }
        } else if (requestCode == AppConstants.REQUEST_SHARE) {

            if (hasStoragePermissions()) {
                shareImage();
            }
        }
    }

}
