/*
 * Declares the two hooks, initView and setData, that both base activities implement as empty
 * methods.
 */
package com.elritia.hairdress.design.basic;

public interface BasicInterface {
    void initView();
    void setData();
}
