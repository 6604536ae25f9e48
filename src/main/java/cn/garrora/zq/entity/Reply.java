package cn.garrora.zq.entity;

/**
 * 引导页的一项（WelcomeActivity 只声明了它的列表）
 */
public class Reply {
}
