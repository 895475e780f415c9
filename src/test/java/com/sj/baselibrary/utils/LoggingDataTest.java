/*
 * Writes one line of each kind through LoggingData's static writers, then reads back the day's log
 * file through StandInRule.log(). It checks the line count, the timestamp prefix and the ending
 * each writer adds.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggingDataTest {

    @Test
    public void linesGoToTheDaysLogFile() throws Exception {
        LoggingData.writeState(LoggingData.LOW_BAT);
        LoggingData.writeState(99);
        LoggingData.writeGPSinfo(9, 7.4f);
        LoggingData.writeLocation(22.5f, 113.75f, 90);
        LoggingData.write("go");
        String[] lines = StandInRule.log().split("\n");
        assertEquals(5, lines.length);
        for (String line : lines) {
            // Every line starts with a 12-character time of day, from hours to milliseconds,
            // followed by a space.
            assertTrue(line, line.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d .*"));
        }
        // The banner is those 13 characters, then 21 dashes, a 4-character state text and 21 more
        // dashes.
        assertTrue(lines[0].matches(".{13}-{21}.{4}-{21}"));
        assertTrue(lines[1].endsWith(" ===> 9"));
        assertTrue(lines[2].endsWith(" ===> 7.4"));
        assertTrue(lines[3].contains("[22.5 , 113.75]"));
        assertTrue(lines[3].endsWith(":90 "));
        assertTrue(lines[4].endsWith(" ---------------------go---------------------"));
    }
}
