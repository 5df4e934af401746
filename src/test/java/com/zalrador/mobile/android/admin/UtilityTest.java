/*
 * Pins the formatting helpers with worked values: decimals cut or rounded to text, dollar amounts
 * with negatives in parentheses, timestamps as month/day/year with early or unparsable ones blank,
 * and alternating row colours.
 */
package com.zalrador.mobile.android.admin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilityTest {

    @Test
    public void decimalsAreFormatted() {
        // Cuts toward zero: 12.9 gives 12 and -3.7 gives -3, not -4.
        assertEquals("12", Utility.DecimalToInt("12.9"));
        assertEquals("-3", Utility.DecimalToInt("-3.7"));
        assertEquals("", Utility.DecimalToInt(""));
        // 2.345 rounds up to 2.35. Empty text counts as zero with the scale kept, but non-numeric
        // text gives a bare 0.
        assertEquals("2.35", Utility.DecimalToString("2.345", 2));
        assertEquals("0.00", Utility.DecimalToString("", 2));
        assertEquals("0", Utility.DecimalToString("abc", 2));
        assertEquals("($12.50)", Utility.DecimalToDollars("-12.5", 2));
        assertEquals("7.00", Utility.DecimalToDollars("7", 2));
    }

    @Test
    public void datesAreFormattedAndEarlyOrBadOnesBlank() {
        assertEquals("03/04/2015", Utility.DateParseToString("2015-03-04T10:20:30"));
        // A 1969 date gives a blank, as does text that is not in year-month-day form.
        assertEquals("", Utility.DateParseToString("1969-12-31T00:00:00"));
        assertEquals("", Utility.DateParseToString("03/04/2015"));
    }

    @Test
    public void rowColorsAlternate() {
        // Even rows share one colour, while row 1 and row 4 show two different fixed values.
        assertEquals(Utility.rowColor(0), Utility.rowColor(2));
        assertEquals(0x33003366, Utility.rowColor(1));
        assertEquals(0x336A737D, Utility.rowColor(4));
    }
}
