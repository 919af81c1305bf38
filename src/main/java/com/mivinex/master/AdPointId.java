/*
 * Names the game's rewarded videos, each with the placement tag that is sent to the SDK.
 */
package com.mivinex.master;

/**
 * The rewarded videos of the game. A video is shown at the slot of its ordinal, and the SDK's
 * reward for that slot comes back as this id.
 */
public enum AdPointId {
    /**
     * Reordering the constants changes their ordinals and so the SDK slots they use.
     */
    VideoBackStep("video_backstep"), Video_Rotate("video_rotate"), Video_ReLive("video_relive");

    public final String tag;

    AdPointId(String tag) {
        this.tag = tag;
    }
}
