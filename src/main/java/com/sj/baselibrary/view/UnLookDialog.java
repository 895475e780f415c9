package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * A confirmation dialog: icon, title, message and a slide-to-confirm bar. Sliding to the end
 * calls the listener set with setOnUnLockListener; until one is set, it closes the dialog.
 */
public class UnLookDialog extends Dialog {

    private final ImageView iconIv;
    private final TextView titleTv;
    private final TextView messageTv;
    private final SlideUnLockView slideView;

    public UnLookDialog(Context context) {
        this(context, R.layout.dialog_unlock);
    }

    /**
     * For dialogs whose layout holds the same views (it may include dialog_unlock) and more.
     */
    protected UnLookDialog(Context context, int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        iconIv = findViewById(R.id.dialog_icon_iv);
        titleTv = findViewById(R.id.dialog_title_tv);
        messageTv = findViewById(R.id.dialog_message_tv);
        slideView = findViewById(R.id.dialog_slide_view);
        slideView.setText(context.getText(R.string.view_slide_confirm));
        slideView.setOnUnLockListener(this::dismiss);
    }

    public void setIcon(int drawableRes) {
        iconIv.setImageResource(drawableRes);
    }

    /**
     * Also serves Dialog.setTitle(int).
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(int stringRes) {
        messageTv.setText(stringRes);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setSlideText(int stringRes) {
        slideView.setText(getContext().getText(stringRes));
    }

    public void setSlideText(CharSequence text) {
        slideView.setText(text);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideView.setOnUnLockListener(listener);
    }
}
