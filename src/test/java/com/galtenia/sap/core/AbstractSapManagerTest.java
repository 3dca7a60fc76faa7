package com.galtenia.sap.core;

import com.galtenia.sap.exception.SAPConfigException;
import com.galtenia.sap.exception.SAPExecuteException;
import com.galtenia.sap.exception.SAPNoFunctionException;
import com.sap.mw.jco.JCO;

import org.junit.BeforeClass;
import org.junit.Test;

import sapserver.SapServer;

import static org.junit.Assert.*;

/**
 * A：全局配置和默认值，连接系统00；B：专有配置，连接系统01，最大连接数1
 */
public class AbstractSapManagerTest {
    private static int runs;

    @BeforeClass
    public static void startServers() {
        for (final String systemNumber : new String[]{"00", "01"}) {
            SapServer.start("localhost", systemNumber).define("Z_ECHO", new SapServer.Body() {
                @Override
                public void run(JCO.ParameterList importList, JCO.ParameterList exportList, JCO.ParameterList tableList) {
                    runs++;
                    exportList.setValue(systemNumber + ":" + importList.getString("IN"), "OUT");
                    tableList.getTable("ROWS").appendRow();
                }
            }).define("Z_FAIL", new SapServer.Body() {
                @Override
                public void run(JCO.ParameterList importList, JCO.ParameterList exportList, JCO.ParameterList tableList) {
                    throw new IllegalStateException("函数失败");
                }
            });
        }
    }

    /**
     * in为null时onBefore返回false
     */
    private static String echo(String manager, String function, final String in) {
        return AbstractSapManager.get(manager).execute(function, new SAPManagerCallback<String>() {
            @Override
            public boolean onBefore(JCO.ParameterList importList, JCO.ParameterList tableList) {
                importList.setValue(in, "IN");
                return in != null;
            }

            @Override
            public String onAfter(JCO.ParameterList exportList, JCO.ParameterList tableList) {
                return exportList.getString("OUT") + "/" + tableList.getTable("ROWS").getNumRows();
            }
        });
    }

    @Test
    public void settingsReadPerNameThenGlobalThenDefault() {
        assertEquals("00:x/1", echo("A", "Z_ECHO", "x"));
        assertEquals("01:x/1", echo("B", "Z_ECHO", "x"));
        assertSame(AbstractSapManager.get("A"), AbstractSapManager.get("A"));
        for (String name : new String[]{"NONE", "BAD"}) {
            try {
                AbstractSapManager.get(name);
                fail(name);
            } catch (SAPConfigException e) {
                // 缺少登录密码 / 最大连接数不是数字
            }
        }
    }

    @Test
    public void secondClientRefusedUntilFirstClosed() {
        AbstractSapManager manager = AbstractSapManager.get("B");
        JCO.Client client = manager.getClient();
        try {
            manager.getClient();
            fail();
        } catch (RuntimeException e) {
            // 连接已用完
        }
        AbstractSapManager.close(client);
        AbstractSapManager.close(manager.getClient());
    }

    @Test
    public void getFunction() {
        assertNotNull(AbstractSapManager.get("A").getFunction("Z_ECHO"));
        try {
            AbstractSapManager.get("A").getFunction("Z_NONE");
            fail();
        } catch (SAPNoFunctionException e) {
            // 没有该函数
        }
    }

    @Test
    public void executeWithCallbackReleasesClient() {
        int before = runs;
        assertNull(echo("B", "Z_ECHO", null));
        assertEquals(before, runs);
        for (String function : new String[]{"Z_NONE", "Z_FAIL"}) {
            try {
                echo("B", function, "x");
                fail(function);
            } catch (SAPExecuteException e) {
                // 没有该函数 / 函数失败
            }
        }
        assertEquals("01:y/1", echo("B", "Z_ECHO", "y"));
    }

    @Test
    public void deprecatedExecuteReleasesClient() {
        AbstractSapManager manager = AbstractSapManager.get("B");
        JCO.Function function = manager.getFunction("Z_ECHO");
        function.getImportParameterList().setValue("z", "IN");
        manager.execute(function);
        assertEquals("01:z", function.getExportParameterList().getString("OUT"));
        try {
            manager.execute(manager.getFunction("Z_FAIL"));
            fail();
        } catch (SAPExecuteException e) {
            // 函数失败
        }
        manager.execute(manager.getFunction("Z_ECHO"));
    }
}
