/*
 * Lets the user back up the phone's contacts to the server and restore them, and shows when each
 * last happened. Both actions check network and login, show a progress dialog and do the work on
 * the SDK's background service. Results come back through VcardBean.ZQVCardListener callbacks,
 * which post UI changes to the handler or UI thread. An upload splits contacts into pages of
 * PAGE_SIZE and counts per-page successes in fields that all callbacks share, so those fields are
 * reset at each upload click. On success each action stores its time in UserInfoProvider, and
 * initViews reads it on the next launch.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.ContactsUtils;
import cn.garrora.util.NetworkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsAssistantActivity extends CustomTitleActivity {
	private TextView lastUploadTimeView;
	private TextView lastDownloadTimeView;
	
	/**
	 * Filled on the background thread at each upload; the page lists are subList views over it.
	 */
	private List<VcardBean> localContacts;
	/**
	 * A fresh list for each download; the SDK fills it before calling onSuccess.
	 */
	private List<VcardBean> downloadedContacts;
	/**
	 * Time stamps use hyphens in the time part too; they are stored as text and shown as they are.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	
	private static final int PAGE_SIZE = 20;//上传每页联系人数
	/**
	 * Number of pages in a multi-page upload; set only when there are more than PAGE_SIZE
	 * contacts.
	 */
	private int contactPageCount;
	/**
	 * Successful pages so far; changed only on the handler thread.
	 */
	private int uploadedPageCount;
	/**
	 * Set by any failing page; once it is true, later successes no longer finish the upload.
	 */
	private boolean uploadFailed;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// setContentView precedes super.onCreate, so the layout is present for the base class.
		setContentView(R.layout.activity_contacts_assistant);
		
		super.onCreate(arg0);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag paramInt) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.vcard_helper);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		
		lastUploadTimeView = (TextView)findViewById(R.id.lastUploadTime);
		lastDownloadTimeView = (TextView)findViewById(R.id.lastDownloadTime);
		//获取用户信息
		UserInfoProvider userInfoProvider = UserInfoProvider.getInstance(this);
		ZQXmppLog.getInstance().i("ContactsAssistantActivity:"+userInfoProvider.getLastDownloadTime());
		ZQXmppLog.getInstance().i("ContactsAssistantActivity:"+userInfoProvider.getLastUploadTime());
		
		// Each label is shown only when a time was stored before; otherwise it keeps the layout's
		// visibility.
		if(userInfoProvider != null && !TextUtils.isEmpty(userInfoProvider.getLastDownloadTime())){
			lastDownloadTimeView.setVisibility(View.VISIBLE);
			lastDownloadTimeView.setText("("+getResources().getString(R.string.last_download_time)+userInfoProvider.getLastDownloadTime()+")");
		}
		
		if(userInfoProvider != null && !TextUtils.isEmpty(userInfoProvider.getLastUploadTime())){
			lastUploadTimeView.setVisibility(View.VISIBLE);
			lastUploadTimeView.setText("("+getResources().getString(R.string.last_upload_time)+userInfoProvider.getLastUploadTime()+")");
		}
		
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		finish();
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
	
	public void uploadContactsClick(View view){
		//判断网络是否可用
		if(!NetworkUtils.isNetworkAvailable(this)){
			showToast(R.string.no_network);
			return;
		}
		
		// When the SDK is not authenticated, the have_connected toast shows and nothing is sent.
		if(!ZQXmppSDK.getInstance().isAuthed()){
			showToast(R.string.have_connected);
			return;
		}
		
		showProgressDialog();
		// Reset before the background work starts, so counts from an earlier upload cannot
		// complete this one.
		uploadedPageCount = 0;
		uploadFailed = false;
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
			
			@Override
			public void run() {
				localContacts = ContactsUtils.readContacts(ContactsAssistantActivity.this);
				// Exactly PAGE_SIZE contacts still go as one page.
				if(localContacts.size() > PAGE_SIZE){
					// 45 contacts give ceil(45 / 20.0) = 3 pages: [0,20), [20,40) and [40,45).
					contactPageCount = (int)Math.ceil(localContacts.size() / (double) PAGE_SIZE);
					ZQXmppLog.getInstance().i("contact mNum :"+contactPageCount);
					
					for(int i = 0; i < contactPageCount ; i++){
						List<VcardBean> tVcardBeanList;
						// The last page takes what remains, which may be fewer than PAGE_SIZE.
						if(i == contactPageCount-1){
							tVcardBeanList = localContacts.subList(i*PAGE_SIZE, localContacts.size());
						}else{
							tVcardBeanList = localContacts.subList(i*PAGE_SIZE, (i+1)*PAGE_SIZE);
						}
						// Only page 0 is sent with isEnd true; all later pages get false.
						if(i == 0){
							uploadContactsPage(tVcardBeanList, i,true);
						}else{
							uploadContactsPage(tVcardBeanList, i, false);
						}
					}
				}else{
					// -1 marks the single-page case, which completes on its own success without
					// counting. An empty list ends in the empty-contacts branch.
					uploadContactsPage(localContacts, -1, true);
				}
			}
		});
	}
	
	/**
	 * 按页上传联系人
	 * @param pageContacts
	 * @param pageIndex,pageIndex == -1表示只传了1页
	 * @param isEnd
	 */
	public void uploadContactsPage(List<VcardBean> pageContacts, final int pageIndex,final boolean isEnd){
		// An empty or null page never reaches the server; the user sees the empty-contacts message
		// instead.
		if(pageContacts != null && pageContacts.size() > 0){
			ZQXmppSDK.getInstance().uploadContacts(pageContacts, isEnd, new VcardBean.ZQVCardListener() {

				@Override
				public void onSuccess() {
					// Posted to the handler, so the shared counters and views change only on that
					// thread.
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							ZQXmppLog.getInstance().i("ContactsAssistantActivity num:"+pageIndex);
							ZQXmppLog.getInstance().i("ContactsAssistantActivity mNum:"+contactPageCount);
							// Only the success of the single page (-1) or of all pages stores
							// the upload time and closes the dialog. The failure of any page
							// closes it with an error.
							if(pageIndex != -1){
								uploadedPageCount++;
							}
							// With 3 pages, the third onSuccess makes the count 3 and finishes the
							// upload; if any page failed first, nothing finishes here.
							if(pageIndex == -1 || (!uploadFailed && uploadedPageCount == contactPageCount)){
								String date = dateFormat.format(new Date());
								UserInfoProvider userInfoProvider = UserInfoProvider.getInstance(ContactsAssistantActivity.this);
								userInfoProvider.setLastUploadTime(date);
								userInfoProvider.save(ContactsAssistantActivity.this);
								
								lastUploadTimeView.setVisibility(View.VISIBLE);
								lastUploadTimeView.setText("("+getResources().getString(R.string.last_upload_time)+date+")");
								
								cancelProgressDialog();
								showToast(R.string.contacts_upload_success);
								// After a completed upload, calls downLoadContactsToLocal(true,
								// null), so no listener is notified.
								ZQXmppSDK.getInstance().downLoadContactsToLocal(true, null);
							}
						}
					});
					
				}

				@Override
				public void onFailed() {
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							// Each failing page cancels the dialog and shows its own toast, so
							// several failures give several toasts.
							uploadFailed = true;
							cancelProgressDialog();
							showToast(R.string.contacts_upload_error);
						}
					});
				}

			});
		}else{
			getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					cancelProgressDialog();
					showToast(R.string.contacts_upload_empty);
				}
			});
		}
		
	}
	
	public void getContactsClick(View view){
		//判断网络是否可用
		if(!NetworkUtils.isNetworkAvailable(this)){
			showToast(R.string.no_network);
			return;
		}
		
		if(!ZQXmppSDK.getInstance().isAuthed()){
			showToast(R.string.have_connected);
			return;
		}
		
		showProgressDialog();
		// A new list each time, so contacts from an earlier download are not inserted again.
		downloadedContacts = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
			
			@Override
			public void run() {
				ZQXmppSDK.getInstance().downLoadContacts(downloadedContacts,false,new VcardBean.ZQVCardListener() {

					@Override
					public void onSuccess() {

						// The inserts run on whatever thread the SDK calls onSuccess on; only the
						// final UI update moves to the UI thread.
						if(downloadedContacts.size() > 0){
							ZQXmppLog.getInstance().i("mContacts:"+downloadedContacts.size());
							for(int i = 0 ; i < downloadedContacts.size() ; i++){
								//插入联系人到通讯录
								ContactsUtils.insertContact(ContactsAssistantActivity.this,downloadedContacts.get(i),true);
								
								// After the last contact is inserted, the time is stored and
								// shown; with 5 contacts this happens at i == 4.
								if(i ==downloadedContacts.size()-1){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cancelProgressDialog();
											String date = dateFormat.format(new Date());
											UserInfoProvider userInfoProvider = UserInfoProvider.getInstance(ContactsAssistantActivity.this);
											userInfoProvider.setLastDownloadTime(date);
											userInfoProvider.save(ContactsAssistantActivity.this);
											
											lastDownloadTimeView.setVisibility(View.VISIBLE);
											lastDownloadTimeView.setText("("+getResources().getString(R.string.last_download_time)+date+")");
											showToast(R.string.backup_success);
										}
									});
									
								}
							}
						}else{
							// An empty result ends with the no-backup message and stores no time.
							getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									cancelProgressDialog();
									showToast(R.string.no_backup_contacts);
								}
							});
						}
						
					}

					@Override
					public void onFailed() {
						getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								cancelProgressDialog();
								showToast(R.string.backup_error);
							}
						});
						
					}
				});
			}
		});
	}
	
	/**
	 * Opens the privacy statement page.
	 */
	public void privacyOnClick(View view){
		startActivity(new Intent(this,PrivactyItemActivity.class));
	}

}
