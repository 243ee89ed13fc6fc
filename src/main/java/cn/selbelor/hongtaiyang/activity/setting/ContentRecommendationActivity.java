/*
 * Lets the user turn personalised content recommendation on or off and stores the choice with
 * SpUtils under "content_recommendation_switch". The switch starts from the stored value. Each tap
 * saves the new state and shows a wait dialog that cannot be cancelled for two seconds.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

//内容推荐设置
public class ContentRecommendationActivity extends BaseActivity {

    private RelativeLayout mRlTitle;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRighttext;
    private ImageView mIvRightImg2;
    private ImageView mIvRightimg;
    private TextView mContentRecommendationText;
    private Switch mContentRecommendationSwitch;
    private TextView mContentRecommendationContent;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_content_recommendation_list);
        setTitlePadding();
        setTitleText("个性化推荐设置");
    }

    @Override
    public void initViews() {
        initView();

    }

    private void initView() {
        // Defaults to true, so recommendation stays on until the user turns it off; the cast
        // expects the stored value to be a Boolean.
        boolean isCheck = (boolean) SpUtils.getData(this, "content_recommendation_switch", true);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRighttext = (TextView) findViewById(R.id.tv_righttext);
        mIvRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        mIvRightimg = (ImageView) findViewById(R.id.iv_rightimg);
        mContentRecommendationText = (TextView) findViewById(R.id.content_recommendation_text);
        mContentRecommendationSwitch = (Switch) findViewById(R.id.content_recommendation_switch);
        mContentRecommendationContent = (TextView) findViewById(R.id.content_recommendation_content);
        // The back icon is wired here directly to finish the activity.
        mIvBack.setOnClickListener(view -> finish());
        mContentRecommendationSwitch.setChecked(isCheck);
        // A click listener runs after the Switch has already toggled, so isChecked below reads the
        // new state.
        mContentRecommendationSwitch.setOnClickListener(view -> {
            Dialog mWaitDialog = new WaitDialog(this);
            // Not cancellable, so a back press can't close it; only the timer task does.
            mWaitDialog.setCancelable(false);
            // Each tap makes its own Timer and dialog. After 2000 ms the task dismisses the dialog
            // and cancels the timer, so the timer's thread ends.
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mWaitDialog.dismiss();
                    mTimer.cancel();
                }
            }, 2000);
            mWaitDialog.show();
            // The preference is written at once, before the dialog closes.
            SpUtils.putData(this, "content_recommendation_switch", mContentRecommendationSwitch.isChecked());
        });
    }

    /**
     * Nothing to load, because all state comes from the preference read in initView.
     */
    @Override
    public void initData() {

    }


}
