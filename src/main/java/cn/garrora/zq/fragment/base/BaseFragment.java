/*
 * Empty abstract subclass of YiFragment that adds no fields or methods.
 */
package cn.garrora.zq.fragment.base;

import com.dalvitec.support.fragment.YiFragment;

public abstract class BaseFragment extends YiFragment {
}
