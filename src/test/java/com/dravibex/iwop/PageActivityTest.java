package com.dravibex.iwop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    @Test
    public void homeOpensAppWithSessionCookieAndBridgeAnswers() throws Exception {
        PageHarness h = new PageHarness();
        h.open("/web/demo/index.html", "demo");
        String url = h.url("/web/demo/index.html");
        assertEquals(url, h.web().getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("IWOPSESSION="));
        String js = h.call("getSystemInfo", "{}");
        assertTrue(js, js.startsWith("window.iwop&&window.iwop.triggerSuccess('cb1', {") && js.contains("\"platform\":\"android\""));
    }
}
