/*
 * onCreate decides pick mode from the launch action, wires a grid adapter to the images list,
 * registers a local receiver for the splash's settings reply, starts the banner when online and
 * posts for the first page. ImageListHandler parses the reply, stores the account and ad flags in
 * preferences, refills images, hands the list and total to MyApplication, and refreshes the grid.
 * Taps on a cell go through an interstitial to the details screen. Results from details and
 * downloads return on request code 333, which in pick mode hands the chosen file back to the
 * caller.
 */
package com.ixnotix.walls;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.ResponceData;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The main screen: the first page of wallpapers from the server as a grid, the way to the other
 * screens, the splash's late update or no-service reply, pick mode and the exit dialog.
 */
public class DashboardActivity extends AdActivity {
    private String logTag = "DashboardActivity";
    /**
     * The adapter reads this list directly, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    private int totalImages = 0;
    /**
     * Only one page is fetched: start 0 and count 12.
     */
    private int pageSize = 12;
    /**
     * Replaced in onCreate by the image_quality_frequency preference and sent as the image height
     * in thumbnail addresses.
     */
    private int imageQuality = 720;
    /**
     * True when the screen was launched to pick an image; passed on to the downloads and details
     * screens as isHandleimage.
     */
    boolean handleImage = false;
    private BaseAdapter gridAdapter;

    View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_downloads) {
                Intent intent = new Intent(getHostActivity(), DownloadActivity.class);
                intent.putExtra("isHandleimage", handleImage);
                // Shares request code 333 with the details screen, so onActivityResult handles a
                // pick from either one.
                startActivityForResult(intent, 333);
            } else if (view.getId() == R.id.btn_about) {
                startActivity(new Intent(getHostActivity(), AboutUsActivity.class));
            } else if (view.getId() == R.id.btn_privacy) {
                startActivity(new Intent(getHostActivity(), PrivacyPolicy.class));
            }
        }
    };

    // The splash hands its settings reply over here once this screen is open.
    BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String str = intent.getStringExtra(getPackageName() + ".SPLASH_DATA");
                ResponceData responceData = new Gson().fromJson(str, ResponceData.class);
                // Status 3 means no service; any other status shows the update dialog with the
                // reply's update flag and address. A missing extra or a missing meta_values throws
                // and is only logged.
                if (responceData.statuscode == 3) {
                    dialogManager.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
                } else {
                    dialogManager.showUpdateApkDialog(getHostActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    };

    private class ImageListHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // Shows the progress indicator for the length of the request; onFinish hides it
            // whether the request succeeded or failed.
            toggleProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            toggleProgress(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                Category category = new Gson().fromJson(new String(response, "UTF-8"), Category.class);
                // Status 3 marks the account disabled and shows the no-service message.
                if (category != null && category.statuscode == 3) {
                    WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, true);
                    initBanner(R.id.adLayout);
                    dialogManager.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
                } else if (category != null && (category.statuscode == 1 || category.statuscode == 2) && category.imageData != null && !category.imageData.isEmpty()) {
                    WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAccountKey, false);
                    WallpaperUtils.putBooleanPref(getHostActivity(), AppConstants.disableAdKey, category.statuscode == 2);
                    if (category.statuscode == 2) {
                        initBanner(R.id.adLayout);
                    }
                    // total_count is a string; a missing or non-numeric value throws
                    // NumberFormatException before the list is touched, so the grid keeps its old
                    // contents.
                    totalImages = Integer.valueOf(category.total_count);
                    images.clear();
                    images.addAll(category.imageData);
                    // The details screen pages on from this list and total.
                    MyApplication application = (MyApplication) getApplicationContext();
                    application.setImageDataList(images);
                    application.setTotalCount(totalImages);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    // A null reply, any other status or an empty list ends here.
                    dialogManager.showToast(getHostActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            // Failures are only logged; the progress indicator is still hidden by onFinish.
            ErrorReporter.logDebug(logTag, "error:" + throwable.getMessage());
        }
    }

    private void loadImages() {
        if (!WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            // Offline: show the settings prompt and skip the request.
            dialogManager.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        // The user agent comes from the User_Agent preference and is empty when unset.
        client.setUserAgent(WallpaperUtils.getStringPref(getHostActivity(), "User_Agent", ""));
        client.post(getHostActivity(), ImageUrls.getImagesBaseUrl(getHostActivity()),
                ImageUrls.buildImageListParams(getHostActivity(), "0", pageSize + ""), new ImageListHandler());
    }

    private void openImageDetails(ImageData img, int position) {
        hideBannerAd(false);
        final Intent intent = new Intent(getHostActivity(), ImageDetailsActivity.class);
        // The details screen gets the tapped image as JSON, plus its position and the total as
        // strings.
        intent.putExtra("Category", new Gson().toJson(img));
        intent.putExtra("start", position + "");
        intent.putExtra("total", totalImages + "");
        intent.putExtra("isHandleimage", handleImage);
        // The details screen opens only from the interstitial's completion callback.
        showInterstitialAd(getHostActivity(), new CompletionListener() {
            @Override
            public void onComplete() {
                startActivityForResult(intent, 333);
                overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            }
        });
    }

    private void showExitDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        // Fills the dialog's ad slot before the dialog is shown.
        new LocalBaseExitBanner().setup((LinearLayout) view.findViewById(R.id.exit_adLayout), getHostActivity());
        new AlertDialog.Builder(getHostActivity())
                .setView(view)
                .setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit finishes the screen; Cancel has no listener and just closes the
                        // dialog.
                        finish();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            // Rebuilds the banner on every return from downloads or details, whether or not an
            // image was picked.
            initBanner(R.id.adLayout);
            // In pick mode the chosen wallpaper goes back to the app that asked for it.
            String sdcardPath = data != null ? data.getStringExtra("sdcardPath") : null;
            // Only pick mode with a non-empty path returns a result; otherwise the dashboard stays
            // open.
            if (handleImage && sdcardPath != null && sdcardPath.length() != 0) {
                Intent result = new Intent();
                result.putExtra("sdcardPath", sdcardPath);
                result.setData(Uri.fromFile(new File(sdcardPath)));
                setResult(RESULT_OK, result);
                finish();
            }
        } else if (requestCode == 111) {
            // Back from the system settings that the no-connection dialog opened.
            loadImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Pick mode applies when the screen is launched with ACTION_GET_CONTENT or ACTION_PICK;
        // any other action, or none, browses normally.
        handleImage = Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
        imageQuality = WallpaperUtils.getIntPref(getHostActivity(), "image_quality_frequency", 720);
        // Set up before the adapter below uses imageLoader for thumbnails.
        initImageLoader();
        setContentView(R.layout.activity_dashboard);

        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one.
                View cell = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_wallpaper, parent, false);
                ((TextView) cell.findViewById(R.id.txt_title)).setText(images.get(position).file);
                // useLocal is true, so a wallpaper already saved on the device loads from its
                // file.
                imageLoader.displayImage(ImageUrls.getImageUrlOrLocal(getHostActivity(), images.get(position), imageQuality, true),
                        (ImageView) cell.findViewById(R.id.img_thumb));
                return cell;
            }
        };
        GridView grid = (GridView) findViewById(R.id.grid_wallpapers);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openImageDetails(images.get(position), position);
            }
        });
        findViewById(R.id.btn_downloads).setOnClickListener(screenClickListener);
        findViewById(R.id.btn_about).setOnClickListener(screenClickListener);
        findViewById(R.id.btn_privacy).setOnClickListener(screenClickListener);

        // Registered in onCreate and unregistered in onDestroy, so replies arrive only while this
        // screen exists.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(splashReceiver,
                new IntentFilter(getPackageName() + ".UPDATE_ACTION"));
        // The banner is started here only with a connection; later returns from other screens
        // rebuild it regardless.
        if (WallpaperUtils.isNetworkAvailable(getHostActivity())) {
            initBanner(R.id.adLayout);
        }
        loadImages();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }
}
