package com.sap.mw.jco;

/**
 * SAP JCo 2 的替代品（sapjco不在任何仓库中）：函数库，真实部署时由sapjco取代
 */
public interface IRepository {
    /**
     * @param name 函数名称
     * @return 函数模板，SAP系统中没有该函数时为null
     */
    IFunctionTemplate getFunctionTemplate(String name);
}
