package sapserver;

import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.Map;

/**
 * SAP应用服务器的简易替身：在同一JVM中按主机和系统编号启动，只持有启动者定义的函数，不校验登录
 */
public class SapServer {
    private static final Map<String, SapServer> servers = new HashMap<String, SapServer>();
    private final Map<String, Body> functions = new HashMap<String, Body>();

    /**
     * 函数体：读取导入参数，写入导出参数和表
     */
    public interface Body {
        void run(JCO.ParameterList importList, JCO.ParameterList exportList, JCO.ParameterList tableList);
    }

    /**
     * 在主机和系统编号下启动一个没有函数的SAP系统
     */
    public static synchronized SapServer start(String host, String systemNumber) {
        SapServer server = new SapServer();
        servers.put(host + " " + systemNumber, server);
        return server;
    }

    /**
     * @return 主机和系统编号下的SAP系统，没有时为null
     */
    public static synchronized SapServer find(String host, String systemNumber) {
        return servers.get(host + " " + systemNumber);
    }

    public SapServer define(String name, Body body) {
        functions.put(name, body);
        return this;
    }

    /**
     * @return 函数体，没有该函数时为null
     */
    public Body getFunction(String name) {
        return functions.get(name);
    }
}
