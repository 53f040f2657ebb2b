/*
 * Robolectric tests of the file download screen against a MockWebServer. Setup opens the chat
 * screen, fires its WebView's download listener with a server URL and a Content-Disposition naming
 * report.pdf, then builds the download screen from the intent the chat screen started.
 * `download()` presses the download button and waits for the status text to leave the in-progress
 * text. The tests check a full download saved byte for byte, and that a cut connection or a 404
 * reports failure and leaves no file.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Activity.KFFileDownloadActivity;
import com.example.weblibrary.R;
import com.wt.zhang_yu_yun.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import core.AppState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Its length is passed to the listener as the content length. Only the first test fills it
     * with random bytes; the others send 10000 zero bytes.
     */
    private final byte[] bytes = new byte[10000];
    private KFFileDownloadActivity screen;
    private File saved;

    @Before
    public void setUp() throws Exception {
        DartSide.reset();
        Robolectric.buildActivity(KFChatActivity.class).setup();
        shadowOf(AppState.webView).getDownloadListener().onDownloadStart(server.url("/down_file.php").toString(),
                "agent", "attachment; filename=report.pdf", "application/pdf", bytes.length);
        // The activity is built from the intent the listener started, so it gets the same URL and
        // file-name extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(KFFileDownloadActivity.class, intent).setup().get();
        // Where a successful download is expected to be saved: the app's external Downloads
        // directory plus the name taken from the Content-Disposition header.
        saved = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String download() throws InterruptedException {
        screen.findViewById(R.id.kf_download).performClick();
        TextView status = screen.findViewById(R.id.kf_status);
        // Waits for any change from the in-progress text, so the same helper serves both success
        // and failure.
        DartSide.until(() -> !status.getText().toString().equals("下载中…"));
        return status.getText().toString();
    }

    @Test
    public void savesTheServersBytesUnderTheFileName() throws Exception {
        // A fixed seed gives the same 10000 bytes on every run.
        new Random(1).nextBytes(bytes);
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.kf_file_name)).getText().toString());
        assertEquals("已保存到 " + saved.getPath(), download());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A finished download leaves the bar at 100.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.kf_progress)).getProgress());
    }

    @Test
    public void brokenDownloadReportsErrorAndLeavesNoFile() throws Exception {
        // The server drops the connection partway through the body, so the app gets only part of
        // the file; no partial file may remain.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("下载失败", download());
        assertFalse(saved.exists());
    }

    @Test
    public void errorStatusReportsErrorAndSavesNothing() throws Exception {
        // An error status that still has a body; that body must not be saved as the file.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        assertEquals("下载失败", download());
        assertFalse(saved.exists());
    }
}
