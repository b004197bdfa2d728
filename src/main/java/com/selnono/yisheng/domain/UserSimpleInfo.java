package com.selnono.yisheng.domain;

/**
 * Value type of Config.uMap (simple user list); nothing reads its members yet.
 */
public class UserSimpleInfo {

}
