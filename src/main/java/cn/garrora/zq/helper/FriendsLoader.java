/*
 * Looks up a friend's profile for the current account by one of three keys: internal id,
 * third-party uid or card id. Each load method first queries the local FinalDb table by owner and
 * key, and a hit goes straight to the callback. On a miss it calls the profile endpoint,
 * asynchronously or on the calling thread depending on isAsync, with "-1" in the two unused key
 * parameters. It then saves or updates the returned row and passes it to the callback. Network
 * failures, server error codes and JSON errors go to onFailure.
 */
package cn.garrora.zq.helper;

import android.content.Context;

import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.util.RequestSigner;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsLoader {
    
    private static FriendsLoader instance = null;
    
    /**
     * onCallLocalFriendBean receives either a cached row or a freshly stored one. onFailure
     * receives the HTTP failure, a server error code with null throwable and message, or -1000
     * with the JSONException.
     */
    public interface FriendsCallback {
        void onFailure(Throwable error, int errorNo, String strMsg);
        void onCallLocalFriendBean(FriendsBean bean);
    }
    
    public static FriendsLoader getInstance() {
        if(instance == null)
            instance = new FriendsLoader();
        return instance;
    }
    
    /**
     * Doubles each double quote so the value stays inside the quoted literal of the where clause;
     * for example a"b becomes a""b. Null stays null, and String.format writes it as the text null.
     */
    private static String escapeValue(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }
    
    /**
     * A null callback returns at once without touching the database or network. With isAsync false
     * the request blocks the calling thread until the response arrives.
     */
    public void loadById(final Context context, final String id,boolean isAsync,FriendsCallback callback) {
        if(callback == null)
            return;
        final FinalDb db = FinalDb.create(context);
        // Scoping by owner stops rows cached under a different logged-in account from matching.
        String whereClause = String.format("owner = \"%s\" and id = \"%s\"",
                escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(id));
        List<FriendsBean> friendList = db.findAllByWhere(FriendsBean.class, whereClause);
        // If several rows share the key, only the first one is used.
        if (friendList != null && friendList.size() > 0) {
            callback.onCallLocalFriendBean(friendList.get(0));
        } else {
            if(isAsync)
                fetchFromServer(db, context, id, "-1", "-1",callback);
            else 
                fetchFromServerSync(db,context,id,"-1","-1",callback);
        }
    }
    
    /**
     * Same flow as loadById, keyed on the thirduid column; id and card id go to the server as
     * "-1".
     */
    public void loadByThirdUid(final Context context, final String thirdUid,boolean isAsync,FriendsCallback callback) {
        if(callback == null)
            return;
        final FinalDb db = FinalDb.create(context);
        String whereClause = String.format("owner = \"%s\" and thirduid = \"%s\"",
                escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(thirdUid));
        List<FriendsBean> friendList = db.findAllByWhere(FriendsBean.class, whereClause);
        if (friendList != null && friendList.size() > 0) {
            callback.onCallLocalFriendBean(friendList.get(0));
        } else {
            if(isAsync)
                fetchFromServer(db, context, "-1", thirdUid, "-1",callback);
            else 
                fetchFromServerSync(db,context,"-1",thirdUid,"-1",callback);
        }    
    }
    
    /**
     * Same flow, keyed on the zqcardid column; id and third uid go to the server as "-1".
     */
    public void loadByCardId(final Context context, final String cardId,boolean isAsync,FriendsCallback callback) {
        if(callback == null)
            return;
        final FinalDb db = FinalDb.create(context);
        String whereClause = String.format("owner = \"%s\" and zqcardid = \"%s\"",
                escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(cardId));
        List<FriendsBean> friendList = db.findAllByWhere(FriendsBean.class, whereClause);
        if (friendList != null && friendList.size() > 0) {
            callback.onCallLocalFriendBean(friendList.get(0));
        } else {
            if(isAsync)
                fetchFromServer(db, context, "-1", "-1", cardId,callback);
            else 
                fetchFromServerSync(db,context,"-1","-1",cardId,callback);
        }
    }
    
    /**
     * Sends the request through FinalHttp's callback API, so the callback methods run when the
     * response arrives, after this method has returned.
     */
    private void fetchFromServer(final FinalDb db, final Context context, 
            final String id, final String thirdUid, final String cardId, 
            final FriendsCallback callback) {
        
        FinalHttp http = new FinalHttp();
        
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(context).getUid());
        params.put("subuid", id);
        params.put("thirduid", thirdUid);
        params.put("zqcardid", cardId);
        params.put("pversion", DeviceInfo.loginType);
        
        // The signature covers every parameter put before this line, so a new parameter must be
        // added above it; sign itself is added last.
        String sign = RequestSigner.sign(context, params, false);
        params.put("sign", sign);
        
        String url = "http://api.example/server/user/getuserinfo.jsp";
        http.get(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                try {
                    if (object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // getInt throws JSONException when error is missing, which lands in the
                        // catch and reports -1000. An error of 1 is the only value treated as
                        // success.
                        int errorNo = jsonObject.getInt("error");
                        if (errorNo == 1) {
                            JSONObject bodyObject = jsonObject.getJSONObject("jsnode");
                            if(bodyObject != null){
                                // 保存数据到数据库
                                FriendsBean item = FriendsBean.jsonItemToPersonalDetailBean(bodyObject);
                                // The existence check keys on owner and on the id argument as
                                // passed to this method, whichever lookup key started the load.
                                String whereClause = String.format("owner = \"%s\" and id = \"%s\"",
                                        escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(id));
                                List<FriendsBean> friendList = db.findAllByWhere(FriendsBean.class, whereClause);
                                if (friendList != null && friendList.size() > 0) {
                                    db.update(item);
                                } else {
                                    // The owner is set on insert so that this account's later
                                    // local lookups match the new row.
                                    item.setOwner(UserAccount.getCurrent(context).getUid());
                                    db.save(item);
                                }
                                callback.onCallLocalFriendBean(item);
                            }
                        } else {
                            // 错误处理
                            callback.onFailure(null, errorNo, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -1000 marks a response that could not be parsed.
                    callback.onFailure(e, -1000, null);
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onFailure(t, errorNo, strMsg);
            }
        });
    }
    
    /**
     * Same request and storage steps as fetchFromServer, but getSync blocks the calling thread and
     * the callback runs before this method returns.
     */
    private void fetchFromServerSync(final FinalDb db, final Context context, 
            final String id, final String thirdUid, final String cardId, 
            final FriendsCallback callback) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(context).getUid());
        params.put("subuid", id);
        params.put("thirduid", thirdUid);
        params.put("zqcardid", cardId);
        params.put("pversion", DeviceInfo.loginType);

        String sign = RequestSigner.sign(context, params, false);
        params.put("sign", sign);

        String url = "http://api.example/server/user/getuserinfo.jsp";
        Object object = http.getSync(url, params);
        if (object != null) {
            try {
                JSONObject jsonObject = new JSONObject(object.toString());
                int errorNo = jsonObject.getInt("error");
                if (errorNo == 1) {
                        JSONObject bodyObject = jsonObject.getJSONObject("jsnode");
                        if(bodyObject != null){
                            // 保存数据到数据库
                            FriendsBean item = FriendsBean.jsonItemToPersonalDetailBean(bodyObject);
                            String whereClause = String.format("owner = \"%s\" and id = \"%s\"",
                                    escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(id));
                            List<FriendsBean> friendList = db.findAllByWhere(FriendsBean.class, whereClause);
                            if (friendList != null && friendList.size() > 0) {
                                db.update(item);
                            } else {
                                item.setOwner(UserAccount.getCurrent(context).getUid());
                                db.save(item);
                            }
                            callback.onCallLocalFriendBean(item);
                        }
                } else {
                    // 错误处理
                    callback.onFailure(null, errorNo, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailure(e, -1000, null);
            }
        } else {
            // A null response also reports -1000, with no throwable.
            callback.onFailure(null, -1000, null);
        }
    }
}
