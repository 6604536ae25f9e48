/*
 * Edits the signed-in user's profile. The form is filled from the account's cached JSON, and the
 * user can change the nickname, gender, birth date and avatar; on leaving, changed values are sent
 * to the server and written back into that JSON. initDatas reads the editable values once,
 * onResume rereads the values shown on rows that open other screens, and loadCheckFields fetches
 * the server's list of required fields, which highlightMissingFields marks when left blank. The
 * card switch depends on that list, and dialogState carries a pending switch-off confirmation into
 * onWindowFocusChanged. Both back paths go through exitWithSave, which submits only when
 * hasChanges finds a difference.
 */
package cn.garrora.zq.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.dialog.TimePickerDialog;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.account.QRCardActivity;
import cn.garrora.zq.ui.photo.PhotoWallActivity;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CircleImageView;
import cn.garrora.zq.widget.CustomEditText;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.dalvitec.support.widget.CheckSwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every form row and as the avatar action sheet's listener. The
 * sheet's button indices map to the pick and capture requests.
 */
public class MyProfileActivity extends CustomTitleActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myprofile);
        super.onCreate(savedInstanceState);
    }

	/**
	 * Has two separate uses. It is the handler message code that dismisses the progress dialog,
	 * and it is the dialogState value meaning the switch-off confirmation dialog is open.
	 */
	private static final int STATE_CONFIRM_PENDING = 1;

	/**
	 * The background submit task posts this message so that the progress dialog is cancelled
	 * through the handler rather than from the worker thread.
	 */
	@Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
            case STATE_CONFIRM_PENDING:
                cancelProgressDialog();
                break;
        }
    }
	
	@Override
	protected void onDestroy() {
		// The cropped avatar's temp file is also deleted by the upload callbacks. This catches the
		// case where no upload ran, for example when the user leaves without saving.
		if (tempPhotoPath != null && !TextUtils.isEmpty(tempPhotoPath.trim())) {
			PhotoUtils.deleteFile(tempPhotoPath);
		}
		
        if (cardSwitch != null) {
            cardSwitch.release();
        }
		super.onDestroy();
	}

	@Override
    protected void initViews() {
    	// Applies the action sheet style before the avatar sheet can be built from this activity.
    	setTheme(R.style.ActionSheetStyleIOS7);
        setTitle(R.string.me_myProfile);
        setTitleBarLeftBtnText(getString(R.string.back));
        
        photoLabel = (TextView) findViewById(R.id.photoText1);
        nameLabel = (TextView) findViewById(R.id.nameText1);
        introductionLabel = (TextView) findViewById(R.id.introductionText1);
        skillLabel = (TextView) findViewById(R.id.skillText1);
        sexLabel = (TextView) findViewById(R.id.sexText1);
        ageLabel = (TextView) findViewById(R.id.ageText1);
        offlineFileLabel = (TextView) findViewById(R.id.oflinefileText1);
        phoneLabel = (TextView) findViewById(R.id.phoneText1);
        positionLabel = (TextView) findViewById(R.id.positionText1);
        addressLabel = (TextView) findViewById(R.id.addressText1);
        
        phoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
        addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
        mePhotoLayout = (RelativeLayout) findViewById(R.id.mePhotoLayout);
        introductionLayout = (RelativeLayout) findViewById(R.id.introductionLayout);
        positionLayout = (RelativeLayout) findViewById(R.id.positionLayout);
        skillLayout = (RelativeLayout) findViewById(R.id.skillLayout);
        qrLayout = (RelativeLayout) findViewById(R.id.qrLayout);
        avatarImg = (CircleImageView) findViewById(R.id.AvatarImg);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatarLayout);
        
        nameEdit = (CustomEditText) findViewById(R.id.userNameEdit);
        showPhone = (TextView) findViewById(R.id.showPhone);
        showAddress = (TextView) findViewById(R.id.showAddress);
        showIntroduction = (TextView) findViewById(R.id.showIntroduction);
        cardSwitch = (CheckSwitchButton) findViewById(R.id.myProfileCheck);
        maleBtn = (RadioButton) findViewById(R.id.boyBtn);
        femaleBtn = (RadioButton) findViewById(R.id.girlBtn);
        
        nameEdit.setGravity(Gravity.RIGHT);
        ageLayout = (RelativeLayout) findViewById(R.id.ageRelative);
        showAge = (TextView) findViewById(R.id.showAge);
        
        phoneLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        mePhotoLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        skillLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
    	// getString throws JSONException for any missing key, which skips every later assignment
    	// and display step in this block. The later fields then stay null.
    	userInfo = UserAccount.getCurrent(this);
    	try {
			JSONObject jsonObject = new JSONObject(userInfo.getJsonInfo());
			isOpenCard = jsonObject.getString("isopencard");
			serviceAddress = jsonObject.getString("serviceaddress");
			nickname = jsonObject.getString("nickname");
			gender = jsonObject.getString("gender");
			age =jsonObject.getString("age");
			photoUrl = jsonObject.getString("photo");
			cardId = jsonObject.getString("zqcardid");
			
			// Only "1" turns the switch on, and only "1" selects male; every other value,
			// including an empty one, selects female.
			if (isOpenCard.equals("1")) {
				cardSwitch.setChecked(true);
			} else {
				cardSwitch.setChecked(false);
			}
			
			if (gender.equals("1")) {
				maleBtn.setChecked(true);
			}else{
				femaleBtn.setChecked(true);
			}
			
			nameEdit.setText(nickname);
			// The stored age is a date string. It is converted to epoch seconds, and the shown
			// text is whatever DateUtils2 derives from the time elapsed since then.
			if (!TextUtils.isEmpty(age)) {
				showAge.setText(DateUtils2.getYearsSince(this, DateUtils2.parseDateToSeconds(age)));
			}else{
				showAge.setText(R.string.no_setting);
			}
			
			if (!TextUtils.isEmpty(photoUrl)) {
				ImageLoader.getInstance().displayImage(
	                    OssStorage.getInstance(this).getAvatarUrl(photoUrl), avatarImg,
	                    DisplayOptionsFactory.create(R.drawable.defaul_head_male));
			} else {
				avatarImg.setImageResource(R.drawable.defaul_head_male);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Read from the cached JSON on every resume. Both field checks treat 0 as the "oflinefile"
     * requirement being unmet.
     */
    int isNullImgWall;
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// If the confirmation dialog is dismissed without either button, focus returns with the
		// switch still off and the state still 1. The fields are then rechecked with an alert and
		// the state cleared. The OK button sets the state to 0 first, so that path falls to the
		// else branch instead.
		if (dialogState == STATE_CONFIRM_PENDING) {
			if (hasFocus) {
				if (!cardSwitch.isChecked()) {
					highlightMissingFields(false, true);
					dialogState = -1;
				}
			}
		} else {
			// Every other state, including the 0 left by the OK button, returns to idle (-1).
			dialogState = -1;
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rereads on every resume the values shown on the phone, address and introduction rows,
    	// plus the tag list and photo-wall flag, so the display follows the cached JSON after
    	// returning from another screen.
    	try {
			JSONObject jsonObject = new JSONObject(userInfo.getJsonInfo());
			tagList = jsonObject.getString("taglist");
			phone = jsonObject.getString("phone");
			address = jsonObject.getString("address");
			introduction = jsonObject.getString("introduction");
			isNullImgWall = jsonObject.getInt("isnullimgwall");
			
			showPhone.setText(phone);
			showAddress.setText(address);
			showIntroduction.setText(introduction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The required-field list is refetched on every resume, and its callback refreshes the
    	// labels without an alert.
    	loadCheckFields();
    }

    @Override
    protected void installListeners() {
    	cardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch off asks for confirmation first. Turning it on immediately
				// rechecks the required fields with an alert.
				if (!isChecked) {
					dialogState = STATE_CONFIRM_PENDING;
					showMsgDialog(getString(R.string.tip),
							getString(R.string.exit_edit_info_nera),
							getString(R.string.cancel),
							getString(R.string.str_ok), new View.OnClickListener() {
								
								// Cancel puts the switch back on. This fires this listener again
								// with true, so the fields are rechecked.
								@Override
								public void onClick(View v) {
									cardSwitch.setChecked(true);
									
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Setting 0 marks the switch-off as confirmed, so
									// onWindowFocusChanged does not recheck the fields when the
									// dialog closes.
									cardSwitch.setChecked(false);
									dialogState = 0;
								}
							});
					
				} else {
					highlightMissingFields(false, true);
				}
			}
		});
    }

    @Override
    protected void uninstallListeners() {
    	// Recycles the cropped avatar. After this, avatarBitmap must not be drawn or uploaded.
    	if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
    	Intent intent;
    	switch (v.getId()) {
		case R.id.avatarLayout:
            // Index 0 of this sheet picks an existing photo and index 1 takes a new one; see
            // onOtherButtonClick.
            ActionSheet.createBuilder(this, getSupportFragmentManager())
            .setCancelButtonTitle(getString(R.string.cancel))
            .setOtherButtonTitles(getString(R.string.select_photo),
                    getString(R.string.take_photo)).setCancelableOnTouchOutside(true)
            .setListener(this).show();
			break;	
		case R.id.AvatarImg:
			// A freshly cropped avatar is previewed from memory; otherwise the stored photo URL is
			// shown, with the default head image as a fallback.
			if (avatarBitmap != null) {
				PhotoViewDialog.getInstance().showBitmapWithDefault(this, R.drawable.defaul_head_male, avatarBitmap);
			} else {
				PhotoViewDialog.getInstance().showImageUrlWithDefault(this, photoUrl, R.drawable.defaul_head_male, false);
			}
			break;
		case R.id.phoneLayout:
			intent = new Intent(MyProfileActivity.this,MyProfilePhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.addressLayout:
			intent = new Intent(MyProfileActivity.this,MyProfileAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.mePhotoLayout:
			intent = new Intent(MyProfileActivity.this,PhotoWallActivity.class);
			intent.putExtra("from", "me");
			startActivity(intent);
			break;
		case R.id.introductionLayout:
			intent = new Intent(MyProfileActivity.this,IntroductionActivity.class);
			startActivity(intent);
			break;
		case R.id.skillLayout:
			intent = new Intent(MyProfileActivity.this,MySkillActivity.class);
			startActivity(intent);
			break;
		case R.id.positionLayout:
			intent = new Intent(MyProfileActivity.this,PositionActivity.class);
			intent.putExtra("OPEN_CHECKBOX", true);
			// CLOSE_LOC is added only when a service address was already loaded.
			if (!TextUtils.isEmpty(serviceAddress)) {
				intent.putExtra("CLOSE_LOC", true);
			}
			startActivity(intent);
			break;
		case R.id.qrLayout:
	    	intent = new Intent(this, QRCardActivity.class);
	    	// Passes the values loaded in initDatas, not unsaved edits made on this screen.
	    	intent.putExtra("QR_ADDRESS", address);
	    	intent.putExtra("QR_CARD_ID", cardId);
	    	intent.putExtra("QR_HEAD_URL", photoUrl);
	    	intent.putExtra("QR_NAME", nickname);
	    	intent.putExtra("QR_AGE", age);
	    	intent.putExtra("QR_SEX", gender);
	    	intent.putExtra("QR_UID", UserAccount.getCurrent(this).getUid());
	    	startActivity(intent);
			break;
		case R.id.ageRelative:
			// An empty age becomes "0" before parsing, and the picker starts from that many
			// seconds. Because of this, a later hasChanges also sees a non-empty age.
			if (TextUtils.isEmpty(age)) {
				age = "0";
			}
			TimePickerDialog.getInstance().show(this, getString(R.string.age_hine), 3, new StringBuilder(String.valueOf(DateUtils2.parseDateToSeconds(age))).toString(), 
					new TimePickerDialog.OnContentPickListener() {
	                    @Override
	                    public void onContentPicked(String time) {
	                        // The picked text is parsed with a pattern made of year digits, the
	                        // localized year suffix, month digits, the month suffix, day digits
	                        // and the day suffix. Dividing the parsed milliseconds by 1000 gives
	                        // epoch seconds.
	                        SimpleDateFormat sdf = new SimpleDateFormat(
	                                "yyyy" + getString(R.string.str_year)
	                                        + "MM" + getString(R.string.str_month)
	                                        + "dd"
	                                        + getString(R.string.str_date_day));
	                        try {
	                            showAge.setText(DateUtils2
	                                    .getYearsSince(MyProfileActivity.this,
	                                            sdf.parse(time).getTime() / 1000));
	                            // Only ageTimestamp records the pick; the age string keeps the
	                            // loaded value so hasChanges can compare the two. If parsing
	                            // fails, neither the label nor ageTimestamp changes.
	                            ageTimestamp = sdf.parse(time).getTime() / 1000;
	                        } catch (ParseException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                });
			break;
		default:
			break;
		}
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Pick and capture results both lead to a crop request, and the crop result carries the final
     * avatar bitmap.
     */
    public static final int REQUEST_PICK_PHOTO = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_CROP_PHOTO = 3;

    /**
     * 拍照输出得到的图片uri
     */
    private Uri photoUri;

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                PhotoUtils.pickImage(MyProfileActivity.this, REQUEST_PICK_PHOTO);
                break;
            case 1:
                // The capture target URI is kept in a field because onActivityResult reads the
                // captured file from it rather than from the result intent.
                photoUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(MyProfileActivity.this, photoUri,
                        REQUEST_TAKE_PHOTO);
                break;
        }
    }

    /**
     * Returns null when the file cannot be opened or decoded. The stream is closed in every case.
     */
    public static Bitmap decodeBitmap(String path) {
    	Bitmap bit = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			bit = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			PhotoUtils.closeQuietly(in);
		}
		return bit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user cancelling, is ignored, and the avatar
        // stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    PhotoUtils.cropImageFile(MyProfileActivity.this,
                            PhotoUtils.getFilePath(this, data.getData()),
                            REQUEST_CROP_PHOTO);
                    break;
                case REQUEST_TAKE_PHOTO:
                    PhotoUtils.cropImageFile(MyProfileActivity.this,
                            PhotoUtils.getFilePath(this, photoUri),
                            REQUEST_CROP_PHOTO);
                    break;
                case REQUEST_CROP_PHOTO:
                	// The crop returns the image inline under "data". The image is also saved to a
                	// temp file, and avatarChanged lets hasChanges and the photo check count the
                	// new avatar.
                	Bundle extras = data.getExtras();  
                    if (extras != null) {  
                    	avatarChanged = true;  
                    	avatarBitmap = extras.getParcelable("data"); 
                    	tempPhotoPath = PhotoUtils.saveBitmap(avatarBitmap);
                    	avatarImg.setImageBitmap(avatarBitmap);
                    }
                	break;
            }
        }
    }
    
    /**
     * Compares the controls with the values loaded in initDatas, so edits made on other screens do
     * not count here. For gender, only a stored "1" or "0" can register a change.
     */
    private boolean hasChanges () {
    	boolean isChanged = false;
    	
    	boolean isOpenAccount = isOpenCard.equals("1");
    	if (cardSwitch.isChecked() != isOpenAccount) {
			isChanged = true;
		}
    	
    	if ((gender.equals("1") && femaleBtn.isChecked()) || (gender.equals("0") && maleBtn.isChecked())) {
			isChanged = true;
		}
    	
    	if (!nickname.equals(nameEdit.getText().toString().trim())) {
			isChanged = true;
		}
    	
    	if (avatarChanged) {
			isChanged = true;
		}
    	
    	// Age counts as changed only when a date was picked this session. For example, a stored
    	// age parsing to S and a picked value T count as a change whenever S != T.
    	if (!TextUtils.isEmpty(age) && ageTimestamp != 0) {
    		long ageInLong = DateUtils2.parseDateToSeconds(age);
    		if (ageInLong > ageTimestamp || ageInLong < ageTimestamp) {
				isChanged = true;
			}
    		
		}
    	return isChanged;
    }
    
    /**
     * Path of the saved cropped avatar. It is deleted by the upload callbacks or in onDestroy.
     */
    private String tempPhotoPath;
    private Bitmap avatarBitmap = null;
    private boolean avatarChanged = false;
    
    /**
     * Runs the upload and update on a pool thread, reading the widgets from there, while the
     * progress dialog shows. The same conditions decide both the request parameters and the cached
     * JSON update, so the two stay consistent.
     */
    private void submitProfile () {
    	showProgressDialog();
    	YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
    		
    		@SuppressLint("SimpleDateFormat")
			@Override
			public void get() {
				super.get();
				
				UserAccount userInfo = UserAccount.getCurrent(MyProfileActivity.this);
				final String nickName = nameEdit.getText().toString().trim();
				
				
				SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
				
				// format takes epoch milliseconds, so the stored seconds are multiplied by 1000.
				// The result is used only when ageTimestamp is non-zero.
				String ageStr = sdf.format(ageTimestamp * 1000);
				
				YiLog.getInstance().i("age:" + ageStr);
				
				String photoUrl = "";
                if (avatarBitmap != null) {
                    // The returned path is used at once as the photo parameter. Both callbacks
                    // delete the temp file, whether the upload succeeds or fails.
                    photoUrl = OssStorage.getInstance(MyProfileActivity.this).uploadBitmap(avatarBitmap,
                            new SaveCallback() {
                                @Override
                                public void onProgress(String path, int current, int total) {

                                }

                                @Override
                                public void onFailure(String path, OSSException httpResult) {
                                    PhotoUtils.deleteFile(tempPhotoPath);
                                }

                                @Override
                                public void onSuccess(String savePath) {
                                    PhotoUtils.deleteFile(tempPhotoPath);
                                }
                            });
                }
                FinalHttp finalHttp = new FinalHttp();
                AjaxParams params = new AjaxParams();
                params.put("uid", userInfo.getUid());
                // Sends "1" only when the switch is on and requiredFieldsFilled passes. A switch
                // left on with a required field blank is sent as "0".
                if (cardSwitch.isChecked() && requiredFieldsFilled()) {
                	params.put("isopencard", "1");
				} else {
					params.put("isopencard", "0");
				}
                params.put("nickname", nickName);
                if (ageTimestamp != 0) {
                	if (!TextUtils.isEmpty(ageStr) && !ageStr.equals(getResources().getString(R.string.no_setting))) {
                    	params.put("age", ageStr);
    				}
				}
                
                if (!TextUtils.isEmpty(photoUrl)) {
                	YiLog.getInstance().i("photo:" + photoUrl);
                    params.put("photo", photoUrl.trim());
    			}
                // If neither gender button is checked, no gender parameter is sent.
                if (maleBtn.isChecked()) {
                	params.put("gender", "1");
    			}
                if (femaleBtn.isChecked()) {
                	params.put("gender", "0");
    			}
                params.put("pversion", DeviceInfo.loginType);
                // The signature covers the parameters present at this point, so any parameter must
                // be added before this call.
                params.put("sign", RequestSigner.sign(MyProfileActivity.this,
                		params, true));
                // This call blocks the worker thread. A null result means no response was
                // received.
                Object t = finalHttp.getSync("http://app.example/api/user/updatemyinfo.jsp", params);
                if (t != null) {
                    try {
                        JSONObject jsonObject;
                            int error;
                            jsonObject = new JSONObject(t.toString());
                            error = jsonObject.getInt("error");
                            // An error value of 1 means success. The sent values are mirrored into
                            // the cached JSON and persisted, so initDatas and onResume read them
                            // next time; the screen then closes.
                            if (error == 1) {
                            	String userJsonInfo = userInfo.getJsonInfo();
                            	JSONObject jsonObject2 = new JSONObject(userJsonInfo);
                            	if (cardSwitch.isChecked() && requiredFieldsFilled()) {
                                	jsonObject2.put("isopencard", "1");
                    			} else {
                    				jsonObject2.put("isopencard", "0");
                    			}
                            	jsonObject2.put("nickname", nickName);
                            	if (ageTimestamp != 0) {
                                	if (!TextUtils.isEmpty(ageStr) && !ageStr.equals(
                                    		getResources().getString(R.string.no_setting))) {
                                		jsonObject2.put("age", ageStr);
                        			}
        						}
                            	
                            	if (!TextUtils.isEmpty(photoUrl)) {
                                    jsonObject2.put("photo", photoUrl);
                    			}
                            	if (maleBtn.isChecked()) {
                            		jsonObject2.put("gender", "1");
                    			}
                            	if (femaleBtn.isChecked()) {
                            		jsonObject2.put("gender", "0");
                        		}
                            	
                            	userInfo.setJsonInfo(jsonObject2.toString());
                                userInfo.persist(MyProfileActivity.this);
                                
                                getHandler().sendEmptyMessage(STATE_CONFIRM_PENDING);
                                finish();
                            } else {
                                // On a server error, the just-uploaded avatar is deleted and the
                                // mapped error message is shown. The screen stays open for another
                                // try.
                                if (!TextUtils.isEmpty(photoUrl))
                                    OssStorage.getInstance(MyProfileActivity.this).delete(photoUrl);
                                getHandler().sendEmptyMessage(STATE_CONFIRM_PENDING);
                                showToast(ErrorMessages.getErrorMessage(error));
                            }
                        } catch (JSONException e) {
                            // On an unparseable reply, the progress dialog is dismissed and the
                            // uploaded avatar deleted, with no message; the screen stays open.
                            e.printStackTrace();
                            getHandler().sendEmptyMessage(STATE_CONFIRM_PENDING);
                            if (!TextUtils.isEmpty(photoUrl))
                                OssStorage.getInstance(MyProfileActivity.this).delete(photoUrl);
                        }
                } else {
                	// With no response, the uploaded avatar is deleted, a no-network toast is
                	// shown and the screen closes without updating the cached JSON.
                	if (!TextUtils.isEmpty(photoUrl))
                        OssStorage.getInstance(MyProfileActivity.this).delete(photoUrl);
                	getHandler().sendEmptyMessage(STATE_CONFIRM_PENDING);
                	showToast(getString(R.string.no_network));
                	finish();
				}	
			}
    	}));
    }
    
    /**
     * Fetches the profile asynchronously and refreshes the widgets and tagList only when error is
     * 1. It does not touch nickname, gender or isOpenCard, which hasChanges compares against.
     * Failures are ignored.
     */
    public void loadProfileFromServer () {
        final UserAccount user = UserAccount.getCurrent(MyProfileActivity.this);
    	FinalHttp finalHttp = new FinalHttp();
    	AjaxParams params = new AjaxParams();
    	params.put("uid", user.getUid());
    	params.put("pversion", DeviceInfo.loginType);
    	params.put("sign", RequestSigner.sign(MyProfileActivity.this, params, true));
    	finalHttp.get("http://app.example/api/user/getmyinfo.jsp", params, new AjaxCallBack<Object>() {
    		@Override
    		public void onSuccess(Object t) {
    			super.onSuccess(t);
    			try {
    				JSONObject jsonObject;
    				if (t != null) {
    					jsonObject = new JSONObject(t.toString());
    					if (jsonObject.getInt("error") == 1) {
    						JSONObject jsnode = jsonObject.getJSONObject("jsnode");
    						String name = jsnode.getString("nickname");
    						String cardSwitch2 = jsnode.getString("isopencard");
    						nameEdit.setText(name);
    						if (cardSwitch2.equals("1")) {
    							cardSwitch.setChecked(true);
    						}else{
    							cardSwitch.setChecked(false);
    						}
    						
    						String sex = jsnode.getString("gender");
    						if (sex.equals("1")) {
    							maleBtn.setChecked(true);
    						} else {
    							femaleBtn.setChecked(true);
    						}
    						
    						String phone = jsnode.getString("phone");
    						showPhone.setText(phone);
    						String address = jsnode.getString("address");
    						showAddress.setText(address);
    						String introduction = jsnode.getString("introduction");
    						tagList = jsnode.getString("taglist");
    						showIntroduction.setText(introduction);
    					}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    		};
    	});
    }
    
    /**
     * Stays null until loadCheckFields succeeds. While null, both field checks report every field
     * as filled.
     */
    String [] checkFields;
	
	void loadCheckFields  () {
		FinalHttp finalHttp = new FinalHttp();
		// The reply's comma-separated list is split into names; for example "nickname,phone" gives
		// {"nickname", "phone"}. The labels are then refreshed without an alert.
		finalHttp.get("http://app.example/api/user/checkfield.jsp", new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					if (jsonobject.getInt("error") == 1) {
						String checkField = jsonobject.getString("checkfield");
						Pattern p = Pattern.compile(",");
						checkFields = p.split(checkField);
						highlightMissingFields(false, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("nima", "shibai");
				}
			}
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			};
		});
		
	}
	
	/**
	 * Hides all ten labels, then shows the label for each required field found blank, returning
	 * whether none were blank. Photo counts as missing only when the stored URL is empty and no
	 * new avatar was cropped. Gender, taglist and serviceaddress are tested against the loaded
	 * strings, not the controls.
	 */
	Boolean highlightMissingFields(Boolean turnoffSwitchOnFailure, Boolean showAlert) {
		Boolean allFilled = true;
		
		photoLabel.setVisibility(View.INVISIBLE);
		nameLabel.setVisibility(View.INVISIBLE);
		skillLabel.setVisibility(View.INVISIBLE);
		introductionLabel.setVisibility(View.INVISIBLE);
		sexLabel.setVisibility(View.INVISIBLE);
		ageLabel.setVisibility(View.INVISIBLE);
		phoneLabel.setVisibility(View.INVISIBLE);
		addressLabel.setVisibility(View.INVISIBLE);
		offlineFileLabel.setVisibility(View.INVISIBLE);
		positionLabel.setVisibility(View.INVISIBLE);
		 
		if(checkFields != null) {
			for (int i = 0; i < checkFields.length; i++) {
				if (checkFields[i].equals("photo")) {
					if (photoUrl.equals("") && avatarChanged == false) {
						allFilled = false;
						photoLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("nickname")) {
					if (nameEdit.getText().toString().equals("")) {
						allFilled = false;
						nameLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("gender")) {
					if (gender.equals("")) {
						allFilled = false;
						sexLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("age")) {
					if (showAge.getText().toString().equals("")) {
						allFilled = false;
						ageLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("phone")) {
					if (showPhone.getText().toString().equals("")) {
						allFilled = false;
						phoneLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("address")) {
					if (showAddress.getText().toString().equals("")) {
						allFilled = false;
						addressLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("introduction")) {
					if (showIntroduction.getText().toString().equals("")) {
						allFilled = false;
						introductionLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("taglist")) {
					if (tagList.equals("")) {
						allFilled = false;
						skillLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("serviceaddress")) {
					if (serviceAddress.equals("")) {
						allFilled = false;
						positionLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (checkFields[i].equals("oflinefile")) {
					if (isNullImgWall == 0) {
						allFilled = false;
						offlineFileLabel.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		// With an alert requested, any blank required field unchecks the switch and shows the
		// near-field notice.
		if (showAlert) {
			if (turnoffSwitchOnFailure) {
				cardSwitch.setChecked(true);
			}
			if (allFilled) {
				cardSwitch.setChecked(true);
			} else {
				cardSwitch.setChecked(false);
				
				showMsgDialog(getString(R.string.me_near), getString(R.string.str_ok));
				// Reset to idle so that closing this alert is not taken as a switch-off
				// confirmation.
				dialogState = -1;
			}
			
			if (turnoffSwitchOnFailure) {
				cardSwitch.setChecked(true);
			}
		}
		

		return allFilled;
	}
	
	/**
	 * Checks only nickname, age, phone, address, introduction and oflinefile, and changes no
	 * views. Photo, gender, taglist and serviceaddress never block isopencard "1" here.
	 */
	boolean requiredFieldsFilled() {
		boolean allFilled = true;
		 
		if (checkFields != null) {
			for (int i = 0; i < checkFields.length; i++) {
				if (checkFields[i].equals("nickname")) {
					if (nameEdit.getText().toString().equals("")) {
						allFilled = false;
					}
				}
				
				if (checkFields[i].equals("age")) {
					if (showAge.getText().toString().equals("")) {
						allFilled = false;
					}
				}
				
				if (checkFields[i].equals("phone")) {
					if (showPhone.getText().toString().equals("")) {
						allFilled = false;
					}
				}

				if (checkFields[i].equals("address")) {
					if (showAddress.getText().toString().equals("")) {
						allFilled = false;
					}
				}
				
				if (checkFields[i].equals("introduction")) {
					if (showIntroduction.getText().toString().equals("")) {
						allFilled = false;
					}
				}
				
				if (checkFields[i].equals("oflinefile")) {
					if (isNullImgWall == 0) {
						allFilled = false;
					}
				}
			}
		}
		
		return allFilled;
	}
	
	public void onTitleBarLeftBtnClick(View v) {
		// Leaves only when the switch is off or every required field is filled. Otherwise the
		// labels and alert stay shown.
		if (!cardSwitch.isChecked() || highlightMissingFields(true, true)) {
			exitWithSave();
		}
	}
	
	public void exitWithSave () {
		// Finishes directly when nothing changed. Without a network, it finishes too, so unsaved
		// edits are dropped.
		if (hasChanges()) {
    		if (NetworkUtils.isNetworkAvailable(MyProfileActivity.this)) {
				submitProfile();
			} else {
				showToast(R.string.no_network);
				finish();
			}
    	} else {
    		finish();
    	}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// With the switch on and a required field blank, returns false after showing the
        	// alert. Otherwise it consumes the key and leaves through exitWithSave.
        	if (cardSwitch.isChecked() && !highlightMissingFields(true, true)) {
        		return false;
    		} else {
    			exitWithSave();
    			return true;
    		}
        }
        
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * -1 means idle, 1 means the switch-off confirmation is open, and 0 means switch-off was
	 * confirmed with OK.
	 */
	private int dialogState = -1;
	
	private TextView photoLabel;
    private TextView nameLabel;
    private TextView introductionLabel;
    private TextView skillLabel;
    private TextView sexLabel;
    private TextView ageLabel;
    private TextView offlineFileLabel;
    private TextView phoneLabel;
    private TextView addressLabel;
    private TextView positionLabel;
    
    private RelativeLayout phoneLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout mePhotoLayout;
    private RelativeLayout introductionLayout;
    private RelativeLayout positionLayout;
    private RelativeLayout skillLayout;
    private RelativeLayout qrLayout;
    private CircleImageView avatarImg;
    private RelativeLayout avatarLayout;
    
    private CustomEditText nameEdit;
    private TextView showPhone; 
    private TextView showAddress; 
    private TextView showIntroduction; 
    private CheckSwitchButton cardSwitch;
    private RadioButton maleBtn;
    private RadioButton femaleBtn;
    
    private RelativeLayout ageLayout;
    private TextView showAge; 
    
    private String address;
    private String age;
    /**
     * Epoch seconds of the birth date picked this session. 0 means none was picked, and then no
     * age is sent or compared.
     */
    private long ageTimestamp;
    private String gender;
    private String introduction;
    private String nickname;
    private String cardId;
    private String photoUrl;
    private String isOpenCard;
    private String phone;
    private String serviceAddress;
    private String tagList;
    private UserAccount userInfo;
}
