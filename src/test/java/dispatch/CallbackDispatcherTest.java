/*
 * Posts messages straight to CallbackDispatcher's UI handler and runs the main looper, checking
 * what codes 261 and 260 lead to.
 */
package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.weblibrary.CallBack.MessageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import core.AppState;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {

    private static void send(int what, String obj) {
        CallbackDispatcher.uiHandler.obtainMessage(what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void talkCreatedOnlyForServiceEntriesWithWorkerOrCompanyName() {
        List<String> got = new ArrayList<>();
        CallbackDispatcher dispatcher = CallbackDispatcher.SingletonHolder.instance;
        dispatcher.talkCreateCallback = name -> got.add("talk " + name);
        dispatcher.messageCallback = new MessageCallback() {
            public void onNewMessage(String message) {
                got.add(message);
            }

            public void onUnreadMessageClear(String message) {
            }
        };
        // Only entries with sender "2" create a talk, named by workerName or, when that is empty
        // or null, by companyName; null entries and sender "1" or null do not.
        send(261, "{\"msgList\":[{\"sender\":\"1\",\"workerName\":\"A\"},null,"
                + "{\"sender\":\"2\",\"workerName\":\"\",\"companyName\":\"ACME\"},{\"sender\":null},"
                + "{\"sender\":\"2\",\"workerName\":null,\"companyName\":\"Co\"},{\"sender\":\"2\",\"workerName\":\"Li\"}]}");
        send(261, "not json");
        // got[0] is left unchecked; the text that is not JSON reaches onNewMessage unchanged.
        assertEquals(List.of("talk ACME", "talk Co", "talk Li", "not json"), got.subList(1, 5));
    }

    @Test
    public void loginErrorEndsTheLoginEvenWithoutACallback() {
        CallbackDispatcher.SingletonHolder.instance.loginCallback = null;
        AppState.loggedIn = true;
        // Code 260 clears loggedIn even though no login callback is set.
        send(260, "error");
        assertFalse(AppState.loggedIn);
    }
}
