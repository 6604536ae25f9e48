package com.baidu.mapapi.map;

/**
 * 代替百度地图 SDK 的 OverlayOptions：覆盖物选项的基类。
 */
public abstract class OverlayOptions {
}
