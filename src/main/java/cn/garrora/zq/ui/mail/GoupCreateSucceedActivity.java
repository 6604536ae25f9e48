/*
 * Shows the screen reached after a group is created. It takes the chat group id from the hxgroupid
 * extra, fetches that group's data to show its face image, and offers an invite button that opens
 * ChooseFriendActivity for the group. The complete button and the back key both start MainActivity
 * with GROUP_CREATE set and close this screen. Setup also sets the static
 * GroupFragment.needRefresh flag.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.ChooseFriendActivity;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GoupCreateSucceedActivity extends CustomTitleActivity {

    private Context context;
    private ImageView faceView;
    private Button inviteButton;
    private GroupBean group;
    private String hxGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_group_succeed);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        GroupFragment.needRefresh = true;
        setTitle(R.string.mail_group_create_succeed);
        setTitleBarRightBtnText(getString(R.string.complete));
        hideTitleBarLeftBtnImg();
        // Read before the invite listener and loadGroupData use it; a missing extra leaves it
        // null.
        hxGroupId = getIntent().getStringExtra("hxgroupid");
        context = this;
        faceView = (ImageView) findViewById(R.id.group_create_succeed_face);
        inviteButton = (Button) findViewById(R.id.group_succeed_invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend chooser gets TYPE 2, the group id, a create marker and GROUP_CREATE
                // true.
                startActivity(new Intent(context, ChooseFriendActivity.class)
                        .putExtra("TYPE", 2).putExtra("hxgroupid", hxGroupId)
                        .putExtra("create","haha").putExtra("GROUP_CREATE",true));
            }
        });
        loadGroupData(context,UserAccount.getCurrent(this).getUid(),"-1",hxGroupId);
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    public void onTitleBarRightBtnClick(View rightButton) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("GROUP_CREATE", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MainActivity the same way as the complete button; other keys get no
        // handling here, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("GROUP_CREATE", true);
            startActivity(intent);
            finish();
        }
        return false;
    }
    /**
     * Fetches data for groupId, with mfid "-1", through GroupBean.setParamsGD under a loading
     * dialog with empty text. On error code 1 the reply's groupdata becomes the group field, and
     * its face URL, if set, is loaded into faceView; otherwise the default group image is shown.
     * Other codes show their mapped message. Every handled branch dismisses the dialog, and a
     * parse failure does nothing more.
     */
    private void loadGroupData(Context context, String uid, String mfid,
        String groupId) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = GroupBean.setParamsGD(context, uid, mfid, groupId);
		// Uses the field this.context rather than the parameter; from initViews both are this
		// activity.
		LoadingDialog.getInstance().showLoadingWithText(this.context, "");
		fh.get("http://api.server.example/app_server/group/getgroupdata.jsp", params,
		new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				try {
					// 获取Json对象
					JSONObject jsonObject = new JSONObject(t.toString());
					// 获取错误码
					int code = jsonObject.getInt("error");
					
					if (code == 1) {
						LoadingDialog.getInstance().dismiss();
						   // 构建群资料对象
		                JSONObject j = jsonObject.getJSONObject("groupdata");

		                group = GroupBean.jsonItemToGroupBean2(j);
		                
		            	if (!TextUtils.isEmpty(group.getFaceurl())) {
		    	            ImageLoader.getInstance().displayImage(OssStorage.getInstance(GoupCreateSucceedActivity.this.context).getHeadUrl(group.getFaceurl()),faceView,  DisplayOptionsFactory.create(R.drawable.group_head_default_2));
		            	} else {
		            		faceView.setImageResource(R.drawable.group_head_default_2);
		            	}
					} else {
						showToast(ErrorMessages.getErrorMessage(code));
						LoadingDialog.getInstance().dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
					
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
				LoadingDialog.getInstance().dismiss();
			}
			
		});
	}
}
