/*
 * Holds a single public String field whose name uses non-ASCII letters, which Java identifiers
 * allow.
 */
package com.selnono.yisheng.net.bean;

public class testjson {

    public String 腹泻;
}
