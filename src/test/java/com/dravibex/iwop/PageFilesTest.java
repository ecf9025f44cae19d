package com.dravibex.iwop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravibex.iwop.presenter.PagePresenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageFilesTest.Recorder.class)
public class PageFilesTest {
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Static, so it is shared by every web view in the test; open() clears it before each
         * test.
         */
        static final List<String> JS = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            JS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private PageHarness h;

    @Before
    public void open() throws Exception {
        Recorder.JS.clear();
        h = new PageHarness();
        h.openDemo();
    }

    // answer after progress
    private String answer(String action, String params) throws Exception {
        h.call(action, params);
        // Progress scripts for a call can come before its final answer, so the wait holds until
        // the last script is no longer a progress update.
        Backend.waitFor(() -> !h.web().getLastEvaluatedJavascript().contains("triggerProgress"));
        return h.web().getLastEvaluatedJavascript();
    }

    private JSONObject res(String action, String params) throws Exception {
        String js = answer(action, params);
        assertTrue(js, js.contains("triggerSuccess"));
        return new JSONObject(js.contains("{") ? js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1) : "{}");
    }

    private void fails(String key, String action, String params) throws Exception {
        String js = answer(action, params);
        // Matching the quote, comma and quote before the key ties it to the error argument that
        // follows the callback id.
        assertTrue(js, js.contains("', 'ERR_MSG_" + key + "'"));
    }

    private static void write(String path, String text) throws Exception {
        // toFile also takes a plain absolute path, as the cache-dir case in openDocumentByType
        // uses.
        try (FileOutputStream out = new FileOutputStream(PagePresenter.toFile(path))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private boolean progressed() {
        // Only cb1 is searched, so the transfer must be the test's first bridge call; 1.0 is the
        // finished fraction.
        return Recorder.JS.stream().anyMatch(s -> s.contains("triggerProgress('cb1', 1.0, "));
    }

    @Test
    public void uploadShowsProgressAndKey() throws Exception {
        write("iwop://temp/up.txt", "hello");
        JSONObject key = res("uploadFile", "{url:'file/upload',filePath:'iwop://temp/up.txt',formData:{kind:'doc'}}");
        assertTrue(progressed());
        // The key the page receives must equal the first record the server stored.
        assertEquals(h.server.data.getJSONArray("files").getJSONObject(0).toString(), key.toString());
        // The record must name the file, its 5-byte size, the form field and the uploading user.
        assertTrue(key.toString(), key.toString().matches(".*up.txt.*:5.*doc.*zhangsan.*"));
    }

    @Test
    public void downloadSaveListRemove() throws Exception {
        assertEquals("iwop://temp/itask.zip", res("downloadFile", "{url:'files/bundle/itask.zip'}").getString("tempFilePath"));
        assertTrue(progressed());
        assertEquals("iwop://saved/itask.zip", res("saveFile", "{tempFilePath:'iwop://temp/itask.zip'}").getString("savedFilePath"));
        assertEquals("iwop://saved/itask.zip", res("getSavedFileList", "{}").getJSONArray("fileList").getJSONObject(0).getString("filePath"));
        res("removeSavedFile", "{filePath:'iwop://saved/itask.zip'}");
        assertEquals(0, res("getSavedFileList", "{}").getJSONArray("fileList").length());
    }

    @Test
    public void fileInfoMd5Sha1Content() throws Exception {
        write("iwop://temp/a.txt", "hello");
        // The expected digests are of the five bytes written; content comes back only when
        // isReturnContent is true, so the sha1 answer lacks it.
        assertEquals("{\"size\":5,\"digest\":\"5d41402abc4b2a76b9719d911017c592\",\"content\":\"hello\"}",
                res("getFileInfo", "{filePath:'iwop://temp/a.txt',digestAlgorithm:'md5',isReturnContent:true}").toString());
        assertEquals("{\"size\":5,\"digest\":\"aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d\"}",
                res("getFileInfo", "{filePath:'iwop://temp/a.txt',digestAlgorithm:'sha1'}").toString());
    }

    @Test
    public void bundlesUnpackListInfoRemove() throws Exception {
        res("downloadFile", "{url:'files/bundle/itask.zip'}");
        // A bundle named app exists before unpacking, and after the itask bundle is removed it is
        // the first one listed.
        assertEquals("iwop://bundle/app", res("testGo", "{}").getString("bundlePath"));
        res("unBundleFile", "{filePath:'iwop://temp/itask.zip',bundleName:'itask'}");
        assertEquals("var task = 1;", res("getFileInfoInBundle",
                "{bundlePath:'iwop://bundle/itask',filePath:'js/app.js',isReturnContent:true}").getString("content"));
        res("removeBundle", "{bundlePath:'iwop://bundle/itask'}");
        assertEquals("app", res("getBundleList", "{}").getJSONArray("bundleList").getJSONObject(0).getString("bundleName"));
    }

    @Test
    public void openDocumentByType() throws Exception {
        write("iwop://saved/report.pdf", "x");
        res("openDocument", "{filePath:'iwop://saved/report.pdf'}");
        Intent view = shadowOf(h.activity).getNextStartedActivity();
        // filterEquals compares action, data and type but not flags, so the read-grant flag is
        // checked on its own.
        assertTrue(view.filterEquals(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.dravibex.iwop.fileprovider/files/saved/report.pdf"), "application/pdf")));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        String sign = h.activity.getCacheDir() + "/SIGN_1.png";
        write(sign, "x");
        res("openDocument", "{filePath:'" + sign + "'}");
        assertEquals(Uri.parse("content://com.dravibex.iwop.fileprovider/cache/SIGN_1.png"), shadowOf(h.activity).getNextStartedActivity().getData());
        write("iwop://saved/notes.qqq", "x");
        fails("OPENDOCUMENT_FILEEXTEISON", "openDocument", "{filePath:'iwop://saved/notes.qqq'}");
    }

    @Test
    public void uploadTasksListStopRemoveClear() throws Exception {
        write("iwop://temp/b.txt", "b");
        // Two attachments of the same file, plus form data given as a JSON string that the server
        // must record.
        int done = res("addUploadTask", "{url:'file/upload',data:'{\"batch\":\"7\"}',attachments:['iwop://temp/b.txt','iwop://temp/b.txt']}").getInt("taskId");
        // Port 0 picks a free port, and nothing ever answers on this socket, so the second upload
        // stays pending until it is stopped.
        try (ServerSocket silent = new ServerSocket(0)) {
            int slow = res("addUploadTask", "{url:'http://127.0.0.1:" + silent.getLocalPort() + "/',attachments:['iwop://temp/b.txt']}").getInt("taskId");
            res("stopUploadTask", "{taskId:" + slow + "}");
            // Polls up to 99 times, 20 ms apart, until the first task reports success; each poll
            // is one more bridge call.
            for (int i = 0; i < 99 && !res("getUploadTaskList", "{taskIds:[" + done + "]}").toString().contains("success"); i++) {
                Thread.sleep(20);
            }
            // Index 1 is expected to be the slow task, the second one added.
            assertEquals("stopped", res("getUploadTaskList", "{}").getJSONArray("taskList").getJSONObject(1).getString("state"));
        }
        assertTrue(h.server.data.toString().matches(".*b.txt.*b.txt.*batch.*"));
        res("removeUploadTask", "{taskId:" + done + "}");
        assertEquals(1, res("getUploadTaskList", "{}").getJSONArray("taskList").length());
        res("clearUploadTaskList", "{}");
        assertEquals(0, res("getUploadTaskList", "{}").getJSONArray("taskList").length());
    }

    @Test
    public void failureKeys() throws Exception {
        write("iwop://temp/plain.txt", "x");
        fails("UPLOAD", "uploadFile", "{filePath:'iwop://temp/none.txt'}");
        fails("DOWNLOAD_ACCESSES", "downloadFile", "{url:'files/none.txt'}");
        fails("SAVEFILE_NOTEMP", "saveFile", "{tempFilePath:'iwop://temp/none.txt'}");
        // plain.txt lies in temp, not among saved files, so removing it reports no saved file.
        fails("REMOVESAVEFILE_NOSAVEDFILE", "removeSavedFile", "{filePath:'iwop://temp/plain.txt'}");
        fails("FILEPATH_NOFILEPATH", "getFileInfo", "{filePath:''}");
        fails("FILEPATH_NOFOUND", "getFileInfo", "{filePath:'plain.txt'}");
        fails("FILEPATH_NOTEMPORSAVED", "getFileInfo", "{filePath:'iwop://saved/plain.txt'}");
        fails("UNBUNDLEFILE_OPEN", "unBundleFile", "{filePath:'iwop://temp/none.zip',bundleName:'x'}");
        // A text file is not a zip, so unpacking must fail at the unzip step rather than at
        // opening.
        fails("UNBUNDLEFILE_UNZIP", "unBundleFile", "{filePath:'iwop://temp/plain.txt',bundleName:'x'}");
        fails("REMOVEBUNDLE_NOBUNDLE", "removeBundle", "{bundlePath:'iwop://bundle/none'}");
        fails("OPENDOCUMENT_LINK", "openDocument", "{filePath:'iwop://saved/none.pdf'}");
        fails("ADDUPLOADTASK", "addUploadTask", "{attachments:['iwop://temp/none.txt']}");
        fails("STOPUPLOADTASK_NOTFOUND", "stopUploadTask", "{taskId:999}");
        fails("REMOVEUPLOADTASK", "removeUploadTask", "{taskId:999}");
    }
}
