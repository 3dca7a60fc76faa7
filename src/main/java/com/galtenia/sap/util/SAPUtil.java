/*
 * Converts JCo records and tables into plain Java maps and lists of strings, passing every field
 * value through format so date and time values lose their separators. tableToList walks each row
 * through recordToList and pairs the rows with a column-name index.
 */
package com.galtenia.sap.util;

import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPUtil {

    /**
     * 把Record转成Map
     *
     * @param record
     * @return
     */
    public static Map<String, String> recordToMap(JCO.Record record) {
        // Field names are map keys, so a repeated name keeps only the last field's value.
        Map<String, String> data = new HashMap<String, String>();
        String fieldName;
        String fieldValue;
        for (int i = 0; i < record.getFieldCount(); i++) {
            fieldName = record.getField(i).getName();
            fieldValue = getFormatValue(record, i);
            data.put(fieldName, fieldValue);
        }
        return data;
    }

    /**
     * 把Record数据转成List
     *
     * @param record
     * @return
     */
    public static List<String> recordToList(JCO.Record record) {
        List<String> data = new ArrayList<String>();
        String fieldValue;
        for (int i = 0; i < record.getFieldCount(); i++) {
            fieldValue = getFormatValue(record, i);
            data.add(fieldValue);
        }
        return data;
    }

    /**
     * 把Table数据转成List
     *
     * @param table
     * @return 格式：[对应属性Map，所有数据List]
     */
    public static List<Object> tableToList(JCO.Table table) {
        // Column name to position, letting callers find a column inside each row list.
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < table.getFieldCount(); i++) {
            map.put(table.getField(i).getName(), i);
        }
        List<List<String>> data = new ArrayList<List<String>>();
        for (int i = 0; i < table.getNumRows(); i++) {
            // A table is read as the record of its current row, so the cursor must move before
            // each read; it is left on the last row afterwards.
            table.setRow(i);
            data.add(recordToList(table));
        }

        // Fixed-size two-element list: element 0 is the column index map, element 1 the rows; an
        // empty table gives a filled map and an empty row list.
        return Arrays.asList(map, data);
    }

    /**
     * 获取格式化的值
     *
     * @param record
     * @param i
     * @return
     */
    public static String getFormatValue(JCO.Record record, int i) {
        return format(record.getString(i), record.getType(i));
    }

    /**
     * 数据格式化<br>
     * 日期类型去掉分隔符"-"，时间类型去掉分隔符":"，其他类型原样返回
     *
     * @param value 值
     * @param type  格式
     * @return 处理后的格式
     */
    public static String format(String value, int type) {
        // Null passes through unchanged, as do types other than date and time; a time value
        // "10:15:00" becomes "101500".
        String data = value;
        if (value != null) {
            switch (type) {
                case JCO.TYPE_DATE:
                    data = value.replace("-", "");
                    break;
                case JCO.TYPE_TIME:
                    data = value.replace(":", "");
                    break;
            }
        }
        return data;
    }
}
