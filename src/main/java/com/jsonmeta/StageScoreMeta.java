/*
 * Stage targets and spawn weights from JSON; with a 10, b 5 and c 3, stage 4 gives 160 + 20 - 3 =
 * 177, cut to 170.
 */
package com.jsonmeta;

/**
 * The stages' targets, totals of the score: scoreList for the first stages, then
 * a*s*s + b*s - c for stage s, cut to tens; and each stage's spawn weights of the block groups,
 * the last row for every later stage.
 */
public class StageScoreMeta {
    public long[] scoreList;
    public ScoreFactor scoreFactor;
    public int[][] blockChanceList;

    public static class ScoreFactor {
        public double a;
        public double b;
        public double c;
    }
}
