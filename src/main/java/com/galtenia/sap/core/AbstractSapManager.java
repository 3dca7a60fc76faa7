/*
 * Manages one named SAP connection setup. A concrete manager supplies a name, and constructing it
 * reads that name's settings from the SAP resource bundle, registers a JCo client pool and
 * function repository, and stores the instance in a shared cache. Callers look up a function
 * template through the repository, then run it on a client borrowed from the pool, which is always
 * released afterwards. The callback form of execute lets a caller fill import and table parameters
 * before the call and read export and table results after it. Pool creation and cache updates
 * happen under one static lock.
 */
package com.galtenia.sap.core;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.galtenia.sap.exception.SAPConfigException;
import com.galtenia.sap.exception.SAPExecuteException;
import com.galtenia.sap.exception.SAPNoFunctionException;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class AbstractSapManager {
    /**
     * Loaded once at class initialisation; each lookup below joins a manager name or the global
     * prefix with one of the key suffixes.
     */
    private static final ResourceBundle resource = ResourceBundle.getBundle("SAP");
    /**
     * Prefix consulted when a manager has no setting of its own, e.g. "__SAP.System_Host" serves
     * every manager lacking its own host entry.
     */
    private static final String GLOBAL_NAME = "__SAP";
    private static final String KEY_ENABLE_ABAP_DEBUG = ".Enable_Abap_Debug";
    private static final String KEY_MAX_CONNECTION_COUNT = ".Max_Connection_Count";
    private static final String KEY_SYSTEM_NO = ".System_No";
    private static final String KEY_SYSTEM_HOST = ".System_Host";
    private static final String KEY_SYSTEM_LANGUAGE = ".System_Language";
    private static final String KEY_LOGIN_PASSWORD = ".Login_Password";
    private static final String KEY_LOGIN_ACCOUNT = ".Login_Account";
    private static final String KEY_LOGIN_CLIENT = ".Login_Client";
    /**
     * Shared monitor for the constructor and get(); Java monitors are reentrant, so get() can
     * construct a manager while already holding it.
     */
    public static Object lock = new Object();
    protected static final String POOL_NAME_PREFIX = "POOL_";
    protected static final String REPOSITORY_NAME_PREFIX = "REPOSITORY_";
    /**
     * Maps a manager name to its most recently constructed instance; the constructor writes here,
     * so a second manager with the same name replaces the first.
     */
    protected static final Map<String, AbstractSapManager> cache = new HashMap<String, AbstractSapManager>();
    private IRepository repository;
    /**
     * Field initialisers run before the constructor body, so name is set before getValue uses it;
     * because this happens during base-class construction, getName must not rely on subclass
     * fields assigned in a subclass constructor.
     */
    private String name = getName();
    private static Logger logger = Logger.getLogger(AbstractSapManager.class);

    protected AbstractSapManager() {
        synchronized (lock) {
            JCO.PoolManager pm = JCO.getClientPoolManager();
            // The pool is created only once per pool name; later managers with the same name reuse
            // it, and its settings are not read again.
            if (pm.getPool(getPoolName()) == null) {
                // Client, account, password and host have no default, so a missing entry throws
                // SAPConfigException here; language falls back to EN and system number to 00.
                JCO.addClientPool(getPoolName(), // Alias for this pool
                        getMaxConnectionCount(), getValue(KEY_LOGIN_CLIENT, null, "客户端"),// SAP Client
                        getValue(KEY_LOGIN_ACCOUNT, null, "登录账号"), // SAP User
                        getValue(KEY_LOGIN_PASSWORD, null, "登录密码"), getValue(KEY_SYSTEM_LANGUAGE, "EN", "系统语言"), // Language
                        getValue(KEY_SYSTEM_HOST, null, "系统地址"), // SAPApplicationServer
                        // Host name
                        getValue(KEY_SYSTEM_NO, "00", "系统编号")); // System number
                JCO.Pool pool = pm.getPool(getPoolName());
                if (pool != null) {
                    // Any value other than a case-insensitive "true" leaves ABAP debugging off.
                    pool.setAbapDebug("true".equalsIgnoreCase(getValue(KEY_ENABLE_ABAP_DEBUG, "false", "Abap调试")));
                }
            }
            // A new repository is built on every construction, even when the pool already existed.
            repository = new JCO.Repository(getRepositoryName(), getPoolName());
            cache.put(name, this);
        }
    }

    public JCO.Client getClient() {
        return JCO.getClient(getPoolName());
    }

    /**
     * Throws SAPNoFunctionException when the repository has no template for the name, rather than
     * returning null.
     */
    public JCO.Function getFunction(String name) {
        IFunctionTemplate template = repository.getFunctionTemplate(name);
        // 做安全处理，当SAP函数不存在时，不会出现空指针异常
        if (template == null) {
            throw new SAPNoFunctionException("检索SAP中名称为[" + name + "]的函数时，发生意外，请检查。。。");
        }
        return template.getFunction();
    }

    /**
     * 使用此种方式执行SAP动作，要传递Function对象
     *
     * @param fun
     * @throws SAPExecuteException
     */
    @Deprecated
    public void execute(JCO.Function fun) throws SAPExecuteException {
        // Declared outside the try so finally can release whatever was obtained; if getClient
        // throws, client stays null and close does nothing.
        JCO.Client client = null;
        try {
            client = JCO.getClient(getPoolName());
            client.execute(fun);
        } catch (Exception e) {
            // Runtime failures are wrapped too, so callers only ever see SAPExecuteException.
            throw new SAPExecuteException("SAP函数执行时发生例外", e);
        } finally {
            // 释放SAP连接
            close(client);
        }
    }

    /**
     * Null-safe release, so finally blocks can call it whether or not a client was acquired.
     */
    public static void close(JCO.Client client) {
        if (client != null) {
            JCO.releaseClient(client);
        }
    }

    /**
     * Recomputed from getName on each call; for name ERP this gives POOL_ERP, and the repository
     * name is REPOSITORY_ERP.
     */
    public String getPoolName() {
        return POOL_NAME_PREFIX + getName();
    }

    public String getRepositoryName() {
        return REPOSITORY_NAME_PREFIX + getName();
    }

    /**
     * 管理器的唯一名称，同时作为配置项的前缀
     *
     * @return
     */
    public abstract String getName();

    /**
     * Defaults to 20 connections; text that Integer.parseInt rejects is logged and rethrown as
     * SAPConfigException.
     */
    private int getMaxConnectionCount() {
        String value = getValue(KEY_MAX_CONNECTION_COUNT, "20", "最大活动连接数");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            logger.debug("最大活动连接数非法（应为大于零的自然数）：" + value);
            throw new SAPConfigException("最大活动连接数应为大于零的自然数", e);
        }
    }

    /**
     * 根据读取到的限定，从配置文件中读取对应的配置项
     *
     * @param key 配置的类型
     * @return
     * @throws SAPConfigException
     */
    private String getValue(String key, String defaultValue, String description) {
        // Resolution order is the manager-specific key, then the global key, then the default;
        // with no default the lookup throws. For name ERP and key .System_No it tries
        // ERP.System_No, then __SAP.System_No, then "00".
        String value = null;
        description = new StringBuilder("<").append(description).append(">").toString();
        if (resource.containsKey(name + key)) {
            value = resource.getString(name + key);
            // The password is masked in the log; every other value is logged as read.
            logger.info("读取到" + description + "配置为：" + (KEY_LOGIN_PASSWORD.equals(key) ? "******" : value));
        } else {
            if (resource.containsKey(GLOBAL_NAME + key)) {
                value = resource.getString(GLOBAL_NAME + key);
                logger.info("没有针对[" + name + "]的专有" + description + "配置，读取到全局配置为：" + (KEY_LOGIN_PASSWORD.equals(key) ? "******" : value));
            } else {
                if (defaultValue != null) {
                    value = defaultValue;
                    logger.info("没有有效的" + description + "配置，启用默认值：" + value);
                } else {
                    throw new SAPConfigException("没有有效的" + description + "配置，请检查！");
                }
            }
        }
        return value;
    }

    /**
     * The function is looked up before a client is taken, so an unknown name never borrows a
     * connection. If onBefore returns false, the call is skipped and null returned, with the
     * client still released. onAfter receives the same table list, now holding what SAP returned.
     */
    public <T> T execute(String funName, SAPManagerCallback<T> callback) {
        JCO.Client client = null;
        try {
            JCO.Function fun = getFunction(funName);
            client = JCO.getClient(getPoolName());
            if (!callback.onBefore(fun.getImportParameterList(), fun.getTableParameterList())) {
                return null;
            }
            client.execute(fun);
            return callback.onAfter(fun.getExportParameterList(), fun.getTableParameterList());
        } catch (Exception e) {
            // Also catches SAPNoFunctionException and anything thrown by either callback, wrapping
            // them all.
            throw new SAPExecuteException("执行期间出现例外，请检查", e);
        } finally {
            // 释放SAP连接
            close(client);
        }
    }

    /**
     * 获取对应的SapMananger，如果没有就自动添加一个，以原生的方式使用
     *
     * @param name
     * @return
     */
    public static AbstractSapManager get(final String name) {
        // Creation and lookup share the lock, so concurrent get calls for one name build at most
        // one manager; the constructor already registers the new instance, so the put repeats that
        // entry.
        synchronized (lock) {
            if (!cache.containsKey(name)) {
                cache.put(name, new AbstractSapManager() {
                    @Override
                    public String getName() {
                        return name;
                    }
                });
            }
            return cache.get(name);
        }
    }

}
