package com.ixnotix.walls;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.firebase.server.AdSdk;
import com.flowers.free.hd.wallpaper.R;

import java.util.Calendar;
import java.util.List;

public class AboutUsActivity extends AdActivity {

    private String logTag = "AboutUsActivity";

    TextView versionText;
    TextView copyrightText;
    /**
     * Last known orientation as a Configuration.ORIENTATION_* value; applyWindowLayout reads it to
     * decide whether the window goes fullscreen.
     */
    int orientation;
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendFeedbackEmail();
        }
    };
    View.OnClickListener websiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no viewer can be resolved or started for the support website, the exception is
            // logged and the screen stays open.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.support_website)));
                startActivity(intent);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    };

    private void applyWindowLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // setContentView replaces the whole view tree, so initViews must run after it every time
        // to rebind typefaces, listeners and texts on the new views.
        setContentView(R.layout.activity_about_us);
        initViews();
    }

    private void initViews() {
        TextView appText = (TextView) findViewById(R.id.txt_company);
        appText.setTypeface(WallpaperUtils.getMediumTypeface(getHostActivity()));
        appText.setOnClickListener(websiteClickListener);

        TextView supportText = (TextView) findViewById(R.id.txt_support);
        supportText.setTypeface(WallpaperUtils.getRegularTypeface(getHostActivity()));

        TextView txtSupportAddress = (TextView) findViewById(R.id.txt_support_address);
        txtSupportAddress.setTypeface(WallpaperUtils.getMediumTypeface(getHostActivity()));
        txtSupportAddress.setOnClickListener(feedbackClickListener);

        versionText = (TextView) findViewById(R.id.txt_version);
        versionText.setTypeface(WallpaperUtils.getRegularTypeface(getHostActivity()));

        // If the package info lookup throws, the version line keeps whatever text the layout gives
        // it.
        try {
            versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        copyrightText = (TextView) findViewById(R.id.txt_copyright);
        copyrightText.setTypeface(WallpaperUtils.getRegularTypeface(getHostActivity()));

        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            copyrightText.setText(String.format(getString(R.string.txt_copyright_dynsmic), "" + year));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    private void sendFeedbackEmail() {
        String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
        subject = subject + "Google Play Store";
        // Fire feedback intent
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // Add recipient and subject
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.support_address)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Prefer the Gmail activity if one can handle the intent.
        PackageManager pm = getPackageManager();
        // Every activity that accepts this plain-text send is checked, and the loop has no break,
        // so among several matches the last one listed wins. With no match the intent stays
        // implicit and the system chooses the handler.
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(emailIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape or portrait updates the stored orientation; any other value keeps the
        // previous one before the layout is rebuilt.
        super.onConfigurationChanged(newConfig);
        try {
            AdSdk.handleConfigurationChange();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        applyWindowLayout();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preference defaults to true, so without a stored value the screen is locked to
        // portrait. The orientation is then read back through getScreenOrientation before the
        // first layout pass.
        if (WallpaperUtils.getBooleanPref(getHostActivity(), "screen_orientation", true)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        orientation = getScreenOrientation();
        applyWindowLayout();
    }
}
