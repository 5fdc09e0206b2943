/*
 * Pairs the two halves of a split subnet. The constructor sets nothing, so first and second stay
 * null until the caller assigns them.
 */
package com.sysaren.linkme.lib.bisflow.bean;

import com.sysaren.linkme.lib.bisflow.utils.RouteHelper;

/**
 * 子网拆分结果：first 为包含源地址的一半，second 为另一半
 */
public class RouteRecord {

    public TextCount first;
    public TextCount second;

    public RouteRecord(RouteHelper helper) {
    }
}
