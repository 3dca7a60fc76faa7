/*
 * Runs a demo from start to finish. It starts an in-process SAP server on localhost with system
 * number 00 and defines Z_GET_ORDERS there, which makes up orders for a customer. It then calls
 * that function through the manager named EXAMPLE, passing the first program argument as the
 * customer. Last, it prints the export parameters and the ORDERS table as SAPUtil converts them.
 * The server is started before the call so that the JCO lookup by host and system number can find
 * it.
 */
package com.galtenia.sap.example;

import com.galtenia.sap.core.AbstractSapManager;
import com.galtenia.sap.core.SAPManagerCallback;
import com.galtenia.sap.util.SAPUtil;
import com.sap.mw.jco.JCO;

import java.sql.Date;
import java.sql.Time;

import sapserver.SapServer;

/**
 * 示例：在localhost、系统编号00启动SAP替身，定义查询客户订单的函数，再通过AbstractSapManager调用它
 */
public class OrderExample {
    public static void main(final String[] args) {
        SapServer.start("localhost", "00").define("Z_GET_ORDERS", new SapServer.Body() {
            @Override
            public void run(JCO.ParameterList importList, JCO.ParameterList exportList, JCO.ParameterList tableList) {
                String customer = importList.getString("KUNNR");
                // Between 1 and 3 orders, taken from the customer's length: "10001" has 5
                // characters, and 5 % 3 + 1 = 3.
                int count = customer.length() % 3 + 1;
                JCO.Table orders = tableList.getTable("ORDERS");
                for (int i = 1; i <= count; i++) {
                    // The % 28 + 1 keeps the day between 1 and 28, which are all valid days in
                    // November.
                    int day = Math.abs(customer.hashCode() + i) % 28 + 1;
                    orders.appendRow();
                    orders.setValue(customer + "-" + i, "VBELN");
                    orders.setValue(Date.valueOf("2026-11-" + day), "ERDAT");
                    // The hour runs from 9 to 11 and the minute is day * 2 (2 to 56), so both stay
                    // in range; for example, day 5 with i = 1 gives "9:10:00".
                    orders.setValue(Time.valueOf((8 + i) + ":" + (day * 2) + ":00"), "ERZET");
                }
                exportList.setValue(customer, "KUNNR");
                exportList.setValue(count, "COUNT");
            }
        });
        AbstractSapManager.get("EXAMPLE").execute("Z_GET_ORDERS", new SAPManagerCallback<Void>() {
            @Override
            public boolean onBefore(JCO.ParameterList importList, JCO.ParameterList tableList) {
                // Needs one program argument, the customer number.
                importList.setValue(args[0], "KUNNR");
                return true;
            }

            @Override
            public Void onAfter(JCO.ParameterList exportList, JCO.ParameterList tableList) {
                System.out.println("导出参数：" + SAPUtil.recordToMap(exportList));
                System.out.println("订单表：" + SAPUtil.tableToList(tableList.getTable("ORDERS")));
                return null;
            }
        });
    }
}
