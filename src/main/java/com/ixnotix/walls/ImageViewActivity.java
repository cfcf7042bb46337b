/*
 * Shows saved wallpapers one at a time, full screen, and lets the user step through them, delete
 * the current one (or, in handle-image mode, return its path to the caller), share it, or pass it
 * to a "Set as" chooser. The list of saved wallpapers, the index currentPosition, totalCount and
 * currentImage are shared by the navigation, deletion and display methods. onCreate reads the
 * intent extras, loads the list and fixes the orientation. The views are then built, and a
 * one-shot layout listener displays the first image. Storage actions wait for permission and
 * resume in onRequestPermissionsResult. Images that are not saved yet are fetched by
 * DownloadImageTask, whose result goes to downloadListener, which then sets, shares or toasts.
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

import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.android.download.DownloadImageTask;
import com.android.download.DownloadResultListener;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PinchZoomAttacher;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends AdActivity {
    private String logTag = "ImageViewActivity";
    private LinearLayout rootLayout, bottomBar;
    private TextView noMediaText;
    private ImageView shareIcon, downloadIcon, wallpaperIcon, nextIcon,
            previousIcon, fullPhotoView, fullPhotoLandView;
    private FrameLayout nextFrame, previousFrame, shareFrame, downloadFrame,
            wallpaperFrame;
    /**
     * Read from the "isHandleimage" extra. When true, the download button shows a tick and hands
     * the saved file's path back to the caller through returnResult, and the share and wallpaper
     * buttons are hidden.
     */
    boolean handleImageMode = false;

    /**
     * currentPosition indexes imageList and starts from the "start" extra. totalCount starts from
     * the "total" extra but is replaced by the list size on every reloadImages run. requiredHeight
     * is passed to ImageUrls.getImageUrlOrLocal for every load.
     */
    private int currentPosition = 0, totalCount = 0, requiredHeight;

    /**
     * Cleared when a load begins and set only after the load (and, in portrait, the pan animation)
     * has finished.
     */
    private boolean imageLoaded = false;
    /**
     * Chooses the fullscreen flag, the ImageView that is shown and the orientation handed to
     * DownloadImageTask; it is updated in onCreate and onConfigurationChanged.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Refilled from WallpaperUtils.getWallpaperList by reloadImages; it stays empty without
     * storage permission.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();

    /**
     * The image currently on screen. It may be set from the "Category" JSON extra before the list
     * is loaded, in which case that image is shown first instead of the list entry.
     */
    private ImageData currentImage;
    /**
     * Rebuilt by every showImage call for whichever ImageView is visible, and destroyed on a
     * configuration change.
     */
    private PinchZoomAttacher zoomHelper;
    private Animation slideAnimation;
    DownloadImageTask downloadTask;

    /**
     * Dispatches on the identity of the clicked frame. These frames are disabled while an image
     * loads, so the actions only run against a fully shown currentImage.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == downloadFrame) {
                downloadAction();
            } else if (v == wallpaperFrame) {
                wallpaperAction();
            } else if (v == shareFrame) {
                shareAction();
            }
        }
    };

    /**
     * The network check comes before the position changes, so an offline tap leaves
     * currentPosition and the arrows untouched and only shows the settings dialog.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                dialogManager.showSettingsDialog(getHostActivity(),
                        getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
                return;
            }

            if (v == nextFrame) {
                showNextImage();
            } else if (v == previousFrame) {
                showPrevImage();
            }

        }
    };

    /**
     * If the image is not yet in the wallpaper folder, a download is queued with isShare set, and
     * downloadListener shares the file once it is saved. Otherwise the existing file is shared at
     * once.
     */
    private void shareImage() {

        if (!WallpaperUtils.hasWallpaperContaining(getHostActivity(),
                currentImage.id)) {
            MyQueue queueData = new MyQueue();
            queueData.photo = currentImage;
            queueData.setAsWallpaper = false;
            queueData.isShare = true;
            startDownload(getHostActivity(), queueData);

        } else {
            String sdcardPath = WallpaperUtils.findWallpaperPath(
                    getHostActivity(), currentImage.id);
            ShareHelper.shareWallpaper(getHostActivity(), sdcardPath, currentImage.file);

        }
    }

    /**
     * Without permission, the request code routes the user's answer back to setWallpaper through
     * onRequestPermissionsResult.
     */
    private void wallpaperAction() {
        if (hasStoragePermission()) {
            setWallpaper();
        }else{
            requestStoragePermission(AppConstants.requestCodeSetWallpaper);
        }
    }

    /**
     * Mirrors shareImage. An unsaved image is downloaded with setAsWallpaper set, so
     * downloadListener opens the chooser later; a saved one goes straight to openWithChooser.
     */
    private void setWallpaper() {
        if (!WallpaperUtils.hasWallpaperContaining(getHostActivity(),
                currentImage.id)) {
            MyQueue queueData = new MyQueue();
            queueData.photo = currentImage;
            queueData.setAsWallpaper = true;
            queueData.isShare = false;
            startDownload(getHostActivity(), queueData);

        } else {
            String sdcardPath = WallpaperUtils.findWallpaperPath(
                    getHostActivity(), currentImage.id);
            openWithChooser(sdcardPath);
        }
    }

    /**
     * Despite the name, this leads to removeImage; without permission the request code brings the
     * user's answer back there.
     */
    private void downloadAction() {
        if (hasStoragePermission()) {
            removeImage();
        }else{
            requestStoragePermission(AppConstants.requestCodeDownload);
        }
    }

    /**
     * Does nothing when the current image is not saved. In handle-image mode the saved path is
     * returned and the activity finishes. Otherwise the file at currentImage.sdcardPath is removed
     * and reloadImages(1) refreshes the list, then lets handleNavigation choose the image to show
     * next.
     */
    private void removeImage() {

        if (WallpaperUtils.hasWallpaperContaining(getHostActivity(),
                currentImage.id)) {
            if (handleImageMode) {
                String wallpaperPath = WallpaperUtils.findWallpaperPath(getHostActivity(), currentImage.id);
                returnResult(wallpaperPath);
                return;
            }
            File wallpaperFile = new File(currentImage.sdcardPath);
            WallpaperUtils.removeFromDownloads(getHostActivity(),
                    wallpaperFile);
            dialogManager.showToast(getHostActivity(),
                    getString(R.string.Deleted_successfully));
            reloadImages(1);
        }
    }

    /**
     * Only ever dims; undimming is done by showNextImage and showPrevImage before they reload.
     * With totalCount 1 and position 0, both arrows end up dimmed.
     */
    private void updateNavArrows() {

        ErrorReporter.logDebug(logTag, "startPos:" + currentPosition);
        ErrorReporter.logDebug(logTag, "total:" + totalCount);
        if (currentPosition == (totalCount - 1))
            dimNextArrow();
        if (currentPosition == 0)
            dimPrevArrow();
    }

    /**
     * A MULTIPLY filter with this colour darkens the arrow, while the white filter in the reset
     * methods leaves its pixels unchanged.
     */
    private void dimNextArrow() {
        int color = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void resetNextArrow() {
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPrevArrow() {
        int color = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void resetPrevArrow() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With totalCount 5 and position 3, a tap moves to 4 and shows that image; a further tap at 4
     * only dims the arrow. The base-class ad hooks run on each successful step.
     */
    private void showNextImage() {
        if (currentPosition < totalCount - 1) {
            currentPosition++;
            resetNextArrow();
            resetPrevArrow();
            selectImage();
            prepareAds();
            rotateAd();
        } else {
            dimNextArrow();
        }
    }

    /**
     * Same scheme as showNextImage, bounded below by 0.
     */
    private void showPrevImage() {
        if (currentPosition > 0) {
            currentPosition--;
            resetNextArrow();
            resetPrevArrow();
            selectImage();
            prepareAds();
            rotateAd();
        } else {
            dimPrevArrow();
        }
    }

    /**
     * Runs after a deletion, when totalCount already holds the new size but currentPosition still
     * holds the old index. If the last image was deleted, the position equals the count: an empty
     * list leaves the screen, and otherwise showPrevImage steps back (3 images, delete at 2, count
     * 2, position becomes 1). A middle deletion also steps back (5 images, delete at 2, position
     * becomes 1).
     */
    private void handleNavigation() {
        if (currentPosition == totalCount) {
            if (totalCount == 0) {
                getHostActivity().onBackPressed();
                return;
            }
        } else if (currentPosition == 0) {
            // The image after the deleted one now stands at position 0.
            selectImage();
            prepareAds();
            rotateAd();
            return;
        }
        showPrevImage();
    }

    /**
     * The size check keeps get() within range when the list has not been filled yet or is shorter
     * than the "start" extra. Any other failure while showing is logged, not thrown.
     */
    private void selectImage() {
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            try {
                if (imageList.size() > currentPosition) {
                    currentImage = imageList.get(currentPosition);
                    showImage();
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

        } else {
            dialogManager.showSettingsDialog(getHostActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Both views are emptied and their animations stopped before a new load, so the previous
     * bitmap or pan never shows under the new image. The visible view is chosen by orientation,
     * and a fresh zoom helper is attached to it.
     */
    private void showImage() {
        imageLoaded = false;
        updateNavArrows();
        updateModeIcon();
        fullPhotoView.setImageBitmap(null);
        fullPhotoLandView.setImageBitmap(null);
        fullPhotoView.clearAnimation();
        fullPhotoLandView.clearAnimation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullPhotoLandView.setVisibility(View.VISIBLE);
            fullPhotoView.setVisibility(View.GONE);
            zoomHelper = new PinchZoomAttacher(fullPhotoLandView);
            zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ErrorReporter.logDebug(logTag, "required_height:" + requiredHeight);

            // onLoadingStarted shows progress and disables the action frames; only the complete
            // callback turns them back on.
            imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(),
                    currentImage, requiredHeight, true), fullPhotoLandView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            toggleProgress(true);
                            disableActions();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            try {
                                ErrorReporter.logDebug(logTag, "failReason getCause:" + failReason.getCause());
                                ErrorReporter.logDebug(logTag, "failReason getType:" + failReason.getType());
                                // An IO error reveals the no-connection text once. Every failure
                                // hides progress and shows a toast, but leaves the action frames
                                // disabled.
                                if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                                    if (noMediaText.getVisibility() == View.GONE) {
                                        noMediaText.setText(R.string.connection_not_available);
                                        noMediaText.setVisibility(View.VISIBLE);
                                    }
                                }
                                toggleProgress(false);
                                dialogManager.showToast(getHostActivity(),
                                        getString(R.string.Fail_to_load_image));
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            try {
                                toggleProgress(false);
                                // The zoom helper is reset and updated so its matrix fits the new
                                // bitmap before actions are re-enabled.
                                zoomHelper.reset();
                                zoomHelper.update();
                                imageLoaded = true;
                                enableActions();
                                updateModeIcon();
                                updateNavArrows();
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            try {
                                toggleProgress(false);
                                updateModeIcon();
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                    });

        } else {
            // Portrait mode
            final int screenWidth = WallpaperUtils
                    .getScreenWidth(getHostActivity());

            // Width is reset to MATCH_PARENT because a previous pan may have left it widened; the
            // pan restores it only when its animation ends.
            ViewGroup.LayoutParams params = fullPhotoView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullPhotoView.setLayoutParams(params);
            fullPhotoLandView.setVisibility(View.GONE);
            fullPhotoView.setVisibility(View.VISIBLE);
            zoomHelper = new PinchZoomAttacher(fullPhotoView);
            zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ErrorReporter.logDebug(logTag, "required_height:" + requiredHeight);
            imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(),
                    currentImage, requiredHeight, true), fullPhotoView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            toggleProgress(true);
                            disableActions();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            try {
                                ErrorReporter.logDebug(logTag, "failReason getCause:" + failReason.getCause());
                                ErrorReporter.logDebug(logTag, "failReason getType:" + failReason.getType());
                                if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                                    if (noMediaText.getVisibility() == View.GONE) {
                                        noMediaText.setText(R.string.connection_not_available);
                                        noMediaText.setVisibility(View.VISIBLE);
                                    }
                                }
                                toggleProgress(false);
                                dialogManager.showToast(getHostActivity(),
                                        getString(R.string.Fail_to_load_image));
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            try {
                                toggleProgress(false);
                                zoomHelper.reset();
                                zoomHelper.update();
                                // With CENTER_CROP, the display rect is wider than the screen for
                                // landscape-shaped images. The view is widened to that width so
                                // the entire cropped image is laid out for the pan.
                                RectF displayRect = zoomHelper.getDisplayRect();
                                ViewGroup.LayoutParams params = fullPhotoView
                                        .getLayoutParams();
                                ErrorReporter.logDebug(logTag, "img_width:"
                                        + (displayRect.right - displayRect.left));
                                params.width = (int) (displayRect.right - displayRect.left);
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                fullPhotoView.setLayoutParams(params);
                                fullPhotoView.clearAnimation();
                                // Half the overflow beyond the screen width. Example: a 1800 px
                                // display width on a 1080 px screen gives (1800 - 1080) / 2 = 360,
                                // so the view slides from 0 to -360 px over 2000 ms. A narrower
                                // image gives a negative value and slides the other way.
                                final int anim_width = (int) ((displayRect.right - displayRect.left - screenWidth) / 2.0f);
                                ErrorReporter.logDebug(logTag, "anim_width :"
                                        + anim_width);
                                slideAnimation = new TranslateAnimation(
                                        0f, -anim_width, 0f, 0f);
                                slideAnimation.setDuration(2000);
                                // With fillAfter false the view returns to its start offset when
                                // the pan ends, before the layout is restored below.
                                slideAnimation.setFillAfter(false);
                                slideAnimation
                                        .setInterpolator(new LinearInterpolator());
                                slideAnimation
                                        .setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {

                                            }

                                            // Restores the full-size layout and refits the zoom.
                                            // Only here does a portrait load count as finished and
                                            // enable the actions.
                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                fullPhotoView.clearAnimation();
                                                ViewGroup.LayoutParams params = fullPhotoView
                                                        .getLayoutParams();
                                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                                fullPhotoView
                                                        .setLayoutParams(params);
                                                zoomHelper.reset();
                                                zoomHelper.update();
                                                imageLoaded = true;
                                                enableActions();
                                                updateModeIcon();
                                                updateNavArrows();
                                            }
                                        });
                                // setAnimation does not start the pan immediately; it begins on
                                // the view's next draw, which the layout change above brings
                                // about.
                                fullPhotoView.setAnimation(slideAnimation);
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                        // Cancellation hides progress but leaves the action frames disabled until
                        // another load completes.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            try {
                                toggleProgress(false);
                                updateModeIcon();
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }

                    });
        }
    }

    /**
     * Sets the tick in handle-image mode and the delete icon otherwise. When the host is a
     * DashboardActivity holding storage permission, it also looks up whether the current image is
     * saved, and the same mode-based choice is applied again.
     */
    private void updateModeIcon() {

        if (handleImageMode) {
            downloadIcon.setImageResource(R.drawable.btn_done);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_delete);
        }
        if (getHostActivity() instanceof DashboardActivity) {

            DashboardActivity dActivity = (DashboardActivity) getHostActivity();
            if (dActivity != null && dActivity.hasStoragePermission()) {
                boolean showTickIcon = WallpaperUtils.hasWallpaperContaining(getHostActivity(),
                        currentImage.id);
                if(!showTickIcon) {
                    showTickIcon = handleImageMode;
                }
                else{
                    showTickIcon = handleImageMode;
                }
                if (showTickIcon) {
                    downloadIcon.setImageResource(R.drawable.btn_done);
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_delete);
                }
            }
        }
    }

    /**
     * Paired with disableActions so that each load brackets the time the share, wallpaper and
     * download frames can be tapped.
     */
    private void enableActions() {

        downloadFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);

    }

    private void disableActions() {

        downloadFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * The wallpaper folder must exist (created if needed). A null or empty folder path aborts
     * without feedback. The task receives the current orientation and reports to downloadListener;
     * exceptions are logged.
     */
    private void startDownload(Activity activity, MyQueue queueData) {
        try {
            String localfolder = WallpaperUtils.createWallpaperFolder(getHostActivity(), true);
            if (localfolder == null || localfolder.length() == 0) {
                return;
            }
            downloadTask = new DownloadImageTask(activity, queueData, orientation, downloadListener);
            downloadTask.execute();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * A false result does nothing. On success the saved path is looked up by photo id, and an
     * empty lookup stops here. The file is then registered and the icon refreshed. setAsWallpaper
     * is checked before isShare, and a plain download only toasts. In handle-image mode the
     * activity then returns the path of currentImage and finishes.
     */
    DownloadResultListener downloadListener = new DownloadResultListener() {

        @Override
        public void onDownloadResult(Boolean result, MyQueue queueData) {
            if (result) {
                String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(),
                        queueData.photo.id);
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                ErrorReporter.logDebug("sdcardPath", sdcardPath);
                File file = new File(sdcardPath);
                WallpaperUtils.registerFile(getHostActivity(), file);
                updateModeIcon();
                if (queueData.setAsWallpaper) {
                    openWithChooser(sdcardPath);
                } else if (queueData.isShare) {
                    ShareHelper.shareWallpaper(getHostActivity(), sdcardPath,
                            queueData.photo.file);
                } else {
                    dialogManager.showToast(getHostActivity(),
                            getString(R.string.Downloaded_successfully));
                }

                if (handleImageMode) {
                    sdcardPath = WallpaperUtils.findWallpaperPath(
                            getHostActivity(), currentImage.id);
                    returnResult(sdcardPath);
                }
            }
        }
    };

    /**
     * The caller reads the saved file's path from the "sdcardPath" extra of a RESULT_OK result.
     */
    private void returnResult(String sdCardPath) {

        Intent i = new Intent();
        i.putExtra("sdcardPath", sdCardPath);

        setResult(RESULT_OK, i);
        this.finish();

    }

    /**
     * "start" and "total" are string extras parsed with Integer.parseInt, so they must be decimal
     * integers or a NumberFormatException is thrown. "Category" holds an ImageData as JSON.
     */
    private void readIntentExtras() {

        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Intent intent = getIntent();

        if (intent.hasExtra("start")) {
            currentPosition = Integer.parseInt(intent
                    .getStringExtra("start"));
        }
        if (intent.hasExtra("total")) {
            totalCount = Integer.parseInt(intent
                    .getStringExtra("total"));
        }
        if (intent.hasExtra("Category")) {

            String json = intent.getStringExtra("Category");

            ErrorReporter.logDebug(logTag, "Category Image Deatails::" + json);

            currentImage = new ImageData();
            currentImage = new Gson().fromJson(json,
                    ImageData.class);

        }
        if (intent.hasExtra("isHandleimage")) {
            handleImageMode = intent.getBooleanExtra("isHandleimage", false);
        }
    }

    /**
     * The fullscreen flag has to be set before setContentView inflates the layout. This runs from
     * onCreate and again after every configuration change.
     */
    private void setupView() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_image_details);
        bindViews();
    }

    /**
     * Looks up every view, wires the listeners and hides share and set-as-wallpaper in
     * handle-image mode. INVISIBLE keeps their space in the bar. The zoom helper goes on the view
     * for the current orientation, and the banner is only set up when the network is available.
     */
    private void bindViews() {

        rootLayout = (LinearLayout) findViewById(R.id.image_details_layout);
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);
        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        downloadFrame.setOnClickListener(actionClickListener);
        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);
        if (handleImageMode) {
            downloadIcon.setImageResource(R.drawable.btn_done);
            shareFrame.setVisibility(View.INVISIBLE);
            wallpaperFrame.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_delete);
        }

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoLandView = (ImageView) findViewById(R.id.imgFullPhoto_land);
        zoomHelper = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? new PinchZoomAttacher(
                fullPhotoLandView) : new PinchZoomAttacher(fullPhotoView);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tintBars();
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            initBanner(R.id.adLayout);
        }
        // Showing the image is deferred until the first layout pass, so views are measured before
        // the zoom helper computes a display rect. The listener removes itself, so it runs once
        // per bindViews call.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Before Jelly Bean only the older removeGlobalOnLayoutListener name
                            // exists.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                rootLayout.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                rootLayout.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                            ErrorReporter
                                    .logDebug(logTag, "root_layout Width x Height:"
                                            + rootLayout.getMeasuredWidth()
                                            + " x " + rootLayout.getMeasuredHeight());
                            // A currentImage kept from the extras or from before a rotation is
                            // shown as is; otherwise the list entry at currentPosition is
                            // selected.
                            if (currentImage != null) {
                                showImage();
                            } else {
                                if (WallpaperUtils
                                        .isNetworkAvailable(getHostActivity())) {
                                    selectImage();
                                } else {
                                    dialogManager
                                            .showSettingsDialog(
                                                    getHostActivity(),
                                                    getString(R.string.connection_title),
                                                    getString(R.string.connection_not_available));
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }

                    }

                });
    }

    /**
     * Only an existing regular file is used; any other path does nothing. The file is scanned
     * first to get a media URI. The result is posted to the UI thread, where an ACTION_ATTACH_DATA
     * chooser titled "Set as:" is started. If starting it throws, a plain ACTION_VIEW of the same
     * URI is tried.
     */
    public void openWithChooser(final String path) {

        try {
            final File in = new File(path);
            if (in.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(),
                        new String[]{in.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleProgress(false);
                                            ErrorReporter.logDebug(logTag, "picUri : " + uri);
                                            try {
                                                Intent wallpaperIntent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                wallpaperIntent
                                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                                wallpaperIntent.setDataAndType(uri,
                                                        "image/*");
                                                wallpaperIntent.putExtra("mimeType",
                                                        "image/*");
                                                startActivity(Intent.createChooser(
                                                        wallpaperIntent, "Set as:"));
                                            } catch (Exception e) {
                                                ErrorReporter.logException(e);

                                                try {
                                                    Intent setIntent = new Intent();
                                                    setIntent
                                                            .setAction(Intent.ACTION_VIEW);
                                                    setIntent.setDataAndType(uri,
                                                            "image/*");
                                                    startActivity(setIntent);
                                                } catch (Exception ee) {
                                                    ErrorReporter.logException(ee);
                                                }

                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    ErrorReporter.logException(e);
                                    toggleProgress(false);
                                    dialogManager.showToast(getHostActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            toggleProgress(false);
            dialogManager.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Runs on the handler. The list is cleared first, so without permission or a wallpaper folder
     * totalCount becomes 0. Passing 1 (after a deletion) lets handleNavigation fix the position;
     * onCreate passes 0 and only loads.
     */
    public void reloadImages(final int navigateToParent) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                imageList.clear();
                if (hasStoragePermission()) {
                    String localfolder = WallpaperUtils.createWallpaperFolder(getHostActivity(), false);
                    if (!(localfolder == null || localfolder.length() == 0)) {
                        imageList.addAll(WallpaperUtils
                                .getWallpaperList());
                    }
                }

                totalCount = imageList.size();

                if (navigateToParent == 1) {
                    handleNavigation();
                }
            }
        });

    }

    /**
     * Sets the bottom bar background and applies the white MULTIPLY filter to every icon. That
     * filter leaves the icons as drawn and also undoes any dimmed arrow from before a rebuild.
     */
    public void tintBars() {
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {

                    bottomBar.setBackgroundColor(Color
                            .parseColor("#35000000"));
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else {
                try {
                    bottomBar.setBackgroundColor(Color
                            .parseColor("#35000000"));
                } catch (Exception e) {
                    ErrorReporter.logException(e);

                }
            }

            int color = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            downloadIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            wallpaperIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same permission gate as the other actions; a refusal resumes nowhere because
     * onRequestPermissionsResult re-checks the permission.
     */
    public void shareAction() {
        if (hasStoragePermission()) {
            shareImage();
        }else{
            requestStoragePermission(AppConstants.requestCodeShare);
        }
    }

    /**
     * Closes the dialog and progress, cancels pending image loads, stops animations and destroys
     * the zoom helper before dropping every view reference. setupView then rebuilds the layout,
     * and its layout listener shows currentImage again. Orientations other than portrait or
     * landscape keep the previous value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            dialogManager.dismissDialog();
            toggleProgress(false);
            shareIcon = null;
            downloadIcon = null;
            wallpaperIcon = null;
            shareFrame = null;
            downloadFrame = null;
            wallpaperFrame = null;
            if (fullPhotoView != null) {
                fullPhotoView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullPhotoView);
                fullPhotoView.clearAnimation();
                fullPhotoView = null;
            }
            if (fullPhotoLandView != null) {
                fullPhotoLandView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullPhotoLandView);
                fullPhotoLandView.clearAnimation();
                fullPhotoLandView = null;
            }
            if (zoomHelper != null) {
                zoomHelper.destroy();
                zoomHelper = null;
            }
            previousIcon = null;
            nextIcon = null;
            previousFrame = null;
            nextFrame = null;
            noMediaText = null;
            rootLayout = null;
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setupView();

    }

    /**
     * Extras are read first so that handleImageMode, the position and any preset image are known
     * before bindViews. The requested orientation comes from the "screen_orientation" preference:
     * true, or unset, locks portrait, and false locks landscape.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        readIntentExtras();
        initImageLoader();
        reloadImages(0);
        requiredHeight = WallpaperUtils.getScreenWidth(getHostActivity()) > 1280 ? 1300
                : WallpaperUtils.getScreenWidth(getHostActivity());
        // The height passed to image URLs is the "image_quality_frequency" preference, which
        // defaults to 720.
        requiredHeight = WallpaperUtils.getIntPref(getHostActivity(), "image_quality_frequency", 720);
        if (WallpaperUtils.getBooleanPref(getHostActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Read back after the orientation is requested so that setupView builds the matching
        // layout.
        orientation = getScreenOrientation();
        setupView();
    }

    @Override
    public void onDestroy() {
        // The banner is hidden before the base class tears down.
        hideBannerAd(true);
        super.onDestroy();
    }

    /**
     * grantResults is ignored; each branch re-checks hasStoragePermission and resumes the action
     * matching the request code, so a denial simply does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.requestCodeSetWallpaper) {
            if (hasStoragePermission()) {
                setWallpaper();
            }
        }else if (requestCode == AppConstants.requestCodeDownload) {
            if (hasStoragePermission()) {
                removeImage();
            }
        }else if (requestCode == AppConstants.requestCodeShare) {
            if (hasStoragePermission()) {
                shareImage();
            }
        }
    }
}
