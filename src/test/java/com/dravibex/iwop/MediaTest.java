/*
 * Robolectric tests of the page bridge's media actions. post sends a JSON message to the WebView's
 * "command" interface with callback ids m1, m2 and so on. answer waits for the JavaScript
 * evaluated for that id. screen builds the activity the action started from its captured intent,
 * drives it and hands its result back to the host. Each test checks the success or fail callback
 * text, using generated images, media store rows and camera frames.
 */
package com.dravibex.iwop;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.bilibili.boxing.BoxingActivity;
import com.dravibex.iwop.Camera.CameraActivity;
import com.dravibex.iwop.activity.*;
import com.dravibex.zxing_library.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final Uri SAVED = Uri.parse("content://media/external/images/media/1");
    /**
     * h gives the host activity and its WebView; n counts posted calls to form callback ids.
     */
    private PageHarness h;
    private int n;

    @Before
    public void open() throws Exception {
        (h = new PageHarness()).openDemo();
    }

    private void post(String action, String params) {
        // Built by concatenation, so params must already be JSON text; ++n makes the first id m1
        // because JUnit starts each test on a new instance with n at 0.
        ReflectionHelpers.callInstanceMethod(h.web().getJavascriptInterface("command"), "postMessage", ReflectionHelpers.ClassParameter
                .from(String.class, "{\"action\":\"" + action + "\",\"callbackId\":\"m" + ++n + "\",\"params\":" + params + "}"));
    }

    private String answer() throws Exception {
        // Waits for the opening of the callback for the current id, e.g. ('m2', so a reply to an
        // earlier id does not count.
        Backend.waitFor(() -> String.valueOf(h.web().getLastEvaluatedJavascript()).contains("('m" + n + "'"));
        return h.web().getLastEvaluatedJavascript();
    }

    private String screen(Class<? extends Activity> cls, Predicate<Activity> drive) throws Exception {
        // Takes the next activity the host started for result, so each screen call consumes one
        // start in order.
        Intent start = shadowOf(h.activity).getNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(cls, start).setup().get();
        // A drive that returns false presses back, so the screen's own back handling supplies the
        // result.
        if (!drive.test(a)) {
            a.onBackPressed();
        }
        // Delivers the screen's result code and data to the host as an activity result, then waits
        // for the bridge reply.
        shadowOf(h.activity).receiveResult(start, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return answer();
    }

    private static View child(Activity a, int i) {
        // Returns the i-th child of the root layout inside android.R.id.content.
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    private static void popup(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Flag 1 is View.FIND_VIEWS_WITH_TEXT, so this clicks the first view in the latest popup
        // whose text contains the label.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(views, text, 1);
        views.get(0).performClick();
    }

    private static boolean touch(View v, int... actions) {
        for (int e : actions) {
            // Each event is at (20, 20) with time 0, and the constant true lets drive lambdas
            // chain calls with &&.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 20, 20, 0));
        }
        return true;
    }

    private ViewGroup recorder() {
        // Running pending transactions first makes a fragment committed under tag "fg" findable
        // now.
        h.activity.getSupportFragmentManager().executePendingTransactions();
        return (ViewGroup) h.activity.getSupportFragmentManager().findFragmentByTag("fg").getView();
    }

    private String image(File f) throws Exception {
        // Null means p.png in the cache dir. The file becomes a 40x30 PNG, and src and filePath in
        // the returned JSON both point at it.
        f = f != null ? f : new File(h.activity.getCacheDir(), "p.png");
        f.getParentFile().mkdirs();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        return "{\"src\":\"" + f + "\",\"filePath\":\"" + f + "\"}";
    }

    @Test
    public void chooseImageCamera() throws Exception {
        post("chooseImage", "{}");
        popup("拍照");
        // Clicking child 1 of the camera screen must answer m1 with a tempFilePaths entry ending
        // IMG_<digits>.jpg.
        assertTrue(screen(CameraActivity.class, a -> child(a, 1).performClick())
                .matches(".*'m1', \\{\"tempFilePaths\":\\[\".*/IMG_\\d+\\.jpg.*"));
    }

    @Test
    public void chooseAttachmentsAlbumCompressed() throws Exception {
        ContentResolver cr = h.activity.getContentResolver();
        ContentValues v = new ContentValues();
        v.put(Media.DISPLAY_NAME, "a.jpg");
        // Inserts a media store row, reads its DATA path and writes the image there, so the album
        // screen lists a real file.
        Cursor c = cr.query(cr.insert(Media.EXTERNAL_CONTENT_URI, v), new String[]{Media.DATA}, null, null, null);
        c.moveToFirst();
        image(new File(c.getString(0)));
        post("chooseAttachments", "{\"sizeType\":[\"compressed\"]}");
        popup("从相册选择");
        // Item 0 of the list is clicked, then child 1; sizeType compressed must give a path
        // containing /CMP_.
        assertTrue(screen(BoxingActivity.class, a -> shadowOf((ListView) child(a, 0)).performItemClick(0) && child(a, 1).performClick())
                .contains("/CMP_"));
    }

    @Test
    public void recordAudio() throws Exception {
        post("recordAudio", "{}");
        // A down and an up on the recorder view's first child must answer with a tempFilePath
        // containing /AUD_.
        touch(recorder().getChildAt(0), ACTION_DOWN, ACTION_UP);
        assertTrue(answer().matches(".*'m1', \\{\"tempFilePath\":\".*/AUD_.*"));
    }

    @Test
    public void getImageInfo() throws Exception {
        // h.call returns the reply text; width 40 and height 30 are the sizes image() wrote.
        assertTrue(h.call("getImageInfo", image(null)).matches(".*\\{\"width\":40,\"height\":30,.*p\\.png\"}\\)"));
    }

    @Test
    public void previewImage() throws Exception {
        post("previewImage", "{\"urls\":[\"a.png\",\"b.png\"],\"current\":\"b.png\"}");
        assertTrue(screen(ImagePreviewActivity.class, a -> {
            // current "b.png" is index 1 in urls, so the pager must open there; returning false
            // then backs out, which must still answer Success.
            assertEquals(1, ((ViewPager) ReflectionHelpers.getField(a, "mPager")).getCurrentItem());
            return false;
        }).endsWith("Success('m1')"));
    }

    @Test
    public void saveImageToPhotosAlbum() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(h.activity.getContentResolver()).registerOutputStream(SAVED, saved);
        // The save must answer Success for cb1 and write bytes into the stream registered for
        // SAVED.
        assertTrue(h.call("saveImageToPhotosAlbum", image(null)).endsWith("Success('cb1')") && saved.size() > 0);
    }

    @Test
    public void scanCode() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("iwop-42", BarcodeFormat.QR_CODE, 480, 480);
        // Sized as a 640x480 preview frame: 307200 luminance bytes plus half that again for
        // chroma, 460800 in all.
        byte[] frame = new byte[460800];
        for (int i = 0; i < 307200; i++) {
            // Index i is column i % 640 and row i / 640; the 480x480 code fills the left 480
            // columns with 0 for dark and 255 for light, and columns 480 to 639 stay 255.
            frame[i] = (byte) (i % 640 < 480 && qr.get(i % 640, i / 640) ? 0 : 255);
        }
        post("scanCode", "{}");
        assertTrue(screen(CaptureActivity.class, a -> {
            // Feeds the frame straight to the activity's preview callback; the reply must carry
            // the encoded text iwop-42.
            shadowOf((Camera) ReflectionHelpers.getField(a, "mCamera")).invokePreviewCallback(frame);
            return true;
        }).endsWith("Success('m1', \"iwop-42\")"));
    }

    @Test
    public void signUp() throws Exception {
        post("signUp", "{}");
        // Touch down and move on child 0, then click child 2; the reply path must contain /SIGN_.
        assertTrue(screen(SignUpActivity.class, a -> touch(child(a, 0), ACTION_DOWN, ACTION_MOVE)
                && child(a, 2).performClick()).matches(".*'m1', \".*/SIGN_.*"));
    }

    private String player() {
        // Builds the player screen from the next started activity and returns what HikVideoPlayer
        // last opened.
        Robolectric.buildActivity(HikPlayV2Activity.class, shadowOf(h.activity).getNextStartedActivity()).setup();
        return HikVideoPlayer.getLastOpened();
    }

    @Test
    public void showHikVision() throws Exception {
        h.call("showHikVision", "{\"address\":\"cam\",\"port\":554,\"username\":\"u\",\"password\":\"p\"}");
        assertEquals("rtsp://u:p@cam:554", player());
        post("showHikVisionV2", "{\"orgId\":42}");
        assertEquals("orgId:42", player());
    }

    @Test
    public void cancelsAndFailuresFailTheCall() throws Exception {
        post("chooseImage", "{}");
        // Dismissing the chooser popup without a choice must fail m1.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(answer().endsWith("Fail('m1')"));
        post("scanCode", "{}");
        // Backing out of the scanner and then the signature screen must fail m2 and m3.
        assertTrue(screen(CaptureActivity.class, a -> false).endsWith("Fail('m2')"));
        post("signUp", "{}");
        assertTrue(screen(SignUpActivity.class, a -> false).endsWith("Fail('m3')"));
        post("chooseAttachments", "{}");
        popup("录音");
        // Clicking the recorder's root view must fail m4 with 'cancel'.
        recorder().performClick();
        assertTrue(answer().endsWith("Fail('m4', 'cancel')"));
        // A file path on port 1 of the loopback address must give ERR_MSG_GETIMAGE; a stream
        // supplier that throws must give ERR_MSG_SAVE_ALBUM.
        assertTrue(h.call("saveImageToPhotosAlbum", "{\"filePath\":\"http://127.0.0.1:1\"}").contains("'ERR_MSG_GETIMAGE'"));
        shadowOf(h.activity.getContentResolver()).registerOutputStreamSupplier(SAVED, () -> { throw new IllegalStateException(); });
        assertTrue(h.call("saveImageToPhotosAlbum", image(null)).contains("'ERR_MSG_SAVE_ALBUM'"));
    }
}
