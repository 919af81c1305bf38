/*
 * Show it with show(base) after calling setTotal and setCallback. The texts are filled from total
 * and the reward. Cancel and outside touches are off, so the collect button is the only way out.
 * onClick hands total plus reward to the callback and then dismisses.
 */
package com.rallevik.cash.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.multilan.BaseDialog;
import com.rallevik.cash.R;

/**
 * Coin reward for a red bubble: shows the coins won and the new total, and hands the new total to
 * the callback when the player collects them.
 */
public class CoinRewardDialog extends BaseDialog implements View.OnClickListener {

    private TextView rewardText;
    private TextView totalText;

    private long total;
    private long reward;
    private RewardCallback callback;

    public CoinRewardDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coin_reward);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rewardText = findViewById(R.id.tv_coin_reward_get);
        totalText = findViewById(R.id.tv_coin_reward_total);
        findViewById(R.id.tv_coin_reward_collect).setOnClickListener(this);
    }

    /** The coins held before this reward. */
    public void setTotal(long total) {
        this.total = total;
    }

    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    public void show(long base) {
        reward = base;
        // show() must come before the texts, because the TextViews are looked up in onCreate,
        // which runs on the first show; before that they are null.
        show();
        rewardText.setText(getContext().getString(R.string.coin_reward_get, reward));
        totalText.setText(getContext().getString(R.string.coin_reward_total, total + reward));
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // With total 120 and reward 30, the callback gets 150. With no callback set, the
            // dialog still closes.
            callback.run(total + reward);
        }
        dismiss();
    }
}
