/*
 * Lets the user clear stored chat data or local media caches, each behind a confirmation dialog.
 * Both confirm handlers hand the deletion to the SDK's background service and then post a Runnable
 * to the activity's handler to show the result toast. The chat-log path removes chat logs and then
 * conversations. The cache path also shows a shared loading dialog, which its posted Runnable
 * dismisses.
 */
package cn.garrora.zq.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.db.ChatLogCleaner;
import cn.garrora.zq.sdk.db.ConversationCleaner;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitec.support.util.YiFileUtils;

/**
 * @说明    缓存清理功能呢
 */
public class SysCacheActivity extends CustomTitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view tree is already in place for
		// whatever the base class does during its own onCreate.
		setContentView(R.layout.activity_sys_cache);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.system_cache);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
	}
	
	public void onDeleteChatLogClick(View v){
		showMsgDialog(getString(R.string.tip)
				, getString(R.string.delete_chat_record_tip)
				, getString(R.string.cancle)
				, getString(R.string.str_ok)
				, new View.OnClickListener() {
					// The cancel button needs a listener but has no work to do here.
					@Override
					public void onClick(View v) {}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two removals run off the calling thread, each passed this activity
						// as its context; chat logs are removed first, then conversations.
						ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
							@Override
							public void run() {
								ChatLogCleaner.getInstance().removeAll(SysCacheActivity.this);
								ConversationCleaner.getInstance().removeAll(SysCacheActivity.this);
								// The toast is posted back through the activity's handler rather
								// than shown from the background Runnable.
								SysCacheActivity.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										showToast(R.string.msg_cancel_success);
									}
								});
							}
						});
					}
				});
		
	}
	
	
	/**
	 * 清除自动下载下来的文件和图片，及声音。等媒体信息
	 */
	public void onEmptyLocalCacheClick(View v){
		showMsgDialog(getString(R.string.tip), getString(R.string.empty_local_cache_tip),
				getString(R.string.cancle), getString(R.string.str_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The loading dialog stays up until the posted Runnable below dismisses it
						// once every deletion step has returned.
						LoadingDialog.getInstance().showLoading(SysCacheActivity.this);
						ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
							
							@Override
							public void run() {
								// Both the in-memory and on-disk image caches are cleared, so
								// images shown before are fetched again.
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().clearDiskCache();
								// delete the locally stored media folders
								YiFileUtils.delAllFile(YiFileUtils.getStorePath() + "zq");
								YiFileUtils.delAllFile(YiFileUtils.getStorePath() + "yiim");
								
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.getInstance().dismiss();
										showToast(getString(R.string.cache_clear_success));
									}
								});
							}
						});
					}
				});
	}
	
	
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		
		// The base click handler runs first, then the screen closes.
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {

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

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	
}
