/*
 * Scoring tables from JSON; the three line arrays share one index, so clearing two lines reads
 * entry 1 of each.
 */
package com.jsonmeta;

/**
 * The score of a placement: scorePerBlock a cell, and for k lines cleared lineScores[k-1], with
 * its sound and its rating image ("" for none).
 */
public class ScoreMeta {
    public int scorePerBlock;
    public int[] lineScores;
    public String[] lineSounds;
    public String[] lineRates;
}
