/*
 * Shows the wallpapers stored in the app's local wallpaper folder as a paged grid of twelve
 * thumbnails, and opens a full-screen viewer for the one tapped. onCreate builds the layout. A
 * one-shot global layout listener then calls refreshPage, which refills the shared images list on
 * the handler and hands off to changePage. changePage moves currentPage, clears the twelve slots
 * with resetImages and fills them with loadThumbnails. The next and previous buttons go through
 * nextPage and previousPage, which also call changePage, so the page rules live in one place. The
 * viewer is started with request code 333; onActivityResult re-reads the folder and can finish
 * this activity with a returned path. A configuration change drops every view reference and
 * rebuilds the layout, keeping images, currentPage and totalImages.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * imageLoader, handler, dialogManager and the banner and interstitial helpers used below are not
 * declared here, so they are inherited through AdActivity.
 */
public class DownloadActivity extends AdActivity {
    private String logTag = "DownloadActivity";
    /**
     * Size argument passed to ImageUrls.getImageUrlOrLocal for every thumbnail load; onCreate
     * overwrites this default from the "image_quality_frequency" preference.
     */
    private int imageQuality = 720;
    /**
     * Shared list behind the grid: refreshPage clears and refills it, loadThumbnails reads page
     * slices of it, and each filled slot's view tag points at one of its elements.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Set only from the launching intent's "isHandleimage" extra and forwarded unchanged to the
     * viewer under the same key.
     */
    boolean handleImage = false;
    private Toolbar toolbar;
    private LinearLayout rootLayout, bottomBar;
    private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6, thumbnail7,
            thumbnail8, thumbnail9, thumbnail10, thumbnail11, thumbnail12;
    private ImageView nextIcon, previousIcon;
    private FrameLayout nextButton, previousButton;
    /**
     * Handles both navigation buttons; it compares the clicked view by identity with the current
     * button fields, so those fields must point at the views of the current layout.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Paging is refused without a network connection, even though the thumbnails come from
            // a local folder; the user gets the connection settings dialog instead.
            if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                if (v == nextButton) {
                    nextPage();
                } else if (v == previousButton) {
                    previousPage();
                }
            } else {
                dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
    };
    /**
     * Created lazily by showProgress and reused afterwards; it is not cleared on configuration
     * changes.
     */
    MaterialProgressDialog loadingDialog;
    private AVLoadingIndicatorView progressIndicator1, progressIndicator2, progressIndicator3, progressIndicator4,
            progressIndicator5, progressIndicator6, progressIndicator7, progressIndicator8, progressIndicator9,
            progressIndicator10, progressIndicator11, progressIndicator12;
    private TextView pageText, emptyText;
    /**
     * Must match the twelve thumbnail and progress fields; loadThumbnails and the click listener
     * hard-code offsets 0 to 11, so changing this value alone breaks the grid.
     */
    private int itemsPerPage = 12;
    /**
     * Zero-based page index; page p shows images[p * itemsPerPage] up to images[p * itemsPerPage +
     * 11].
     */
    private int currentPage = 0;
    /**
     * Copy of images.size() taken at the last refreshPage; nextPage, previousPage and changePage
     * use it rather than the live list size.
     */
    private int totalImages = 0;

    /**
     * Tracks portrait or landscape for setupLayout and setupToolbar; set in onCreate and updated
     * in onConfigurationChanged.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Turns a tapped slot into an absolute index into images for the viewer.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // resetImages clears every tag and loadThumbnails sets it only for slots that have an
            // image, so a null tag marks an empty slot on the last page.
            ImageData data = (ImageData) view.getTag();
            if (data != null) {
                // The index is the page start plus the slot offset; for example on page 2 a tap on
                // thumbnail5 gives 2 * 12 + 4 = 28.
                int current = ((currentPage * itemsPerPage));
                if (view == thumbnail1) {
                    //do nothing
                } else if (view == thumbnail2) {
                    current += 1;
                } else if (view == thumbnail3) {
                    current += 2;
                } else if (view == thumbnail4) {
                    current += 3;
                } else if (view == thumbnail5) {
                    current += 4;
                } else if (view == thumbnail6) {
                    current += 5;
                } else if (view == thumbnail7) {
                    current += 6;
                } else if (view == thumbnail8) {
                    current += 7;
                } else if (view == thumbnail9) {
                    current += 8;
                } else if (view == thumbnail10) {
                    current += 9;
                } else if (view == thumbnail11) {
                    current += 10;
                } else if (view == thumbnail12) {
                    current += 11;
                }
                // The ImageData from the tag and the computed index both go to openImageViewer;
                // the index is relative to images as it stood at the last refresh.
                openImageViewer(data, current);
            } else {
                // An empty slot is ignored apart from this log line.
                ErrorReporter.logDebug(logTag, "No photo");
            }
        }
    };

    /**
     * Multiplying by white leaves the icon as drawn, which is how the button shows as active again
     * after dimNextButton.
     */
    private void whitenNextButton() {
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        int val = Color.parseColor("#77777777");
        previousIcon.setColorFilter(val, PorterDuff.Mode.MULTIPLY);
    }

    private void whitenPreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shows the empty-state text only when images is non-null and empty, and hides it otherwise,
     * so a null list counts as non-empty.
     */
    private void updateEmptyView() {
        if (images == null || !images.isEmpty()) {
            // Visibility is changed only when it differs, so repeated calls do no work.
            if (emptyText.getVisibility() == View.VISIBLE) {
                emptyText.setVisibility(View.GONE);
            }
        } else if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
            dimNextButton();
            dimPreviousButton();
        }
    }

    /**
     * Builds the whole screen for the current orientation; used by onCreate and again by
     * onConfigurationChanged after the old view references are dropped.
     */
    private void setupLayout() {
        // Landscape runs full screen and portrait clears the flag, so a rotation always leaves the
        // flag matching the new orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The layout must be set before initViews, because initViews looks up every view by id in
        // this content view.
        setContentView(R.layout.activity_download);
        initViews();
    }

    /**
     * Needs toolbar and bottomBar already bound; initViews finds both before calling this.
     */
    private void setupToolbar() {
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_downloaded);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

            // Both branches apply the same translucent colour to the action bar and the bottom
            // bar, so orientation does not change the result here.
            int localOrientation = orientation;
            try {
                if (localOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                } else {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }
        }
    }

    /**
     * Binds every view, wires the click listeners, hides the progress indicators and arms the
     * first load, in that order.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // bottomBar is bound before setupToolbar because setupToolbar colours it.
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        setupToolbar();

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        emptyText.setBackgroundResource(R.drawable.bg_white);
        emptyText.setText(R.string.no_download);
        // Hidden at the start; updateEmptyView shows it only after a refresh finds the list empty.
        emptyText.setVisibility(View.GONE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        // All twelve slots share thumbnailClickListener, which tells them apart by identity with
        // these fields.
        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(thumbnailClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbnailClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbnailClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbnailClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbnailClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbnailClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbnailClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbnailClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbnailClickListener);
        thumbnail10 = (ImageView) findViewById(R.id.image10);
        thumbnail10.setOnClickListener(thumbnailClickListener);
        thumbnail11 = (ImageView) findViewById(R.id.image11);
        thumbnail11.setOnClickListener(thumbnailClickListener);
        thumbnail12 = (ImageView) findViewById(R.id.image12);
        thumbnail12.setOnClickListener(thumbnailClickListener);

        // The indicators start hidden; each becomes visible only while its slot's image is
        // loading.
        progressIndicator1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressIndicator1.setVisibility(View.GONE);
        progressIndicator2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressIndicator2.setVisibility(View.GONE);
        progressIndicator3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressIndicator3.setVisibility(View.GONE);
        progressIndicator4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressIndicator4.setVisibility(View.GONE);
        progressIndicator5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressIndicator5.setVisibility(View.GONE);
        progressIndicator6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressIndicator6.setVisibility(View.GONE);
        progressIndicator7 = (AVLoadingIndicatorView) findViewById(R.id.progressBar07);
        progressIndicator7.setVisibility(View.GONE);
        progressIndicator8 = (AVLoadingIndicatorView) findViewById(R.id.progressBar08);
        progressIndicator8.setVisibility(View.GONE);
        progressIndicator9 = (AVLoadingIndicatorView) findViewById(R.id.progressBar09);
        progressIndicator9.setVisibility(View.GONE);
        progressIndicator10 = (AVLoadingIndicatorView) findViewById(R.id.progressBar10);
        progressIndicator10.setVisibility(View.GONE);
        progressIndicator11 = (AVLoadingIndicatorView) findViewById(R.id.progressBar11);
        progressIndicator11.setVisibility(View.GONE);
        progressIndicator12 = (AVLoadingIndicatorView) findViewById(R.id.progressBar12);
        progressIndicator12.setVisibility(View.GONE);
        // Resets both icons to their undimmed look for the new layout; changePage dims them again
        // as the page requires.
        tintNavIcons();

        // The banner is set up only when a network is present at this point; onActivityResult sets
        // it up again after the viewer closes.
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            initBanner(R.id.adLayout);
        }

        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        // The first load waits until the root layout has been laid out, so thumbnails are
        // requested for measured views.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself before doing any work, so it fires once per
                    // inflated layout; the older method name is used below API 16 and the newer
                    // one from Jelly Bean on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ErrorReporter.logDebug(logTag, "root_layout" + " Width x Height:" + rootLayout.getMeasuredWidth() + " " +
                            "x " + rootLayout.getMeasuredHeight());
                    // refreshPage(-2) reloads the list without moving the page, because changePage
                    // has no branch for -2; after a rotation this keeps the page the user was on.
                    if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
                        refreshPage(-2);
                    } else {
                        dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } catch (Exception ex) {
                    ErrorReporter.logException(ex);
                }
            }
        });
    }

    /**
     * Fills the twelve slots of currentPage; it expects resetImages to have run first, because
     * slots past the end of the list are not touched here.
     */
    private void loadThumbnails() {
        if (images.size() > 0) {

            // The page label is looked up again on every call, because onConfigurationChanged
            // clears pageText; it gets the one-based page number but stays invisible.
            pageText = (TextView) findViewById(R.id.txt_page);
            pageText.setVisibility(View.INVISIBLE);
            pageText.setText("" + (currentPage + 1));
            // Each slot gets index start plus its offset; with 30 images on page 2, start is 24,
            // slots 1 to 6 get indexes 24 to 29 and slots 7 to 12 keep the placeholder.
            int start = currentPage * itemsPerPage;
            if (images.size() > start) {
                // The tag is what thumbnailClickListener reads back to know which image was
                // tapped.
                thumbnail1.setTag(images.get(start));
                // A final copy of the index is needed because the listener callbacks capture it
                // while start keeps changing.
                final int startIndex = start;
                // The slot's indicator follows the load: shown on start and hidden on completion,
                // failure or cancellation.
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // The retry reads images at callback time, so it depends on the list not
                        // having been refreshed since this page was loaded.
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail1);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }
                });
            }
            // The same block repeats for each slot, with start moving up by one and each block
            // checking the list size on its own.
            start += 1;
            if (images.size() > start) {
                thumbnail2.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail3.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail4.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail5.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail6.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail7.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress7Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress7Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail8.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail8, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress8Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress8Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail9.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress9Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress9Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail10.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress10Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress10Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail10);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress10Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail11.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress11Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress11Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail11);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress11Visible(false);
                    }
                });
            }
            start += 1;
            if (images.size() > start) {
                thumbnail12.setTag(images.get(start));
                final int startIndex = start;
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality, true), thumbnail12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress12Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress12Visible(false);
                        imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(startIndex), imageQuality,
                                true), thumbnail12);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress12Visible(false);
                    }
                });
            }
        } else {
            // An empty list gives a toast and leaves every slot as resetImages left it.
            dialogManager.showToast(getHostActivity(), getString(R.string.No_images_found));
        }
    }

    /**
     * Used on destroy: clears each slot to no image and no tag and cancels its pending load, so a
     * late result cannot be shown in a dead view.
     */
    private void releaseImages() {
        try {
            // Each slot is checked for null because onConfigurationChanged clears these fields and
            // destroy can come at any point.
            if (thumbnail1 != null) {
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageDrawable(null);
                thumbnail1.destroyDrawingCache();
                // Resource id 0 leaves the view with no image at all, unlike resetImages, which
                // puts in a placeholder.
                thumbnail1.setImageResource(0);
                thumbnail1.setTag(null);
                // cancelDisplayTask stops the loader delivering a pending image into this view.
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
        } catch (Exception ex) {
            // Any failure stops the rest of the release and is only logged, so onDestroy still
            // goes on.
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Clears the grid before a page is shown or the layout rebuilt: every slot gets the
     * placeholder, loses its tag and has its pending load cancelled, and every indicator is
     * hidden.
     */
    private void resetImages() {
        try {
            if (thumbnail1 != null) {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                // The placeholder marks slots with no image; the cleared tag makes taps on them be
                // ignored.
                thumbnail1.setImageResource(R.drawable.home_bg);
                thumbnail1.setTag(null);
                // Cancelling here keeps a load started for the previous page from landing in a
                // slot now used for another image.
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
            // The indicators are hidden after all loads are cancelled, since a cancelled load may
            // not get to hide its own indicator.
            if (progressIndicator1 != null) {
                setProgress1Visible(false);
            }
            if (progressIndicator2 != null) {
                setProgress2Visible(false);
            }
            if (progressIndicator3 != null) {
                setProgress3Visible(false);
            }
            if (progressIndicator4 != null) {
                setProgress4Visible(false);
            }
            if (progressIndicator5 != null) {
                setProgress5Visible(false);
            }
            if (progressIndicator6 != null) {
                setProgress6Visible(false);
            }
            if (progressIndicator7 != null) {
                setProgress7Visible(false);
            }
            if (progressIndicator8 != null) {
                setProgress8Visible(false);
            }
            if (progressIndicator9 != null) {
                setProgress9Visible(false);
            }
            if (progressIndicator10 != null) {
                setProgress10Visible(false);
            }
            if (progressIndicator11 != null) {
                setProgress11Visible(false);
            }
            if (progressIndicator12 != null) {
                setProgress12Visible(false);
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Launches the viewer for one image after an interstitial ad; position is the absolute index
     * worked out by thumbnailClickListener.
     */
    private void openImageViewer(ImageData img, int position) {
        hideBannerAd(false);

        Gson gson = new Gson();
        // The tapped ImageData goes to the viewer as JSON under the "Category" key.
        String category = gson.toJson(img);
        ErrorReporter.logDebug(logTag, "Category::" + category);
        final Intent intent = new Intent(getHostActivity(),
                ImageViewActivity.class);
        // The start index and the total count are passed as strings, not ints, so the receiver has
        // to read them as strings.
        intent.putExtra("start", position + "");
        intent.putExtra("total", totalImages + "");
        intent.putExtra("Category", category);
        intent.putExtra("isHandleimage", handleImage);
        // The viewer starts only when the ad helper calls back onComplete, so no viewer is opened
        // if that callback never comes.
        showInterstitialAd(getHostActivity(), new CompletionListener() {
            @Override
            public void onComplete() {
                // Request code 333 is the one onActivityResult checks to reload the grid and pass
                // a path back.
                startActivityForResult(intent, 333);
                overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            }
        });
    }

    /**
     * Ends this activity with RESULT_OK and the given path under "sdcardPath", so the caller gets
     * the same key the viewer used.
     */
    private void finishWithPath(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Reads only the handleImage flag; when the extra is missing the field keeps its default of
     * false.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("isHandleimage")) {
                handleImage = intent.getBooleanExtra("isHandleimage", false);
            }
        }
    }

    /**
     * Multiplies the icon by the dimming mask; whitenNextButton and tintNavIcons undo this.
     */
    private void dimNextButton() {
        int val = Color.parseColor("#77777777");
        nextIcon.setColorFilter(val, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * true shows the shared loading dialog, creating it on first use; false dismisses it only if
     * it was ever created.
     */
    private void showProgress(boolean flag) {
        try {
            if (flag) {
                if (loadingDialog == null) {
                    loadingDialog = new MaterialProgressDialog(getHostActivity());
                }
                if (loadingDialog != null) {
                    // The loader colour is set again on every show, including reuse of an existing
                    // dialog.
                    int color = Color.parseColor("#424242");
                    loadingDialog.setLoaderColor(color);
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            try {
                ErrorReporter.logException(ex);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    /**
     * Each of the twelve setProgressNVisible methods shows or hides one slot's indicator, using
     * GONE rather than INVISIBLE; they must not run while onConfigurationChanged has set the
     * indicator fields to null.
     */
    public void setProgress1Visible(boolean flag) {
        if (flag) {
            progressIndicator1.setVisibility(View.VISIBLE);
        } else {
            progressIndicator1.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads images from storage, then applies pageNo through changePage; -2 keeps the current
     * page and 2 also steps back if the current page is now past the end.
     */
    public void refreshPage(final int pageNo) {
        showProgress(true);
        // The reload runs later on the inherited handler, after the loading dialog is shown; the
        // grid is only updated inside that runnable.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The list is cleared first, so without storage permission or without a folder
                // path the refresh ends with an empty list.
                images.clear();
                if (hasStoragePermission()) {
                    String sdCardFolder = WallpaperUtils.createWallpaperFolder(getHostActivity(), false);
                    // A null or empty folder path from createWallpaperFolder also leaves the list
                    // empty.
                    if (sdCardFolder != null && sdCardFolder.length() != 0) {
                        images.addAll(WallpaperUtils.getWallpaperList());
                    }
                }
                // totalImages is set only here, so it always matches the list as of the last
                // refresh.
                totalImages = images.size();
                showProgress(false);
                // changePage runs before updateEmptyView, so the empty text reflects the list
                // after the page has been settled.
                changePage(pageNo);
                updateEmptyView();
            }
        });
    }

    public void setProgress2Visible(boolean flag) {
        if (flag) {
            progressIndicator2.setVisibility(View.VISIBLE);
        } else {
            progressIndicator2.setVisibility(View.GONE);
        }
    }

    // pageNo: 1 next page, -1 previous page, 0 first page, 2 re-check the current page; other values keep it
    public void changePage(int pageNo) {
        // Without a network nothing changes, not even currentPage; the settings dialog is shown
        // and the grid keeps its contents.
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {

            try {
                if (pageNo == 1) {
                    currentPage += 1;
                } else if (pageNo == -1) {
                    currentPage -= 1;
                } else if (pageNo == 0) {
                    currentPage = 0;
                } else if (pageNo == 2) {
                    // Re-check used after the viewer closes: if images were removed and the
                    // current page start is now past the end, it steps back. For example 12 images
                    // on page 1 gives start 12, which is not below 12, so previousPage runs.
                    if (images.size() > 0) {
                        int start = currentPage * itemsPerPage;
                        if (images.size() > start) {
                            ErrorReporter.logDebug(logTag, "No Need previous click");
                        } else {
                            ErrorReporter.logDebug(logTag, "Need previous click");
                            // It returns right away because previousPage calls changePage(-1),
                            // which already loads the new page.
                            previousPage();
                            return;
                        }
                    }
                }

                // The button dims are applied before the page is checked, so page 0 always dims
                // previous and an empty list always dims next.
                if (currentPage == 0) {
                    dimPreviousButton();
                }
                if (totalImages == 0) {
                    dimNextButton();
                }

                // Only page 0 with no images skips loading and goes straight to the empty view.
                if ((currentPage != 0) || (totalImages != 0)) {

                    // total_page is a ceiling division: 25 images gives 2 full pages and 1 left
                    // over, so 3 pages; 24 gives exactly 2.
                    int full_page = totalImages / itemsPerPage;
                    int remain_page = totalImages % itemsPerPage;
                    int total_page;

                    if (remain_page > 0) {
                        total_page = full_page + 1;
                    } else {
                        total_page = full_page;
                    }

                    ErrorReporter.logDebug(logTag, "full_page:" + full_page);
                    ErrorReporter.logDebug(logTag, "remain_page:" + remain_page);
                    ErrorReporter.logDebug(logTag, "page:" + currentPage);
                    ErrorReporter.logDebug(logTag, "total_page:" + total_page);

                    // Only a page that exists is loaded; resetImages first so slots past the end
                    // show the placeholder.
                    if (currentPage < total_page) {
                        ErrorReporter.logDebug(logTag, "(page < total_page)");
                        resetImages();
                        loadThumbnails();

                        // Being on the last page dims next, for example page 2 of 3.
                        if ((currentPage + 1) == total_page) {
                            ErrorReporter.logDebug(logTag, "((page + 1) == total_page)");
                            dimNextButton();
                        }

                    } else {
                        ErrorReporter.logDebug(logTag, "(page < total_page) else");
                        dimNextButton();
                        // Stepping past the last page is undone here; with 24 images, nextPage
                        // lets page 1 move to 2, total_page is 2, so this puts currentPage back to
                        // 1 without reloading the grid.
                        currentPage -= 1;
                    }
                } else {
                    // Reached only with page 0 and no images.
                    updateEmptyView();
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
            }

        } else {
            dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    public void setProgress3Visible(boolean flag) {
        if (flag) {
            progressIndicator3.setVisibility(View.VISIBLE);
        } else {
            progressIndicator3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean flag) {
        if (flag) {
            progressIndicator4.setVisibility(View.VISIBLE);
        } else {
            progressIndicator4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean flag) {
        if (flag) {
            progressIndicator5.setVisibility(View.VISIBLE);
        } else {
            progressIndicator5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean flag) {
        if (flag) {
            progressIndicator6.setVisibility(View.VISIBLE);
        } else {
            progressIndicator6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean flag) {
        if (flag) {
            progressIndicator7.setVisibility(View.VISIBLE);
        } else {
            progressIndicator7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean flag) {
        if (flag) {
            progressIndicator8.setVisibility(View.VISIBLE);
        } else {
            progressIndicator8.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean flag) {
        if (flag) {
            progressIndicator9.setVisibility(View.VISIBLE);
        } else {
            progressIndicator9.setVisibility(View.GONE);
        }
    }

    /**
     * Moves forward one page unless currentPage equals totalImages / itemsPerPage, which is the
     * last index only when the count is not a multiple of 12; otherwise changePage undoes the
     * step.
     */
    public void nextPage() {
        if (totalImages != 0) {
            ErrorReporter.logDebug(logTag, "page number:" + (totalImages / itemsPerPage));
            // With 30 images the limit is 30 / 12 = 2, so page 2, the third and last page, blocks
            // here; with 24 images the limit is 2 and page 1 gets through to changePage.
            if (currentPage != (totalImages / itemsPerPage)) {
                // Both icons are reset before changing page; changePage dims them again if the new
                // page is the first or the last.
                whitenPreviousButton();
                whitenNextButton();
                changePage(1);
                // The ad helpers run after each page change that got past the boundary check, but
                // not when the button is blocked.
                prepareAds();
                rotateAd();
            } else {
                dimNextButton();
            }
        } else {
            ErrorReporter.logDebug(logTag, "total page is " + totalImages);
            // With no images it just goes back to page 0 through changePage, which then shows the
            // empty state.
            changePage(0);
        }
    }

    public void setProgress10Visible(boolean flag) {
        if (flag) {
            progressIndicator10.setVisibility(View.VISIBLE);
        } else {
            progressIndicator10.setVisibility(View.GONE);
        }
    }

    /**
     * Moves back one page unless already on page 0, where it only dims the previous button.
     */
    public void previousPage() {
        if (totalImages != 0) {
            ErrorReporter.logDebug(logTag, "page number:" + (totalImages / itemsPerPage));
            if (currentPage != 0) {
                whitenNextButton();
                whitenPreviousButton();
                changePage(-1);
                prepareAds();
                rotateAd();
            } else {
                dimPreviousButton();
            }
        } else {
            ErrorReporter.logDebug(logTag, "total page is " + totalImages);
            changePage(0);
        }
    }

    public void setProgress11Visible(boolean flag) {
        if (flag) {
            progressIndicator11.setVisibility(View.VISIBLE);
        } else {
            progressIndicator11.setVisibility(View.GONE);
        }
    }

    /**
     * Gives both nav icons their undimmed look; a failure, such as icons not yet bound, is only
     * logged.
     */
    public void tintNavIcons() {

        try {
            int whitemask = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(whitemask, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(whitemask, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void setProgress12Visible(boolean flag) {
        if (flag) {
            progressIndicator12.setVisibility(View.VISIBLE);
        } else {
            progressIndicator12.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the viewer's request code is handled; other results go only to the superclass.
        if (requestCode == 333) {
            overridePendingTransition(R.anim.view_transition_fade_in,
                    R.anim.view_transition_fade_out);
            // The banner is set up again here whatever the network state, unlike initViews.
            initBanner(R.id.adLayout);
            // pageNo 2 reloads the list and moves back a page if the current one became empty
            // while the viewer was open.
            refreshPage(2);
            if (data != null && data.getExtras() != null) {
                // A non-empty "sdcardPath" from the viewer ends this activity too, passing the
                // path on to this activity's own caller.
                if (data.getExtras().containsKey("sdcardPath")) {
                    String sdcardPath = data.getStringExtra("sdcardPath");
                    if (sdcardPath != null && sdcardPath.length() != 0) {
                        finishWithPath(sdcardPath);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the screen in place on rotation: the grid is cleared, dialogs are closed and every
     * view field is dropped before setupLayout binds the new views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ErrorReporter.logDebug(logTag, "onConfigurationChanged:" + newConfig.orientation);

        try {
            // resetImages runs first, while the old views are still referenced, so their pending
            // loads are cancelled before the references are lost.
            resetImages();
            showProgress(false);
            dialogManager.dismissDialog();

            // Dropping these fields makes the null checks in resetImages and releaseImages skip
            // the old views until initViews binds new ones.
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
            progressIndicator1 = null;
            progressIndicator2 = null;
            progressIndicator3 = null;
            progressIndicator4 = null;
            progressIndicator5 = null;
            progressIndicator6 = null;
            progressIndicator7 = null;
            progressIndicator8 = null;
            progressIndicator9 = null;
            progressIndicator10 = null;
            progressIndicator11 = null;
            progressIndicator12 = null;
            pageText = null;
            emptyText = null;
            rootLayout = null;
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

        // Only portrait and landscape are recorded; any other value leaves the previous
        // orientation in place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // setupLayout runs initViews again, whose layout listener calls refreshPage(-2), so the
        // list is reloaded while currentPage is kept.
        setupLayout();
    }

    /**
     * Order matters: extras and preferences are read and the image loader is set up before
     * setupLayout, because the layout listener it arms will start thumbnail loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // Falls back to 720 when the preference is missing.
        imageQuality = WallpaperUtils.getIntPref(getHostActivity(), "image_quality_frequency", 720);
        initImageLoader();
        // The "screen_orientation" preference defaults to true, which locks the screen to
        // portrait; false locks it to landscape.
        if (WallpaperUtils.getBooleanPref(getHostActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The current orientation is read after the request so setupLayout picks the matching
        // full-screen flag.
        orientation = getScreenOrientation();
        setupLayout();
    }

    @Override
    public void onDestroy() {
        try {
            // Slots are released before super.onDestroy, and a failure is only logged so the
            // superclass teardown always runs.
            releaseImages();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        super.onDestroy();
    }


}
