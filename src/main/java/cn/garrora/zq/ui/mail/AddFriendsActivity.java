/*
 * Searches the server for a user or a group that matches the text in the search field, and shows
 * the result as a card in cardLayout. While the user types, two hint rows repeat the text; tapping
 * one searches only people or only groups. The title-bar search button and the keyboard's done
 * action search people first, and if the reply cannot be parsed as a person they try the same text
 * as a group. searchFriend and searchGroup share the keyword, the card container and the loading
 * dialog, and their success, error-code, parse-failure and network-failure branches each dismiss
 * that dialog. Their ck flag says whether the kind of search was chosen by the user.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.photo.PhotoWallListActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CircleImageView;
import cn.garrora.zq.widget.CustomEditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群人 列表
 */
public class AddFriendsActivity extends CustomTitleActivity implements View.OnClickListener{
	private CustomEditText searchInput;
	private LinearLayout cardLayout;
	/**
	 * Person last parsed by searchFriend; the listeners on its card read this field when tapped,
	 * not a copy made when the card was built.
	 */
	private FriendsBean friend;
	private Context context;
	/**
	 * Hint rows that repeat the typed text; their parent layouts act as buttons for a people-only
	 * or group-only search.
	 */
	TextView peopleHint,groupHint;
	LinearLayout peopleLayout,groupLayout;
	/**
	 * Trimmed search text captured when a search starts; searchFriend's fallback reads it again to
	 * query groups with the same text.
	 */
	private String keyword;
	/**
	 * One GroupBean created in initViews and overwritten field by field on each successful group
	 * search; the card's click handler passes it to GroupDetailActivity.
	 */
	GroupBean group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addfriends);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		setTitle(R.string.mail_add_friend);
		setTitleBarLeftBtnText(getResources().getString(R.string.back));
		setTitleBarRightBtnText(getResources().getString(R.string.search));
		
		// Holds this activity so the anonymous listeners and HTTP callbacks can inflate views,
		// show the dialog and start activities.
		context = this;
		group = new GroupBean();
		searchInput = (CustomEditText) findViewById(R.id.search_text);
		friend = new FriendsBean();
		cardLayout = (LinearLayout) findViewById(R.id.card_layout);
		
		peopleHint = (TextView) findViewById(R.id.textView1);
		groupHint = (TextView) findViewById(R.id.textView2);
		peopleLayout = (LinearLayout) findViewById(R.id.linearPeople);
		groupLayout = (LinearLayout) findViewById(R.id.linearGroup);
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
	}
	@Override
	public void onTitleBarLeftBtnClick(View backButton) {
		super.onTitleBarLeftBtnClick(backButton);
		finish();
	}
	@Override
	public void onTitleBarRightBtnClick(View searchButton) {
		super.onTitleBarRightBtnClick(searchButton);

		// Text that is only whitespace trims to empty and just shows a toast; otherwise the dialog
		// is shown before the request so that searchFriend's callbacks can dismiss it.
		keyword = searchInput.getText().toString().trim();
		if (!keyword.equals("")) {
            LoadingDialog.getInstance().showLoadingWithText(context,
                    getResources().getString(R.string.searchNow));
			// Pager "-1" and an empty group id go to FriendsBean.setParams; ck false lets a parse
			// failure fall back to a group search.
			searchFriend(context, UserAccount.getCurrent(this).getUid(),"-1", keyword,"",false);
			
		} else {
			showToast(getString(R.string.mail_input));
		}
	}
	@Override
	protected void installListeners() {
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				
				Log.i("nima", "1");
				// Only the done action searches, with the same empty check and people-then-group
				// flow as the title-bar button; returning false leaves the event unconsumed.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					keyword = searchInput.getText().toString().trim();
					if (!keyword.equals("")) {
                        LoadingDialog.getInstance().showLoadingWithText(context,
                                getResources().getString(R.string.searchNow));
						searchFriend(context, UserAccount.getCurrent(context).getUid(),"-1", keyword,"",false);
						
					} else {
						showToast(getString(R.string.mail_input));
					}
				}
				return false;
			}
		});
		groupLayout.setOnClickListener(this);
		peopleLayout.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("nima", s+"");
				// Non-empty text shows both hint rows with the text appended to their labels, so
				// typing abc gives the people label followed by abc; clearing the field hides both
				// rows.
				if(searchInput.getText().length()!=0){
					groupLayout.setVisibility(View.VISIBLE);
					peopleLayout.setVisibility(View.VISIBLE);
					peopleHint.setText(getResources().getString(R.string.mail_found_people)+s);
					groupHint.setText(getResources().getString(R.string.mail_found_group)+s);
				}else{
					groupLayout.setVisibility(View.GONE);
					peopleLayout.setVisibility(View.GONE);					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void uninstallListeners() {

	}
	/**
	 * Requests the user matching condition and, when the reply's error code is 1, builds one
	 * person card from its jsnode object. Any other code shows the message ErrorMessages gives for
	 * it. A JSONException, such as a reply that is not JSON or has no jsnode, ends the person
	 * search: with ck true it reports that no person was found, and with ck false it tries the
	 * keyword as a group. A network failure shows the no-network toast.
	 */
	private void searchFriend(final Context context, String uid,String pager, String condition,String hxgroupId, final Boolean ck) {

        FinalHttp fh = new FinalHttp();
        // The old card is removed before the request is sent, so the area stays empty while
        // waiting and after a failure.
        cardLayout.removeAllViews();
		fh.get("http://api.server.example/app_server/user/getuserinfo.jsp",
               FriendsBean.setParams(context, uid,pager, hxgroupId,condition),
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t.toString());

                            int code = jsonObject.getInt("error");

                            if (code == 1) {

                                JSONObject j = jsonObject.getJSONObject("jsnode");
                                friend = FriendsBean.jsonItemToPersonalDetailBean(j);
                                FrameLayout item = (FrameLayout) LayoutInflater.from(context)
                                        .inflate(R.layout.item_people_list, null);
                                ImageView head = (ImageView) item.findViewById(R.id.headIv);
                                // An empty face URL sets the default male head directly; otherwise
                                // the OSS head URL is loaded with options built from that same
                                // default image.
                                if (!TextUtils.isEmpty(friend.getFaceurl())) {
                                    ImageLoader.getInstance().displayImage(
                                            OssStorage.getInstance(context).getHeadUrl(friend.getFaceurl()),
                                            head,
                                            DisplayOptionsFactory.create(R.drawable.defaul_head_male));
                                } else {
                                    head.setImageResource(R.drawable.defaul_head_male);
                                }
                                TextView nameTextView = (TextView) item
                                        .findViewById(R.id.nameTextView);
                                nameTextView.setText(friend.getName());
                                TextView recentMesTextView = (TextView) item
                                        .findViewById(R.id.brief);
                                recentMesTextView.setText(friend.getBrief());

                                LinearLayout photoWallView = (LinearLayout) item
                                        .findViewById(R.id.photowall_friends_list);
                                // Only as many thumbnails as fit in one row are added, the smaller
                                // of countFittingPhotos and the list size: 5 fitting and 3 photos
                                // gives 3, and 5 fitting and 8 photos gives 5. A null list leaves
                                // the wall empty.
                                if (friend.getPhotoList() != null) {
                                    int number = 0;
                                    if (countFittingPhotos(item) < friend.getPhotoList().size()) {
                                        number = countFittingPhotos(item);
                                    } else {
                                        number = friend.getPhotoList().size();
                                    }
                                    for (int i = 0; i < number; i++) {
                                        // The index is copied into a final local so each
                                        // thumbnail's listener keeps its own value, which is sent
                                        // as the position extra.
                                        final int position = i;
                                        LinearLayout photoItemWrap = (LinearLayout) LayoutInflater
                                                .from(context).inflate(
                                                        R.layout.widget_photo_view_firends_list,
                                                        null);
                                        ImageView imgView = (ImageView) photoItemWrap
                                                .findViewById(R.id.photoView_friends_list_img);
                                        ImageLoader.getInstance().displayImage(
                                                OssStorage
                                                        .getInstance(context)
                                                        .getPhotoUrl(friend.getPhotoList().get(i)
                                                                .getFaceurl()), imgView);
                                        imgView.setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           // A thumbnail opens the photo wall only when the
                                                                           // person has an id, and it passes PHOTO_TYPE 1, the
                                                                           // id and the whole converted photo list, not only
                                                                           // the thumbnails shown.
                                                                           if (!TextUtils.isEmpty(friend.getId())) {
                                                                               Intent intent = new Intent(context,
                                                                                       PhotoWallListActivity.class);
                                                                               intent.putExtra("PHOTO_TYPE", 1);
                                                                               intent.putExtra("UID", friend.getId());
                                                                               intent.putExtra("photoList",
                                                                               (Serializable) FriendsBean.getPhotoWallList(friend.getPhotoList()));
                                                                               intent.putExtra("position", position);
                                                                               context.startActivity(intent);
                                                                           }
                                                                       }
                                                                   }
                                        );
                                        photoWallView.addView(photoItemWrap);
                                    }
                                }
                                // Tapping anywhere else on the card opens the person's details,
                                // keyed by subuid.
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                context, PersonalDetailsActivity.class);
                                        intent.putExtra("subuid", friend.getId());
                                        startActivity(intent);
                                    }
                                });
                                TextView labelTextView = (TextView) item
                                        .findViewById(R.id.label);
                                // Tags arrive comma-separated, each with a numeric prefix and a
                                // bar; the prefixes are removed and the names joined with bars, so
                                // "12|music,7|travel" becomes "music|travel". The substring cuts
                                // the trailing bar the loop adds, and an empty tag string ends up
                                // empty.
                                String tag = "";
                                if(friend.getTag() != null){
                                    String[] tags = friend.getTag().split("\\,");
                                    for (String it : tags) {
                                        it = it.replaceAll("\\d+\\|", "");
                                        tag += it + "|";
                                    }
                                    tag = tag.substring(0,tag.length()-1);
                                }
                                labelTextView.setText(tag);
                                TextView alpha = (TextView) item
                                        .findViewById(R.id.friends_catalog);
                                // The catalog header of the shared list-item layout is hidden and
                                // its bottom line shown for this single card.
                                alpha.setVisibility(View.GONE);
                                ((TextView)item.findViewById(R.id.people_item_bottom_line)).setVisibility(View.VISIBLE);
                                cardLayout.addView(item);
                                // The dialog closes only after the card has been added.
                                LoadingDialog.getInstance().dismiss();
                            } else {
                                LoadingDialog.getInstance().dismiss();
                                showToast(ErrorMessages.getErrorMessage(code));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingDialog.getInstance().dismiss();
                            // ck false means the search came from the title-bar button or the
                            // keyboard, so the keyword is tried as a group; the dialog is already
                            // dismissed here, and searchGroup does not show it again.
                            if(ck){
                                showToast(getString(R.string.mail_no_found_people));
                            }else{
                                searchGroup(keyword, false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int strMsg,
                                          String errorMsg) {
                        Log.i("nima", "http失败");
                        LoadingDialog.getInstance().dismiss();
                        showToast(getString(R.string.no_network));
                    }

                });
	}
	/**
	 * Looks up a group with condition sent as its id. On error code 1 it fills the shared group
	 * object from groupdata and shows one group card. A JSONException shows a not-found toast: the
	 * group-specific one when ck is true, and the general one when this call is searchFriend's
	 * fallback.
	 */
	private void searchGroup(String condition, final Boolean ck) {
        FinalHttp fh = new FinalHttp();
        cardLayout.removeAllViews();
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(this).getUid());
		params.put("id", condition);
		params.put("hxgroupid", "");
		params.put("pversion", DeviceInfo.loginType);
		// The signature is computed while params hold only uid, id, hxgroupid and pversion; sign
		// is added afterwards.
		String sign = RequestSigner.sign(this, params, false);
		
		
		params.put("sign", sign);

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
						 // 构建群资料对象
			            JSONObject j = jsonObject.getJSONObject("groupdata");

			            // getString throws on any missing key, which leads to the not-found toast;
			            // only hxgroupid uses optString and falls back to an empty string.
			            group.setName(j.getString("groupname"));
			            group.setBrief(j.getString("descscription"));
			            group.setNumber(j.getString("affiliations_count"));
			            group.setFaceurl(j.getString("grouppic"));
			            group.setGroupId(j.getString("id"));
			            group.setMasterId(j.getString("owner"));
			            group.setHxgroupid(j.optString("hxgroupid"));
						
						View item = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
		                CircleImageView faceImg = (CircleImageView) item.findViewById(R.id.groupface);
		                ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getGroupFaceUrl(group.getFaceurl()),
		                faceImg);
		                TextView name = (TextView) item.findViewById(R.id.groupname);
		                name.setText(group.getName());
		                TextView number = (TextView) item.findViewById(R.id.groupnumber);
		                // Member count text is the server value followed by the near_people
		                // string.
		                number.setText(group.getNumber()+getString(R.string.near_people));
		                TextView brief = (TextView) item.findViewById(R.id.groupbrief);
		                brief.setText(group.getBrief());
		                item.setOnClickListener(new View.OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                    	// The group field is read when the card is tapped, so the
			                    	// detail screen gets the values of the latest successful group
			                    	// search.
			                    	Intent i = new Intent(AddFriendsActivity.this,GroupDetailActivity.class);
			                    	i.putExtra("groupbean", group);
			                    	startActivity(i);
			                    }
			                }
			            );
		                cardLayout.addView(item);
		                LoadingDialog.getInstance().dismiss();
					} else {
						LoadingDialog.getInstance().dismiss();
						showToast(ErrorMessages.getErrorMessage(code));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
					if(ck){
						showToast(getString(R.string.mail_no_found_group));
					}else{
						showToast(getString(R.string.mail_no_found));
					}
					
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.no_network));
			}

		});
	}
	/**
	 * Estimates how many thumbnails fit in one row of the card's photo wall. It takes the screen
	 * width, subtracts the measured album label, the arrow and fixed spacing, and divides by one
	 * photo plus one space4 gap. Example: width 1080, label 120, arrow 30, space 20 and space4 10
	 * give padding 120+30+80+20=250, a wall of 830, and with 150-pixel photos 830/160=5 after
	 * integer division.
	 */
	private int countFittingPhotos(FrameLayout layout) {
		TextView photoWallText = (TextView) layout.findViewById(R.id.photoWallTextView);// “相册”TextView组件
		ImageView photoWallArrow = (ImageView) layout
				.findViewById(R.id.photoWall_arrow);// “相册”相关的Arrow组件
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int deviceWidth = outMetrics.widthPixels;
		// UNSPECIFIED specs of size 0 make the views report their natural width, because the item
		// was inflated with no parent and has not been laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		photoWallText.measure(w, h);
		int textWidth = photoWallText.getMeasuredWidth();
		photoWallArrow.measure(w, h);
		int arrowWidth = photoWallArrow.getMeasuredWidth();
		Resources resources = context.getResources();
		int space = resources.getDimensionPixelOffset(R.dimen.space);
		int space4 = resources.getDimensionPixelOffset(R.dimen.space4);
		// 除相片外默认扣除的内边距和外边距
		int defaultPadding = textWidth + arrowWidth + 4 * space + 2 * space4;
		int photoWallWidth = deviceWidth - defaultPadding;
		int photoWidth = resources.getDimensionPixelOffset(R.dimen.head_img_size2);
		// 相片公差
		int tolerance = space4;
		// A wall narrower than one photo, or a negative width, yields 0 or less, and then the
		// caller's loop adds no thumbnails.
		int photoCount = photoWallWidth / (tolerance + photoWidth);
		return photoCount;
	}
	/**
	 * Hint-row taps search with ck true, so a parse failure reports not found instead of trying
	 * the other kind; the loading dialog is shown before the switch for both rows.
	 */
	@Override
	public void onClick(View v) {
		keyword = searchInput.getText().toString().trim();
		LoadingDialog.getInstance().showLoadingWithText(context,
				getResources().getString(R.string.searchNow));
		switch (v.getId()) {
		case R.id.linearPeople:				
			searchFriend(context, UserAccount.getCurrent(this).getUid(),"-1", keyword,"",true);			
			break;
		case R.id.linearGroup:
			searchGroup(keyword, true);
			break;
		}
	}

}
