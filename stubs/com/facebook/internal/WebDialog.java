// Stand-in for the Facebook SDK's request dialog (not rebuilt here): a plain dialog built in code
// that shows the action and the params' "message", with Send and Cancel. Send answers with one
// "to[i]" for each id in the params' comma-separated "to"; Cancel or back answers with a cancel.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /**
     * The Facebook SDK's WebDialog shows a web page; this one shows plain views and answers
     * locally.
     */
    private WebDialog(Context context, String action, final Bundle params, final OnCompleteListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView actionView = new TextView(context);
        actionView.setText(action);
        layout.addView(actionView);
        TextView messageView = new TextView(context);
        messageView.setText(params.getString("message", ""));
        layout.addView(messageView);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle values = new Bundle();
                String to = params.getString("to", "");
                if (!to.isEmpty()) {
                    String[] ids = to.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        values.putString("to[" + i + "]", ids[i].trim());
                    }
                }
                if (listener != null) {
                    listener.onComplete(values, null);
                }
                dismiss();
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onComplete(null, new FacebookOperationCanceledException("canceled by user"));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * applicationId is ignored in this stub, while the Facebook SDK's builder uses it for the
         * dialog's request.
         */
        public Builder(Context context, String applicationId, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params == null ? new Bundle() : params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }
}
