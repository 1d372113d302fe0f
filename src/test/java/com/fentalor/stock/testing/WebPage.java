package com.fentalor.stock.testing;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page a screen shows, as its user reads it: Robolectric's WebView loads nothing, so the
 * page its web view was given is fetched here as the web view would fetch it.
 */
public final class WebPage {
    private WebPage() {
    }

    /** The web view under root (shown or on a page not yet selected), once it was given a page. */
    public static WebView of(View root) {
        WebView[] web = new WebView[1];
        Views.waitFor(() -> (web[0] = find(root)) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        assertNotNull("no web view given a page", web[0]);
        assertNotNull("no page loaded", shadowOf(web[0]).getLastLoadedUrl());
        return web[0];
    }

    /** The HTML of the page the web view under root loaded; fails unless it answers as an HTML page. */
    public static String text(View root) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(of(root)).getLastLoadedUrl()).openConnection();
        assertEquals(c.getURL().toString(), 200, c.getResponseCode());
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What a page's script sends its own server: a form posted to url with the user's token; returns the answer. */
    public static String post(String url, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
