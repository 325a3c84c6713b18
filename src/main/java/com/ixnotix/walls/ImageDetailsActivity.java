/*
 * Shows one image at a time from a paged list and lets the user step through it, save, delete,
 * share or set it as wallpaper. The list and its total count live in the application object; when
 * the user steps past the images held, the next page is posted for, appended, written back to the
 * application, read back and shown. Images are displayed through the shared image loader with a
 * pinch-zoom helper, and in portrait a loaded image is widened and panned once before the action
 * buttons come back. Save, share and wallpaper actions need storage permission, then either reuse
 * a file already on disk or start a download, and all finish in one callback. Rotation drops every
 * view reference and rebuilds the layout, which shows the current image again once measured.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.download.DownloadListener;
import com.android.download.ImageDownloadTask;
import com.android.url.ImageUrlBuilder;
import com.android.analytics.AnalyticsUtils;
import com.android.utils.AppConstants;
import com.android.utils.AppLinks;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PinchZoomAttacher;
import com.android.progressview.ProgressDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageDetailsActivity extends BaseAdActivity {
    private String tag = "ImageDetailsActivity";

    /**
     * Local copy of the application's list, indexed by currentIndex. loadImageList refills it, so
     * pages appended here reach other readers only after storeImageList writes them back.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Set from the isHandleimage extra. In this mode only the download button is visible and shows
     * the confirm icon, and a saved or existing file's path is handed back through returnResult,
     * which finishes the activity.
     */
    boolean handleImage = false;
    /**
     * Zero-based position of the shown image among totalCount images. It can run one step ahead of
     * imageList.size(), and that gap is what makes loadCurrentImage fetch a page.
     */
    private int currentIndex = 0;
    /**
     * Last known total; the last valid index is totalCount - 1, which dims the next arrow and
     * stops goNext.
     */
    private int totalCount = 0;
    /**
     * Replaced on each fetch; requests of the previous client are cancelled before the new one is
     * built.
     */
    private AsyncHttpClient httpClient;
    /**
     * Re-created in showCurrentImage for whichever image view is visible, and cleaned up and
     * nulled on rotation.
     */
    private PinchZoomAttacher zoomHelper;

    private TextView noMediaView;
    private ImageView previousArrow;
    private ImageView nextArrow;
    private FrameLayout previousFrame;
    private FrameLayout nextFrame;
    private ImageData currentImage;
    private LinearLayout rootLayout;

    private LinearLayout bottomBar;
    private ImageView shareIcon, downloadIcon, setWallpaperIcon;
    private FrameLayout shareFrame, downloadFrame, setWallpaperFrame;
    private ImageView fullPhotoView, fullPhotoLandView;
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    private Animation translateAnimation;
    /**
     * Passed to ImageUrlBuilder.getImageUrl as the size for the displayed image.
     */
    private int requiredHeight = 0;
    ProgressDialogHelper progressView;
    /**
     * Holds the most recent ImageDownloadTask started by startDownload.
     */
    ImageDownloadTask pendingTask;

    /**
     * Routes the three action buttons by comparing the clicked view with the frame fields.
     * bindViews reassigns those fields after each rebuild, so the comparison always uses the
     * current layout's frames.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == downloadFrame){
                requestDownload();
            }else if(view == setWallpaperFrame){
                requestSetAsWallpaper();
            }else if(view == shareFrame){
                requestShare();
            }
        }
    };

    /**
     * While offline, navigation is refused with an alert and currentIndex does not move.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!AppUtils.isNetworkAvailable(getActivity())){
                permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }else {
                if (view == nextFrame) {
                    goNext();
                } else if (view == previousFrame) {
                    goPrevious();
                }
            }
        }
    };

    ImageLoader imageLoader;
    /**
     * Bitmap from the last completed load, kept only when the image quality preference is 0.
     * startDownload then saves it directly instead of downloading. showCurrentImage sets it back
     * to null before every load.
     */
    private Bitmap cachedBitmap = null;
    /**
     * Set true when an image is fully shown: on load completion in landscape, and after the pan
     * animation in portrait.
     */
    private boolean imageLoaded=false;

    /**
     * Sent as the page size, with currentIndex as the start, on every fetch.
     */
    private int pageSize=12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the list is loaded, so when the application object supplies a
        // count, it replaces any total passed in the intent. The start index, the Category image
        // and the picker flag are kept.
        readIntentExtras();
        AnalyticsUtils.trackScreen(getActivity(), "Image Details");
        initImageLoader();
        loadImageList(getActivity());
        if(AppUtils.getScreenWidth(getActivity())>1280){
            requiredHeight=1300;
        }else {
            requiredHeight=AppUtils.getScreenWidth(getActivity());
        }

        // The stored image_quality_frequency preference, default 720, is the value requiredHeight
        // holds from here on. The same preference at 0 also makes completed loads keep their
        // bitmap for local saving.
        requiredHeight=AppUtils.getInt(getActivity(),"image_quality_frequency",720);

        // The preference locks the screen to portrait (the default) or landscape. The orientation
        // is then read back so setupLayout and showCurrentImage pick the matching image view.
        if(AppUtils.getBoolean(getActivity(),"screen_orientation",true)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        orientation=getOrientationType();
        setupLayout();
    }

    @Override
    public void onDestroy() {
        hideAd();
        super.onDestroy();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * Both branches inflate the same layout; only the fullscreen window flag differs.
     * onConfigurationChanged calls this again, so everything bindViews does must be safe to
     * repeat.
     */
    private void setupLayout(){
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }
        bindViews();
    }

    /**
     * Binds views and listeners for the freshly inflated layout. The first image show or load
     * waits for the first global layout pass, when the root has been measured.
     */
    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.image_details_layout);
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setText(R.string.no_service_available);
        noMediaView.setVisibility(View.GONE);

        nextArrow = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);

        previousArrow = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        downloadFrame.setOnClickListener(actionClickListener);

        setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        setWallpaperFrame.setOnClickListener(actionClickListener);

        if(handleImage) {
            downloadIcon.setImageResource(R.drawable.right);
            shareFrame.setVisibility(View.INVISIBLE);
            setWallpaperFrame.setVisibility(View.INVISIBLE);
        }else{
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoLandView = (ImageView) findViewById(R.id.imgFullPhoto_land);
        // The zoom helper starts on the view for the current orientation; showCurrentImage
        // replaces it on every image.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            zoomHelper = new PinchZoomAttacher(fullPhotoLandView);
        }else{
            zoomHelper = new PinchZoomAttacher(fullPhotoView);
        }
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);

        applyColors();
        setupAdView(R.id.adLayout);
        maybeProcessAd();

        // The listener removes itself on its first call, so each bindViews triggers exactly one
        // show or load. An image passed in the intent is shown directly. Otherwise the image at
        // currentIndex is taken from the list or fetched, but only when the network is available.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases
                    // need the deprecated removeGlobalOnLayoutListener.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    Logger.log(tag, "root_layout Width x Height:" + rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight());
                    if (currentImage != null) {
                        showCurrentImage();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            loadCurrentImage();
                        } else {
                            permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                        }
                    }
                } catch(Exception ex){
                    Logger.logException(ex);
                }
            }
        });
    }

    /**
     * Replaces the local list with the application's copy and takes its count. Any exception, such
     * as a failed cast of the application context, is only logged.
     */
    public void loadImageList(Context ctx) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            imageList.clear();
            imageList.addAll(app.getImageDataList());
            totalCount = app.getImageCount();
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * Writes the list and count to the application object, so the loadImageList call that follows
     * reads the merged pages back.
     */
    public void storeImageList(Context ctx, ArrayList<ImageData> lst, int totalCount) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            app.setImageDataList(lst);
            app.setImageCount(totalCount);
            app.checkExceptIds();
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * start and total arrive as decimal strings; a non-numeric value makes Integer.parseInt throw
     * here, during onCreate. The Category extra is JSON for one ImageData, and it becomes
     * currentImage, which the first layout pass shows without a list lookup.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("start")) {
                currentIndex = Integer.parseInt(intent.getStringExtra("start"));
            }
            if (intent.hasExtra("total")) {
                totalCount = Integer.parseInt(intent.getStringExtra("total"));
            }
            if (intent.hasExtra("Category")) {
                String item = intent.getStringExtra("Category");
                Logger.log(tag, "Category Image Deatails::" + item);
                currentImage = new ImageData();
                Gson gson = new Gson();
                currentImage = gson.fromJson(item, ImageData.class);
            }

            if(intent.hasExtra("isHandleimage")){
                handleImage = intent.getBooleanExtra("isHandleimage",false);
            }
        }
    }

    /**
     * Registers the saved file with the media store, then offers it to apps that accept an image
     * through ATTACH_DATA. The scan callback is not guaranteed to run on the UI thread, so the
     * dialog and intents are posted with runOnUiThread. If starting the chooser throws, the image
     * is opened with ACTION_VIEW instead. A path that is not a regular file starts nothing.
     */
    public void openSetAsChooser(String sdcardPath) {
        try {
            File file = new File(sdcardPath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path1, final Uri picUri) {
                                try{
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleProgressDialog(false);
                                            Logger.log(tag, "picUri : " + String.valueOf(picUri));
                                            try {
                                                Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                                                attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                attachIntent.setDataAndType(picUri, "image/*");
                                                attachIntent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(attachIntent,"Set as:"));
                                            } catch (Exception ex) {
                                                Logger.logException(ex);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    Logger.logException(e);
                                                }
                                            }
                                        }
                                    });
                                }catch(Exception ex){
                                    Logger.logException(ex);
                                    toggleProgressDialog(false);
                                    permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        }catch (Exception ex){
            Logger.logException(ex);
            toggleProgressDialog(false);
            permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Sets the bar background and gives every icon a white MULTIPLY filter. Multiplying by white
     * leaves an icon's own colours unchanged, which is also how the reset methods undo dimming.
     */
    public void applyColors() {
        try {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }else{
                try {
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            int whiteColor = Color.parseColor("#FFFFFF");
            nextArrow.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            previousArrow.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            downloadIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            setWallpaperIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);

        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * This method only dims. goNext and goPrevious reset both arrows to white before moving, and
     * this call dims them again at the ends. With totalCount 40, index 39 dims next and index 0
     * dims previous; with totalCount 1, both are dimmed.
     */
    private void updateArrows() {
        if (currentIndex == totalCount - 1) {
            dimNextArrow();
        }
        if (currentIndex == 0) {
            dimPreviousArrow();
        }
    }

    private void dimNextArrow() {
        int dimColor = Color.parseColor("#77777777");
        nextArrow.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
    }

    private void resetNextArrow() {
        int whiteColor = Color.parseColor("#FFFFFF");
        nextArrow.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousArrow() {
        int dimColor = Color.parseColor("#77777777");
        previousArrow.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
    }

    private void resetPreviousArrow() {
        int whiteColor = Color.parseColor("#FFFFFF");
        previousArrow.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Moves forward only while an image remains after this one. For example, with totalCount 40,
     * index 38 becomes 39 and loads, while a tap at 39 just dims the arrow. Both arrows are reset
     * because the new index may sit away from either end. The ad calls run on every successful
     * step.
     */
    private void goNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            resetNextArrow();
            resetPreviousArrow();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else {
            dimNextArrow();
        }
    }

    /**
     * Mirror of goNext: steps back only above index 0. A tap at 0 dims the previous arrow and
     * loads nothing.
     */
    private void goPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            resetNextArrow();
            resetPreviousArrow();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else {
            dimPreviousArrow();
        }
    }

    private void loadCurrentImage() {
        if(AppUtils.isNetworkAvailable(getActivity())){
            try {
                // On the last index the next arrow is dimmed. When the index is beyond the images
                // held so far, the next page is fetched starting at currentIndex, and loading
                // resumes from the response handler.
                if (currentIndex == totalCount - 1) {
                    dimNextArrow();
                }
                if (imageList.size() > currentIndex) {
                    currentImage = imageList.get(currentIndex);
                    showCurrentImage();
                } else {
                    // Example: with 12 images held and currentIndex 12, the size 12 is not greater
                    // than 12, so a page starting at 12 is requested with direction 1.
                    fetchImages(1);
                }
            }catch (Exception ex){
                Logger.logException(ex);
            }
        }else{
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Resets per-image state, both image views and their animations, then loads currentImage into
     * the view for the current orientation. Arrows and the download icon are updated before
     * loading, so they match the new index even if the load fails. The dialog shows and actions
     * are disabled when loading starts. Landscape re-enables actions on completion; portrait does
     * so only after its pan ends.
     */
    private void showCurrentImage() {
        cachedBitmap = null;
        imageLoaded=false;
        updateArrows();
        updateDownloadIcon();
        fullPhotoView.setImageBitmap(null);
        fullPhotoLandView.setImageBitmap(null);
        fullPhotoView.clearAnimation();
        fullPhotoLandView.clearAnimation();

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullPhotoLandView.setVisibility(View.VISIBLE);
            fullPhotoView.setVisibility(View.GONE);

            zoomHelper = new PinchZoomAttacher(fullPhotoLandView);
            zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.log(tag, "required_height:" + requiredHeight);
            imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), currentImage, requiredHeight,false), fullPhotoLandView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    toggleProgressDialog(true);
                    disableNavButtons();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The preference is read again at completion, so its value at that moment
                        // decides whether this bitmap is kept for startDownload.
                        int imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                        if (imageQuality == 0) {
                            cachedBitmap = loadedImage;
                        }
                        toggleProgressDialog(false);
                        zoomHelper.resetScale();
                        zoomHelper.update();
                        imageLoaded = true;
                        enableNavButtons();
                        updateDownloadIcon();
                        updateArrows();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        Logger.log(tag, "failReason getCause:" + failReason.getCause());
                        Logger.log(tag, "failReason getType:" + failReason.getType());

                        // Only IO errors reveal the no-media text, which is chosen by current
                        // connectivity and set only if the text is still hidden. Every failure
                        // type hides the dialog and shows the load-failed message.
                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaView.getVisibility() == View.GONE) {
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    noMediaView.setText(R.string.no_service_available);
                                } else {
                                    noMediaView.setText(R.string.connection_not_available);
                                }
                                noMediaView.setVisibility(View.VISIBLE);
                            }
                        }

                        toggleProgressDialog(false);
                        permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        toggleProgressDialog(false);
                        updateDownloadIcon();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        }else{
            // Portrait starts from a view sized to its parent. After loading, the view is widened
            // to the image's drawn width, panned, then sized back.
            int screenWidth = AppUtils.getScreenWidth(getActivity());

            ViewGroup.LayoutParams params = fullPhotoView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullPhotoView.setLayoutParams(params);

            fullPhotoLandView.setVisibility(View.GONE);
            fullPhotoView.setVisibility(View.VISIBLE);

            zoomHelper = new PinchZoomAttacher(fullPhotoView);
            zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.log(tag, "required_height:" + requiredHeight);
            imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), currentImage, requiredHeight,false), fullPhotoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    toggleProgressDialog(true);
                    disableNavButtons();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        int imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                        if (imageQuality == 0) {
                            cachedBitmap = loadedImage;
                        }
                        toggleProgressDialog(false);
                        zoomHelper.resetScale();
                        zoomHelper.update();
                        // The display rectangle's width, logged as img_width, becomes the view's
                        // width for the pan.
                        RectF rectf = zoomHelper.getDisplayRect();
                        ViewGroup.LayoutParams params = fullPhotoView.getLayoutParams();
                        Logger.log(tag, "img_width:" + (rectf.right - rectf.left));
                        params.width = (int) (rectf.right - rectf.left);
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        fullPhotoView.setLayoutParams(params);

                        fullPhotoView.clearAnimation();
                        // pans the widened image by half of its overflow beyond the screen width
                        int anim_width = (int) ((rectf.right - rectf.left) - screenWidth) / 2;
                        Logger.log(tag, "anim_width :" + anim_width);
                        // Example: a drawn width of 1800 on a 1080-wide screen gives 720 / 2 =
                        // 360, so the view slides from 0 to -360 px over 2000 ms. An overflow of
                        // 721 also gives 360 through integer division. An image narrower than the
                        // screen gives a negative value and a rightward slide.
                        translateAnimation = new TranslateAnimation(0, -anim_width, 0, 0);
                        translateAnimation.setDuration(2000);
                        // Without fill-after, the view returns to its laid-out place when the pan
                        // ends, and onAnimationEnd then sizes it back to match its parent.
                        translateAnimation.setFillAfter(false);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // In portrait, only here is the image marked loaded and the
                                // actions enabled, so they stay disabled for the whole pan.
                                fullPhotoView.clearAnimation();
                                ViewGroup.LayoutParams params = fullPhotoView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                fullPhotoView.setLayoutParams(params);
                                zoomHelper.resetScale();
                                zoomHelper.update();
                                imageLoaded = true;
                                enableNavButtons();
                                updateDownloadIcon();
                                updateArrows();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        fullPhotoView.setAnimation(translateAnimation);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        Logger.log(tag, "failReason getCause:" + failReason.getCause());
                        Logger.log(tag, "failReason getType:" + failReason.getType());

                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaView.getVisibility() == View.GONE) {
                                if (AppUtils.isNetworkAvailable(getActivity())) {
                                    noMediaView.setText(R.string.no_service_available);
                                } else {
                                    noMediaView.setText(R.string.connection_not_available);
                                }
                                noMediaView.setVisibility(View.VISIBLE);
                            }
                        }

                        toggleProgressDialog(false);
                        permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        toggleProgressDialog(false);
                        updateDownloadIcon();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Storage permission is checked before every file-based action. Without it, the request code
     * lets onRequestPermissionsResult resume this same action.
     */
    public void requestShare() {
        if(hasStoragePermissions()) {
            shareImage();
        }else {
            requestStoragePermissions(AppConstants.REQUEST_SHARE);
        }
    }

    /**
     * A file already on disk is shared at once. Otherwise a download item flagged isShare is
     * started, and downloadCallback shares the file once it is saved.
     */
    private void shareImage() {
        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Image Details", "Share");
        if(!AppUtils.isImageDownloaded(getActivity(),currentImage.id)) {
            MyQueue obj = new MyQueue();
            obj.photo = currentImage;
            obj.setAsWallpaper = false;
            obj.isShare = true;
            startDownload(getActivity(), obj);
        }else{
            String sdcardPath = AppUtils.getImagePath(getActivity(), currentImage.id);
            AppLinks.shareImage(getActivity(), sdcardPath, currentImage.file);
        }
    }

    private void requestSetAsWallpaper() {
        if(hasStoragePermissions()) {
            setAsWallpaper();
        }else {
            requestStoragePermissions(AppConstants.REQUEST_SET_WALLPAPER);
        }
    }

    /**
     * A file already on disk goes straight to the Set-as chooser. Otherwise the item is flagged
     * setAsWallpaper, and downloadCallback opens the chooser after saving.
     */
    private void setAsWallpaper() {
        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Image Details", "Set As Wallpaper");
        if(!AppUtils.isImageDownloaded(getActivity(),currentImage.id)) {
            MyQueue obj = new MyQueue();
            obj.photo = currentImage;
            obj.setAsWallpaper = true;
            obj.isShare = false;
            startDownload(getActivity(), obj);
        }else {
            String sdcardPath = AppUtils.getImagePath(getActivity(), currentImage.id);
            openSetAsChooser(sdcardPath);
        }
    }

    private void requestDownload(){
        if(hasStoragePermissions()) {
            downloadImage();
        }else {
            requestStoragePermissions(AppConstants.REQUEST_DOWNLOAD);
        }
    }

    /**
     * The download button toggles. With no file yet it downloads. With an existing file it returns
     * the path in picker mode, and otherwise deletes the file and switches the icon back.
     */
    private void downloadImage(){
        if(!AppUtils.isImageDownloaded(getActivity(),currentImage.id)) {
            AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Image Details", "Download");
            MyQueue obj = new MyQueue();
            obj.photo = currentImage;
            obj.setAsWallpaper = false;
            obj.isShare = false;
            startDownload(getActivity(), obj);
        }else{
            if (handleImage) {
                String sdcardPath = AppUtils.getImagePath(getActivity(), currentImage.id);
                returnResult(sdcardPath);
            } else {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Image Details", "Delete");
                String sdcardPath = AppUtils.getImagePath(getActivity(), currentImage.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    File file = new File(sdcardPath);
                    AppUtils.deleteImage(getActivity(), file);
                    updateDownloadIcon();
                    permissionHelper.showMessage(getActivity(), getString(R.string.Deleted_successfully));
                }
            }
        }
    }

    /**
     * Sets the default icon first, then checks the disk only when storage permission is held. A
     * downloaded image shows the delete icon outside picker mode, and picker mode always shows the
     * confirm icon. Without permission, the default icon stays.
     */
    private void updateDownloadIcon() {
        if (handleImage) {
            downloadIcon.setImageResource(R.drawable.right);
        }else{
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }

        if(hasStoragePermissions()) {
            if (!AppUtils.isImageDownloaded(getActivity(), currentImage.id)) {
                if (handleImage) {
                    downloadIcon.setImageResource(R.drawable.right);
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_down_white);
                }
            } else {
                if (handleImage) {
                    downloadIcon.setImageResource(R.drawable.right);
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_delete);
                }
            }
        }
    }

    /**
     * Only the three action frames are toggled; the navigation frames stay clickable while
     * loading.
     */
    private void enableNavButtons(){
        downloadFrame.setEnabled(true);
        setWallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableNavButtons(){
        downloadFrame.setEnabled(false);
        setWallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Picks the save route. With quality preference 0 and a bitmap kept from the last load,
     * SaveImageTask writes the shown bitmap locally; otherwise ImageDownloadTask fetches the image
     * for the current orientation. Both routes report through downloadCallback. A null or empty
     * download folder starts nothing.
     */
    private void startDownload(Activity activity, MyQueue item){
        try{
            int imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency",720);
            String folder = AppUtils.getDownloadFolder(getActivity(), true);
            if (folder != null && folder.length() != 0) {
                if (imageQuality == 0 && cachedBitmap != null) {
                    new SaveImageTask(item).execute();
                } else {
                    pendingTask = new ImageDownloadTask(activity,item,orientation, downloadCallback);
                    pendingTask.execute();
                }
            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * Hands the saved file's path back to the caller under sdcardPath and closes the screen.
     */
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Completion path shared by both save routes. On success with a non-empty path, it announces
     * the new file and refreshes the icon. It then sets the wallpaper, shares, or shows the
     * downloaded message, checking the flags in that order. In picker mode the path is then
     * returned and the activity finishes. A false result or empty path does nothing.
     */
    DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onDownloadFinished(Boolean result, MyQueue item) {
            if (result) {
                String sdcardPath = AppUtils.getImagePath(getActivity(), item.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Logger.log("sdcardPath", sdcardPath);
                    File file = new File(sdcardPath);
                    AppUtils.notifyImageSaved(getActivity(), file);
                    updateDownloadIcon();
                    if (item.setAsWallpaper) {
                        openSetAsChooser(sdcardPath);
                    } else if (item.isShare) {
                        AppLinks.shareImage(getActivity(), sdcardPath, item.photo.file);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }

                    if (handleImage) {
                        returnResult(sdcardPath);
                    }
                }
            }
        }
    };

    // Writes the already loaded bitmap to the download folder.
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private MyQueue queue;
        private String fileName;
        // Taken when the save starts, since moving to another image clears cachedBitmap.
        private Bitmap bitmap;

        /**
         * The constructor runs on the UI thread before doInBackground, and startDownload only
         * creates this task when cachedBitmap is non-null, so the captured bitmap is set.
         */
        public SaveImageTask(MyQueue item) {
            queue = item;
            bitmap = cachedBitmap;
        }
        
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                // The file name combines the image id and its file field; for example, id 42 with
                // file "tiger" gives "Animals Birds_42_tiger.jpg".
                fileName = "Animals Birds_" + queue.photo.id + "_" + queue.photo.file + ".jpg";

                try{
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    int orgWidth=wallpaperManager.getDesiredMinimumWidth();
                    int orgHeight=wallpaperManager.getDesiredMinimumHeight();
                    URL url = new URL(ImageUrlBuilder.getSmallImageUrl(getActivity(), queue.photo,orgHeight,orgWidth));
                    Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    if(bmp!=null){
                        Logger.log(tag, "Saving bmp:");
                        bmp.recycle();
                    }
                }catch (Exception ex){
                    Logger.logException(ex);
                }

                // Written into the folder returned by getDownloadFolder with false. Any exception
                // on the way is logged by its message and reported as false.
                File file = new File(AppUtils.getDownloadFolder(getActivity(), false),fileName);
                Logger.log(tag, "Saving Path:" + file.getPath());

                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 100, the highest setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                result = true;
            } catch (Exception e) {
                Logger.log(tag, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // The dialog shows before the background work; onPostExecute hides it whatever the
            // result.
            super.onPreExecute();
            toggleProgressDialog(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                toggleProgressDialog(false);
                // A failed save only hides the dialog; no message is shown and the callback is
                // skipped.
                if (result) {
                    downloadCallback.onDownloadFinished(result,queue);
                }
            }catch (Exception ex){
                Logger.logException(ex);
            }
        }
    }

    /**
     * Creates the dialog helper on the first show and reuses it afterwards, reapplying the colour
     * before each run. A hide before any show does nothing.
     */
    private void toggleProgressDialog(boolean visiblity) {
        try {
            if(visiblity){
                if (progressView == null) {
                    progressView = new ProgressDialogHelper(getActivity());
                }
                if (progressView != null) {
                    int color = Color.parseColor("#673AB7");
                    progressView.setColor(color);
                    progressView.run();
                }
            }else{
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Posts for one page that starts at currentIndex and holds pageSize images. Earlier requests
     * on this context are cancelled, with interruption allowed, before a new client is built with
     * a 60000 ms timeout, redirects on, and the user agent from the stored preference. Offline,
     * only an alert is shown.
     */
    private void fetchImages(int actionType){
        if(AppUtils.isNetworkAvailable(getActivity())) {
            try {
                final RequestParams httpparams = ImageUrlBuilder.buildImageListParams(getActivity(),
                        "" + String.valueOf(currentIndex),
                        "" + String.valueOf(pageSize));

                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                httpClient = new AsyncHttpClient();
                httpClient.setTimeout(60000);
                httpClient.setEnableRedirects(true);

                String userAgent = AppUtils.getString(getActivity(), "User_Agent", "");
                httpClient.setUserAgent(userAgent);

                // actionType becomes the handler's direction, which decides how a failed page
                // search moves the index back.
                httpClient.post(getActivity(), ImageUrlBuilder.getDataUrl(getActivity()), httpparams, new ImagesResponseHandler(actionType));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }else{
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Handles one page response parsed as a Category. Status 1 or 2 with images appends them and
     * takes the new total. Status 0 or 3 undoes the index step. In every parsed, non-empty case,
     * the list is stored, read back, and loadCurrentImage runs again.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler {
        // 1 and -1 undo the index step taken before the request, 0 resets it
        private int direction;

        public ImagesResponseHandler(int _direction) {
            direction=_direction;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseData = new String(responseBody, "UTF-8");
                if (responseData.length() > 0) {
                    Logger.log(tag, "getImages response:" + responseData);
                    Gson gson = new Gson();
                    Category response = gson.fromJson(responseData, Category.class);
                    // Status 0: nothing to show. For example, goNext moved 11 to 12 and the fetch
                    // with direction 1 found nothing, so currentIndex returns to 11.
                    if (response != null && response.statuscode == 0) {
                        if(direction==1){
                            currentIndex--;
                        }else if(direction==-1){
                            currentIndex++;
                        }else if(direction==0){
                            currentIndex=0;
                        }
                        permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    } else if (response != null && response.statuscode == 3) {
                        if(direction==1){
                            currentIndex--;
                        }else if(direction==-1){
                            currentIndex++;
                        }else if(direction==0){
                            currentIndex=0;
                        }
                        AppUtils.saveBoolean(getActivity(), AppConstants.FLAG_NO_MORE_IMAGES, true);
                        hideRotateAd();
                        permissionHelper.showNotice(getActivity(), getString(R.string.no_service_available), false, true);
                    }else if (response != null && (response.statuscode == 1 || response.statuscode == 2)) {
                        if (response.imageData != null && !response.imageData.isEmpty()) {
                            AppUtils.saveBoolean(getActivity(), AppConstants.FLAG_NO_MORE_IMAGES, false);
                            // Status 2 sets the also-like flag and hides the rotating ad; status 1
                            // clears the flag. Both clear the no-more-images flag.
                            if(response.statuscode == 2) {
                                AppUtils.saveBoolean(getActivity(), AppConstants.FLAG_ALSOLIKE_TEXT_JUMP,true);
                                hideRotateAd();
                            } else {
                                AppUtils.saveBoolean(getActivity(),AppConstants.FLAG_ALSOLIKE_TEXT_JUMP, false);
                            }

                            // total_count is parsed with Integer.valueOf. A non-numeric value
                            // throws and is only logged, which skips the store and reload below.
                            totalCount = Integer.valueOf(response.total_count);
                            // New images are appended after those held. Their positions match the
                            // requested start only when imageList.size() equalled currentIndex at
                            // request time.
                            for (int i = 0; i < response.imageData.size(); i++) {
                                imageList.add(response.imageData.get(i));
                            }
                        } else {
                            permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                        }
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    }

                    // The store-then-reload replaces imageList and totalCount with the
                    // application's copies. loadCurrentImage then shows the image at the current,
                    // possibly restored, index, or fetches again if the index is still past the
                    // list.
                    storeImageList(getActivity(), imageList, totalCount);
                    loadImageList(getActivity());
                    loadCurrentImage();
                } else {
                    permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.log(tag, "error:" + error.getMessage());
                toggleProgressDialog(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                disableNavButtons();
                toggleProgressDialog(true);
                fullPhotoView.setImageResource(android.R.color.transparent);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                toggleProgressDialog(false);
                enableNavButtons();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            permissionHelper.dismissDialog();
            toggleProgressDialog(false);

            shareIcon = null;
            downloadIcon = null;
            setWallpaperIcon =null;

            shareFrame = null;
            downloadFrame = null;
            setWallpaperFrame = null;

            if(fullPhotoView!=null){
                fullPhotoView.setImageBitmap(null);
                // Cancelling the loader task for this view stops a running load from delivering
                // into the discarded view.
                imageLoader.cancelDisplayTask(fullPhotoView);
                fullPhotoView.clearAnimation();
                fullPhotoView = null;
            }

            if(fullPhotoLandView!=null){
                fullPhotoLandView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullPhotoLandView);
                fullPhotoLandView.clearAnimation();
                fullPhotoLandView = null;
            }

            if(zoomHelper!=null){
                zoomHelper.cleanup();
                zoomHelper = null;
            }

            previousArrow = null;
            nextArrow =null;

            previousFrame = null;
            nextFrame =null;

            noMediaView = null;
            rootLayout = null;
        }catch (Exception ex){
            Logger.logException(ex);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation=Configuration.ORIENTATION_LANDSCAPE;
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation=Configuration.ORIENTATION_PORTRAIT;
        }
        setupLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode==AppConstants.REQUEST_SET_WALLPAPER){
            if (hasStoragePermissions()) {
                setAsWallpaper();
            }
        }else if(requestCode==AppConstants.REQUEST_DOWNLOAD){
            if (hasStoragePermissions()) {
                downloadImage();
            }
        }else if(requestCode==AppConstants.REQUEST_SHARE){
            if (hasStoragePermissions()) {
                shareImage();
            }
        }
    }
}
