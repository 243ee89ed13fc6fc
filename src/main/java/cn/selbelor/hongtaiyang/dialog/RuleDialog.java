/*
 * Shows a first-launch privacy consent dialog whose text is assembled from styled segments, two of
 * which open the user agreement or privacy policy in RegistProtocolActivity. The dialog cannot be
 * dismissed by the back key or by touching outside, so only its two buttons close it. Declining
 * closes the dialog, finishes the host activity and ends the process. Agreeing notifies the
 * optional DialogViewListener, then writes "1" under "notice_protocol" in the private preferences
 * file of the same name.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;

public class RuleDialog extends Dialog {

    /**
     * Kept as an Activity rather than a Context because the decline button calls finish() on it.
     */
    private Activity mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnSure;
    private TextView tvCancle;

    /**
     * Optional; the agree handler checks it for null before calling it.
     */
    private DialogViewListener listener;

    //接口回调传递数据
    public void setDialogViewListener(DialogViewListener listener) {
        this.listener = listener;
    }


    public RuleDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_rule, null);
        setContentView(view);

        // The window is configured here, after setContentView, so gravity, background and layout
        // params apply to the inflated content.
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window win = this.getWindow();
        // Clearing the decor view padding lets the 85% width below be the real visible width, not
        // one reduced by the theme's inset.
        win.getDecorView().setPadding(0, 0, 0, 0);
        //设置触摸dialog以外区域不消失
        this.setCanceledOnTouchOutside(false);
        // With setCancelable(false) the back key also stops closing the dialog, so tvCancle and
        // btnSure are the only ways out.
        this.setCancelable(false);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is 85% of the default display width, truncated to int; for example, a 1080 px wide
        // display gives (int)(918.0) = 918 px.
        lp.width = (int) (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getWidth() * 0.85); // 设置宽度  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度  
        win.setAttributes(lp);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnSure = (Button) findViewById(R.id.btn_sure);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);

        // Each segment is its own SpannableString so its color or click span covers exactly that
        // piece; appending to the builder later keeps the spans at their shifted offsets.
        SpannableString xSpan = new SpannableString("欢迎使用"+mContext.getString(R.string.app_name)+"App\n\n");
        xSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, xSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString xSpan1 = new SpannableString("为加强使用规范和个人信息的保护，请你务必谨慎阅读和理解“用户协议”和“隐私协议”等条款，包括绑定条款、共享信息、和未成年人保护等信息，以向你说明我们在收集，使用和保存你的信息时的处理规则，\n\n");
        xSpan1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, xSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString xSpan2 = new SpannableString("请你仔细阅读并确认");
        xSpan2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, xSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString xSpan3 = new SpannableString("《用户协议》");
        // Opens the agreement screen with flag 1 and agree false; the consent dialog stays open
        // underneath and is still showing on return.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContext.startActivity(new Intent(mContext, RegistProtocolActivity.class).putExtra("flag",1).putExtra("agree",false));
            }
        };
        xSpan3.setSpan(clickableSpan1,0,xSpan3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击
        xSpan3.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, xSpan3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString xSpan4 = new SpannableString("和");
        xSpan4.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, xSpan4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString xSpan5 = new SpannableString("《隐私协议》");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same target screen as the first link, but flag 2 selects the second document.
                mContext.startActivity(new Intent(mContext, RegistProtocolActivity.class).putExtra("flag",2).putExtra("agree",false));
            }
        };
        // The end index comes from xSpan3, but both titles are six characters long, so the click
        // span still covers this whole title.
        xSpan5.setSpan(clickableSpan2,0,xSpan3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击
        xSpan5.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, xSpan5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString lastSpan = new SpannableString("（特别是加粗和下划线标注的内容），我们将严格按照政策内容使用和保护你的个恩信息，为你提供更好的服务。");
        lastSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, lastSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder xBuilder = new SpannableStringBuilder();
        // Append order fixes the final text: greeting, explanation, prompt, first link, connector,
        // second link, closing sentence.
        xBuilder.append(xSpan).append(xSpan1).append(xSpan2).append(xSpan3).append(xSpan4).append(xSpan5).append(lastSpan);
        tvContent.setText(xBuilder);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans and
        // both links would be inert.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed and the activity finished before System.exit(0) terminates
                // the whole process, so nothing after this line runs.
                cancel();
                mContext.finish();
                System.exit(0);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the preference is written, so a listener that reads
                // "notice_protocol" still sees its previous value.
                if (listener != null) {
                    listener.onSureClick();
                }
                SharedPreferences preferences = MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE);
                // apply() writes asynchronously; the stored value is the string "1", not a
                // boolean.
                preferences.edit().putString("notice_protocol", "1").apply();
                cancel();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public interface DialogViewListener{
        void onSureClick();
    }

}
