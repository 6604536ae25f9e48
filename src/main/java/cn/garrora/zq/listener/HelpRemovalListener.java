/*
 * Callback giving the help item to take out of a list.
 */
package cn.garrora.zq.listener;

import cn.garrora.zq.sdk.bean.NearHelpBean;

/**
 * 列表里的求助已删除（我发布的）或已退出（我参与的）
 */
public interface HelpRemovalListener {

	void onHelpRemoved(NearHelpBean bean);
}
