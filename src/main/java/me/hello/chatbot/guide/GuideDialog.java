/*
 * Shows a full-width dialog built from the dialog_guide layout that the user cannot close with
 * back or an outside touch, only through its confirm view. A Builder collects the context and an
 * optional confirm listener, and create() hands the builder itself to the dialog. The dialog keeps
 * that builder and reads the listener from it only when confirm is clicked, calls the listener,
 * then dismisses itself.
 */
package me.hello.chatbot.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import me.hello.chatbot.R;

public class GuideDialog extends AlertDialog {

    private Builder builder;
    private TextView confirmTextView;

    public GuideDialog(Builder builder, int themeResId) {
        super(builder.context, themeResId);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);

        // Copies the window's current attributes first and overrides only width and height, so
        // settings coming from the dialog theme survive.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // With both flags off, neither back nor an outside tap dismisses the dialog, which leaves
        // the confirm click as the way this code closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        confirmTextView = findViewById(R.id.confirmTextView);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void onConfirmClick() {
        // The listener is optional, and the dialog is dismissed whether or not one was set.
        if (builder.onClickListener != null) {
            builder.onClickListener.onClickConfirm();
        }
        dismiss();
    }

    public static class Builder {

        private Context context;
        private OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public GuideDialog create() {
            return new GuideDialog(this, R.style.dialog);
        }
    }

    public interface OnClickListener {
        void onClickConfirm();
    }
}
