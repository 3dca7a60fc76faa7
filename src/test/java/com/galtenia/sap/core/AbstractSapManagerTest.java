/*
 * Tests AbstractSapManager against two in-process SAP servers that are started once for the class,
 * on localhost systems 00 and 01. Each server defines Z_ECHO and Z_FAIL. Z_ECHO prefixes the input
 * with its system number, counts its runs and appends one ROWS row. Z_FAIL always throws. Managers
 * are fetched by name from configuration, and the tests judge it only through echo results, thrown
 * exceptions and log output. Several tests reuse manager B, whose single connection exposes any
 * client left unreleased: the next getClient or call on B fails.
 */
package com.galtenia.sap.core;

import com.galtenia.sap.exception.SAPConfigException;
import com.galtenia.sap.exception.SAPExecuteException;
import com.galtenia.sap.exception.SAPNoFunctionException;
import com.sap.mw.jco.JCO;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import sapserver.SapServer;

import java.io.StringWriter;

import static org.junit.Assert.*;

/**
 * A：全局配置和默认值，连接系统00；B：专有配置，连接系统01，最大连接数1
 */
public class AbstractSapManagerTest {
    /**
     * Counts Z_ECHO runs on both servers, so a test can prove that a call never reached SAP; it is
     * read on the test thread after calls return, because the servers run function bodies on the
     * calling thread.
     */
    private static int runs;

    @BeforeClass
    public static void startServers() {
        for (final String systemNumber : new String[]{"00", "01"}) {
            // The loop variable is captured, so each Z_ECHO reports which system answered, e.g.
            // "00:x".
            SapServer.start("localhost", systemNumber).define("Z_ECHO", new SapServer.Body() {
                @Override
                public void run(JCO.ParameterList importList, JCO.ParameterList exportList, JCO.ParameterList tableList) {
                    runs++;
                    exportList.setValue(systemNumber + ":" + importList.getString("IN"), "OUT");
                    // Exactly one row per run, so the "/1" suffix in echo results shows that each
                    // call gets a fresh table list.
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
        // Builds "OUT/rows" such as "01:x/1"; a false onBefore makes execute skip the call, which
        // the tests see as a null result and an unchanged runs.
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
        // A reaches system 00 and B reaches system 01, each through one Z_ECHO run.
        assertEquals("00:x/1", echo("A", "Z_ECHO", "x"));
        assertEquals("01:x/1", echo("B", "Z_ECHO", "x"));
        // Managers are cached per name, so a repeated get returns the same instance.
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
    public void passwordNotLogged() {
        StringWriter log = new StringWriter();
        Appender appender = new WriterAppender(new SimpleLayout(), log);
        // Captures the manager's log while C is built; the password may appear only as the
        // placeholder <登录密码>, never as the configured text.
        Logger.getLogger(AbstractSapManager.class).addAppender(appender);
        AbstractSapManager.get("C");
        Logger.getLogger(AbstractSapManager.class).removeAppender(appender);
        assertTrue(log.toString().contains("<登录密码>"));
        assertFalse(log.toString().contains("C_SECRET"));
    }

    @Test
    public void concurrentGetBuildsOneManager() throws InterruptedException {
        // 每条日志停20毫秒，让其他线程在管理器建成之前进入get
        Appender slow = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(AbstractSapManager.class).addAppender(slow);
        // Four threads call get("D") at once, and each must receive the instance the main thread
        // gets afterwards, so a second manager built in the race fails assertSame; join makes the
        // array writes visible here.
        final AbstractSapManager[] managers = new AbstractSapManager[4];
        Thread[] threads = new Thread[managers.length];
        for (int i = 0; i < threads.length; i++) {
            final int index = i;
            threads[i] = new Thread() {
                @Override
                public void run() {
                    managers[index] = AbstractSapManager.get("D");
                }
            };
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        Logger.getLogger(AbstractSapManager.class).removeAppender(slow);
        for (AbstractSapManager manager : managers) {
            assertSame(AbstractSapManager.get("D"), manager);
        }
    }

    @Test
    public void secondClientRefusedUntilFirstClosed() {
        // While the first client is held, a second getClient must be refused; after close(client)
        // a new client can be taken and closed again, which leaves B's pool free for later tests.
        AbstractSapManager manager = AbstractSapManager.get("B");
        JCO.Client client = manager.getClient();
        try {
            manager.getClient();
            fail();
        } catch (RuntimeException e) {
            // 连接已用完
        }
        // Without this release, the next getClient here and later calls on B would be refused.
        AbstractSapManager.close(client);
        AbstractSapManager.close(manager.getClient());
    }

    @Test
    public void getFunction() {
        // A name the server defines yields a function, and any other name throws
        // SAPNoFunctionException.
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
        // A null input makes onBefore return false, so Z_ECHO must not run and runs stays the
        // same.
        assertNull(echo("B", "Z_ECHO", null));
        assertEquals(before, runs);
        // Both an unknown function and a function that throws inside SAP surface as
        // SAPExecuteException.
        for (String function : new String[]{"Z_NONE", "Z_FAIL"}) {
            try {
                echo("B", function, "x");
                fail(function);
            } catch (SAPExecuteException e) {
                // 没有该函数 / 函数失败
            }
        }
        // Succeeds only if each failed call above released B's single connection.
        assertEquals("01:y/1", echo("B", "Z_ECHO", "y"));
    }

    @Test
    public void deprecatedExecuteReleasesClient() {
        AbstractSapManager manager = AbstractSapManager.get("B");
        // The deprecated execute takes a prepared function, so the test fills IN itself and reads
        // OUT directly, without a row-count suffix.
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
        // A further call on B shows that the failed call released the connection.
        manager.execute(manager.getFunction("Z_ECHO"));
    }
}
