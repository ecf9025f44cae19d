/*
 * Robolectric run that starts the stub server and points the app's private-cloud preference at it.
 * It then launches the activity the package's launch intent names and idles the main looper to let
 * it settle. Finally it prints the visible view tree and saves a PNG of the window. dump walks
 * views depth-first, indenting two spaces per level.
 */
package com.dravibex.iwop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.iwop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs stubs/server, points the app's private-cloud setting at it, opens the launcher
 * under Robolectric and prints the first screen's texts; writes target/screenshots/start.png.
 * Run with: mvn -q test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp {
    @Test
    public void show() throws Exception {
        // Built with port 0, and getPort is read back afterwards to form the address.
        StubServer server = new StubServer(0, new File("stubs/server/data.json")).start();
        com.dravibex.iwop.utils.CommonUtils.GlobalPreference pref = com.dravibex.iwop.utils.CommonUtils.getGlobalPreference();
        pref.isPrivateCloud = true;
        pref.privateCloudAddress = "127.0.0.1:" + server.getPort();
        pref.isHttps = false;
        // The preference is saved before updateUrls runs, and both happen before the launcher
        // activity is built.
        com.dravibex.iwop.utils.CommonUtils.saveGlobalPreference();
        com.dravibex.iwop.general.AppSettingManager.getInstance().updateUrls();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so this follows whichever activity the manifest
        // marks as launcher; setup drives it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // Fifty rounds of idling with 20 ms sleeps, at least about a second, let work posted from
        // other threads land before the dump; there is no exit condition, so every round runs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        dump(root, 0, activity.getResources());
        // The decor view must have a non-zero laid-out size here, as createBitmap rejects zero
        // width or height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The iwop.screenshot.dir system property overrides the output folder, and mkdirs creates
        // it if needed.
        File png = new File(System.getProperty("iwop.screenshot.dir", "target/screenshots"), "start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void dump(View v, int depth, Resources res) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry throws NotFoundException and is printed without a name.
            try {
                sb.append(" #").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // A text view at depth 2 prints four spaces, its class, an optional #name, its text in
            // quotes and any hint.
            sb.append(" \"").append(tv.getText()).append('"');
            if (tv.getHint() != null) {
                sb.append(" hint=\"").append(tv.getHint()).append('"');
            }
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1, res);
            }
        }
    }
}
