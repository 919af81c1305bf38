/*
 * Checks UiUtils' geometry, time formatting, weighted random picks and reflective instantiation on
 * plain objects, without a window. The edge tests trace a 40x10 node scaled by 2, once with its
 * 0.5, 0.5 anchor used as the pivot and once without, to show where its position sits in each
 * case.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.fui.tween.EaseType;

import org.junit.Test;

public class UiUtilsTest {

    @Test
    public void edgesAndPlacementFollowThePivotOnlyWhenItIsTheAnchor() {
        BaseGame node = new BaseGame();
        node.setSize(40, 10);
        node.setScale(2);
        node.setPosition(100, 50);
        node.setAnchor(0.5f, 0.5f, true);
        // Scaled, the node is 80x20; with the anchor as pivot, x 100 is its centre, so left is 100
        // - 40 = 60, right 140 and bottom 50 - 10 = 40.
        assertEquals(60, UiUtils.leftEdge(node), 0);
        assertEquals(140, UiUtils.rightEdge(node), 0);
        assertEquals(40, UiUtils.bottomEdge(node), 0);
        assertEquals(100, UiUtils.pivotedX(node, 100), 0);
        UiUtils.setRightX(node, 200);
        // Putting the right edge at 200 puts the centre at 200 - 40 = 160.
        assertEquals(160, node.getX(), 0);
        UiUtils.setOriginPosition(node, 0, 0);
        // Moving the bottom-left corner to 0, 0 puts the pivot at half the scaled size, 40, 10.
        assertEquals(40, node.getX(), 0);
        assertEquals(10, node.getY(), 0);

        node.setAnchor(0.5f, 0.5f, false);
        // Without the pivot flag, the position is the bottom-left corner, so the left edge is x
        // itself.
        assertEquals(40, UiUtils.leftEdge(node), 0);
        UiUtils.setPivotPosition(node, 100, 100);
        // Putting the pivot at 100, 100 puts the corner at 100 - 40 = 60 and 100 - 10 = 90.
        assertEquals(60, node.getX(), 0);
        assertEquals(90, node.getY(), 0);
    }

    @Test
    public void formatTimeWrapsAtADay() {
        // 90061 s is 86400 + 3661, one day plus 1 h 1 min 1 s, and the day is dropped.
        assertEquals("01:01:01", UiUtils.formatTime(90061));
        assertEquals("00:00:59", UiUtils.formatTime(59));
        // 86461 is 86400 + 61, so only 00:01:01 remains.
        assertEquals("00:01:01", UiUtils.formatTime(86461));
    }

    @Test
    public void weightedPicksNeverChooseAZeroWeight() {
        boolean[] seen = new boolean[3];
        // With weights 0, 3 and 1, index 2 has a quarter chance per draw, so 200 draws missing it
        // is about (3/4)^200 and not expected; index 0 must never come up.
        for (int i = 0; i < 200; i++)
            seen[UiUtils.weightedIndex(new int[]{0, 3, 1})] = true;
        assertTrue(!seen[0] && seen[1] && seen[2]);
        // All-zero and empty weights both answer -1.
        assertEquals(-1, UiUtils.weightedIndex(new int[]{0, 0}));
        assertEquals(-1, UiUtils.weightedIndex(new int[0]));
        Array<String> items = Array.with("never", "always");
        for (int i = 0; i < 50; i++)
            assertEquals("always", UiUtils.weightedPick(items, item -> item.equals("never") ? 0 : 5));
    }

    static class Hidden {
        private Hidden() {
        }
    }

    @Test
    public void instantiateUsesPrivateConstructorsAndFirstEnumConstants() {
        // A private no-arg constructor is still used.
        assertNotNull(UiUtils.instantiate(Hidden.class));
        // For an enum, instantiate answers its first constant.
        assertEquals(EaseType.QuadIn, UiUtils.instantiate(EaseType.class));
        try {
            // Integer has no no-arg constructor, so a SerializationException whose message
            // mentions "no-arg" is expected.
            UiUtils.instantiate(Integer.class);
            throw new AssertionError("Integer has no no-arg constructor");
        } catch (SerializationException expected) {
            assertTrue(expected.getMessage().contains("no-arg"));
        }
    }
}
