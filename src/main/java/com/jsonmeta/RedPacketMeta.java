/*
 * Red-packet tables loaded from JSON: one array for each AB group, each rule giving its thresholds
 * and the rewards that apply once the player reaches them.
 */
package com.jsonmeta;

/**
 * The red-packet rules of AB groups A and B, each in ascending order of money and gold: the rule
 * of a player is the last one whose money (whole units) or gold the player has reached.
 */
public class RedPacketMeta {
    public RuleConfig[] configA;
    public RuleConfig[] configB;

    public static class RuleConfig {
        public int index;
        /**
         * money is in whole units and stageCash in 1/10000 units, so a money of 1 matches a
         * stageCash of 10000.
         */
        public double money;
        public long gold;
        /** Stages between two stage red packets. */
        public int stageInterval;
        /** The chance, 0 to 1, of a red bubble in a stage. */
        public double bubbleChance;
        /** The cash of a stage red packet, in 1/10000 units. */
        public long stageCash;
        /** The gold a tapped red bubble gives. */
        public long bubbleGold;
    }
}
