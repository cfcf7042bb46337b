package com.ixnotix.walls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flowers.free.hd.wallpaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The About screen and the privacy policy screen. */
public class AboutPrivacyTest extends HostedTestBase {

    @Test
    public void aboutShowsVersionAndCopyrightAndLinksToSupport() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.txt_copyright)).getText().toString()
                .contains("" + Calendar.getInstance().get(Calendar.YEAR)));

        about.findViewById(R.id.txt_company).performClick();
        // The company link opens the support website string as an ACTION_VIEW intent.
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(about.getString(R.string.support_website), site.getDataString());

        about.findViewById(R.id.txt_support_address).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The support address goes out as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{about.getString(R.string.support_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyPolicyShowsProgressUntilThePageFinishes() {
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        WebView web = policy.findViewById(R.id.webView);
        String url = "http://policy.example/extras/privacy-policy.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The test calls the client's callbacks itself to simulate the page finishing and a link
        // being followed.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        assertFalse(progress.isShowing());

        // Returning true means the screen handles the link: it loads the link in the same WebView
        // and shows the progress dialog again.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://policy.example/terms.html"));
        assertEquals("http://policy.example/terms.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(progress.isShowing());
    }
}
