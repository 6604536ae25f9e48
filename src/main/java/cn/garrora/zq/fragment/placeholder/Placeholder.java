/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package cn.garrora.zq.fragment.placeholder;

public class Placeholder {
}
