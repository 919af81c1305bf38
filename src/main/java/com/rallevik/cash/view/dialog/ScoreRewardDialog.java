/*
 * Shows a score reward as a full-screen dialog that cannot be cancelled. On each show it reports
 * the reward, loads a banner, credits the amount to RewardManager at once, shows the new total and
 * runs a money counter. showReward must set the amount before show(), and the first show() runs
 * onCreate, which fetches the manager and builds the type "A" request parameters that show() then
 * uses. The only exit is the accept bar after its progress completes.
 */
package com.rallevik.cash.view.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.multilan.BaseDialog;
import com.rallevik.cash.R;
import com.rallevik.cash.UserData;
import com.rallevik.cash.utils.MoneyUtils;
import com.rallevik.cash.utils.SpanUtils;
import com.rallevik.cash.view.widget.StrokeTextView;
import com.rallevik.cash.view.widget.WaitingProgressBar;

import unnamed.RequestParams;
import unnamed.RewardManager;
import unnamed.RewardProvider;
import unnamed.RewardReporter;

public class ScoreRewardDialog extends BaseDialog implements View.OnClickListener {

    private StrokeTextView moneyGetText;
    private TextView totalMoneyText;
    private FrameLayout adBannerContainer;
    private WaitingProgressBar acceptProgressBar;

    private Activity activity;
    private RewardManager rewardManager;
    /**
     * Passed only to the reporter.
     */
    private int rewardType;
    private float rewardMoney;
    private RequestParams requestParams;
    /**
     * Raw amount credited and reported; rewardMoney holds its toMoney value for display.
     */
    private long rewardAmount;

    public ScoreRewardDialog(@NonNull Context context) {
        this(context, R.style.TransparentDialog);
    }

    public ScoreRewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity or this cast throws; the banner load needs it.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score_reward);
        // Back and outside taps do nothing; the completed accept bar is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        setupViews();
    }

    private void initViews() {
        moneyGetText = findViewById(R.id.tv_score_reward_money_get);
        totalMoneyText = findViewById(R.id.tv_score_reward_money_total);
        acceptProgressBar = findViewById(R.id.wp_score_reward_accept);
        adBannerContainer = findViewById(R.id.fl_score_reward_ad_banner);
    }

    private void setupViews() {
        rewardManager = RewardProvider.getRewardManager();
        acceptProgressBar.setOnClickListener(this);
        // The banner is prepared here so that loadBanner in show() has it ready.
        rewardManager.prepareBanner();

        // Level, cash and coins are captured once in onCreate, before show() credits the reward,
        // and are never refreshed.
        requestParams = new RequestParams.Builder()
                .setType("5")
                .addParam("g_level", RewardProvider.getRewardManager().getLevel() + "")
                .addParam("current_cash", MoneyUtils.toMoney(RewardProvider.getRewardManager().getCashBalance()) + "")
                .addParam("current_coin", UserData.get().getCoin() + "")
                .build()
                .withType("A");
    }

    /**
     * Fields must be set before show(). A direct show() would report and credit their defaults of
     * 0.
     */
    public void showReward(int rewardType, long rewardAmount) {

        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
        this.rewardMoney = MoneyUtils.toMoney(rewardAmount);
        show();
    }

    @Override
    public void show() {
        // The first show() runs onCreate, so rewardManager and requestParams exist before the
        // lines below use them.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        RewardReporter.reportRewardAmount(rewardType, rewardAmount);
        rewardManager.loadBanner(activity, adBannerContainer, requestParams);
        // Credited on every show, so showing the same dialog again credits the amount again.
        rewardManager.addReward(rewardAmount);
        // The balance is read after addReward, so the total includes this reward.
        float money = MoneyUtils.toMoney(rewardManager.getCashBalance());
        totalMoneyText.setText(String.format(getContext().getResources().getString(R.string.user_current_money), money));
        animateMoneyCounter();
    }

    /**
     * Steps 0 to 95 of a 1500 ms decelerating 0 to 100 count show random values from a 30-entry
     * table (step % 30, so steps 1 and 31 match). Steps 96 to 100 ramp to the reward: 0.2 shows
     * 0.040 at 96 and 0.200 at 100.
     */
    private void animateMoneyCounter() {
        // Random values shown while the counter is spinning
        float[] randomValues = new float[30];
        for (int i = 0; i < randomValues.length; i++)
            randomValues[i] = 1.0f * (int) (Math.random() * 100.0) / 100.0f;

        // Restarting the accept bar starts the progress that onClick waits for before dismissing.
        acceptProgressBar.restart();
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        long duration = 1500L;
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (int) animation.getAnimatedValue();
                if (step <= 95)
                    moneyGetText.setNewText(new SpanUtils().append("$").setFontSize(20)
                            .append(String.format("%.3f", randomValues[step % randomValues.length])).create());
                else if (step <= 100)
                    moneyGetText.setNewText(new SpanUtils().append("$").setFontSize(20)
                            .append(String.format("%.3f", rewardMoney / 5f * (step - 95f))).create());
            }
        });
        // The total is hidden and fades in over 1 s once the counter's 1500 ms have passed.
        totalMoneyText.clearAnimation();
        totalMoneyText.setVisibility(View.GONE);
        totalMoneyText.setAlpha(0F);
        totalMoneyText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    totalMoneyText.clearAnimation();
                    totalMoneyText.setVisibility(View.VISIBLE);
                    totalMoneyText.animate().alpha(1.0f).setDuration(1000).start();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, duration);
        animator.start();
    }

    /**
     * Taps before the accept bar completes are ignored. Completion closes the dialog with a plain
     * dismiss and no listener call.
     */
    @Override
    public void onClick(View v) {
        if (v == acceptProgressBar) {
            if (acceptProgressBar.isComplete()) {
                dismiss();
            }

        }
    }

}
