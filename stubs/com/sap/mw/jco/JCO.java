/*
 * Serves the few JCo 2 members used here from SapServer objects in the same JVM, instead of
 * opening network connections to an SAP system.
 */
package com.sap.mw.jco;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sapserver.SapServer;

/**
 * SAP JCo 2 的替代品（sapjco不在任何仓库中），只含本项目用到的成员，连接同一JVM中的SAP替身{@link SapServer}。
 * 真实部署时由sapjco取代
 */
public class JCO {
    public static final int TYPE_CHAR = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_TIME = 3;
    private static final PoolManager poolManager = new PoolManager();

    public static PoolManager getClientPoolManager() {
        return poolManager;
    }

    /**
     * 添加连接池；不校验登录，所以客户端、账号、密码和语言不使用
     */
    public static synchronized void addClientPool(String alias, int maxConnections, String client, String user,
                                                  String password, String language, String host, String systemNumber) {
        poolManager.pools.put(alias, new Pool(maxConnections, host, systemNumber));
    }

    public static synchronized Client getClient(String alias) {
        Pool pool = poolManager.getPool(alias);
        SapServer server = connect(pool);
        // An exhausted pool throws at once here, whereas JCo 2 pools first wait for a connection
        // to be returned.
        if (pool.used >= pool.maxConnections) {
            throw new IllegalStateException("连接池[" + alias + "]的连接已用完");
        }
        pool.used++;
        return new Client(pool, server);
    }

    public static synchronized void releaseClient(Client client) {
        client.pool.used--;
    }

    private static SapServer connect(Pool pool) {
        SapServer server = SapServer.find(pool.host, pool.systemNumber);
        if (server == null) {
            throw new IllegalStateException("无法连接到SAP系统[" + pool.host + " " + pool.systemNumber + "]");
        }
        return server;
    }

    public static class PoolManager {
        private final Map<String, Pool> pools = new HashMap<String, Pool>();

        public Pool getPool(String alias) {
            return pools.get(alias);
        }
    }

    public static class Pool {
        private final int maxConnections;
        private final String host;
        private final String systemNumber;
        private int used;
        private boolean abapDebug;

        private Pool(int maxConnections, String host, String systemNumber) {
            this.maxConnections = maxConnections;
            this.host = host;
            this.systemNumber = systemNumber;
        }

        public void setAbapDebug(boolean abapDebug) {
            // The flag is only stored and nothing here reads it, whereas in JCo it makes the
            // pool's connections start the ABAP debugger.
            this.abapDebug = abapDebug;
        }
    }

    public static class Client {
        private final Pool pool;
        private final SapServer server;

        private Client(Pool pool, SapServer server) {
            this.pool = pool;
            this.server = server;
        }

        /**
         * 在SAP系统中执行函数，函数中的失败以异常抛出
         */
        public void execute(Function function) {
            server.getFunction(function.name).run(function.importList, function.exportList, function.tableList);
        }
    }

    public static class Repository implements IRepository {
        private final String alias;

        public Repository(String name, String alias) {
            this.alias = alias;
        }

        @Override
        public IFunctionTemplate getFunctionTemplate(final String name) {
            if (connect(poolManager.getPool(alias)).getFunction(name) == null) {
                return null;
            }
            return new IFunctionTemplate() {
                @Override
                public Function getFunction() {
                    return new Function(name);
                }
            };
        }
    }

    public static class Function {
        private final String name;
        private final ParameterList importList = new ParameterList();
        private final ParameterList exportList = new ParameterList();
        private final ParameterList tableList = new ParameterList();

        private Function(String name) {
            this.name = name;
        }

        public ParameterList getImportParameterList() {
            return importList;
        }

        public ParameterList getExportParameterList() {
            return exportList;
        }

        public ParameterList getTableParameterList() {
            return tableList;
        }
    }

    public static class Field {
        private final String name;

        private Field(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 字段按设置的顺序排列；java.sql.Date的值为日期类型，java.sql.Time的值为时间类型，其他为文本
     */
    public static class Record {
        private final List<String> names = new ArrayList<String>();
        protected Map<String, Object> values = new HashMap<String, Object>();

        public int getFieldCount() {
            return names.size();
        }

        public Field getField(int i) {
            return new Field(names.get(i));
        }

        public String getString(int i) {
            return getString(names.get(i));
        }

        public String getString(String name) {
            Object value = values.get(name);
            return value == null ? null : value.toString();
        }

        public int getType(int i) {
            Object value = values.get(names.get(i));
            // The type comes from the Java class of the stored value, not from field metadata as
            // in JCo, so a field that was never set reads as TYPE_CHAR.
            return value instanceof Date ? TYPE_DATE : value instanceof Time ? TYPE_TIME : TYPE_CHAR;
        }

        public void setValue(Object value, String name) {
            // An unknown name adds a new field here, while JCo throws for a name missing from the
            // record's metadata.
            if (!names.contains(name)) {
                names.add(name);
            }
            values.put(name, value);
        }

        /**
         * @return 名称对应的表参数，没有时新建
         */
        public Table getTable(String name) {
            if (values.get(name) == null) {
                setValue(new Table(), name);
            }
            return (Table) values.get(name);
        }
    }

    public static class ParameterList extends Record {
    }

    /**
     * 表：字段的读写都针对当前行
     */
    public static class Table extends Record {
        private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        public int getNumRows() {
            return rows.size();
        }

        public void setRow(int i) {
            values = rows.get(i);
        }

        /**
         * 追加一行并作为当前行
         */
        public void appendRow() {
            values = new HashMap<String, Object>();
            rows.add(values);
        }
    }
}
