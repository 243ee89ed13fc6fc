package cn.selbelor.hongtaiyang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * With the layout drawn under the status bar, adjustResize no longer shrinks the content when the
 * soft keyboard opens. This pads the bottom of contentView by the keyboard height instead.
 */
public class KeyboardUtil {
    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int keyboardHeight = decorView.getRootView().getHeight() - visible.bottom;
            // A gap of a quarter screen or less is the navigation bar, not a keyboard.
            int bottom = keyboardHeight > decorView.getRootView().getHeight() / 4 ? keyboardHeight : 0;
            if (this.contentView.getPaddingBottom() != bottom) {
                this.contentView.setPadding(this.contentView.getPaddingLeft(), this.contentView.getPaddingTop(),
                        this.contentView.getPaddingRight(), bottom);
            }
        });
    }
}
