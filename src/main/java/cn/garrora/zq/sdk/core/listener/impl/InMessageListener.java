/*
 * Queues every message event on the XmppBinder, so the caller returns before anything is written.
 * Incoming messages are saved through ChatLogCleaner, and receipts update a stored message's
 * status there. Recommended-helper lists are filtered, merged into the stored help list in
 * UserInfoProvider, written to the "push help" conversation and announced by broadcast.
 */
package cn.garrora.zq.sdk.core.listener.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.db.ChatLogCleaner;
import cn.garrora.zq.sdk.db.ConversationCleaner;
import cn.garrora.zq.sdk.core.listener.ZQMessageListener;
import cn.garrora.zq.sdk.service.XmppBinder;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.util.BroadcastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description: 内部的消息监听
 */
public class InMessageListener extends InCommonListener implements ZQMessageListener {

    public InMessageListener(Context mContext, XmppBinder mXmppBinder) {
        super(mContext, mXmppBinder);
    }

    @Override
    public void handleMessage(final ZQParamsExt params) {
        ZQXmppLog.getInstance().i("-->handleMessage");
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                ChatLogCleaner.getInstance().saveMessage(mContext,params);
            }
        });
    }

    @Override
    public void handleMessageRecommendHelpList(final List<ZQParamsExt> list) {
        ZQXmppLog.getInstance().i("-->handleMessageRecommendHelpList");
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception inside, such as a stored help list that is not a JSON array, is
                // caught and printed, and every step after the throw is skipped.
                try {
                    if(list != null){
                        JSONArray array = new JSONArray();
                        for (ZQParamsExt extra :list) {
                            //过滤自己的id
                            if(!ZQXmppSDK.getInstance().getUserId().equals(extra.getParam("UID"))){
                                array.put(extra.paramsToJson());
                            }
                        }
                        // If every entry was the user's own, or the list was empty, nothing is
                        // saved or broadcast; for example, three entries with one matching UID
                        // leave two to store.
                        if(array.length() != 0){
                            ZQXmppLog.getInstance().i("push help:" + array.toString());
                            UserInfoProvider provider = UserInfoProvider.getInstance(mContext);
                            if(provider != null){
                                // Older entries are appended after the new ones, so with two new
                                // and four stored the saved array holds six, newest first.
                                if(!TextUtils.isEmpty(provider.getPushHelpList())){
                                    String oldIds = provider.getPushHelpList();
                                    JSONArray oldArr = new JSONArray(oldIds);
                                    for(int i = 0;i < oldArr.length();i++){
                                        array.put(oldArr.getString(i));
                                    }
                                }
                                provider.setPushHelpList(array.toString());
                                provider.save(mContext);
                            }

                            // The conversation is keyed by the same "push help" name that the
                            // broadcasts below give as sender.
                            ConversationCleaner.getInstance().updateConversation(
                                    mXmppBinder.getContext(),
                                    "push help",
                                    3,
                                    "快来帮忙我赚取酬劳吧~",
                                    1,
                                    0L
                            );

                            // Both broadcasts carry the same map, naming "push help" as sender.
                            Map<String,String> uidMap = new HashMap<String, String>();
                            uidMap.put("sender","push help");
                            BroadcastUtils.sendBroadcast(mXmppBinder.getContext(),"NOTIFICATION_ON_MESSAGE_RECEIVED",uidMap);
                            BroadcastUtils.sendBroadcast(mXmppBinder.getContext(),"NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED",uidMap);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void handleMessageReceipt(final ZQParamsExt params) {
        // The receipt's id selects the stored message, and its integer type becomes that message's
        // new status.
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                ZQXmppLog.getInstance().i("-->handleMessageReceipt type:" + params.getIntParam("type"));
                ChatLogCleaner.getInstance().updateMessageStatus(mContext, params.getParam("id"), params.getIntParam("type"));
            }
        });
    }
}
