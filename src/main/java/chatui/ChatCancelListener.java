/*
 * Dialog cancel handler that makes the chat activity cancel its pending image selection when the
 * image-source dialog is dismissed.
 */
package chatui;

import android.content.DialogInterface;

import com.example.weblibrary.Activity.KFChatActivity;

public final class ChatCancelListener implements DialogInterface.OnCancelListener {

    public final KFChatActivity activity;

    public ChatCancelListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelImageSelection();
    }
}
