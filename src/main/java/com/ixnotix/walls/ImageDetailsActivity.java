/*
 * Shows one wallpaper image at a time from a paged server list, lets the user step forward and
 * back through it, and offers download or delete, share and set-as-wallpaper on the shown image.
 * The list lives in MyApplication and is copied into this activity by restoreImageList. When the
 * index passes the loaded images, loadImagePage posts a page request, and its ImagePageHandler
 * appends the results, stores and reloads the list, then calls loadCurrentImage again. Each action
 * checks storage permission, reuses a saved file for the image id if one exists, and otherwise
 * queues a download whose listener registers the file and then sets, shares or confirms it.
 * Orientation changes are handled in place by dropping the view references and rebuilding the
 * layout.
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
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PinchZoomAttacher;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Several callbacks share this class's state: the click handlers, the image-loader listeners, the
 * HTTP handler and the download listener all read or change currentIndex and images.
 */
public class ImageDetailsActivity extends AdActivity {

    private String logTag="ImageDetailsActivity";
    private ImageView previousIcon, nextIcon;
    private FrameLayout previousButton, nextButton;
    private AsyncHttpClient httpClient;
    /**
     * Passed to ImageUrls as the size of the displayed image. onCreate ends by setting it to the
     * image_quality_frequency preference, default 720, so it changes only when onCreate runs
     * again.
     */
    private int requiredHeight;
    private Animation slideAnimation;
    private FrameLayout shareButton, downloadButton, wallpaperButton;
    private ImageView shareIcon, downloadIcon, wallpaperIcon;
    private LinearLayout rootLayout, bottomBar;
    private TextView noMediaText;
    private ImageView fullPhotoView;
    private ImageView fullPhotoLandView;
    private PinchZoomAttacher pinchZoom;
    /**
     * Local copy of the list kept in MyApplication. restoreImageList replaces its contents, and
     * ImagePageHandler appends each new page before saving it back.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Set from the isHandleimage extra. In this mode the download button becomes a done button
     * that returns the saved file path to the caller, and the share and wallpaper buttons are
     * hidden.
     */
    boolean handleImageMode=false;
    /**
     * currentIndex is a position in the whole server list, not only the loaded part, and is also
     * sent as the start offset of page requests. totalCount is the server's full count and is used
     * to dim the next button at the last position.
     */
    private int currentIndex = 0, totalCount = 0;
    /**
     * Holds the shown bitmap only when image_quality_frequency is 0. startDownload then saves it
     * through DownloadTask instead of fetching the file again. displayCurrentImage clears it for
     * each new image.
     */
    private Bitmap cachedBitmap = null;
    private ImageData currentImage;
    private boolean imageLoaded=false;
    DownloadImageTask downloadTask;
    /**
     * Chooses which image view, pinch-zoom target and window flags are used. It is updated in
     * onConfigurationChanged.
     */
    int orientation=Configuration.ORIENTATION_PORTRAIT;
    /**
     * Routes clicks by comparing the clicked view with the stored frame references, so it relies
     * on bindViews having set them for the current layout.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(view == downloadButton){
                onDownloadClicked();
            }
            else if(view == wallpaperButton){
                onSetWallpaperClicked();
            }
            else if(view == shareButton){
                onShareClicked();
            }
        }
    };

    /**
     * Checks connectivity before navigating. With no network the index does not move, and a
     * settings dialog is shown instead.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(!WallpaperUtils.isNetworkAvailable(getHostActivity())){
                dialogManager.showSettingsDialog(getHostActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
                return;
            }
            if(view == nextButton){
                showNextImage();
            }
            else  if(view == previousButton){
                showPreviousImage();
            }

        }
    };

    /**
     * Multiplying by a translucent grey dims the icon to mark the end of the list. The click is
     * not blocked; showNextImage just re-applies this tint when already at the end.
     */
    private void tintNextDisabled() {
        int disableColor = Color.parseColor("#" + "77777777");
        nextIcon.setColorFilter(disableColor, PorterDuff.Mode.MULTIPLY);
    }
    /**
     * Multiplying by opaque white leaves every channel unchanged, which removes the dimming set by
     * tintNextDisabled.
     */
    private void tintNextEnabled() {

        int enableColor = Color.parseColor("#" + "FFFFFF");
        nextIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);
    }
    private void tintPreviousDisabled() {
        int disableColor = Color.parseColor("#" + "77777777");
        previousIcon.setColorFilter(disableColor, PorterDuff.Mode.MULTIPLY);
    }
    private void tintPreviousEnabled() {

        int enableColor = Color.parseColor("#" + "FFFFFF");
        previousIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);

    }
    /**
     * Only ever dims; showNextImage and showPreviousImage restore both tints before loading. With
     * totalCount 30 and currentIndex 29 the next icon is dimmed. With totalCount 0 the last-index
     * test compares against -1 and never matches.
     */
    private void updateNavigationState() {
        if (currentIndex == totalCount - 1) {
            tintNextDisabled();
        }

        if (currentIndex == 0) {
            tintPreviousDisabled();
        }

    }

    /**
     * Moves forward only while currentIndex is below totalCount - 1. The index changes before
     * loading, so loadCurrentImage either shows a loaded image or requests the next page. Example:
     * with 12 images loaded and totalCount 30, stepping from 11 to 12 finds images.size() not
     * above 12 and calls loadImagePage(1).
     */
    private void showNextImage() {

        if (currentIndex < totalCount - 1) {

            currentIndex++;

            tintNextEnabled();
            tintPreviousEnabled();
            loadCurrentImage();
            // The ad refresh runs on every step that changes the index, while the image load is
            // still in progress.
            prepareAds();
            rotateAd();
        } else {
            tintNextDisabled();
        }

    }

    /**
     * Mirror of showNextImage for the previous position. At index 0 it only re-dims the previous
     * icon.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {

            currentIndex--;

            tintNextEnabled();
            tintPreviousEnabled();
            loadCurrentImage();
            prepareAds();
            rotateAd();
        } else {
            tintPreviousDisabled();
        }
    }

    private void loadCurrentImage(){
        // Network is checked again here because this is also reached from the layout listener and
        // from ImagePageHandler, not only from the navigation buttons.
        if(!WallpaperUtils.isNetworkAvailable(getHostActivity())){
            dialogManager.showSettingsDialog(getHostActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
            return;
        }
        try{
            // An index beyond the list already in memory triggers a page fetch with mode 1.
            // ImagePageHandler undoes the step if the server returns nothing or fails.
            if (images.size() > currentIndex) {
                currentImage = images.get(currentIndex);
                displayCurrentImage();
            } else {
                // the current index is past the loaded images, so fetch the next page
                loadImagePage(1);

            }
        }
        catch (Exception e) {
            ErrorReporter.logException(e);

        }

    }

    /**
     * Clears the cached bitmap, the loaded flag, both bitmaps and any running pan before loading.
     * A download requested while the new image loads therefore finds no cached bitmap and fetches
     * the file instead.
     */
    private void displayCurrentImage(){
        cachedBitmap=null;
        imageLoaded=false;

        // Icons are refreshed before the load, so the dim state and the download or delete icon
        // match the new index even if loading fails.
        updateNavigationState();
        updateActionIcons();
        fullPhotoView.setImageBitmap(null);
        fullPhotoLandView.setImageBitmap(null);
        fullPhotoView.clearAnimation();
        fullPhotoLandView.clearAnimation();

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullPhotoLandView.setVisibility(View.VISIBLE);
            fullPhotoView.setVisibility(View.GONE);
            // A new attacher is made on every display, replacing the one from bindViews or from
            // the previous image.
            pinchZoom = new PinchZoomAttacher(fullPhotoLandView);
            pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ErrorReporter.logDebug(logTag,"required_height:"+requiredHeight );
            
            // The URL or local path comes from ImageUrls and is sized by requiredHeight. The
            // listener below drives progress, the action buttons and the no-media text.
            imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), currentImage, requiredHeight, false), fullPhotoLandView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The actions stay disabled until onLoadingComplete. Neither the failure nor
                    // the cancel path enables them again.
                    toggleProgress(true);
                    disableActionButtons();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {

                        ErrorReporter.logDebug(logTag, "failReason getCause:" + failReason.getCause());
                        ErrorReporter.logDebug(logTag, "failReason getType:" + failReason.getType());
                        // Only an IO error shows the text view, and only while it is hidden. The
                        // first message therefore stays until bindViews hides it on the next
                        // rebuild. Its wording depends on whether the network is up at the moment
                        // of failure.
                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaText.getVisibility() == View.GONE) {
                                if (WallpaperUtils.isNetworkAvailable(getHostActivity()))
                                    noMediaText.setText(R.string.no_service_available);
                                else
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
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // With the default of 720, a cached copy is kept only when the preference
                        // has been set to exactly 0.
                        if (WallpaperUtils.getIntPref(getHostActivity(),  "image_quality_frequency", 720) == 0)
                            cachedBitmap = loadedImage;
                        toggleProgress(false);
                        // Resetting and then updating fits the attacher to the new bitmap from an
                        // unzoomed state.
                        pinchZoom.reset();
                        pinchZoom.update();
                        imageLoaded = true;
                        enableActionButtons();
                        updateActionIcons();
                        updateNavigationState();
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {

                        toggleProgress(false);
                        updateActionIcons();
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }

            });
        }
        else {
            // Captured here for the pan distance computed in onLoadingComplete.
            int screen_width=WallpaperUtils.getScreenWidth(getHostActivity());

            ViewGroup.LayoutParams param = fullPhotoView.getLayoutParams();

            // Set back to fill the parent in case an earlier pan left the view at the previous
            // image's width.
            param.width=ViewGroup.LayoutParams.MATCH_PARENT;
            param.height=ViewGroup.LayoutParams.MATCH_PARENT;

            fullPhotoView.setLayoutParams(param);

            fullPhotoLandView.setVisibility(View.GONE);
            fullPhotoView.setVisibility(View.VISIBLE);
            pinchZoom = new PinchZoomAttacher(fullPhotoView);
            pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ErrorReporter.logDebug(logTag,"required_height:"+requiredHeight );
            
            imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), currentImage, requiredHeight, false), fullPhotoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    toggleProgress(true);
                    disableActionButtons();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        ErrorReporter.logDebug(logTag, "failReason getCause:" + failReason.getCause());
                        ErrorReporter.logDebug(logTag, "failReason getType:" + failReason.getType());
                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaText.getVisibility() == View.GONE) {
                                if (WallpaperUtils.isNetworkAvailable(getHostActivity()))
                                    noMediaText.setText(R.string.no_service_available);
                                else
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
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Unlike the landscape listener, this one does not enable the actions; that
                    // waits until the pan ends.
                    try {
                        if (WallpaperUtils.getIntPref(getHostActivity(),  "image_quality_frequency", 720) == 0)
                            cachedBitmap = loadedImage;

                        toggleProgress(false);

                        pinchZoom.reset();
                        pinchZoom.update();

                        // widen the view to the image, pan across it once, then restore the full-size view
                        RectF bounds = pinchZoom.getDisplayRect();
                        ViewGroup.LayoutParams layoutParams = fullPhotoView.getLayoutParams();
                        // After the update, the width of the display rect is the drawn image's
                        // width. It becomes the view's width for the pan.
                        float img_width = bounds.right - bounds.left;
                        ErrorReporter.logDebug(logTag,"img_width:"+img_width );
                        layoutParams.width=(int)img_width;
                        layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;

                        fullPhotoView.setLayoutParams(layoutParams);
						
						fullPhotoView.clearAnimation();
                        // Half the overflow. An image drawn 1800 px wide on a 1080 px screen gives
                        // (1800 - 1080) / 2 = 360, so the view slides 360 px left over 2000 ms at
                        // constant speed. A narrower image gives a negative value and a slide to
                        // the right.
                        int anim_width=(int)((img_width-screen_width)/2);
                        ErrorReporter.logDebug(logTag,"anim_width :"+anim_width );
                        slideAnimation = new TranslateAnimation(0, -anim_width, 0, 0);
                        slideAnimation.setDuration(2000);
                        // Without fill-after, the translation is not kept once the pan ends.
                        slideAnimation.setFillAfter(false);
                        slideAnimation.setInterpolator(new LinearInterpolator());
                        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                               
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
								// Puts the view back to fill the parent and re-fits the attacher
								// to that size. Only then does it mark the image loaded and enable
								// the actions, so the buttons stay off for the whole pan.
								fullPhotoView.clearAnimation();
                                ViewGroup.LayoutParams layoutParams = fullPhotoView.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                fullPhotoView.setLayoutParams(layoutParams);

                                pinchZoom.reset();
                                pinchZoom.update();
                                imageLoaded = true;
                                enableActionButtons();
                                updateActionIcons();
                                updateNavigationState();

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // setAnimation attaches the pan so it starts with the view's next drawing
                        // pass rather than at once.
                        fullPhotoView.setAnimation(slideAnimation);
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {

                        // A cancelled load only hides progress and refreshes the icons; the
                        // actions remain disabled.
                        toggleProgress(false);
                        updateActionIcons();
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                }

            });
        }
    }

    /**
     * In handle-image mode the icon is always the done icon. Otherwise it is the delete icon when
     * a saved file for the current id exists. It is the download icon when no such file exists, or
     * when storage permission is missing, since saved files are not checked without it.
     */
    private void updateActionIcons(){
        if(handleImageMode)
            downloadIcon.setImageResource(R.drawable.btn_done);
        else
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        if(!hasStoragePermission()) {
            return;
        }
        if(!WallpaperUtils.hasWallpaperContaining(getHostActivity(), currentImage.id)){
            if(handleImageMode)
                downloadIcon.setImageResource(R.drawable.btn_done);
            else
                downloadIcon.setImageResource(R.drawable.ic_down_white);
        }
        else{
            if(handleImageMode)
                downloadIcon.setImageResource(R.drawable.btn_done);
            else
                downloadIcon.setImageResource(R.drawable.ic_delete);
        }
    }
    /**
     * The three actions are switched together; the navigation frames are never disabled here.
     */
    private void enableActionButtons(){
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }
    private void disableActionButtons(){
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }
    /**
     * Without permission it asks for it with a request code that onRequestPermissionsResult maps
     * back to setAsWallpaper.
     */
    private void onSetWallpaperClicked(){
        if(hasStoragePermission()) {
            setAsWallpaper();
        }
        else{
            requestStoragePermission(AppConstants.requestCodeSetWallpaper);
        }
    }
    /**
     * Reuses a saved file for this image id when there is one. Otherwise it queues a download
     * flagged setAsWallpaper, and downloadListener finishes with scanAndSetWallpaper once the file
     * is saved.
     */
    private void setAsWallpaper(){
        if (!WallpaperUtils.hasWallpaperContaining(getHostActivity(), currentImage.id)) {
            MyQueue queue=new MyQueue();
            queue.photo=currentImage;
            queue.setAsWallpaper=true;
            queue.isShare=false;

            startDownload(getHostActivity(),queue);
            return;
        }
        String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(), currentImage.id);
        scanAndSetWallpaper(sdcardPath);
    }
    /**
     * Same permission pattern as onSetWallpaperClicked, routed back to downloadCurrentImage.
     */
    private void onDownloadClicked(){
        if(hasStoragePermission()) {
            downloadCurrentImage();
        }
        else {
            requestStoragePermission(AppConstants.requestCodeDownload);
        }

    }
    /**
     * Acts as a toggle. No saved file starts a plain download and an existing file is removed. In
     * handle-image mode the existing file's path is returned to the caller instead of being
     * removed.
     */
    private void downloadCurrentImage(){
        if(!WallpaperUtils.hasWallpaperContaining(getHostActivity(), currentImage.id)){
            MyQueue queue=new MyQueue();
            queue.photo=currentImage;
            queue.setAsWallpaper=false;
            queue.isShare=false;

            startDownload(getHostActivity(),queue);
        }
        else {

            if(handleImageMode){
                String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(), currentImage.id);
                finishWithResult(sdcardPath);
            }
            else {
                String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(), currentImage.id);

                // A null or empty path skips the removal and the toast, leaving the icon
                // unchanged.
                if(sdcardPath != null && sdcardPath.length() !=0) {
                    File fdelete = new File(sdcardPath);
                    WallpaperUtils.removeFromDownloads(getHostActivity(), fdelete);
                    // updateActionIcons re-checks for a saved file and picks the icon from what it
                    // finds.
                    updateActionIcons();
					dialogManager.showToast(getHostActivity(),
							getString(R.string.Deleted_successfully));
                }
            }
        }
    }
    /**
     * Unlike the other action handlers, this one is public. It uses the same permission pattern,
     * routed back to shareCurrentImage.
     */
    public void onShareClicked(){
        if(hasStoragePermission()) {
            shareCurrentImage();
        }
        else {
            requestStoragePermission(AppConstants.requestCodeShare);
        }

    }
    /**
     * With no saved file, the download is flagged isShare and downloadListener shares it after
     * saving. With a saved file, the path and the image's file field go straight to ShareHelper.
     */
    private void shareCurrentImage(){
        if (!WallpaperUtils.hasWallpaperContaining(getHostActivity(), currentImage.id)) {

            MyQueue queue=new MyQueue();
            queue.photo=currentImage;
            queue.setAsWallpaper=false;
            queue.isShare=true;

            startDownload(getHostActivity(),queue);
            return;
        }

        String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(), currentImage.id);

        ShareHelper.shareWallpaper(getHostActivity(),sdcardPath, currentImage.file);
    }
    // Saves the already loaded bitmap to the wallpaper folder instead of downloading it again
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set in the background step and used only to build the target path.
         */
        private String fileName;
        // Taken when the save starts, so stepping to another image meanwhile cannot change it
        private final Bitmap bitmap = cachedBitmap;

        /**
         * Carries the image and the setAsWallpaper and isShare flags through to downloadListener.
         */
        private MyQueue queue;
        public DownloadTask(MyQueue queue){
            super();
            this.queue=queue;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background step; onSaved turns the progress off
            // again.
            toggleProgress(true);

        }
        @Override
        protected Boolean doInBackground(Void... params) {

            return downloadAndSave(params);
        }
        /**
         * Runs on the worker thread. The first inner block fetches a thumbnail sized to the
         * wallpaper manager's desired minimum, then recycles its bitmap. That block's failures are
         * only logged, so the save of the captured bitmap below goes ahead either way.
         */
        protected Boolean downloadAndSave(Void... params) {
            try {

                // Example: photo id 42 and file abc give the fixed prefix followed by _42_abc.jpg.
                // The same id and file always give the same name, and FileOutputStream overwrites
                // an existing file of that name.
                fileName = "Flowers Wallpaper" + "_" + queue.photo.id + "_" + queue.photo.file + ".jpg";
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getHostActivity());
                    // Height is passed before width when building the thumbnail URL.
                    int screen_w = wallpaperManager.getDesiredMinimumWidth();
                    int screen_h = wallpaperManager.getDesiredMinimumHeight();
                    String url = ImageUrls.getThumbnailUrl(getHostActivity(), queue.photo, screen_h, screen_w);
                    Bitmap downloadedBitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
                    if (downloadedBitmap != null) {
                        ErrorReporter.logDebug(logTag,"Saving bmp:");
                        downloadedBitmap.recycle();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }


                File savePath = new File(WallpaperUtils.createWallpaperFolder(getHostActivity(), false), fileName);
                ErrorReporter.logDebug(logTag,"Saving Path:"+savePath.getPath());

                FileOutputStream fos = new FileOutputStream(savePath);

                try {
                    // Saves as JPEG at quality 100. A runtime failure while compressing, such as a
                    // null bitmap, closes the stream, deletes the partial file and rethrows to the
                    // outer catch, which returns false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (RuntimeException e) {
                    fos.close();
                    savePath.delete();
                    throw e;
                }
                fos.close();
                return true;
            } catch (Exception e) {
                // Any failure, including opening or closing the stream, returns false with only a
                // debug log. onSaved then shows no message, and the progress simply stops.
                ErrorReporter.logDebug(logTag,e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Delivered on the UI thread after the background step.
            onSaved(result);
        }


        /**
         * Hides progress and forwards only a success to downloadListener, which looks the saved
         * path up by image id rather than using fileName.
         */
        protected void onSaved(Boolean result) {
            super.onPostExecute(result);
            try {
                toggleProgress(false);
                if (result) {
                    downloadListener.onDownloadResult(result, queue);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }
    /**
     * Chooses how to save. With the quality preference at 0 and a bitmap already shown, it uses
     * the in-memory DownloadTask. Otherwise it uses DownloadImageTask, which also gets the current
     * orientation. Both report to the same downloadListener.
     */
    private void startDownload(Activity activity,MyQueue queue) {
        try {
            int image_quality = WallpaperUtils.getIntPref(getHostActivity(), "image_quality_frequency", 720);

            String sdcard_save_Path = WallpaperUtils.createWallpaperFolder(getHostActivity(), true);
            // Nothing is started, and no message is shown, if the folder path comes back null or
            // empty.
            if (sdcard_save_Path == null || sdcard_save_Path.length() == 0)
                return;

            if (image_quality == 0 && cachedBitmap != null) {
                new DownloadTask(queue).execute();
                return;
            }
            downloadTask = new DownloadImageTask(activity, queue, orientation, downloadListener);
            downloadTask.execute();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    /**
     * The caller receives the path under the sdcardPath extra. setResult and finish both wait
     * until the interstitial's completion callback runs.
     */
    private void finishWithResult(String sdcardPath) {
        final Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);

        showInterstitialAd(getHostActivity(), new CompletionListener(){
            @Override
            public void onComplete() {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    /**
     * Completion point for both download tasks; a false result does nothing. On success it looks
     * the file up by image id, registers it and refreshes the icons. It then sets, shares or
     * confirms according to the queue flags, checking setAsWallpaper before isShare.
     */
    DownloadResultListener downloadListener = new DownloadResultListener() {
        @Override
        public void onDownloadResult(Boolean result, MyQueue queue) {
            if (result) {
                String sdcardPath = WallpaperUtils.findWallpaperPath(getHostActivity(), queue.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {

                    ErrorReporter.logDebug("sdcardPath", sdcardPath);
                    File mediaFile = new File(sdcardPath);
                    WallpaperUtils.registerFile(getHostActivity(), mediaFile);
                    updateActionIcons();
                }
                if (queue.setAsWallpaper) {
                    // If the lookup found no path, sdcardPath is null here. new File(null) then
                    // throws inside scanAndSetWallpaper, whose catch logs it and shows the failure
                    // toast.
                    scanAndSetWallpaper(sdcardPath);
                } else if (queue.isShare) {
                    ShareHelper.shareWallpaper(getHostActivity(), sdcardPath, queue.photo.file);

                } else {
					dialogManager.showToast(getHostActivity(),
							getString(R.string.Downloaded_successfully));
                }
                // In handle-image mode every successful download also returns the saved path to
                // the caller and finishes once its interstitial closes; nothing else follows.
                if(handleImageMode){
                    String path = WallpaperUtils.findWallpaperPath(getHostActivity(), queue.photo.id);

                    finishWithResult(path);
                    return;
                }
                showRandomInterstitialAd(getHostActivity(), new CompletionListener(){
                    @Override
                    public void onComplete() {
                    }
                });

            }

        }
    };
    /**
     * Number of images asked for in each page request; the start offset is currentIndex.
     */
    private int pageSize=12;

    /**
     * A new handler is made for each request. pageMode records how the index moved before the
     * request: 1 and -1 are reversed by one step, and 0 is reset to index 0.
     */
    private class ImagePageHandler extends AsyncHttpResponseHandler {
        private int pageMode;

        public ImagePageHandler(int pageMode) {
            this.pageMode=pageMode;
        }

        /**
         * Blanks the portrait view and disables the actions while the page loads; the landscape
         * view keeps its bitmap.
         */
        public void onStart() {
            super.onStart();
            try {
                disableActionButtons();
                toggleProgress(true);
                fullPhotoView.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        /**
         * The HTTP library calls this after either success or failure, so the actions are
         * re-enabled even when no image ends up shown.
         */
        public void onFinish() {
            super.onFinish();
            try {
                toggleProgress(false);
                enableActionButtons();
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        /**
         * Decodes the body as UTF-8 JSON into a Category. Status 0 and 3 undo the index step, and
         * 3 also sets the account-disable preference and re-creates the banner. Status 1 or 2 with
         * a non-empty list appends the page, and 2 also sets the ad-disable preference. Unless
         * parsing throws, a non-empty body always ends with the list saved and restored and
         * loadCurrentImage called, so after an undo the previous image is shown again.
         */
        public void onSuccess(int statusCode, Header[] headers, byte[] Response) {
            try {
                String str = new String(Response, "UTF-8");
                if (str.length() > 0) {
                    ErrorReporter.logDebug(logTag,"getImages response:" + str);
                    Category category = new Gson().fromJson(str, Category.class);
                    if (category != null && category.statuscode == 0) {
                        // nothing found: undo the index step of this request
                        if (pageMode == 1) {
                            currentIndex = currentIndex - 1;
                        } else if (pageMode == -1) {
                            currentIndex = currentIndex + 1;
                        } else if (pageMode == 0) {
                            currentIndex = 0;
                        }
						dialogManager.showToast(getHostActivity(),
								getString(R.string.No_images_found));
                    } else if (category != null && category.statuscode == 3) {
                        if (pageMode == 1) {
                            currentIndex = currentIndex - 1;
                        } else if (pageMode == -1) {
                            currentIndex = currentIndex + 1;
                        } else if (pageMode == 0) {
                            currentIndex = 0;
                        }

                        WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, true);
                        initBanner(R.id.adLayout);
						dialogManager.showMessageDialog(getHostActivity(),
								getString(R.string.no_service_available), false, true);

                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2) && category.imageData != null && !category.imageData.isEmpty()) {

                        WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, false);

                        if (category.statuscode == 2) {
                            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, true);
                            initBanner(R.id.adLayout);
                        } else {
                            WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, false);
                        }

                        // total_count arrives as a string. A non-numeric value throws, the catch
                        // below logs it, and nothing from this page is kept or shown.
                        totalCount =Integer.valueOf(category.total_count);

                        // Pages are appended in server order with no duplicate check. With a page
                        // of 12 after 12 loaded images, index 12 now falls inside the list.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            images.add(category.imageData.get(i));
                        }
                    } else {
						dialogManager.showToast(getHostActivity(),
								getString(R.string.No_images_found));
                    }

                    // The round trip through MyApplication stores the grown list and total, then
                    // reloads this activity's copy from there, so both hold the same images and
                    // count.
                    saveImageList(getHostActivity(), images, totalCount);
					
                    restoreImageList(getHostActivity());

                    // Re-enters loadCurrentImage with the adjusted index. After a forward step
                    // that found images, this shows the image at the new index.
                    loadCurrentImage();
                } else {
                    dialogManager.showToast(getHostActivity(),
							getString(R.string.No_images_found));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        /**
         * After the index step is undone, only the progress is hidden. The portrait view stays
         * blank from onStart, and loadCurrentImage is not called again.
         */
        public void onFailure(int statusCode, Header[] headers, byte[] Response, Throwable throwable) {
            try {

                ErrorReporter.logDebug(logTag,"error:" + throwable.getMessage());
                // the request failed: undo its index step, as when nothing is found
                if (pageMode == 1) {
                    currentIndex = currentIndex - 1;
                } else if (pageMode == -1) {
                    currentIndex = currentIndex + 1;
                } else if (pageMode == 0) {
                    currentIndex = 0;
                }
                toggleProgress(false);

            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }
    /**
     * Earlier requests for this context are cancelled, with interruption allowed, before a fresh
     * client posts the new one. The form sends currentIndex as the start and pageSize as the
     * count. The client uses a 60 s timeout, follows redirects and takes its user agent from the
     * User_Agent preference, which is empty by default.
     */
    private void loadImagePage(int pageMode) {
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            try {
                RequestParams params = ImageUrls.buildImageListParams(getHostActivity(), currentIndex + "", pageSize + "");
                if (httpClient != null) {
                    httpClient.cancelRequests(getHostActivity(), true);
                }
                httpClient = new AsyncHttpClient();
                httpClient.setTimeout(60 * 1000);
                httpClient.setEnableRedirects(true);
                String ua = WallpaperUtils.getStringPref(getHostActivity(), "User_Agent", "");
                httpClient.setUserAgent(ua);
                httpClient.post(getHostActivity(), ImageUrls.getImagesBaseUrl(getHostActivity()), params, new ImagePageHandler(pageMode));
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
     * Reads start and total as decimal strings; a non-numeric value throws NumberFormatException
     * out of onCreate. A Category extra is parsed with Gson into the image to show first, and the
     * layout listener then displays it without a fetch.
     */
    private void readIntentExtras(){

        if(getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        Intent intent = getIntent();

        if(intent.hasExtra("start")){
            currentIndex=Integer.parseInt(intent.getStringExtra("start"));
        }
        if (intent.hasExtra("total")) {
            totalCount=Integer.parseInt(intent.getStringExtra("total"));
        }
        if (intent.hasExtra("Category")) {

            String str = intent.getStringExtra("Category");

            ErrorReporter.logDebug(logTag,"Category Image Deatails::"+str);
            currentImage = new ImageData();
            currentImage= new Gson().fromJson(str, ImageData.class);
        }

        if (intent.hasExtra("isHandleimage")) {
            handleImageMode = intent.getBooleanExtra("isHandleimage",false);
        }
    }
  
    /**
     * Called from onCreate and after each orientation change; landscape runs fullscreen.
     * setContentView builds a new view tree every time, so bindViews must follow to refresh every
     * reference.
     */
    private void setupLayout(){
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_image_details);

        bindViews();
    }
    /**
     * Looks up the views and wires the two click listeners. It then applies handle-image mode,
     * creates the pinch-zoom attacher for the current orientation, tints the bars and loads a
     * banner when online.
     */
    private void bindViews(){
        rootLayout= (LinearLayout) findViewById(R.id.image_details_layout);

        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton= (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton= (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareButton= (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadButton= (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton= (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        if (handleImageMode) {
            downloadIcon.setImageResource(R.drawable.btn_done);
            // INVISIBLE rather than GONE, so the hidden buttons still take up their space in the
            // bar.
            shareButton.setVisibility(View.INVISIBLE);
            wallpaperButton.setVisibility(View.INVISIBLE);
        }
        else{
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoLandView = (ImageView) findViewById(R.id.imgFullPhoto_land);

        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            pinchZoom = new PinchZoomAttacher(fullPhotoLandView);
        else
            pinchZoom = new PinchZoomAttacher(fullPhotoView);

        pinchZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);

        applyBarTint();

        if (WallpaperUtils.isNetworkAvailable(getHostActivity()))
            initBanner(R.id.adLayout);

        // The first image is shown from a layout callback, so it starts only after the root has
        // been measured. The callback removes itself on its first call, so each setupLayout leads
        // to one display or fetch.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The older removal method name is needed before API 16.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            ErrorReporter.logDebug(logTag,"root_layout Width x Height:" + rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight());


                            // A current image, whether from the intent or kept across a rotation,
                            // is shown directly. Otherwise loadCurrentImage takes it from the list
                            // by index or fetches a page.
                            if (currentImage != null) {
                                displayCurrentImage();
                            } else if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                                loadCurrentImage();
                            } else {
                                dialogManager.showSettingsDialog(getHostActivity(),
										getString(R.string.connection_title),
										getString(R.string.connection_not_available));
                            }

                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                });

    }
    /**
     * Replaces the local list and total with MyApplication's. If the cast fails, the error is
     * logged and the list is left unchanged.
     */
    public void restoreImageList(Context context) {
        try {

            MyApplication application = (MyApplication) context.getApplicationContext();
            images.clear();
            images.addAll(application.getImageDataList());
            totalCount = application.getTotalCount();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    public void saveImageList(Context context, ArrayList<ImageData> imagelist, int totalCount) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setImageDataList(imagelist);
            application.setTotalCount(totalCount);
            application.clearExceptIds();

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }
    /**
     * Runs the media scanner on the saved file to get a content URI, then offers the URI to apps
     * that accept attached image data. If the path is not a regular file, nothing happens and
     * progress is not turned off.
     */
    public void scanAndSetWallpaper(String imagePath) {
        try {
            final File imgFile = new File(imagePath);
            if (imgFile.isFile()) {
                String[] fileList = new String[]{imgFile.toString()};
                MediaScannerConnection.scanFile(getHostActivity(), fileList, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The view change and activity start are posted to the UI
                                    // thread from the scanner's callback.
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            toggleProgress(false);
                                            ErrorReporter.logDebug(logTag,"picUri : " + uri);
                                            try {
                                                Intent intent_set = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent_set.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent_set.setDataAndType(uri, "image/*");
                                                intent_set.putExtra("mimeType", "image/*");
                                                // ACTION_ATTACH_DATA with an image type lets the
                                                // user pick an app that accepts the image. If the
                                                // chooser cannot start, a plain ACTION_VIEW of the
                                                // same URI is tried, and a failure of that is only
                                                // logged.
                                                startActivity(Intent.createChooser(intent_set, "Set as:"));
                                            } catch (Exception e) {
                                                ErrorReporter.logException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e1) {
                                                    ErrorReporter.logException(e1);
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
        	dialogManager.showToast(getHostActivity(),
					getString(R.string.Fail_to_load_image));
        }
    }
    /**
     * Both orientations use the same bar colour. Every icon is multiplied by opaque white, which
     * leaves each at its own colours.
     */
    public void applyBarTint() {
        try {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {

                    bottomBar.setBackgroundColor(Color.parseColor("#" + "35000000"));
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else {
                try {
                    bottomBar.setBackgroundColor(Color.parseColor("#" + "35000000"));
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }

            int enableColor = Color.parseColor("#" + "FFFFFF");
            nextIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);
            downloadIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);
            wallpaperIcon.setColorFilter(enableColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the change itself. It closes dialogs and progress, cancels pending
        // loads on both image views, destroys the attacher, drops the view references and rebuilds
        // the screen through setupLayout. currentIndex, images and currentImage survive, so the
        // layout callback shows the same image again. An orientation other than portrait or
        // landscape keeps the previous value.
        super.onConfigurationChanged(newConfig);
        try {
			dialogManager.dismissDialog();
			toggleProgress(false);
            shareIcon = null;
            downloadIcon = null;
            wallpaperIcon = null;
            shareButton = null;
            downloadButton = null;
            wallpaperButton = null;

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

            if (pinchZoom != null) {
                pinchZoom.destroy();
                pinchZoom = null;
            }

            previousIcon = null;
            nextIcon = null;
            previousButton = null;
            nextButton = null;
            noMediaText = null;
            rootLayout = null;
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            orientation=Configuration.ORIENTATION_LANDSCAPE;
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation=Configuration.ORIENTATION_PORTRAIT;
        }
        setupLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras are read before the list is restored, so a start index from the caller is
        // applied to the shared list.
        readIntentExtras();
        initImageLoader();

        restoreImageList(getHostActivity());

        if(WallpaperUtils.getScreenWidth(getHostActivity()) > 1280)
            requiredHeight=1300;
        else
            requiredHeight=WallpaperUtils.getScreenWidth(getHostActivity());

        // requiredHeight ends up as the image_quality_frequency preference, default 720.
        requiredHeight = WallpaperUtils.getIntPref(getHostActivity(), "image_quality_frequency", 720);

        // The orientation is requested from the screen_orientation preference before
        // getScreenOrientation is read and setupLayout builds the views.
        boolean screenOrientation = WallpaperUtils.getBooleanPref(getHostActivity(), "screen_orientation", true);

        if (screenOrientation)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        orientation=getScreenOrientation();

        setupLayout();
    }

    @Override
    public void onDestroy() {
        // The banner is hidden before the activity is torn down.
        hideBannerAd(true);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * grantResults is ignored and hasStoragePermission is checked again, so a denial does nothing.
     * Each request code resumes the action that asked for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode== AppConstants.requestCodeSetWallpaper){
            if(hasStoragePermission()){
                setAsWallpaper();
            }
        }
        else if(requestCode== AppConstants.requestCodeDownload){
            if(hasStoragePermission()){
                downloadCurrentImage();
            }
        }
        else if(requestCode== AppConstants.requestCodeShare){
            if(hasStoragePermission()){
                shareCurrentImage();
            }
        }
    }
    @Override
	protected void onResume(){
		super.onResume();
	}
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
