package com.galtenia.sap.core;

import com.sap.mw.jco.JCO;

public interface SAPManagerCallback<T> {
    /**
     * 用于对调用前参数的处理
     *
     * @param importList
     * @param tableList
     * @return true继续，false不继续
     * @throws Exception
     */
    boolean onBefore(JCO.ParameterList importList, JCO.ParameterList tableList) throws Exception;

    /**
     * 用于调用后对于返回值的处理
     *
     * @param exportList
     * @param tableList
     * @return
     * @throws Exception
     */
    T onAfter(JCO.ParameterList exportList, JCO.ParameterList tableList) throws Exception;
}
