/*
 * Declares a one-method callback that receives a single untyped result.
 */
package cn.garrora.zq.callback;

public interface Callback {
  void onResult(Object param);
}
