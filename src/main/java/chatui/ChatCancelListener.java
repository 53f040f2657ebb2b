package chatui;

import android.content.DialogInterface;

import com.example.weblibrary.Activity.KFChatActivity;

/**
 * Cancelling the dialog cancels image selection, as a failed choice does.
 */
public final class ChatCancelListener implements DialogInterface.OnCancelListener {

    public final KFChatActivity activity_;

    public ChatCancelListener(KFChatActivity activity) {
        this.activity_ = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity_.cancelImageSelection();
    }
}
