/*
 * Lets the user edit their own contact card: name, contact fields, nickname, birth date, gender,
 * phone numbers, introduction, head photo and logo. The card arrives as the "VCARD" intent extra
 * and is copied into a snapshot. Edits go into the working card, and saveChanges compares it with
 * the snapshot to choose between finishing, asking to discard, or submitting. Pictures come from
 * the gallery or camera, are cropped, and are held as bitmaps until submitVcard uploads them on a
 * background thread, writes the card to the local store and sends it to the service.
 */
package cn.garrora.zq.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.dialog.TimePickerDialog;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.vcard.QRCardActivity;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.widget.BanEmojiEditText;
import cn.garrora.zq.widget.SettingButton;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class EditInfoActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener {

	/**
	 * Mode flags for saveChanges and addPhoneNumber; in addPhoneNumber, ACTION_BACK means the user
	 * pressed the add button and toasts are shown, while ACTION_SAVE adds the number silently.
	 */
	private static final int ACTION_BACK = 1;
	private static final int ACTION_SAVE = 2;

	/**
	 * The request codes 1 to 4 (gallery, camera, crop, introduction) must stay distinct because
	 * onActivityResult switches on them.
	 */
	private static final int SOURCE_GALLERY = 1; // 图库
	/** 打开相机 */
	private static final int SOURCE_CAMERA = 2; // 相机
	/**
	 * Width and height passed to the crop step, so both pictures come back at most 500 by 500.
	 */
	private static final int MAX_IMAGE_SIZE = 500;
	private SettingButton nameButton, addressButton, companyButton,
			emailButton, webButton, faxButton, nickNameButton, ageButton,
			introductionButton;
	private BanEmojiEditText phoneEditView;
	private LinearLayout phoneLayout;
	/**
	 * Which picture the action sheet is choosing: 1 for the logo, 2 for the head, 0 for none;
	 * onCropResult reads it and the crop and introduction results reset it to 0.
	 */
	private int pickTarget = 0;

	private RadioGroup ageRadioGroup;
	private VcardBean vcard;
	/**
	 * Snapshot of the card as it was opened; saveChanges compares the working card against it to
	 * detect edits.
	 */
	private VcardBean originalVcard;
	private ImageView logoImageView;
	private ImageView headImageView;
	private TextView vcardTxt;
	/**
	 * Temporary file that receives the camera shot; it is deleted and cleared after the crop
	 * result or when the capture is cancelled.
	 */
	private Uri cameraPhotoUri;
	/**
	 * A non-null bitmap means a newly picked picture is waiting to be uploaded by submitVcard;
	 * uninstallListeners recycles both.
	 */
	private Bitmap headBitmap = null;
	private Bitmap logoBitmap = null;
	/**
	 * Set once a head picture is cropped, so that picking a gender no longer replaces it with the
	 * default head.
	 */
	private boolean headChanged = false;
	/**
	 * Mirrors the rows shown in phoneLayout: addPhoneView adds to it and each row's remove button
	 * takes its number out again.
	 */
	private List<String> phoneNumbers; // 存储电话号码
	private String introduction;
	private static final int REQUEST_CROP = 3; // 剪切
	private static final int REQUEST_INTRODUCTION = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.edit_info_data);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getString(R.string.done));
		phoneNumbers = new ArrayList<String>();
		// A missing extra and a null extra both fall back to an empty card, so vcard is non-null
		// for the rest of the activity.
		if (getIntent().hasExtra("VCARD")) {
			vcard = (VcardBean) getIntent().getSerializableExtra("VCARD");
			if (vcard == null) {
				vcard = new VcardBean();
			}
		} else {
			vcard = new VcardBean();
		}

		originalVcard = new VcardBean();
		// The argument is the working card, so the snapshot starts with the same field values.
		copyVcard(vcard);

		introductionButton = (SettingButton) findViewById(R.id.introductionButton);
		nameButton = (SettingButton) findViewById(R.id.nameButton);
		addressButton = (SettingButton) findViewById(R.id.addressButton);
		companyButton = (SettingButton) findViewById(R.id.companyButton);
		emailButton = (SettingButton) findViewById(R.id.emailButton);
		webButton = (SettingButton) findViewById(R.id.webButton);
		faxButton = (SettingButton) findViewById(R.id.faxButton);
		nickNameButton = (SettingButton) findViewById(R.id.nickNameButton);
		ageButton = (SettingButton) findViewById(R.id.ageButton);
		phoneEditView = (BanEmojiEditText) findViewById(R.id.phoneEditView);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		ageRadioGroup = (RadioGroup) findViewById(R.id.ageRadioGroup);
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		headImageView = (ImageView) findViewById(R.id.headImageView);
		vcardTxt = (TextView) findViewById(R.id.vcardTxt);
		nickNameButton.setmIsFilterSpecialy(true);
		if (vcard != null) {
			introduction = vcard.getIntroduction();
		}
	}

	/**
	 * Copies each field of the given card into the originalVcard field; the parameter shadows that
	 * field, which is why the target is written as this.originalVcard. Gender is copied only when
	 * non-null, so a null gender leaves the snapshot's own value. A null argument changes nothing.
	 */
	public void copyVcard(VcardBean originalVcard) {
		if (originalVcard != null) {
			this.originalVcard.setLogo(originalVcard.getLogo());
			this.originalVcard.setVname(originalVcard.getVname());
			this.originalVcard.setAddress(originalVcard.getAddress());
			this.originalVcard.setCompany(originalVcard.getCompany());
			this.originalVcard.setPhone(originalVcard.getPhone());
			this.originalVcard.setEmail(originalVcard.getEmail());
			this.originalVcard.setWebUrl(originalVcard.getWebUrl());
			this.originalVcard.setFax(originalVcard.getFax());
			this.originalVcard.setIsOpenCard(originalVcard.getIsOpenCard());
			this.originalVcard.setNickName(originalVcard.getNickName());
			this.originalVcard.setPhotoUrl(originalVcard.getPhotoUrl());
			if (originalVcard.getGender() != null) {
				this.originalVcard.setGender(originalVcard.getGender());
			}
			this.originalVcard.setIntroduction(originalVcard.getIntroduction());
			this.originalVcard.setAge(originalVcard.getAge());
		}
	}

	// 出生时间修改
	public void onAgelick(View view) {
		// The picker needs a starting value, so an empty age starts it at "0".
		String startAge = vcard.getAge();
		// TextUtils.isEmpty covers both null and "", so either way the picker opens with "0".
		if (TextUtils.isEmpty(vcard.getAge())) {
			startAge = "0";
		}
		TimePickerDialog.getInstance().show(EditInfoActivity.this,
				getString(R.string.age_hine), 3, startAge,
				new OnContentPickListener() {

					@Override
					public void onContentPicked(String result) {
						// The pattern is built from the localized year, month and day words, so it
						// matches the result string the picker returns in the same language.
						final SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy" + getString(R.string.str_year) + "MM"
										+ getString(R.string.str_month) + "dd"
										+ getString(R.string.str_date_day));
						System.out.println("result-->" + result);
						try {
							// The birth date is kept as epoch seconds in string form; for example
							// 631152000000 ms parses to "631152000", which initDatas later reads
							// back with Long.valueOf.
							ageButton.setTextLeftToArrow(DateUtils2.formatAge(
									EditInfoActivity.this, sdf.parse(result)
											.getTime() / 1000));
							vcard.setAge(sdf.parse(result).getTime() / 1000
									+ "");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/* 点击logo图片 */
	public void onLogoClick(View view) {
		// Marks the logo as the target before the sheet opens; onOtherButtonClick and the crop
		// result then act on that target.
		pickTarget = 1;
		ActionSheet
				.createBuilder(getApplicationContext(), getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancle))
				.setOtherButtonTitles(getString(R.string.select_photo),
						getString(R.string.take_photo)).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/* 点击head头像 */
	public void onHeadClick(View view) {
		// Marks the head photo as the target, which onCropResult reads when the cropped picture
		// returns.
		pickTarget = 2;
		ActionSheet
				.createBuilder(getApplicationContext(), getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancle))
				.setOtherButtonTitles(getString(R.string.select_photo),
						getString(R.string.take_photo)).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/* 点击二维码 */
	public void onQrLayoutClick(View view) {
		final Intent intent = new Intent(EditInfoActivity.this,
				QRCardActivity.class);
		final Bundle bundle = new Bundle();
		// The card is nested in a Bundle stored under "VCARD", so the receiving screen reads a
		// Bundle extra, not the card itself.
		bundle.putSerializable("VCARD", vcard);
		intent.putExtra("VCARD", bundle);
		startActivity(intent);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		// Leaving through the title bar goes through the same change check as the back key.
		saveChanges(ACTION_BACK);
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);
		saveChanges(ACTION_SAVE);
	}

	/**
	 * Copies the form into the working card and then compares fields in a fixed order. The first
	 * field that differs decides the outcome: back mode asks whether to discard, save mode
	 * submits. Gender and age are written to the card earlier by their own listeners, so they are
	 * compared here too. New pictures count only when no text field differs.
	 */
	public void saveChanges(int actionType) {

		vcard.setVname(nameButton.getRightEditText());
		vcard.setAddress(addressButton.getRightEditText());
		vcard.setCompany(companyButton.getRightEditText());

		vcard.setEmail(emailButton.getRightEditText());
		vcard.setWebUrl(webButton.getRightEditText());

		vcard.setFax(faxButton.getRightEditText());
		vcard.setNickName(nickNameButton.getRightEditText());

		vcard.setIntroduction(introduction);

		// Text still sitting in the phone box is committed silently before the numbers are joined.
		if (phoneEditView.getText().toString().length() > 0) {
			addPhoneNumber(ACTION_SAVE);
		}

		// Joins the numbers with commas and no trailing comma; for example ["123","456"] gives
		// "123,456", and an empty list gives "".
		String phone = "";
		for (int i = 0; i < phoneNumbers.size(); i++) {
			if (i == phoneNumbers.size() - 1) {
				phone += phoneNumbers.get(i);
				break;
			}
			phone += phoneNumbers.get(i) + ",";
		}
		vcard.setPhone(phone);

		if (!vcard.getVname().equals(originalVcard.getVname())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getAddress(), originalVcard.getAddress())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getCompany(),
				originalVcard.getCompany())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getPhone(), originalVcard.getPhone())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getEmail(), originalVcard.getEmail())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getWebUrl(), originalVcard.getWebUrl())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getFax(), originalVcard.getFax())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getIsOpenCard(),
				originalVcard.getIsOpenCard())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getNickName(),
				originalVcard.getNickName())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getAge(), originalVcard.getAge())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getGender(), originalVcard.getGender())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (!equalsNullSafe(vcard.getIntroduction(),
				originalVcard.getIntroduction())) {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		} else if (headBitmap == null && logoBitmap == null) {
			finish();
		} else {
			if (actionType == ACTION_BACK) {
				showExitDialog();
			} else {
				submitVcard();
			}
		}
	}

	/**
	 * Two nulls compare equal and a null never equals a non-null value; for example (null, "")
	 * gives false.
	 */
	private boolean equalsNullSafe(Object obj1, Object obj2) {
		if (obj1 == null) {
			return obj2 == null;
		} else {
			return obj1.equals(obj2);
		}
	}

	/**
	 * The confirm button closes the screen and drops the unsaved edits; the cancel button leaves
	 * the user on the edit screen.
	 */
	public void showExitDialog() {
		showMsgDialog(getString(R.string.tip),
				getString(R.string.exit_edit_info_tip),
				getString(R.string.str_cancel), getString(R.string.str_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(vcard.getAge())) {

						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
	}

	/**
	 * Checks the email, web address and nickname on the calling thread and returns with a toast at
	 * the first failure. After that, the uploads and the save run on the SDK's background service
	 * while a progress dialog shows.
	 */
	public void submitVcard() {
		final String email = emailButton.getRightEditText();
		if (!TextUtils.isEmpty(email)) {
			// An email must be word characters, an @, and a dotted domain; an empty email skips
			// the check.
			if (!email
					.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
				showToast(R.string.email_no_right);
				return;
			}
		}
		final String webUrl = webButton.getRightEditText();
		if (!TextUtils.isEmpty(webUrl)) {
			// A web address may start with a scheme or "www", may not contain CJK ideographs or
			// whitespace, and must contain a dot followed by com, net, cn, me, tw or fr.
			if (!webUrl
					.matches("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?[^\\.]\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*")) {
				showToast(R.string.web_url_no_right);
				return;
			}
		}
		// The nickname is required, unlike the other text fields.
		if (nickNameButton.getRightEditText().length() == 0) {
			showToast(R.string.nickname_notnull);
			return;
		}
		showProgressDialog();
		ZQXmppSDK.getInstance().getBackgroundService()
				.execute(new Runnable() {
					@Override
					public void run() {
						// An empty key means no new head picture was uploaded.
						String photokey = "";
						// The stored photo is deleted and the key replaced only when the upload
						// returns a non-empty key.
						if (headBitmap != null && !headBitmap.isRecycled()) {
							photokey = OssStorage.getInstance(
									EditInfoActivity.this).uploadBitmap(
									headBitmap, new SaveCallback() {

										@Override
										public void onProgress(String arg0, int arg1,
												int arg2) {
											ZQXmppLog.getInstance().v(
													"progress");
										}

										@Override
										public void onFailure(String arg0, OSSException arg1) {
											ZQXmppLog.getInstance().v(
													"fail" + arg1.getCause()
															.toString());
										}

										@Override
										public void onSuccess(String arg0) {
											ZQXmppLog.getInstance()
													.v("scuess");
										}
									});
						}
						// The old stored photo is deleted only after a new key exists, so a failed
						// upload keeps the current photo.
						if (!TextUtils.isEmpty(photokey)) {
							if (!TextUtils.isEmpty(vcard.getPhotoUrl())) {
								OssStorage.getInstance(
										EditInfoActivity.this).delete(
										vcard.getPhotoUrl());
							}
							vcard.setPhotoUrl(photokey);
						}
						String logokey = "";
						if (logoBitmap != null && !logoBitmap.isRecycled()) {
							logokey = OssStorage
									.getInstance(EditInfoActivity.this)
									.uploadBitmap(logoBitmap);
							YiLog.getInstance().v("logokey-->" + logokey);
							// The resolved URL is only logged; the card stores the key.
							String logokey2 = OssStorage.getInstance(
									EditInfoActivity.this).getUrl(logokey);
							YiLog.getInstance().v("logokey2-->" + logokey2);
						}
						if (!TextUtils.isEmpty(logokey)) {
							if (!TextUtils.isEmpty(vcard.getLogo())) {
								OssStorage.getInstance(
										EditInfoActivity.this).delete(
										vcard.getLogo());
							}
							vcard.setLogo(logokey);
						}
						UserInfoProvider prefs = UserInfoProvider
								.getInstance(EditInfoActivity.this);
						// Writes the updated card to the local store for the current user id, then
						// flags the card as updated and saves the preferences so the change is
						// remembered.
						CardManager.getInstance().updateVcard(
								EditInfoActivity.this, vcard, "a0101",
								prefs.getUserId());
						prefs.setVcardUpdated(true);
						prefs.save(EditInfoActivity.this);
						// Sends the new card to the service before the dialog is closed and the
						// screen ends.
						ZQXmppSDK.getInstance().setUserInfoByService(vcard);
						cancelProgressDialog();
						finish();
					}
				});
	}

	@Override
	protected void initDatas() {
		// The card tab label follows the app's theme.
		if (MainActivity.isBlueTheme) {
			vcardTxt.setText(R.string.tab_vcard_blue);
		}else {
			vcardTxt.setText(R.string.tab_vcard);
		}
		nameButton.setRightEditText(vcard.getVname());
		addressButton.setRightEditText(vcard.getAddress());
		companyButton.setRightEditText(vcard.getCompany());
		emailButton.setRightEditText(vcard.getEmail());
		webButton.setRightEditText(vcard.getWebUrl());
		faxButton.setRightEditText(vcard.getFax());
		nickNameButton.setRightEditText(vcard.getNickName());
		// The age field holds a birth date in epoch seconds, which is turned into display text
		// here.
		if (!TextUtils.isEmpty(vcard.getAge())) {
			String age = DateUtils2.formatAge(EditInfoActivity.this, Long
					.valueOf(vcard.getAge()));

			ageButton.setTextLeftToArrow(age);
		}
		// Gender 1 checks male and 0 checks female; null or any other value leaves both buttons
		// unchecked.
		if (vcard.getGender() != null) {
			if (vcard.getGender() == 1) {
				ageRadioGroup.check(R.id.maleButton);
			} else if (vcard.getGender() == 0) {
				ageRadioGroup.check(R.id.femaleButton);
			}
		}
		// Rebuilds the phone rows from the comma-joined string, skipping empty segments; for
		// example "123,,456" gives two rows. Each row is also added to phoneNumbers, so the list
		// matches the stored value.
		String phoneNum = vcard.getPhone();
		if (!TextUtils.isEmpty(phoneNum)) {
			String[] arrPhoneNum = phoneNum.split(",");
			for (int i = 0; i < arrPhoneNum.length; i++) {
				if (!TextUtils.isEmpty(arrPhoneNum[i])) {
					addPhoneView(arrPhoneNum[i]);
				}
			}
		}
		if (!TextUtils.isEmpty(vcard.getPhotoUrl())) {
			ImageLoader.getInstance().displayImage(
					OssStorage.getInstance(EditInfoActivity.this)
							.getUrl(vcard.getPhotoUrl()), headImageView);
		} else {
			// With no stored photo, the default head follows the gender; a null gender leaves the
			// layout's image.
			if (vcard.getGender() != null) {
				if (vcard.getGender() == 1) {
					headImageView.setImageResource(R.drawable.defaul_head_male);
				} else {
					headImageView
							.setImageResource(R.drawable.defaul_head_female);
				}
			}
		}

		if (!TextUtils.isEmpty(vcard.getLogo())) {
			ImageLoader.getInstance().displayImage(
					OssStorage.getInstance(EditInfoActivity.this)
							.getUrl(vcard.getLogo()), logoImageView);
		}
	}

	@SuppressLint("InflateParams")
	public void addPhoneView(final String number) {
		final View phoneView = getLayoutInflater().inflate(
				R.layout.phone_layout, null);
		final TextView phoneTextView = (TextView) phoneView
				.findViewById(R.id.phoneTextView);
		phoneTextView.setText(number);
		phoneNumbers.add(number);
		phoneView.findViewById(R.id.removePhoneImageView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneLayout.removeView(phoneView);
						phoneNumbers.remove(number);

					}
				});
		phoneEditView.setText("");
		phoneLayout.addView(phoneView);
	}

	public void onAddPhoneClick(View view) {
		addPhoneNumber(ACTION_BACK);
	}

	/**
	 * @param actionType
	 *            1表示点击+ 2表示保存
	 */
	public void addPhoneNumber(int actionType) {
		if (phoneEditView.getVisibility() == View.GONE) {
			phoneEditView.setVisibility(View.VISIBLE);
		} else {
			String phone = phoneEditView.getText().toString();
			if (TextUtils.isEmpty(phone) || phone.length() > 20) {
				if (actionType == ACTION_BACK) {
					showToast(R.string.phone_num_no_right);
				}
				return;
			}
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (phone.equals(phoneNumbers.get(i))) {
					if (actionType == ACTION_BACK) {
						showToast(R.string.phone_num_have_exit);
					}
					return;
				}
			}
			if (actionType == ACTION_BACK) {
				// At most five numbers: with five already listed, a sixth gets the limit toast
				// instead of a row.
				if (phoneNumbers != null && phoneNumbers.size() < 5) {
					addPhoneView(phoneEditView.getText().toString());
				} else {
					showToast(R.string.phone_more_five);
				}
			} else {
				if (phoneNumbers != null && phoneNumbers.size() < 5) {
					// In save mode the number joins the list with its row view, without toasts.
					addPhoneView(phone);
				}
			}
			phoneEditView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void installListeners() {
		ageRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Records the gender on the card. The default head changes only while no
						// stored photo and no cropped head exist, so a chosen picture is never
						// covered.
						switch (checkedId) {
						case R.id.maleButton:
							if (TextUtils.isEmpty(vcard.getPhotoUrl())
									&& !headChanged) {
								headImageView
										.setImageResource(R.drawable.defaul_head_male);
							}
							vcard.setGender(1);
							break;
						case R.id.femaleButton:
							if (TextUtils.isEmpty(vcard.getPhotoUrl())
									&& !headChanged) {
								headImageView
										.setImageResource(R.drawable.defaul_head_female);
							}
							vcard.setGender(0);
							break;
						default:
							break;
						}

					}
				});
	}

	/**
	 * Opens the introduction editor with the current text; the result arrives under
	 * REQUEST_INTRODUCTION.
	 */
	public void OnIntroductionClick(View v) {
		// 自我简介
		introduction = vcard.getIntroduction();
		Intent intent = new Intent();
		intent.putExtra("introduction", introduction);
		System.out.println("mIntroduction1" + introduction);
		intent.setClass(EditInfoActivity.this, IntroductionActivity.class);
		startActivityForResult(intent, REQUEST_INTRODUCTION);

	}

	@Override
	protected void uninstallListeners() {
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		if (logoBitmap != null && !logoBitmap.isRecycled()) {
			logoBitmap.recycle();
			logoBitmap = null;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			PhotoUtils.pickImage(EditInfoActivity.this,
					SOURCE_GALLERY);
			break;

		case 1:
			// The URI is kept in a field because the camera result does not carry it back.
			cameraPhotoUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(EditInfoActivity.this, cameraPhotoUri,
					SOURCE_CAMERA);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case SOURCE_GALLERY:
			if (resultCode == Activity.RESULT_OK) {

				// The gallery picture is turned into a file path and sent to the crop step.
				final String path = PhotoUtils.getFilePath(
						EditInfoActivity.this, data.getData());
				try {
					PhotoUtils.cropWithScale(this, path, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE,
							REQUEST_CROP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case SOURCE_CAMERA:
			if (resultCode == Activity.RESULT_OK) {

				final String path = PhotoUtils.getFilePath(
						EditInfoActivity.this, cameraPhotoUri);
				ZQXmppLog.getInstance().i("REQ_CHOISE_PHOTO :" + path);
				PhotoUtils.cropWithScale(this, path, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, REQUEST_CROP);
			} else {
				// A cancelled capture leaves an unused temporary file, which is removed here.
				if (cameraPhotoUri != null) {
					final String cameraPhoto = PhotoUtils
							.getFilePath(EditInfoActivity.this,
									cameraPhotoUri);
					File f = new File(cameraPhoto);
					if (f.exists()) {
						f.delete();
					}
					cameraPhotoUri = null;
				}
			}
			break;
		case REQUEST_CROP:
			if (resultCode == Activity.RESULT_OK) {
				onCropResult(requestCode, data);
			}
			// The camera file is no longer needed once the crop returns, whether or not the crop
			// succeeded.
			if (cameraPhotoUri != null) {
				final String cameraPhoto = PhotoUtils.getFilePath(
						EditInfoActivity.this, cameraPhotoUri);
				File f = new File(cameraPhoto);
				if (f.exists()) {
					f.delete();
				}
				cameraPhotoUri = null;
			}
			pickTarget = 0;
			break;
		case REQUEST_INTRODUCTION:
			// The text is replaced only on RESULT_OK with data, so backing out of the editor keeps
			// the current introduction.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String summary = data.getStringExtra("introduction");
				introduction = summary;
				vcard.setIntroduction(introduction);
			}
			pickTarget = 0;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Takes the cropped bitmap from the "data" extra and stores it for the current target. A new
	 * head also becomes the logo when no logo is stored, and a new logo becomes the head when no
	 * photo is stored. In that case both fields hold the same Bitmap.
	 */
	protected void onCropResult(int requestCode, Intent data) {
		if (data != null) {
			Bitmap bitmap = null;
			try {
				bitmap = data.getParcelableExtra("data");

				if (pickTarget == 2) { // 头像改变了
					headBitmap = bitmap;
					headImageView.setImageBitmap(bitmap);
					if (TextUtils.isEmpty(vcard.getLogo())) {
						logoImageView.setImageBitmap(bitmap);
						logoBitmap = bitmap;
					}
					headChanged = true;
				} else if (pickTarget == 1) {
					logoBitmap = bitmap;
					logoImageView.setImageBitmap(bitmap);
					if (TextUtils.isEmpty(vcard.getPhotoUrl())) {
						headImageView.setImageBitmap(bitmap);
						headBitmap = bitmap;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag xmppFlag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	public void onAvatarClick(View view) {
		// A picture picked in this session is shown in place of the stored one.
		if (headBitmap != null) {
			PhotoViewDialog.getInstance().showBitmap(
					EditInfoActivity.this, headBitmap);
		} else {
			PhotoViewDialog.getInstance().showImageUrl(EditInfoActivity.this,
					vcard.getPhotoUrl(), false);
		}

	}

	public void onLogoImgClick(View view) {
		if (logoBitmap != null) {
			PhotoViewDialog.getInstance().showBitmap(
					EditInfoActivity.this, logoBitmap);
		} else {
			PhotoViewDialog.getInstance().showImageUrl(EditInfoActivity.this,
					vcard.getLogo(), false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"actionSheet");
			if (fragment != null) {
				((ActionSheet) fragment).dismiss();
				result = true;
			} else {
				saveChanges(ACTION_BACK);
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
