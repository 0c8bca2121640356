/*
 * A borderless dialog with a transparent background that inflates ash_pro_dialog, shows an
 * optional message and is sized relative to the screen. The static show overloads supply defaults:
 * not indeterminate, not cancelable and no cancel listener. They all end in the six-argument form,
 * which builds a new dialog, sets its title, message and cancel behaviour, and shows it.
 */
package com.galnovik.physician.assistants.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.selrelio.util.L;

/**
 * CustomProgressDialog ，自定义的进度条对话框
 * 
 */
public class CustomProgressDialog extends Dialog {

    private TextView mTextProgress;

    public CustomProgressDialog(Context context) {
        super(context);
        initProgressDialog();
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initProgressDialog();
    }

    /**
     * Returns a new dialog built by the static overloads; this instance is not shown.
     */
    public CustomProgressDialog show(Context context, CharSequence title,
            CharSequence message) {
    	L.d("\u663e\u793a");
        return show(context, title, message, false);
    }

    public static CustomProgressDialog show(Context context,
            CharSequence title, CharSequence message, boolean indeterminate) {

        return show(context, title, message, indeterminate, false, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    /**
     * Called from both constructors, so it runs before any show. requestWindowFeature must come
     * before setContentView. The width is half the screen width and the height is width / 1.8; a
     * screen 1080 px wide gives 540 × 300.
     */
    private void initProgressDialog() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ash_pro_dialog, null,  
                false);
        mTextProgress = (TextView) contentView.findViewById(R.id.text_progress);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(contentView);
        // 按照屏幕大小进行显示
        int dialogWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.5);
        int dialogHeight = (int) (dialogWidth / 1.8);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
       
        getWindow().setAttributes(layoutParams);
    }

    /**
     * A non-null message is shown in the text view; a null message hides it, leaving only the
     * dialog's layout without text.
     */
    public void setMessage(CharSequence message) {
        if (mTextProgress != null && message != null) {
        	mTextProgress.setText(message);
        	mTextProgress.setVisibility(View.VISIBLE);
        } else {
        	mTextProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
    	L.d("\u9690\u85cf\u5f00\u59cb");
    	if (this != null && getWindow() != null) {
    		L.d("\u9690\u85cf\u7ed3\u675f");
    		dismiss();
    	}
    }
}
