/*
 * Checks three static helpers on fixed inputs: removing marks keeps the letters and spaces,
 * replacement edits a StringBuffer in place, and a double is rounded to a number of decimal
 * places.
 */
package com.velvono.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text and number helpers: marks removed from comment text, in-place replacement, rounding.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatHelpersTest {

    @Test
    public void removingMarksKeepsTheLetters() {
        assertEquals("Punctuation counts", RegexParser.removeAllMark("Punctuation, counts!"));
    }

    @Test
    public void replaceRewritesEveryOccurrenceOnce() {
        StringBuffer text = new StringBuffer("a-b-c");
        // The replacement contains the searched text, so the result "a--b--c" shows the scan moves
        // past each insertion instead of matching inside it.
        StyleUtil.replace(text, "-", "--");
        assertEquals("a--b--c", text.toString());
        text = new StringBuffer("x,y,z");
        StyleUtil.replace(text, ",", " and ");
        assertEquals("x and y and z", text.toString());
    }

    @Test
    public void doubleRoundsToTheGivenPlaces() {
        // 1.23456 rounded to 2 places gives 1.23; a delta of 0 requires that exact double.
        assertEquals(1.23, Utils.floatFormat(1.23456, 2), 0);
    }
}
