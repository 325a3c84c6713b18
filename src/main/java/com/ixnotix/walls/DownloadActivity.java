/*
 * Shows the images found in the app's download folder as a paged grid of twelve thumbnails, with
 * next and previous buttons and a message for an empty list. reloadImages rebuilds the shared
 * images list and totalImages, then changePage moves currentPage and calls resetImages and
 * loadPageImages, which fill the slots through the Universal Image Loader singleton. A filled slot
 * carries its ImageData as the view tag. On a tap, openImageViewer serialises that tag with Gson
 * and starts ImageViewActivity under request code 333. onActivityResult reloads the list and may
 * hand a returned file path back to this screen's caller and finish. The layout is inflated by
 * applyLayout in onCreate and again on every configuration change, after which initViews looks
 * every view up again and a one-shot layout listener starts the first reload.
 */
package com.ixnotix.walls;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.objects.ImageData;
import com.android.progressview.ProgressDialogHelper;
import com.android.url.ImageUrlBuilder;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Uses members inherited from BaseAdActivity, such as permissionHelper, handler, the ad helpers
 * and getActivity. The view fields below are reassigned on each inflate and set to null between a
 * configuration change and the next inflate, so helpers that touch them guard against null where
 * that gap matters.
 */
public class DownloadActivity extends BaseAdActivity {

    /**
     * Tag passed to Logger for every message written by this screen.
     */
    private String logTag = "DownloadActivity";

    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private LinearLayout bottomBar;
    /**
     * Message that updateEmptyView shows when the list is empty; initViews starts it hidden on
     * every inflate.
     */
    private TextView emptyText;
    /**
     * Looked up in loadPageImages rather than in initViews, so it stays null until a page with at
     * least one image has been drawn.
     */
    private TextView pageText;

    /**
     * Arrow icons tinted by the grey and white helpers to show whether a direction is available;
     * the FrameLayouts around them receive the taps.
     */
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;

    /**
     * Slots one to twelve of the grid, matching list positions start to start + 11 of the current
     * page; thumbClickListener and loadPageImages both rely on this order.
     */
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;
    private ImageView thumbnail9;
    private ImageView thumbnail10;
    private ImageView thumbnail11;
    private ImageView thumbnail12;
    /**
     * One spinner per thumbnail slot, hidden in initViews and switched by the matching
     * setProgressNVisible helper, with toggleProgressDialog used for the first slot.
     */
    private ProgressBar progress1;
    private ProgressBar progress2;
    private ProgressBar progress3;
    private ProgressBar progress4;
    private ProgressBar progress5;
    private ProgressBar progress6;
    private ProgressBar progress7;
    private ProgressBar progress8;
    private ProgressBar progress9;
    private ProgressBar progress10;
    private ProgressBar progress11;
    private ProgressBar progress12;

    /**
     * Size value passed to ImageUrlBuilder for each thumbnail; onCreate replaces this default with
     * the stored image_quality_frequency setting, which falls back to the same 720.
     */
    private int imageQuality = 720;

    /**
     * The whole downloaded list, not just the visible page; reloadImages clears and refills it,
     * and every page start, slot and click index is an offset into it.
     */
    private ArrayList<ImageData> images = new ArrayList<ImageData>();
    /**
     * Read from the starting intent in readIntentFlag and passed on unchanged to the viewer as
     * isHandleimage.
     */
    boolean handleImage = false;

    /**
     * Both navigation buttons need a network connection. Next calls goNextPage and previous
     * goPreviousPage.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Connectivity is checked on each tap, so losing the connection after the screen has
            // loaded stops paging until it returns.
            if (AppUtils.isNetworkAvailable(getActivity())) {

                // Views are compared by identity with the current button fields, which initViews
                // reassigns together with the listener registration on every inflate.
                if (view == nextButton) {
                    goNextPage();
                } else if (view == previousButton) {
                    goPreviousPage();
                }
            } else {
                // An offline tap only shows the connection alert and leaves currentPage unchanged.
                permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
    };

    // Configuration
    private int pageSize = 12;
    /**
     * Zero-based page number; the grid shows list entries currentPage * pageSize up to 11 entries
     * beyond that. pageSize matches the twelve slots, so changing one means changing the other.
     */
    private int currentPage = 0;
    /**
     * Copy of images.size() taken in reloadImages; it drives the page counts and is sent to the
     * viewer as total.
     */
    private int totalImages = 0;

    /**
     * Last known orientation, set from getOrientationType in onCreate and from the new
     * configuration in onConfigurationChanged; applyLayout and setupToolbar branch on it.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag is the ImageData set by loadPageImages. resetImages and recycleImages clear
            // it, so a slot with no entry on this page yields null and the tap is only logged.
            ImageData data = (ImageData) view.getTag();
            if (data != null) {
                // Overall list position of the page's first slot; the branch below adds the slot's
                // offset. For example, on page 1 a tap on thumbnail3 gives 1 * 12 + 2 = 14.
                int index = currentPage * pageSize;

                if (view == thumbnail1) {
                    index = index + 0;
                } else if (view == thumbnail2) {
                    index = index + 1;
                } else if (view == thumbnail3) {
                    index = index + 2;
                } else if (view == thumbnail4) {
                    index = index + 3;
                } else if (view == thumbnail5) {
                    index = index + 4;
                } else if (view == thumbnail6) {
                    index = index + 5;
                } else if (view == thumbnail7) {
                    index = index + 6;
                } else if (view == thumbnail8) {
                    index = index + 7;
                } else if (view == thumbnail9) {
                    index = index + 8;
                } else if (view == thumbnail10) {
                    index = index + 9;
                } else if (view == thumbnail11) {
                    index = index + 10;
                } else if (view == thumbnail12) {
                    index = index + 11;
                }

                // The index is the position in the full list rather than within the page, and it
                // is what the viewer receives as start.
                openImageViewer(data, index);
            } else {
                Logger.log(logTag, "No photo");
            }
        }
    };

    /**
     * MULTIPLY with the grey filter colour darkens the arrow to show there is no earlier page; a
     * later call replaces the filter rather than stacking on it.
     */
    private void greyPrevious() {
        int filterColor = Color.parseColor("#77777777");
        previousIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Multiplying by opaque white leaves the icon's own colours, which undoes greyPrevious.
     */
    private void whitePrevious() {
        int filterColor = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A null list counts as non-empty here, so only an existing, empty list shows the message. The
     * visibility checks make each change happen once per transition, and both arrows are greyed
     * only when the message goes from hidden to shown.
     */
    private void updateEmptyView() {
        if (images == null || !images.isEmpty()) {
            if (emptyText.getVisibility() == View.VISIBLE) {
                emptyText.setVisibility(View.GONE);
            }
        } else {
            if (emptyText.getVisibility() == View.GONE) {
                emptyText.setVisibility(View.VISIBLE);
                greyNext();
                greyPrevious();
            }
        }
    }

    /**
     * Universal Image Loader singleton. It stays null if getInstance throws, and every display and
     * cancel call in this class goes through it.
     */
    ImageLoader imageLoader;

    /**
     * Only fetches the shared instance; the loader's configuration is not set here.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void applyLayout() {

        // Landscape runs full screen and portrait clears the flag. Both branches inflate the same
        // layout, so the orientations differ only in the window flag here and in what setupToolbar
        // applies.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_download);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_download);
        }
        // initViews has to follow setContentView because every lookup reads the layout that was
        // just inflated; the old view references are replaced, not reused.
        initViews();
    }

    private void setupToolbar() {
        // The title colour is set on the Toolbar before it becomes the support action bar; the
        // title text itself comes from R.string.title_downloaded below.
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        // getSupportActionBar can return null, so every bar setting, including the bottom bar
        // colour, sits inside this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_downloaded);
            // Home, up and home-icon display are all switched off, so the bar shows only the
            // title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Both orientations give the action bar and the bottom bar the same translucent
            // colour. A bad colour string or a null bottomBar is caught and logged, so initViews
            // goes on looking up the remaining views.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * bottomBar is looked up before setupToolbar colours it, so each inflate, first or after a
     * rotation, colours the bar of the new layout.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        setupToolbar();
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        // emptyText starts hidden so that updateEmptyView's GONE check can switch it on once the
        // list turns out to be empty.
        emptyText.setBackgroundResource(R.drawable.bg_white);
        emptyText.setText(R.string.no_download);
        emptyText.setVisibility(View.GONE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both nav buttons share navClickListener, which tells them apart by comparing the tapped
        // view with these fields.
        nextButton.setOnClickListener(navClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        // All twelve slots share thumbClickListener; the slot offset is worked out from which
        // thumbnail field the tapped view equals.
        thumbnail1.setOnClickListener(thumbClickListener);

        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbClickListener);

        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbClickListener);

        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbClickListener);

        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbClickListener);

        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbClickListener);

        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbClickListener);

        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbClickListener);

        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbClickListener);

        thumbnail10 = (ImageView) findViewById(R.id.image10);
        thumbnail10.setOnClickListener(thumbClickListener);

        thumbnail11 = (ImageView) findViewById(R.id.image11);
        thumbnail11.setOnClickListener(thumbClickListener);

        thumbnail12 = (ImageView) findViewById(R.id.image12);
        thumbnail12.setOnClickListener(thumbClickListener);

        progress1 = (ProgressBar) findViewById(R.id.progressBar01);
        // Spinners start hidden; loadPageImages shows one only while its slot's image is loading.
        progress1.setVisibility(View.GONE);
        progress2 = (ProgressBar) findViewById(R.id.progressBar02);
        progress2.setVisibility(View.GONE);
        progress3 = (ProgressBar) findViewById(R.id.progressBar03);
        progress3.setVisibility(View.GONE);
        progress4 = (ProgressBar) findViewById(R.id.progressBar04);
        progress4.setVisibility(View.GONE);
        progress5 = (ProgressBar) findViewById(R.id.progressBar05);
        progress5.setVisibility(View.GONE);
        progress6 = (ProgressBar) findViewById(R.id.progressBar06);
        progress6.setVisibility(View.GONE);
        progress7 = (ProgressBar) findViewById(R.id.progressBar07);
        progress7.setVisibility(View.GONE);
        progress8 = (ProgressBar) findViewById(R.id.progressBar08);
        progress8.setVisibility(View.GONE);
        progress9 = (ProgressBar) findViewById(R.id.progressBar09);
        progress9.setVisibility(View.GONE);
        progress10 = (ProgressBar) findViewById(R.id.progressBar10);
        progress10.setVisibility(View.GONE);
        progress11 = (ProgressBar) findViewById(R.id.progressBar11);
        progress11.setVisibility(View.GONE);
        progress12 = (ProgressBar) findViewById(R.id.progressBar12);
        progress12.setVisibility(View.GONE);
        // Each new inflate starts with both arrows white; changePage and updateEmptyView grey them
        // once the list and page are known.
        whiteNavIcons();

        // The ad container is looked up in the new layout on every inflate, and maybeProcessAd is
        // then given the chance to fill it.
        setupAdView(R.id.adLayout);
        maybeProcessAd();

        // Loading waits for the first layout pass, so the root layout has measured sizes by the
        // time the reload starts.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {

                    // The listener removes itself first so it runs once per inflate; releases
                    // before Jelly Bean only offer the older removal method name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                    Logger.log(logTag, "root_layout Width x Height:" + rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight());


                    if (AppUtils.isNetworkAvailable(getActivity())) {


                        // -2 matches none of changePage's navigation codes, so the page number is
                        // kept: page 0 on first start, and the same page after a rotation because
                        // currentPage survives it.
                        reloadImages(-2);
                    } else {
                        // Without a connection nothing is loaded, and the slots keep whatever the
                        // layout defines until a later reload.
                        permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                    }

                } catch (Exception e) {
                    // Any failure in this callback is only logged rather than thrown out of the
                    // layout pass.
                    Logger.logException(e);
                }
            }
        });

    }


    /**
     * Fills the slots from images starting at currentPage * pageSize. changePage calls resetImages
     * just before, so slots past the end of a short page keep the placeholder and a null tag.
     */
    private void loadPageImages() {

        if (images.size() > 0) {

            // pageText is looked up on every call, so after a re-inflate it refers to the new
            // layout; it is given the 1-based page number but kept invisible.
            pageText = (TextView) findViewById(R.id.txt_page);
            pageText.setVisibility(View.INVISIBLE);
            pageText.setText("" + (currentPage + 1));

            // start is never reassigned, so the anonymous listeners below can read it. On page 2
            // it is 24, and the slots cover entries 24 to 35.
            int start = (currentPage * pageSize);

            // 01
            if (images.size() > start) {
                // Each slot first checks that the list reaches its entry; with 26 images on page 2
                // only slots one and two pass. The tag is set before the load starts so a tap
                // works while the bitmap is still downloading.
                thumbnail1.setTag(images.get(start));
                // The URL is built from the slot's ImageData and imageQuality, and the listener
                // drives this slot's spinner for the whole load.
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start), imageQuality, true), thumbnail1, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Slot one's spinner is switched through toggleProgressDialog, just as
                        // slots two to twelve use their setProgressNVisible helpers.
                        toggleProgressDialog(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        toggleProgressDialog(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        toggleProgressDialog(false);
                        // A failed load is retried once with the same URL but without a listener,
                        // so the spinner stays hidden during the retry and nothing reacts to a
                        // second failure.
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start), imageQuality, true), thumbnail1);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // A cancelled load also hides the spinner, so none is left spinning over a
                        // slot that will not be filled.
                        toggleProgressDialog(false);
                    }
                });
            }


// 02
            if (images.size() > (start + 1)) {
                // Slot two uses offset 1; slots three to twelve follow the same pattern with
                // offsets 2 to 11, each guarded by size > start + offset and paired with its own
                // spinner helper.
                thumbnail2.setTag(images.get(start + 1));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 1), imageQuality, true), thumbnail2, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress2Visible(false);
                        // The retry reads images at the time of the failure, using the same start
                        // + offset position as the first attempt.
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 1), imageQuality, true), thumbnail2);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress2Visible(false);
                    }
                });

            }

// 03
            if (images.size() > (start + 2)) {
                thumbnail3.setTag(images.get(start + 2));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 2), imageQuality, true), thumbnail3, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress3Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 2), imageQuality, true), thumbnail3);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress3Visible(false);
                    }
                });

            }

// 04
            if (images.size() > (start + 3)) {
                thumbnail4.setTag(images.get(start + 3));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 3), imageQuality, true), thumbnail4, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress4Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 3), imageQuality, true), thumbnail4);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress4Visible(false);
                    }
                });

            }

// 05
            if (images.size() > (start + 4)) {
                thumbnail5.setTag(images.get(start + 4));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 4), imageQuality, true), thumbnail5, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress5Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 4), imageQuality, true), thumbnail5);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress5Visible(false);
                    }
                });
            }

// 06
            if (images.size() > (start + 5)) {
                thumbnail6.setTag(images.get(start + 5));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 5), imageQuality, true), thumbnail6, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress6Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 5), imageQuality, true), thumbnail6);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress6Visible(false);
                    }
                });

            }

// 07
            if (images.size() > (start + 6)) {
                thumbnail7.setTag(images.get(start + 6));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 6), imageQuality, true), thumbnail7, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress7Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 6), imageQuality, true), thumbnail7);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress7Visible(false);
                    }
                });

            }

// 08
            if (images.size() > (start + 7)) {
                thumbnail8.setTag(images.get(start + 7));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 7), imageQuality, true), thumbnail8, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress8Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 7), imageQuality, true), thumbnail8);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress8Visible(false);
                    }
                });

            }

// 09
            if (images.size() > (start + 8)) {
                thumbnail9.setTag(images.get(start + 8));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 8), imageQuality, true), thumbnail9, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress9Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 8), imageQuality, true), thumbnail9);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress9Visible(false);
                    }
                });

            }

// 10
            if (images.size() > (start + 9)) {
                thumbnail10.setTag(images.get(start + 9));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 9), imageQuality, true), thumbnail10, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress10Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress10Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 9), imageQuality, true), thumbnail10);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress10Visible(false);
                    }
                });

            }

// 11
            if (images.size() > (start + 10)) {
                thumbnail11.setTag(images.get(start + 10));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 10), imageQuality, true), thumbnail11, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress11Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress11Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 10), imageQuality, true), thumbnail11);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress11Visible(false);
                    }
                });

            }

// 12
            if (images.size() > (start + 11)) {
                // The last slot covers start + 11, the twelfth entry of a page, so a page with
                // exactly pageSize entries fills every slot.
                thumbnail12.setTag(images.get(start + 11));
                imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 11), imageQuality, true), thumbnail12, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress12Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        setProgress12Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), images.get(start + 11), imageQuality, true), thumbnail12);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress12Visible(false);
                    }
                });

            }


        } else {

            // Reached when the list is empty; this path uses showMessage, while a missing
            // connection uses the alert dialog.
            permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));

        }
    }

    /**
     * Called from onDestroy to drop each slot's image, drawing cache, tag and pending load. The
     * null checks skip slots whose fields are unset, as between a configuration change and the
     * next inflate.
     */
    private void recycleImages() {

        // One try covers all slots, so an exception in one slot stops the rest and is only logged.
        try {

            if (thumbnail1 != null) {
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageDrawable(null);
                thumbnail1.destroyDrawingCache();
                thumbnail1.setImageResource(0);
                thumbnail1.setTag(null);
                // cancelDisplayTask keeps a pending load from later writing a bitmap into this
                // view after it has been cleared.
                imageLoader.cancelDisplayTask(thumbnail1);
                thumbnail1.invalidate();
            }

            if (thumbnail2 != null) {
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageDrawable(null);
                thumbnail2.destroyDrawingCache();
                thumbnail2.setImageResource(0);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
                thumbnail2.invalidate();
            }

            if (thumbnail3 != null) {
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageDrawable(null);
                thumbnail3.destroyDrawingCache();
                thumbnail3.setImageResource(0);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
                thumbnail3.invalidate();
            }
            if (thumbnail4 != null) {
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageDrawable(null);
                thumbnail4.destroyDrawingCache();
                thumbnail4.setImageResource(0);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
                thumbnail4.invalidate();
            }
            if (thumbnail5 != null) {
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageDrawable(null);
                thumbnail5.destroyDrawingCache();
                thumbnail5.setImageResource(0);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
                thumbnail5.invalidate();
            }
            if (thumbnail6 != null) {
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageDrawable(null);
                thumbnail6.destroyDrawingCache();
                thumbnail6.setImageResource(0);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
                thumbnail6.invalidate();
            }
            if (thumbnail7 != null) {
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageDrawable(null);
                thumbnail7.destroyDrawingCache();
                thumbnail7.setImageResource(0);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
                thumbnail7.invalidate();
            }
            if (thumbnail8 != null) {
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageDrawable(null);
                thumbnail8.destroyDrawingCache();
                thumbnail8.setImageResource(0);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
                thumbnail8.invalidate();
            }
            if (thumbnail9 != null) {
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageDrawable(null);
                thumbnail9.destroyDrawingCache();
                thumbnail9.setImageResource(0);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
                thumbnail9.invalidate();
            }
            if (thumbnail10 != null) {
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageDrawable(null);
                thumbnail10.destroyDrawingCache();
                thumbnail10.setImageResource(0);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
                thumbnail10.invalidate();
            }
            if (thumbnail11 != null) {
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageDrawable(null);
                thumbnail11.destroyDrawingCache();
                thumbnail11.setImageResource(0);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
                thumbnail11.invalidate();
            }
            if (thumbnail12 != null) {
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageDrawable(null);
                thumbnail12.destroyDrawingCache();
                thumbnail12.setImageResource(0);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
                thumbnail12.invalidate();


            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Puts the home_bg placeholder in each slot, clears its tag and cancels its load, then hides
     * every spinner. changePage runs it before loadPageImages, so no slot keeps an image from the
     * previous page.
     */
    private void resetImages() {
        try {

            if (thumbnail1 != null) {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageResource(R.drawable.home_bg);
                // A null tag makes thumbClickListener treat the slot as empty, so taps on the
                // unfilled slots of a short last page are only logged.
                thumbnail1.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail1);
            }
            if (thumbnail2 != null) {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.home_bg);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
            }
            if (thumbnail3 != null) {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.home_bg);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
            }
            if (thumbnail4 != null) {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.home_bg);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
            }
            if (thumbnail5 != null) {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.home_bg);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
            }
            if (thumbnail6 != null) {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.home_bg);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
            }
            if (thumbnail7 != null) {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.home_bg);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
            }
            if (thumbnail8 != null) {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.home_bg);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
            }
            if (thumbnail9 != null) {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.home_bg);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
            }
            if (thumbnail10 != null) {
                thumbnail10.invalidate();
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageResource(R.drawable.home_bg);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
            }
            if (thumbnail11 != null) {
                thumbnail11.invalidate();
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageResource(R.drawable.home_bg);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
            }
            if (thumbnail12 != null) {
                thumbnail12.invalidate();
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageResource(R.drawable.home_bg);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
            }

            // Each spinner call is guarded because the fields are null from onConfigurationChanged
            // until initViews runs again; slot one goes through toggleProgressDialog.
            if (progress1 != null) {
                toggleProgressDialog(false);
            }

            if (progress2 != null) {
                setProgress2Visible(false);
            }

            if (progress3 != null) {
                setProgress3Visible(false);
            }

            if (progress4 != null) {
                setProgress4Visible(false);
            }

            if (progress5 != null) {
                setProgress5Visible(false);
            }

            if (progress6 != null) {
                setProgress6Visible(false);
            }

            if (progress7 != null) {
                setProgress7Visible(false);
            }

            if (progress8 != null) {
                setProgress8Visible(false);
            }

            if (progress9 != null) {
                setProgress9Visible(false);
            }

            if (progress10 != null) {
                setProgress10Visible(false);
            }

            if (progress11 != null) {
                setProgress11Visible(false);
            }

            if (progress12 != null) {
                setProgress12Visible(false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Opens the viewer with the tapped image serialised by Gson, plus its overall
     * index and the total count. Both numbers are sent as strings, and the viewer is expected to
     * read them that way.
     */
    private void openImageViewer(ImageData data, int index) {
        // The banner is hidden before the next screen opens; onActivityResult sets the ad view up
        // again on return.
        hideAd();

        Gson gson = new Gson();
        // Only the single tapped ImageData is serialised, and its JSON is sent under the Category
        // key.
        String gsonData = gson.toJson(data);
        Logger.log(logTag, "Category::" + gsonData);


        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putExtra("start", "" + index);
        intent.putExtra("total", "" + totalImages);
        intent.putExtra("Category", gsonData);
        intent.putExtra("isHandleimage", handleImage);


        // Online launches go through startActivityWithAd and offline ones start the viewer
        // directly. Both use request code 333, which onActivityResult matches.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startActivityWithAd(getActivity(), intent, 333);

        } else {
            startActivityForResult(intent, 333);
        }

        // The fade pair is applied straight after the start call so it replaces the default
        // transition for this launch.
        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }

    /**
     * Hands a file path back under sdcardPath with RESULT_OK to the activity that opened this
     * screen, then closes this screen. onActivityResult calls it only with a non-empty path.
     */
    private void returnDownloadedPath(String newImage) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sdcardPath", newImage);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * handleImage stays false unless the starting intent has extras containing the isHandleimage
     * key; the nested checks avoid reading a missing intent or bundle.
     */
    private void readIntentFlag() {

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                if (intent.hasExtra("isHandleimage")) {

                    handleImage = intent.getBooleanExtra("isHandleimage", false);
                }

            }
        }
    }

    /**
     * MULTIPLY with the grey filter colour darkens the next arrow to show there is no later page;
     * whiteNext undoes it.
     */
    private void greyNext() {
        int filterColor = Color.parseColor("#77777777");
        nextIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    private void whiteNext() {
        int filterColor = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Created on first use in setProgressShown and reused after that.
     */
    ProgressDialogHelper progressDialog;

    /**
     * Shows or dismisses the page-level progress helper; reloadImages shows it before the list
     * rebuild and hides it afterwards. Each show re-applies the colour and runs the helper again,
     * and any failure is logged.
     */
    private void setProgressShown(boolean shown) {
        try {
            if (shown) {

                if (progressDialog == null) {
                    progressDialog = new ProgressDialogHelper(getActivity());
                }
                if (progressDialog != null) {

                    int color = Color.parseColor("#673AB7");
                    progressDialog.setColor(color);
                    progressDialog.run();

                }
            } else {
                // A dismiss before any show does nothing, because the helper is still null.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Shows or hides slot one's spinner only; the page-level progressDialog is handled by
     * setProgressShown.
     */
    public void toggleProgressDialog(boolean isvisible) {
        if (isvisible) {
            progress1.setVisibility(View.VISIBLE);
        } else {
            progress1.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds images and totalImages from the download folder, then moves to the page chosen by
     * nav through changePage. initViews passes -2 to keep the page, and onActivityResult passes 2
     * to recheck it.
     */
    public void reloadImages(final int nav) {

        setProgressShown(true);
        // The work is posted to the inherited handler, so it runs after the current callback
        // returns rather than inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The list is cleared before the permission and folder checks, so without
                // permission or a folder the screen ends up with zero images and shows the empty
                // message.
                images.clear();


                if (hasStoragePermissions()) {

                    // The folder path is only checked for being non-empty; the images themselves
                    // come from getDownloadedImages.
                    String path = AppUtils.getDownloadFolder(getActivity(), false);

                    if (path != null && path.length() != 0) {
                        images.addAll(AppUtils.getDownloadedImages());
                    }
                }
                // Only this method changes totalImages, so page counts and the total sent to the
                // viewer reflect the list as of the last reload.
                totalImages = images.size();

                setProgressShown(false);

                // changePage runs before updateEmptyView, so the empty message and its grey arrows
                // are applied after the page state is settled.
                changePage(nav);

                updateEmptyView();
            }
        });
    }

    /**
     * Slot two's spinner. setProgress3Visible to setProgress12Visible do the same for their slots,
     * and resetImages hides all of them.
     */
    public void setProgress2Visible(boolean isvisible) {
        if (isvisible) {
            progress2.setVisibility(View.VISIBLE);
        } else {
            progress2.setVisibility(View.GONE);
        }
    }

    /**
     * Moves currentPage by navigation and redraws the grid: 1 is next, -1 previous, 0 first page,
     * 2 rechecks that the current page still has entries, and any other value keeps the page. The
     * move is applied first and undone when it passes the last page.
     */
    public void changePage(int navigation) {
        // Paging requires a connection even though the list is read locally; offline, the page
        // number is left alone and the alert is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {
                if (navigation == 1) {
                    currentPage++;
                } else if (navigation == -1) {
                    currentPage--;
                } else if (navigation == 0) {
                    currentPage = 0;
                } else if (navigation == 2) {
                    // Case 2 covers a list that shrank while the viewer was open. With 13 images
                    // on page 1 and one removed, start is 12 and the size is 12, so goPreviousPage
                    // moves to page 0 and this call returns.
                    if (images.size() > 0) {
                        int start = (currentPage * pageSize);
                        if (images.size() <= start) {
                            Logger.log(logTag, "Need previous click");
                            goPreviousPage();
                            return;
                        } else {
                            Logger.log(logTag, "No Need previous click");
                        }

                    }
                }

                // Only the first page greys the previous arrow here; on other pages the arrow
                // keeps whatever the caller set.
                if (currentPage == 0) {
                    greyPrevious();
                }
                if (totalImages == 0) {
                    greyNext();
                }
                // With no images on the first page there is nothing to lay out, so the thumbnails
                // go back to their placeholders and only the empty-text state is refreshed.
                if (currentPage == 0 && totalImages == 0) {
                    resetImages();
                    updateEmptyView();
                    return;
                }
                // The page count rounds up. 25 images give full_page 2 and remain_page 1, so
                // total_page is 3 (pages 0 to 2), while 24 images give exactly 2.
                int full_page = totalImages / pageSize;
                int remain_page = totalImages % pageSize;
                final int total_page;

                if (remain_page > 0) {
                    total_page = full_page + 1;
                } else {
                    total_page = full_page;
                }

                Logger.log(logTag, "full_page:" + full_page);
                Logger.log(logTag, "remain_page:" + remain_page);
                Logger.log(logTag, "page:" + currentPage);
                Logger.log(logTag, "total_page:" + total_page);

                // Only a page inside the range is drawn, and the grid is reset first so that slots
                // beyond a short page keep the placeholder.
                if (currentPage < total_page) {

                    Logger.log(logTag, "(page < total_page)");

                    resetImages();
                    loadPageImages();
                    // The last page greys the next arrow; with 25 images that happens on page 2.
                    if ((currentPage + 1) == total_page) {
                        Logger.log(logTag, "((page + 1) == total_page)");
                        greyNext();
                    }
                } else {
                    // An overshoot greys next and steps currentPage back, leaving the grid
                    // untouched. With 24 images, a next tap on page 1 passes goNextPage's check
                    // (24 / 12 = 2), moves to page 2, and lands here.
                    Logger.log(logTag, "(page < total_page) else");
                    greyNext();
                    currentPage--;
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

        }
    }

    public void setProgress3Visible(boolean isvisible) {
        if (isvisible) {
            progress3.setVisibility(View.VISIBLE);
        } else {
            progress3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean isvisible) {
        if (isvisible) {
            progress4.setVisibility(View.VISIBLE);
        } else {
            progress4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean isvisible) {
        if (isvisible) {
            progress5.setVisibility(View.VISIBLE);
        } else {
            progress5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean isvisible) {
        if (isvisible) {
            progress6.setVisibility(View.VISIBLE);
        } else {
            progress6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean isvisible) {
        if (isvisible) {
            progress7.setVisibility(View.VISIBLE);
        } else {
            progress7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean isvisible) {
        if (isvisible) {
            progress8.setVisibility(View.VISIBLE);
        } else {
            progress8.setVisibility(View.GONE);
        }
    }

    /**
     * Compares currentPage with the floor of totalImages / pageSize. With 25 images that is 2, the
     * last page, so a tap there only greys next. With 24 images it is also 2 but the last page is
     * 1, so the move is left to changePage's overshoot branch.
     */
    public void goNextPage() {
        if (totalImages != 0) {
            Logger.log(logTag, "page number:" + (totalImages / pageSize));
            if (currentPage == (totalImages / pageSize)) {
                greyNext();
            } else {
                // Both arrows go white before the move, and changePage greys whichever end the new
                // page reaches.
                whitePrevious();
                whiteNext();
                changePage(1);
                // The ad is refreshed only when a move is attempted, not when the tap just greys
                // the arrow.
                processAd();
                rotateAd();
            }
        } else {
            // With no images the tap resets to page 0, which changePage turns into the placeholder
            // grid and the empty-state check.
            Logger.log(logTag, "total page is " + totalImages);
            changePage(0);
        }
    }

    public void setProgress9Visible(boolean isvisible) {
        if (isvisible) {
            progress9.setVisibility(View.VISIBLE);
        } else {
            progress9.setVisibility(View.GONE);
        }
    }

    /**
     * On page 0 this only greys previous; otherwise it whitens both arrows, steps back one page
     * and refreshes the ad. changePage's case 2 also calls it, so returning from the viewer to a
     * page that has become empty refreshes the ad as well.
     */
    public void goPreviousPage() {
        if (totalImages != 0) {
            Logger.log(logTag, "page number:" + (totalImages / pageSize));
            if (currentPage == 0) {
                greyPrevious();
            } else {
                whiteNext();
                whitePrevious();
                changePage(-1);
                processAd();
                rotateAd();
            }
        } else {
            Logger.log(logTag, "total page is " + totalImages);
            changePage(0);
        }
    }

    public void setProgress10Visible(boolean isvisible) {
        if (isvisible) {
            progress10.setVisibility(View.VISIBLE);
        } else {
            progress10.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both arrows to their own colours in one step; the try means a missing icon is only
     * logged.
     */
    public void whiteNavIcons() {

        try {
            int filterColor = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress11Visible(boolean isvisible) {
        if (isvisible) {
            progress11.setVisibility(View.VISIBLE);
        } else {
            progress11.setVisibility(View.GONE);
        }
    }

    public void setProgress12Visible(boolean isvisible) {
        if (isvisible) {
            progress12.setVisibility(View.VISIBLE);
        } else {
            progress12.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only request code 333 from openImageViewer. The ad view is set up again and
     * reloadImages(2) keeps the page unless it has become empty. Then a non-empty sdcardPath from
     * the viewer is passed straight back to this screen's caller, which also closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            setupAdView(R.id.adLayout);
            reloadImages(2);
            if(data!=null){
                if(data.getExtras()!=null){
                    if(data.getExtras().containsKey("sdcardPath")){
                        String path = data.getStringExtra("sdcardPath");
                        if(path!=null && path.length()!=0){
                            returnDownloadedPath(path);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs when the activity handles a configuration change itself. The object is kept, so images,
     * currentPage and totalImages survive and only the views are rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log(logTag, "onConfigurationChanged:" + newConfig.orientation);
        try {
            // resetImages and the dialog dismissals run while the old views are still referenced,
            // before those references are set to null below.
            resetImages();
            setProgressShown(false);
            permissionHelper.dismissDialog();


            // Clearing the old references keeps them from being used until initViews assigns the
            // views of the new layout.
            thumbnail1 = null;
            thumbnail2 = null;
            thumbnail3 = null;
            thumbnail4 = null;
            thumbnail5 = null;
            thumbnail6 = null;
            thumbnail7 = null;
            thumbnail8 = null;
            thumbnail9 = null;
            thumbnail10 = null;
            thumbnail11 = null;
            thumbnail12 = null;
            previousIcon = null;
            nextIcon = null;
            previousButton = null;
            nextButton = null;
            progress1 = null;
            progress2 = null;
            progress3 = null;
            progress4 = null;
            progress5 = null;
            progress6 = null;
            progress7 = null;
            progress8 = null;
            progress9 = null;
            progress10 = null;
            progress11 = null;
            progress12 = null;
            pageText = null;
            emptyText = null;
            rootLayout = null;


        } catch (Exception e) {
            Logger.logException(e);
        }
        // Only portrait and landscape are copied; any other value keeps the previous orientation
        // for applyLayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Re-inflating leads to initViews, whose layout listener calls reloadImages(-2) and so
        // redraws the same page in the new layout.
        applyLayout();
    }

    /**
     * Sets the requested orientation from the screen_orientation preference before inflating, with
     * true meaning portrait, then stores what getOrientationType reports for applyLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read first; openImageViewer later copies it into the viewer intent.
        readIntentFlag();
        imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);

        AnalyticsUtils.trackScreen(getActivity(), "Downloads");
        // The loader is fetched before applyLayout, because the reload started after the first
        // layout pass displays images through it.
        initImageLoader();

        if (AppUtils.getBoolean(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        int mOrientation = getOrientationType();
        orientation = mOrientation;
        applyLayout();


    }

    /**
     * Clears the slots and cancels pending loads before super.onDestroy; a failure is logged, and
     * destruction continues either way.
     */
    @Override
    public void onDestroy() {
        try {
            recycleImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();

    }
}
