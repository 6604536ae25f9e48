package com.easemob.chatuidemo.domain;

/**
 * 代替环信 demo 的 RobotUser：机器人账号。本替身没有机器人，只作 DemoHelper.getRobotList 的值类型。
 */
public class RobotUser {
}
