package com.sap.mw.jco;

/**
 * SAP JCo 2 的替代品（sapjco不在任何仓库中）：函数模板，真实部署时由sapjco取代
 */
public interface IFunctionTemplate {
    /**
     * @return 参数列表为空的新函数
     */
    JCO.Function getFunction();
}
