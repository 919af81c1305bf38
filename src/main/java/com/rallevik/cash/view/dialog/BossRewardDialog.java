/*
 * Shows a boss-level reward as a full-screen dialog that cannot be cancelled. It starts with a
 * looping closed chest, then plays a rewarded video (or skips it in no-ad mode), then runs a
 * one-shot opening animation that credits the reward through RewardManager, shows a banner and
 * runs a money counter. Callers use showReward or showNoAd, which set the reward and the
 * full-screen flag before show(); show() itself only lays out the window and fades in the close
 * button. A completed video only sets adPlayed, and the opening starts when the dialog window
 * regains focus. Both exits, the close button and the finished accept bar, go through
 * dismissDialog, which works out the next full-screen trigger, resets the manager and removes the
 * banner.
 */
package com.rallevik.cash.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.calrero.ads.AdCache;
import com.calrero.ads.AdError;
import com.calrero.ads.AdListener;
import com.calrero.fwk.utils.DebugLog;
import com.multilan.BaseDialog;
import com.rallevik.cash.R;
import com.rallevik.cash.UserData;
import com.rallevik.cash.utils.MoneyUtils;
import com.rallevik.cash.utils.SpanUtils;
import com.rallevik.cash.utils.ThreadUtils;
import com.rallevik.cash.view.widget.StrokeTextView;
import com.rallevik.cash.view.widget.WaitingProgressBar;

import unnamed.AdConfig;
import unnamed.AdResult;
import unnamed.RequestParams;
import unnamed.RewardManager;
import unnamed.RewardProvider;
import unnamed.RewardReporter;

public class BossRewardDialog extends BaseDialog implements View.OnClickListener {

    private ConstraintLayout packageLayout;
    private ImageView closeButton;
    private ImageView openButton;
    private LottieAnimationView chestAnimation;

    private ConstraintLayout rewardPage;
    private ImageView titleImage;
    private StrokeTextView moneyGetText;
    private TextView totalMoneyText;
    private FrameLayout adBannerContainer;
    private WaitingProgressBar acceptProgressBar;
    private Group normalGroup;

    /**
     * Set only by showNoAd. It swaps the open button image, skips the show report and the video,
     * and removes the 500 ms delay before the opening animation.
     */
    private boolean noAdMode;
    private Activity activity;

    private RewardManager rewardManager;

    /**
     * Set true once the opening sequence starts and never cleared in this class. It only blocks
     * chest taps, not the open button.
     */
    private boolean animating;
    /**
     * The reward after MoneyUtils.toMoney. onChestOpened multiplies it by 10000 and truncates to a
     * long before crediting, so 0.5 becomes 5000.
     */
    private float rewardMoney;

    /**
     * Set by the ad's onComplete and consumed once in onWindowFocusChanged, so the chest opens
     * only after the video screen has gone and focus is back.
     */
    private boolean adPlayed;
    /**
     * Decided by checkFullScreenTrigger before show; read when the close button is tapped to show
     * a full-screen ad.
     */
    private boolean fullScreenTriggered;

    private OnRedPkgDismissListener dismissListener;
    private RequestParams requestParams;

    public BossRewardDialog(@NonNull Context context) {
        this(context, R.style.TransparentDialog);
    }

    public BossRewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, otherwise this cast throws ClassCastException; ads and
        // full-screen triggers need it.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boss_reward);
        // With back and outside taps disabled, the only exits are the close button and the accept
        // bar, both via dismissDialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // initViews must run first because setupViews attaches listeners to the views it finds.
        initViews();
        setupViews();
    }

    private void initViews() {
        packageLayout = findViewById(R.id.cl_boss_reward_pkg);
        closeButton = findViewById(R.id.img_boss_reward_close);
        openButton = findViewById(R.id.img_boss_reward_open);
        chestAnimation = findViewById(R.id.anim_boss_reward_chest);

        rewardPage = findViewById(R.id.cl_reward_page);
        titleImage = findViewById(R.id.img_reward_title);
        moneyGetText = findViewById(R.id.tv_reward_money_get);
        totalMoneyText = findViewById(R.id.tv_reward_money_total);
        adBannerContainer = findViewById(R.id.fl_reward_ad_banner);
        acceptProgressBar = findViewById(R.id.wp_reward_accept2);
        normalGroup = findViewById(R.id.group_reward_normal);
    }

    private void setupViews() {
        rewardManager = RewardProvider.getRewardManager();

        acceptProgressBar.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // The accept bar is laid out but fully transparent until animateTotalMoney sets its alpha
        // to 1.
        acceptProgressBar.setVisibility(View.VISIBLE);
        acceptProgressBar.setAlpha(0F);

        titleImage.setImageResource(R.drawable.img_title_boss);

        // reset is also called at the end of dismissDialog, so each dialog begins and ends with a
        // reset manager.
        rewardManager.reset();
        // Closed-chest animation from the box1 assets loops without end until
        // playChestOpenAnimation swaps in box2.
        chestAnimation.setAnimation("box/box1/data.json");
        chestAnimation.setImageAssetsFolder("box/box1/images/");
        chestAnimation.setRepeatCount(ValueAnimator.INFINITE);
        chestAnimation.setOnClickListener(this);
        chestAnimation.playAnimation();

        // Request parameters use type "2" and a snapshot of level, cash and coins.
        // updateRequestParams refreshes level and cash before each ad request, but the coin value
        // stays as captured here.
        requestParams = new RequestParams.Builder()
                .setType("2")
                .addParam("g_level", RewardProvider.getRewardManager().getLevel() + "")
                .addParam("current_cash", MoneyUtils.toMoney(RewardProvider.getRewardManager().getCashBalance()) + "")
                .addParam("current_coin", UserData.get().getCoin() + "")
                .build();
    }

    /**
     * Runs before the first show(), so onCreate and setupViews have not run yet when
     * checkFullScreenTrigger is called.
     */
    public void showReward(long reward, boolean triggerFullScreen) {
        this.rewardMoney = MoneyUtils.toMoney(reward);
        checkFullScreenTrigger(triggerFullScreen);
        show();
    }

    /**
     * noAdMode must be set before showReward, because show() reads it. Passing false keeps the
     * full-screen flag off.
     */
    public void showNoAd(long reward) {
        this.noAdMode = true;
        showReward(reward, false);
    }

    /**
     * Refreshes the manager and decides whether a full-screen ad is due. When the request flag is
     * false or the count is below the threshold, the flag is cleared. When the count is in range
     * but neither branch matches, the flag keeps its previous value.
     */
    private void checkFullScreenTrigger(boolean triggerFullScreen){
        // Needed because this runs from showReward before onCreate has fetched the manager.
        if (rewardManager == null){
            rewardManager = RewardProvider.getRewardManager();
        }
        // refresh comes before the counts and config are read, so the decision uses current
        // values.
        rewardManager.refresh();
        int count = rewardManager.getRedPkgCount();
        int lastTrigger = rewardManager.getLastTriggerCount();

        AdConfig adConfig = rewardManager.getAdConfig();
        int adFF = adConfig.getTriggerInterval();
        boolean adSwitch = adConfig.isAdEnabled();

        DebugLog.log("GameRewardControl","计算全屏触发-----------AD开关："+adSwitch+"  当前的过关红包个数："+count+" 最后的触发个数："+lastTrigger);

        // A full-screen ad is due once the threshold is reached, then every time the interval is exceeded
        if(triggerFullScreen && (count >= rewardManager.getTriggerThreshold())){
            // Example with threshold 3 and interval 2: count 3 triggers on equality. With
            // lastTrigger 3, count 5 gives 5-3=2, which is not above 2, so no trigger; count 6
            // gives 3 and triggers. Both branches also require the ad switch.
            if(count == rewardManager.getTriggerThreshold() && adSwitch){
                fullScreenTriggered = true;
                rewardManager.triggerFullScreen(activity);
            }else if ((count - lastTrigger) > adFF && adSwitch){
                fullScreenTriggered = true;
                rewardManager.triggerFullScreen(activity);
            }
        }else {
            fullScreenTriggered = false;
        }
    }

    /**
     * The window is stretched to MATCH_PARENT and the decor padding is zeroed so the layout fills
     * the screen. The reward page stays hidden until the chest opens.
     */
    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.setAttributes(lp);

        if (noAdMode) {
            openButton.setImageResource(R.drawable.btn_no_ad);
        } else {
            // The show is reported only in ad mode.
            RewardReporter.reportShow(rewardManager.getCurrentTrigger(), requestParams);
        }

        float money = MoneyUtils.toMoney(rewardManager.getCashBalance());
        totalMoneyText.setText(String.format(getContext().getResources().getString(R.string.user_current_money), money));

        rewardPage.setVisibility(View.INVISIBLE);

        normalGroup.setVisibility(View.GONE);
        totalMoneyText.setVisibility(View.INVISIBLE);
        // The close button appears after 1 s and fades in over 2 s. onClick accepts close taps
        // only at alpha exactly 1, so closing is possible about 3 s after show.
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(closeButton, "alpha", 0F, 1F);
                animator.setDuration(2000);
                animator.start();
            }
        },1000);
    }

    @Override
    public void onClick(View v) {
        // Close taps during the fade-in are ignored by the alpha check.
        if (v == closeButton && closeButton.getAlpha() == 1f) {
            DebugLog.log("GameRewardControl","是否触发全屏："+fullScreenTriggered);
            // A pending full-screen ad is shown with refreshed parameters of type "C". The dialog
            // then closes without notifying the listener, because isFromClick is false.
            if (fullScreenTriggered){
                updateRequestParams();
                RequestParams rp = requestParams.withType("C");
                rewardManager.prepareFullScreen();
                rewardManager.showFullScreenAd(activity, rp);
            }
            dismissDialog(false);
        } else if (v == openButton)
            playAd();
        else if (v == acceptProgressBar) {
            // The accept bar dismisses only once its progress has completed. Passing true notifies
            // the dismiss listener.
            if (acceptProgressBar.isComplete())
                dismissDialog(true);
        } else if (v == chestAnimation) {
            // Chest taps are ignored once the opening sequence has started.
            if (!animating)
                playAd();
        }
    }

    /**
     * In no-ad mode the chest opens at once. Otherwise the parameters are refreshed, the ad is
     * prepared, and loadAndPlayAd is called. On error only a toast appears and the chest stays
     * closed, so another tap retries.
     */
    private void playAd() {
        if (noAdMode)
            playChestOpenAnimation();
        else {
            updateRequestParams();
            rewardManager.prepareAd(activity);
            rewardManager.loadAndPlayAd(activity, new AdListener() {
                @Override
                public void onError(AdError error) {
                    Toast.makeText(activity, getContext().getResources().getString(R.string.ji_play_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart(AdCache ac) {
                    chestAnimation.clearAnimation();
                    Toast.makeText(activity, getContext().getResources().getString(R.string.play_video_hint), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(AdCache ac, AdResult res) {
                    // Only records completion; the opening is deferred to onWindowFocusChanged.
                    adPlayed = true;
                }

                @Override
                public void onClose(AdCache ac) {}
            }, requestParams);
        }
    }

    /**
     * adPlayed is cleared before onAdWatched runs, so later focus changes do not open the chest a
     * second time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && adPlayed) {
            adPlayed = false;
            onAdWatched();
        }
    }

    /**
     * animating is set before the post so chest taps are ignored while the opening is queued.
     */
    private void onAdWatched() {
        animating = true;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                playChestOpenAnimation();
            }
        });
    }

    /**
     * Hides the package layout, loads the box2 animation to play once from frame 0, and posts
     * onChestOpened when it ends. Playback starts after 500 ms in ad mode and at once in no-ad
     * mode.
     */
    private void playChestOpenAnimation() {
        animating = true;
        closeButton.clearAnimation();
        packageLayout.setVisibility(View.INVISIBLE);
        packageLayout.setAlpha(0F);
        chestAnimation.setAnimation("box/box2/data.json");
        chestAnimation.setImageAssetsFolder("box/box2/images/");
        chestAnimation.setRepeatCount(0);
        chestAnimation.setFrame(0);
        chestAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        onChestOpened();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        long delay = 0L;
        if (!noAdMode)
            delay = 500L;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chestAnimation.playAnimation();
            }
        }, delay);
    }

    /**
     * Hides the chest and credits the reward. It then reads the balance after crediting, so the
     * total includes the new amount, shows a type "A" banner and the reward page, and starts the
     * counter.
     */
    private void onChestOpened() {
        chestAnimation.setVisibility(View.GONE);
        chestAnimation.setAlpha(0);
        // Example: rewardMoney 0.5 gives (long)(10000 * 0.5) = 5000 passed to addReward.
        long reward = (long)(10000L * rewardMoney);
        rewardManager.addReward(reward);
        RewardReporter.reportReward(1, rewardMoney);
        float money = MoneyUtils.toMoney(rewardManager.getCashBalance());
        totalMoneyText.setText(String.format(getContext().getResources().getString(R.string.user_current_money), money));

        updateRequestParams();
        RequestParams rp = requestParams.withType("A");
        rewardManager.showBanner(activity, adBannerContainer, rp);
        rewardPage.setVisibility(View.VISIBLE);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                animateTotalMoney();
            }
        });
    }

    /**
     * Counts 0 to 100 over 1500 ms with deceleration. Steps 0 to 95 show random values from 0.00
     * to 0.99 (index step % 30). Steps 96 to 100 ramp linearly to the reward. Example: rewardMoney
     * 0.5 shows 0.100 at 96 and 0.500 at 100. String.format uses the default locale, so the
     * decimal separator can vary.
     */
    private void animateTotalMoney() {
        // Random values shown while the counter is spinning
        float[] randomValues = new float[30];
        for (int i = 0; i < randomValues.length; i++)
            randomValues[i] = 1.0f * (int) (Math.random() * 100.0) / 100.0f;

        // The accept bar becomes opaque and restarts here; its completion is what allows onClick
        // to dismiss.
        acceptProgressBar.setVisibility(View.VISIBLE);
        acceptProgressBar.setAlpha(1F);
        acceptProgressBar.restart();

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        long duration = 1500L;
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (int) animation.getAnimatedValue();
                // For steps above 95, the value is rewardMoney/5*(step-95); for example, 0.5 at
                // step 97 gives 0.200.
                if (step <= 95)
                    moneyGetText.setNewText(new SpanUtils().append("$").setFontSize(20)
                            .append(String.format("%.3f", randomValues[step % randomValues.length])).create());
                else if (step <= 100)
                    moneyGetText.setNewText(new SpanUtils().append("$").setFontSize(20)
                            .append(String.format("%.3f", rewardMoney / 5f * (step - 95f))).create());
            }
        });

        // The total text is hidden now and fades in over 1 s once the 1500 ms counter has run.
        totalMoneyText.clearAnimation();
        totalMoneyText.setVisibility(View.GONE);
        totalMoneyText.setAlpha(0F);
        totalMoneyText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from the delayed fade-in is printed and ignored.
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
     * Notifies the listener only for accept-bar exits. While the activity is alive, it triggers
     * the next full-screen ad when the count is one below the threshold, or at or above it with
     * exactly the interval since the last trigger (threshold 3 gives count 2; interval 2 and
     * lastTrigger 3 give count 5), then prepares the next ad. Reset, banner removal and dismiss
     * run either way.
     */
    private void dismissDialog(boolean isFromClick) {
        if (isFromClick) {
            if (dismissListener != null) {
                dismissListener.onNormalRedPkgClose(OnRedPkgDismissListener.TAG.TAG_BOSS);
            }
        }


        if (activity != null && !activity.isFinishing()) {
            int count = rewardManager.getRedPkgCount();
            int lastTrigger = rewardManager.getLastTriggerCount();
            AdConfig adConfig = rewardManager.getAdConfig();
            int adFF = adConfig.getTriggerInterval();
            DebugLog.log("GameRewardControl","计算全屏触发-----------AD开关："+adConfig.isAdEnabled()+"  当前的过关红包个数："+count+" 最后的触发个数："+lastTrigger);

            if (count == rewardManager.getTriggerThreshold() - 1) {
                rewardManager.triggerFullScreen(activity);
            } else if (count >= rewardManager.getTriggerThreshold()
                    && (count - lastTrigger) == adFF){
                rewardManager.triggerFullScreen(activity);
            }

            rewardManager.prepareAd(activity);
        }

        rewardManager.reset();
        rewardManager.removeBanner(adBannerContainer);
        dismiss();
    }

    /**
     * The listener is called only when the dialog closes through the completed accept bar.
     */
    public void setDismissListener(OnRedPkgDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Updates level and cash in the existing requestParams in place, so typed copies made
     * afterwards carry current values.
     */
    private void updateRequestParams() {
        requestParams.putParam("g_level", RewardProvider.getRewardManager().getLevel() + "");
        requestParams.putParam("current_cash", MoneyUtils.toMoney(RewardProvider.getRewardManager().getCashBalance()) + "");
    }
}
