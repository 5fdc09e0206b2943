package com.sysaren.linkme.lib.bisflow.bean;

/**
 * 地址及其前缀长度
 */
public class TextCount {

    public String text;
    public int count;

    public TextCount(String text, int count) {
        this.text = text;
        this.count = count;
    }

    @Override
    public String toString() {
        return text + "/" + count;
    }
}
