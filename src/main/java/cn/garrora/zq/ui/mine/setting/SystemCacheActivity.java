/*
 * Settings screen with two clearing actions, each behind a confirmation dialog whose confirm
 * button does the work on a YiTaskPool thread and then shows a toast. One deletes all chat
 * conversations kept by the chat SDK and the stored new-friend messages. The other empties the
 * image loader's disk and memory caches, then deletes the files under the app cache path and the
 * yiim folder on storage.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.DemoDBManager;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemCacheActivity extends CustomTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemcache);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.systemCache);
		setTitleBarLeftBtnText(getString(R.string.back));
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	/**
	 * The cancel listener is empty; only the confirm listener does work, running the deletions off
	 * the UI thread and then showing delete_msg_record.
	 */
	public void deleteChatMsgClick(View v) {
		showMsgDialog(getString(R.string.tip),
				getString(R.string.DeleteChatLogs), getString(R.string.cancel),
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YiTaskPool.getInstance().execute(
								new YiTaskItem(new YiTaskListener() {
									@Override
									public void get() {
										super.get();
										//删除会话及其聊天记录
										EMChatManager.getInstance().deleteAllConversation();
										//删除和好友邀请的message
										DemoDBManager.getInstance().deleteNewFriendsMessage();
										showToast(R.string.delete_msg_record);
									}
								}));
					}
				});
	}

	public void deleteLocalCacheClick(View v) {
		showMsgDialog(getString(R.string.tip),
				getString(R.string.EmptyLocalcache), getString(R.string.cancel),
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YiTaskPool.getInstance().execute(
								new YiTaskItem(new YiTaskListener() {
									@Override
									public void get() {
										super.get();
										// Both image loader caches are cleared before the
										// directories are deleted. The second delAllFile call gets
										// getStorePath() with yiim appended directly, so that path
										// must end with a separator to name the folder.
										ImageLoader.getInstance().clearDiskCache();
										ImageLoader.getInstance().clearMemoryCache();
										//清除缓存目录
										YiFileUtils.delAllFile(StoragePaths.cachePath);
										//清除存储卡上的yiim目录
										YiFileUtils.delAllFile(YiFileUtils.getStorePath()+"yiim");
										showToast(R.string.delete_cache_record);
									}
								}));
					}
				});
	}

}
