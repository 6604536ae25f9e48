/*
 * Lists the members of one group and lets them be removed. Rows show a name, an avatar and an
 * owner label for members whose owner flag is "1". toggleMode switches between normal rows with an
 * arrow and edit rows in which non-owners get a delete button. Delete asks for confirmation
 * through the hosting GroupMemberActivity. removeMember then runs a YiTaskPool task that removes
 * the user from the chat group and posts the removal to the server; on success it drops the row
 * and signals the activity's handler.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.GroupMember;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.mail.GroupMemberActivity;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberAdapter extends BaseAdapter {

	private Context context;
	private List<GroupMember> members;
	private LayoutInflater inflater;
	private GroupMemberActivity activity;
	private String groupId;

	// 显示2种状态，普通显示MODE_NORMAL，删除显示MODE_EDIT
	public static int MODE_NORMAL = 1;
	/**
	 * mode holds one of these two values; toggleMode flips it and getView reads it on every bind.
	 */
	public static int MODE_EDIT = 2;
	private int mode;

	public GroupMemberAdapter(Context context, List<GroupMember> members, String groupId) {
		this.context = context;
		this.members = members;
		this.inflater = LayoutInflater.from(this.context);
		this.mode = MODE_NORMAL;
		// The context must be a GroupMemberActivity, because it is cast to that type here, in
		// getString and in the click handlers.
		this.activity = (GroupMemberActivity) this.context;
		this.groupId = groupId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return this.members == null ? 0 : this.members.size();
	}

	@Override
	public Object getItem(int position) {
		return this.members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mail_group_member_list, null);
			holder = new GroupMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupMemberHolder) convertView.getTag();
		}
		
		holder.nameText.setText(members.get(position).displayName());
		// Owner rows are marked by the string "1" in the owner field, which must be non-null for
		// equals to be called on it.
		if(members.get(position).getOwner().equals("1")){
			holder.identityText.setVisibility(View.VISIBLE);
		}else{
			holder.identityText.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(members.get(position).getPhoto())){
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(members.get(position).getPhoto()),holder.faceImage,DisplayOptionsFactory.create(R.drawable.defaul_head_male));
		}else{
			holder.faceImage.setImageResource(R.drawable.defaul_head_male);
		}

		// A fresh listener is attached on every bind, so the captured position matches the row
		// currently shown; the cancel listener in the dialog does nothing.
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((GroupMemberActivity) context).showMsgDialog(getString(R.string.mail_group_delete_dec), "", getString(R.string.cancel), getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 取消
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						removeMember(groupId,members.get(position).getThirdUid(),position);
					}
				});
			}
		});

		// Visibility is set in both modes on every bind because recycled views keep the previous
		// row's state; owners never get a visible delete button.
		if (this.mode == MODE_NORMAL) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);
		} else if (this.mode == MODE_EDIT) {
			if(!members.get(position).getOwner().equals("1")){
				holder.deleteButton.setVisibility(View.VISIBLE);
			}else{
				holder.deleteButton.setVisibility(View.GONE);
			}
			
			holder.arrowImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * A mode other than the two constants is left unchanged, but the redraw still runs so rows
	 * pick up the current state.
	 */
	public void toggleMode() {
		if (this.mode == MODE_EDIT) {
			this.mode = MODE_NORMAL;
		} else if (this.mode == MODE_NORMAL) {
			this.mode = MODE_EDIT;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Resolves string resources through the hosting activity for the dialog labels.
	 */
	private String getString(int id){
		return ((GroupMemberActivity) context).getResources().getString(id);
	}
	
	static class GroupMemberHolder {
		// 成员名称
		TextView nameText;
		//群主
		TextView identityText;
		// 头像
		ImageView faceImage;
		// 删除按钮
		ImageView deleteButton;
		// 箭头
		ImageView arrowImage;
		
		public GroupMemberHolder(View view){
			nameText = (TextView) view.findViewById(R.id.group_menber_list_name);
			faceImage = (ImageView) view.findViewById(R.id.group_menber_list_face);
			deleteButton = (ImageView) view.findViewById(R.id.group_menber_list_delete_btn);
			identityText = (TextView)view.findViewById(R.id.group_menber_list_identity_text);
			arrowImage = (ImageView) view.findViewById(R.id.group_menber_list_arrow);
		}
	}
	
	/**
	 * Every outcome path in the task dismisses the loading dialog shown here; the work itself runs
	 * in the get callback of the YiTaskListener handed to YiTaskPool.
	 */
	private void removeMember(final String groupId,final String memberUid,final int position){
		LoadingDialog.getInstance().showLoadingWithText(this.context, "删除中...");
		YiTaskItem item = new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				try{
					if(NetworkUtils.isNetworkAvailable(context)){
	            		// The chat-service removal comes first; if it throws EaseMobException, the
	            		// server request is skipped and a failure toast is shown.
	            		EMGroupManager.getInstance().removeUserFromGroup(groupId, memberUid);
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						
						params.put("uid", UserAccount.getCurrent(context).getUid());
						params.put("groupid",groupId);
						params.put("subuid", memberUid);
						params.put("pversion", DeviceInfo.loginType);
						// The signature is computed from the params already put, so it is added
						// last.
						params.put("sign", RequestSigner.sign(context, params, true));
						
						Object o = fh.getSync("https://server.example/zqserver/zqgroup/delgroupuser.jsp",params);
						try {
							JSONObject obj = new JSONObject(o.toString());
							int errno = obj.getInt("error");
							// An error value of 1 means success; any other code is turned into
							// text by ErrorMessages and shown in a dialog.
							if(errno == 1){
								LoadingDialog.getInstance().dismiss();
								// Removes by the position captured when the delete button was
								// clicked, on the main thread that draws the list. Message 1 tells
								// the activity to refresh.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										members.remove(position);
										activity.getHandler().sendEmptyMessage(1);
									}
								});
			            	}else{
			            		LoadingDialog.getInstance().dismiss();
			            		activity.showMsgDialog(ErrorMessages.getErrorMessage(errno));
			            	}
						} catch (JSONException e) {
							LoadingDialog.getInstance().dismiss();
							activity.showToast(activity.getString(R.string.mail_delete_failure));
							e.printStackTrace();
						}
					}else{
						LoadingDialog.getInstance().dismiss();
						activity.showToast(activity.getString(R.string.no_network));
					}
				}catch (EaseMobException e) {
					LoadingDialog.getInstance().dismiss();
					activity.showToast(activity.getString(R.string.mail_delete_failure));
					e.printStackTrace();
            }
				
			}
		});
		
		YiTaskPool.getInstance().execute(item);
	}

}
