/*
 * Outcomes of game checks. Only Ok counts as success through isOk; every other constant is a
 * reason for failure.
 */
package com.mivinex.master;

/**
 * The answer of a game check; its name is the key of its text.
 */
public enum ResultCode {
    Ok, Invalid, NotFinishTargetScore, NotFinishStageFullLine, StageNotStart, BlockHistoryEmpty, RoundBackStepLimit;

    public boolean isOk() {
        return this == Ok;
    }
}
