/*
 * Declares an empty class with no fields, constructors or methods.
 */
package cn.garrora.zq.callback;

public class Placeholder {
}
