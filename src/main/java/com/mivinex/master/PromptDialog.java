/*
 * Shows a one-line prompt dialog. The constructor builds the view from a UI package, applies the
 * current language, sets the text and plays a click sound, and onShow then animates it into place.
 * onShow starts the dialog transparent at 0.9 scale, 35% of the view height down, and tweens scale
 * and alpha to 1 over 0.6 s while moving it 60 units on y. A further 30-unit move on y follows
 * after a 0.6 s delay. onClose reapplies the current font and returns false if no view was built.
 */
package com.mivinex.master;

import com.ui.BaseDialog;
import com.ui.UiNode;
import com.fui.tween.TweenBuilder;
import com.fui.tween.Tween;
import com.fui.tween.EaseType;
import com.ui.UiUtils;

public class PromptDialog extends BaseDialog {
	private String logTag;
	private String tag = "BigTis";
	private Player player = ((GameContext)game).playerModel;
	/**
	 * initView must run first, since contentView only exists after initFUI.
	 */
	public PromptDialog( String content) {

		initView();

		contentView.applyLanguage(game.getLanguage());
		setButtonText(content);
		game.timers.play("common/sound/sound_normal_click");
	}
	void initView() {
		initFUI("common/新通用提示");
		show(game.getViewWidth(), getHeight());

	}

	public void setValue(String key, Object value) {
		contentView.setValue(key, value);
		contentView.refresh();
	}
	public void setButtonText(String text) {
		contentView.setText(text,true);
	}

	@Override
	public boolean onClose(UiNode.UiTextEntry entry, boolean destroy) {
		// Without a view there is nothing to refresh, so the close handler reports false.
		if(contentView==null)
		{
			return false;
		}
		refreshLanguage();
		return true;
	}
	void refreshLanguage() {
		String language = game.getLanguage();
		String font = game.getFontKey();
		contentView.applyFont(font);
		if(UiUtils.loggingEnabled) {
			UiUtils.logDebug(tag,"调用多语言", logTag,language,font);
		}
	}
	/**
	 * 显示动画
	 * 使用缓动管理器同时播放多个动画
	 */
	@Override
	protected void onShow() {
		super.onShow();
		// The layout is reset before pivot, scale, alpha and position are set, so each showing
		// starts from the same values.
		resetLayout();
		setPivot(0.5f, 0f);
		setScale(0.9f);
		// 淡入
		setAlpha(0.0f);
		setPosition(0f, game.getViewHeight()*0.35f);
		// The scale, fade and first move sequences start together and each lasts 0.6 s, so they
		// finish at the same moment.
		addTween(TweenBuilder.sequence(
				TweenBuilder.delay(0f),
				TweenBuilder.scaleTo( 0.6f, 1f, EaseType.QuintOut)
		));
		addTween(TweenBuilder.sequence(
				TweenBuilder.delay(0f),
				TweenBuilder.fadeTo(0.6f,1f,EaseType.QuintOut)
		));

		//从上方掉落
		addTween(TweenBuilder.sequence(
				TweenBuilder.delay(0f),
				TweenBuilder.moveBy( 0.6f, 0f,-60f, EaseType.QuintOut)
		));

		//晃悠两下
        addTween(TweenBuilder.sequence(
            TweenBuilder.delay(0.6f),
            TweenBuilder.moveBy( 0.8f, 0f,    -30f, EaseType.QuadInOut)
        ));

         // This sequence starts after the same 0.6 s delay as the second move and ends by calling
         // onTweenComplete and finish.
         addTween(TweenBuilder.sequence(
             TweenBuilder.delay(0.6f),
             TweenBuilder.tweenTo( 0.8f, 0f),
             TweenBuilder.call(PromptDialog::onTweenComplete),
             TweenBuilder.finish()
         ));
	}
    private static void onTweenComplete(Tween tween){
    }

}
