/*
 * Wraps a single function name string, which reads as null until set.
 */
package com.renlario.im.vo.me.charge;

public class FuncVo {
    private String funcName;

    public String getFuncName() { return funcName; }
    public void setFuncName(String funcName) { this.funcName = funcName; }
}
