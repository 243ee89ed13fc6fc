/*
 * Inflates the picker layout into a container at the bottom of a dimmed backdrop, and show and
 * dismiss add or remove that backdrop in the activity's content view. Unlike the library, this
 * stub plays no slide-in or slide-out animation.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

/**
 * Stand-in for Android-PickerView (not served by any registry here): inflates the picker layout
 * and shows it at the bottom of the activity's content view over a dimmed backdrop; a tap on the
 * backdrop dismisses it.
 */
public class BasePickerView {
    protected final PickerOptions mOptions;
    private final ViewGroup mRootView;
    private final ViewGroup mContentContainer;

    public BasePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(0x60000000);
        mRootView.setOnClickListener(v -> dismiss());
        mContentContainer = new FrameLayout(context);
        mContentContainer.setClickable(true);
        mRootView.addView(mContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        View content = LayoutInflater.from(context).inflate(options.layoutRes, mContentContainer, false);
        mContentContainer.addView(content);
        if (options.customListener != null) {
            options.customListener.customLayout(content);
        }
    }

    /** The wheel with the app's id of that name, styled by the options. */
    protected WheelView findWheel(String idName) {
        Context context = mOptions.context;
        WheelView wheel = mContentContainer.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        wheel.setTextColorCenter(mOptions.textColorCenter);
        wheel.setDividerColor(mOptions.dividerColor);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeContent, context.getResources().getDisplayMetrics()));
        wheel.setLineSpacingMultiplier(mOptions.lineSpacingMultiplier);
        return wheel;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContentContainer;
    }

    public void show() {
        if (!isShowing()) {
            ((ViewGroup) ((Activity) mOptions.context).findViewById(android.R.id.content)).addView(mRootView);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }
}
