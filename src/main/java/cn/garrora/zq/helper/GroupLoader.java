/*
 * Looks up a group for the current account by server group id or by hxgroupid. Each load method
 * first queries the local FinalDb table scoped by owner, and a cached row goes straight to the
 * callback. A miss calls the group endpoint, asynchronously or on the calling thread, with "-1"
 * for the unused key. A returned group with an id is saved or updated under this account and
 * passed to onCallLocalGroupBean, and a success response without usable group data goes to
 * onErrorGroup. Network failures, server error codes and JSON errors go to onFailure. loadRemote
 * skips the cache and always asks the server.
 */
package cn.garrora.zq.helper;

import android.content.Context;

import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.util.YiLog;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupLoader {
    
    private static GroupLoader instance = null;
    
    /**
     * onErrorGroup means the server answered with success but returned no usable group. onFailure
     * carries the HTTP failure, a server error code, or -1000 for a parse error and, in the
     * synchronous path, for a null response.
     */
    public interface GroupCallback {
        void onFailure(Throwable error, int errorNo, String strMsg);
        void onCallLocalGroupBean(GroupBean groupBean);
        void onErrorGroup();
    }
    
    public static GroupLoader getInstance() {
        if(instance == null)
            instance = new GroupLoader();
        return instance;
    }
    
    /**
     * Doubles each double quote so values stay inside the quoted where-clause literals; for
     * example x"y becomes x""y. A null value is written by String.format as the text null.
     */
    private static String escapeValue(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * This account's row for whichever key is in use: hxgroupid when groupId is "-1", else groupId.
     */
    private static String ownedGroupWhere(Context context, String groupId, String hxGroupId) {
        // For example, groupId "-1" with hxGroupId "h1" gives owner = "<uid>" and hxgroupid =
        // "h1"; any other groupId selects on the groupId column instead.
        return "-1".equals(groupId)
                ? String.format("owner = \"%s\" and hxgroupid = \"%s\"",
                        escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(hxGroupId))
                : String.format("owner = \"%s\" and groupId = \"%s\"",
                        escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(groupId));
    }
    
    /**
     * A null callback returns without any lookup. The cache is matched on owner and groupId, and a
     * miss fetches with hxgroupid sent as "-1".
     */
    public void loadById(final Context context, final String groupId,boolean isAsync,GroupCallback callback) {
        if(callback == null)
            return;
        final FinalDb db = FinalDb.create(context);
        String whereClause = String.format("owner = \"%s\" and groupId = \"%s\"",
                escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(groupId));
        List<GroupBean> groupList = db.findAllByWhere(GroupBean.class, whereClause);
        if (groupList != null && groupList.size() > 0) {
            callback.onCallLocalGroupBean(groupList.get(0));
        } else {
            if(isAsync)
                fetchFromServer(db, context, groupId, "-1",callback);
            else
                fetchFromServerSync(db, context, groupId, "-1",callback);
        }
    }
    
    /**
     * Mirrors loadById keyed on hxgroupid; the server request carries id "-1".
     */
    public void loadByHxGroupId(final Context context, final String hxGroupId,boolean isAsync,GroupCallback callback) {
        if(callback == null)
            return;
        final FinalDb db = FinalDb.create(context);
        String whereClause = String.format("owner = \"%s\" and hxgroupid = \"%s\"",
                escapeValue(UserAccount.getCurrent(context).getUid()), escapeValue(hxGroupId));
        List<GroupBean> groupList = db.findAllByWhere(GroupBean.class, whereClause);
        if (groupList != null && groupList.size() > 0) {
            callback.onCallLocalGroupBean(groupList.get(0));
        } else {
            if(isAsync)
                fetchFromServer(db, context, "-1", hxGroupId,callback);
            else
                fetchFromServerSync(db, context, "-1", hxGroupId,callback);
        }
    }
    
    /**
     * callback must be non-null, because unlike the load methods it is not checked. The result
     * still updates or inserts the local row matched by owner and hxgroupid.
     */
    public void loadRemote(final Context context, final String hxGroupId,GroupCallback callback) {
        final FinalDb db = FinalDb.create(context);
        fetchFromServer(db, context, "-1", hxGroupId,callback);
    }
    
    private void fetchFromServer(final FinalDb db, final Context context, 
            final String groupId, final String hxGroupId, 
            final GroupCallback callback) {
        
        FinalHttp http = new FinalHttp();        
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(context).getUid());
        params.put("id", groupId);
        params.put("hxgroupid", hxGroupId);
        params.put("pversion", DeviceInfo.loginType);
        
        // The signature covers every parameter put before this line, so new parameters go above
        // it; sign is added last.
        String sign = RequestSigner.sign(context, params, false);
        params.put("sign", sign);
        
        String url = "http://api.example/server/group/getgroupdata.jsp";
        http.get(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                try {
                    if (object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        int errorNo = jsonObject.getInt("error");
                        if (errorNo == 1) {
                            // jsonObject.get throws JSONException when groupdata is absent, so a
                            // missing key reports -1000 through the catch. Only a present value
                            // that is JSON null or the text null reaches onErrorGroup, since
                            // getString returns "null" for both.
                            if(jsonObject.get("groupdata") != null 
                                            && !jsonObject.getString("groupdata").equals("null")){
                                JSONObject bodyObject = jsonObject.getJSONObject("groupdata");
                                // A group object without an id field is treated as no group.
                                if(bodyObject.has("id")){
                                    if(bodyObject != null){
                                        // 保存数据到数据库
                                        GroupBean item = GroupBean.jsonItemToGroupBean(bodyObject);
                                        // Update versus save is decided by owner and whichever key
                                        // argument is in use. On insert the owner is set, so this account's
                                        // local lookups find the row.
                                        String whereClause = ownedGroupWhere(context, groupId, hxGroupId);
                                        List<GroupBean> groupList = db.findAllByWhere(GroupBean.class, whereClause);
                                        if (groupList != null && groupList.size() > 0) {
                                            YiLog.getInstance().i("group manager update");
                                            db.update(item);
                                        } else {
                                            YiLog.getInstance().i("group manager save");
                                            item.setOwner(UserAccount.getCurrent(context).getUid());
                                            db.save(item);
                                        }
                                        callback.onCallLocalGroupBean(item);
                                    }
                                }else{
                                    callback.onErrorGroup();
                                }
                            } else {
                                callback.onErrorGroup();
                            }
                        } else {
                            // 错误处理
                            callback.onFailure(null, errorNo, null);
                        }
                    }
                } catch (JSONException e) {
                    // -1000 marks an unparsable body or a missing required field such as error or
                    // groupdata.
                    e.printStackTrace();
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
     * Same steps as fetchFromServer, but getSync waits on the calling thread, and each path ends
     * in one callback call before this method returns.
     */
    private void fetchFromServerSync(final FinalDb db, final Context context, 
            final String groupId, final String hxGroupId, 
            final GroupCallback callback) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(context).getUid());
        params.put("id", groupId);
        params.put("hxgroupid", hxGroupId);
        params.put("pversion", DeviceInfo.loginType);

        String sign = RequestSigner.sign(context, params, false);
        params.put("sign", sign);

        String url = "http://api.example/server/group/getgroupdata.jsp";
        Object object = http.getSync(url, params);
        if (object != null) {

            try {

                JSONObject jsonObject = new JSONObject(object.toString());

                int errorNo = jsonObject.getInt("error");

                if (errorNo == 1) {
                	if(jsonObject.get("groupdata") != null 
    						&& !jsonObject.getString("groupdata").equals("null")){
                    	JSONObject bodyObject = jsonObject.getJSONObject("groupdata");
                        if(bodyObject != null){
                        	// Here the null check comes before the id check; the outcomes match
                        	// the asynchronous path.
                        	if(bodyObject.has("id")){
	                            // 保存数据到数据库
	                            GroupBean item = GroupBean.jsonItemToGroupBean(bodyObject);
	                            String whereClause = ownedGroupWhere(context, groupId, hxGroupId);
	                            List<GroupBean> groupList = db.findAllByWhere(GroupBean.class, whereClause);
	                            if (groupList != null && groupList.size() > 0) {
	                                YiLog.getInstance().i("group manager update");
	                                db.update(item);
	                            } else {
	                                YiLog.getInstance().i("group manager save");
	                                item.setOwner(UserAccount.getCurrent(context).getUid());
	                                db.save(item);
	                            }
	                            callback.onCallLocalGroupBean(item);
                        	} else {
                                // 错误处理
                                callback.onErrorGroup();
                            }
                        }else{
                        	callback.onErrorGroup();
                        }
                	} else {
                        // 错误处理
                        callback.onErrorGroup();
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
            // A null response from getSync reports -1000 with no throwable.
            callback.onFailure(null, -1000, null);
        }
    }
}
