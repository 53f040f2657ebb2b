/*
 * Turns each socket payload into its own main-thread message.
 */
package socket;

import android.os.Message;

import io.socket.emitter.Emitter;

import dispatch.CallbackDispatcher;
import util.Logger;

/**
 * Hands each "com_eiisys_sdk" payload, as a String, to CallbackDispatcher as message 261.
 */
public final class SdkMessageListener implements Emitter.Listener {

    @Override
    public void call(Object... args) {
        for (Object arg : args) {
            Logger.log("SocketIOClient com_eiisys_sdk: " + arg);
            Message message = CallbackDispatcher.uiHandler.obtainMessage();
            message.what = 261;
            // String.valueOf gives a JSON argument's text form and turns a null one into the
            // string "null".
            message.obj = String.valueOf(arg);
            CallbackDispatcher.uiHandler.sendMessage(message);
        }
    }
}
