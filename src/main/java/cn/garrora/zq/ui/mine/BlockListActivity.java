/*
 * Shows the user's blocked contacts and lets each one be unblocked after a confirmation dialog.
 * Every onStart shows the loading dialog and, when the SDK is authenticated, runs
 * BlockedListLoader on the SDK background service. The loader builds one VcardBean per blocked id
 * and posts the list to processHandlerMessage, which refills blockedList in place and switches
 * between the list and the empty view. blockedList is shared with the adapter, so it is created
 * once in initDatas and never replaced, and installListeners relies on the adapter that initDatas
 * creates.
 */
package cn.garrora.zq.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.BlockListAdapter;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.util.InUtils;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class BlockListActivity extends CustomTitleActivity {
	private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_UNBLOCKED = 2;
    private ListView listView; //黑名单列表
    private BlockListAdapter adapter; // 黑名单适配器
    private List<VcardBean> blockedList; //黑名单数据
    private View emptyView; // 空的黑名单
    private TextView emptyTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_block_list);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_LIST_LOADED:
                List<VcardBean> blockedList = (List<VcardBean>)msg.obj;
                // Cleared and refilled rather than reassigned, because the adapter keeps a
                // reference to this same list.
                this.blockedList.clear();
                if(blockedList.size() > 0) {
                	emptyView.setVisibility(View.GONE);
                	listView.setVisibility(View.VISIBLE);
                	this.blockedList.addAll((List<VcardBean>) msg.obj);
                } else {
                	listView.setVisibility(View.GONE);
                	emptyView.setVisibility(View.VISIBLE);
                }
                // The loading dialog shown in onStart is closed here once the results are in
                // place.
                LoadingDialog.getInstance().dismiss();
                adapter.notifyDataSetChanged();
                break;
            case MSG_UNBLOCKED:
                // The confirm handler has already removed the bean; this only redraws, and it
                // switches to the empty view when the last entry is gone.
                adapter.notifyDataSetChanged();
                if(this.blockedList.size() == 0) {
                	listView.setVisibility(View.GONE);
                	emptyView.setVisibility(View.VISIBLE);
                }
                    
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onStart() {
    	super.onStart();
        LoadingDialog.getInstance().showLoading(this);
        // Runs on every start, so the list is reloaded each time the screen becomes visible again;
        // when not authenticated, the empty view shows a connection message instead and no load is
        // started.
        if (ZQXmppSDK.getInstance().isAuthed()) {
        	loadBlockedList();	
        } else {
        	emptyTextView.setText(R.string.have_connected);
        	emptyView.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.GONE);
        	LoadingDialog.getInstance().dismiss();
        }
        
    }
    
    @Override
    protected void onXmppFlag(ZQXmppFlag flag) {
        
    }
    
    @Override
    public void onTitleBarLeftImgBtnClick(View view) {
    	super.onTitleBarLeftImgBtnClick(view);
    	this.finish();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.block_list);
        setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
        listView = (ListView)findViewById(R.id.blcokListView);
        emptyView = findViewById(R.id.emptyView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        emptyTextView.setText(getString(R.string.block_list_empty));
    }

    @Override
    protected void initDatas() {
        blockedList = new ArrayList<VcardBean>();
        // Besides the shared list, the adapter is also given the activity's handler.
        adapter = new BlockListAdapter(this, blockedList, false, this.getHandler());
        listView.setAdapter(adapter);
    }

    @Override
    protected void installListeners() {
        adapter.setOnUnblockClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean comes from the tag stored under R.id.key_vcard on the clicked view.
                final VcardBean bean=(VcardBean) v.getTag(R.id.key_vcard);
                String cancel = getResources().getString(R.string.cancle);
                String sure = getResources().getString(R.string.str_ok);
                String title = getResources().getString(R.string.block_cancel);
                String content1 = getResources().getString(R.string.block_content1);
                String content2 = getResources().getString(R.string.block_content2);
                showMsgDialog(title, content1 + bean.displayName(BlockListActivity.this)+ content2,cancel, sure, new View.OnClickListener() {
                                    
                                    // The cancel button needs no action here.
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        LoadingDialog.getInstance().showLoading(BlockListActivity.this);
                                        String jid = bean.getUid();
                                        // cancelBlockMessage is called on the current thread. The
                                        // entry is removed and the view redrawn only when it
                                        // returns true, while the loading dialog is closed either
                                        // way.
                                        if (ZQXmppSDK.getInstance().cancelBlockMessage(jid)) { 
                                            blockedList.remove(bean);
                                            getHandler().sendEmptyMessage(MSG_UNBLOCKED);
                                        }
                                        LoadingDialog.getInstance().dismiss();
                                    }
                                });
                
            }
        });
        
    }

    @Override
    protected void uninstallListeners() {
        
    }
    
    /**
     * Runs on the SDK background service and reports back only through the handler, so it never
     * touches the views or blockedList itself.
     */
    private class BlockedListLoader implements Runnable {

        @Override
        public void run() {
            List<String> datas = ZQXmppSDK.getInstance().blockedList();
            ArrayList<VcardBean> beans = new ArrayList<VcardBean>();
            ZQXmppLog.getInstance().i("datas:"+datas.size());
            // One bean per blocked id, in the order the SDK returns them; each jid goes through
            // InUtils.escapeJidHost before its vcard is loaded into the bean.
            for(String jid : datas) {
                ZQXmppLog.getInstance().i("jid:"+jid);
                VcardBean bean = new VcardBean();
                ZQXmppSDK.getInstance().loadVcardInfo(InUtils.escapeJidHost(jid), true, bean, false, null);
                beans.add(bean);
            }
            Message message = getHandler().obtainMessage(MSG_LIST_LOADED, beans);
            getHandler().sendMessage(message);
        }
        
    }
    
    private void loadBlockedList(){
        ZQXmppSDK.getInstance().getBackgroundService().execute(new BlockedListLoader());   
    }

}
