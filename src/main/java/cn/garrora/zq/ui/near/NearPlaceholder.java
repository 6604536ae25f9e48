/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garrora.zq.ui.near;

public class NearPlaceholder {
}
