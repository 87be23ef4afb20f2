/*
 * Shows an error popup at most once at a time. The show flag is set before the popup is built, so
 * repeated calls while it is open do nothing. Both the retry button and a cancel clear the flag,
 * which lets a later failure show it again. The popup's window is sized to 80% of the main
 * layout's width and 45% of its height.
 */
package com.app.bass.equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Dialog {
    private RelativeLayout mainLayout;
    private Context context;
    private boolean show = false;

    public Dialog(Context context, RelativeLayout mainLayout) {
        this.context = context;
        this.mainLayout = mainLayout;
    }

    public void showDialog() {
        if (!show) {

            show = true;
            MainActivity.show(new Runnable() {
                @Override
                public void run() {
                    final android.app.Dialog dialog = new android.app.Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    // The main layout must already be measured; otherwise its width and height are
                    // 0.
                    dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8), (int) (mainLayout.getHeight() * 0.45));
                    // A transparent window background lets the look of the dialog layout itself
                    // show instead of the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    Button retryBtn = (Button) dialog.getWindow().findViewById(R.id.retry);
                    retryBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            show = false;
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialog.dismiss();
                            show = false;
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
}
