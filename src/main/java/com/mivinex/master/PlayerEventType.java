/*
 * Names the player events. The constants carry no data, and each one's name() is exactly the
 * mixed-case spelling written here.
 */
package com.mivinex.master;

public enum PlayerEventType {
    onLanguageChanged, OnSecondTick, OnNewDayComing, VideoReward, onEnterForeground, ScoreUpdate, AddStageIndex,
    BackStepSuccessful, onRotateCountReward, onReLiveReward, RealMoneySwitchChange
}
