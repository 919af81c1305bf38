/*
 * Plain holder whose public fields are filled from outside. Nothing here reads, checks or defaults
 * them, so a field that is never assigned stays null. PlayerModule.init copies the whole object
 * into each module's meta field.
 */
package com.mivinex.master;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.jsonmeta.BlockGroupMeta;
import com.jsonmeta.GuideStageMeta;
import com.jsonmeta.RedPacketMeta;
import com.jsonmeta.ScoreMeta;
import com.jsonmeta.StageScoreMeta;

/**
 * The game's metadata, read from res/jsonmeta/GameData2.json: the block groups (their ids in
 * spawn-weight order and their shapes), the score tables, the stage targets and spawn weights, the
 * guide stages and the red-packet rules.
 */
public class GameData2 {
    public Array<String> m_groupIdList;
    public ObjectMap<String, BlockGroupMeta> m_blockGroupMetas;
    public ScoreMeta m_scoreMeta;
    public GuideStageMeta m_guideMeta;
    public StageScoreMeta m_stageScoreMeta;
    public RedPacketMeta m_redPacketMeta;
}
