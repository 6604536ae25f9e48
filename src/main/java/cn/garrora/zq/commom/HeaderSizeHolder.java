/*
 * Process-wide static height, 0 until written.
 */
package cn.garrora.zq.commom;

/**
 * 服务列表头部（搜索栏）量出的高度，NearServiceFragment 建视图时写入
 */
public class HeaderSizeHolder {

	public static int height;
}
