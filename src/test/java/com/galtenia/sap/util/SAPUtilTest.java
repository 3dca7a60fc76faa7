/*
 * Checks how SAPUtil turns JCO records and tables into strings. Dates and times lose their
 * separators, and text is kept as is. Records are read from the table's current row, while
 * tableToList pairs a field-name-to-column-index map with the rows.
 */
package com.galtenia.sap.util;

import com.sap.mw.jco.JCO;

import java.sql.Date;
import java.sql.Time;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class SAPUtilTest {

    @Test
    public void recordsAndTablesLoseDateAndTimeSeparators() {
        JCO.Table table = new JCO.Table();
        // After this loop the current row is the second one, so recordToMap and recordToList are
        // expected to return the 2026-12-31 values.
        for (String day : new String[]{"2026-01-02", "2026-12-31"}) {
            table.appendRow();
            table.setValue("A-B:C", "TEXT");
            table.setValue(Date.valueOf(day), "DATE");
            table.setValue(Time.valueOf("08:09:10"), "TIME");
        }
        Map<String, String> record = new HashMap<String, String>();
        record.put("TEXT", "A-B:C");
        record.put("DATE", "20261231");
        record.put("TIME", "080910");
        assertEquals(record, SAPUtil.recordToMap(table));
        assertEquals(Arrays.asList("A-B:C", "20261231", "080910"), SAPUtil.recordToList(table));

        Map<String, Integer> fields = new HashMap<String, Integer>();
        fields.put("TEXT", 0);
        fields.put("DATE", 1);
        fields.put("TIME", 2);
        List<List<String>> rows = Arrays.asList(Arrays.asList("A-B:C", "20260102", "080910"),
                Arrays.asList("A-B:C", "20261231", "080910"));
        assertEquals(Arrays.asList(fields, rows), SAPUtil.tableToList(table));
    }

    @Test
    public void formatLeavesNullAndOtherTypes() {
        // format returns null for null and leaves other types unchanged, even when the text
        // contains - or :.
        assertNull(SAPUtil.format(null, JCO.TYPE_DATE));
        assertEquals("12:00-01", SAPUtil.format("12:00-01", JCO.TYPE_CHAR));
    }
}
