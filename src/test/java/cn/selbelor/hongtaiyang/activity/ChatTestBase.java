package cn.selbelor.hongtaiyang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import cn.selbelor.hongtaiyang.AppTestBase;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** What the chat, console and push tests share: a fresh start, and finding the texts the IM kit's screens show. */
public abstract class ChatTestBase extends AppTestBase {

    /** SpUtils keeps its preferences in a static field that outlives an earlier test's application: empty it. */
    @Before
    public void freshInstall() {
        SpUtils.clearData(app());
    }

    /**
     * The user leaves the screens still open (else they keep taking the app's events and IM changes in later tests,
     * for another user); each keeps the controller that built it.
     */
    @After
    public void leaveTheScreens() {
        for (Activity a : new ArrayList<>(MyApplication.mApplication.list_activities)) {
            ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(a), "controller");
            screen.close();
        }
    }

    /** The shown TextView whose text contains the given text (an EditText: whose hint is it), or null. */
    protected static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof EditText ? text.equals(String.valueOf(((EditText) root).getHint()))
                : root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView shown(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), text);
    }
}
