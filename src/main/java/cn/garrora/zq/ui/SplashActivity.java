/*
 * Shows a startup screen and then forwards to WelcomeActivity on the first run or to MainActivity
 * afterwards, while starting background setup work. initViews either posts MSG_LAUNCH at once
 * without inflating any layout, or shows the splash layout and posts MSG_LAUNCH after
 * SPLASH_DELAY_MS. initDatas then fires an update check, a server time fetch, a chat login, a
 * storage config fetch, a customer list fetch and a crash log upload. Results are written into the
 * shared AppConfig instance and persisted with YiPrefsKeeper.write. Retries come back through the
 * handler to processHandlerMessage. A downloaded guide image is displayed only by showGuideImage,
 * which runs once from initDatas, so an image fetched during this launch appears on a later one.
 */
package cn.garrora.zq.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.ServiceChecker;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private ImageView splashImage;
	/**
	 * Delay before MSG_LAUNCH is handled when the splash layout is shown; the skip label and the
	 * guide image click cut it short.
	 */
	private static final int SPLASH_DELAY_MS = 3000;
	/**
	 * Handler message codes dispatched by processHandlerMessage. MSG_RETRY_TIME is posted by
	 * fetchServerTime and MSG_CHECK_CONFIG by fetchAlConfig when their requests need to be
	 * repeated.
	 */
	private static final int MSG_LAUNCH = 1;
	private static final int MSG_RETRY_TIME = 2;
	private static final int MSG_CHECK_CONFIG = 3;
	
	private ZQApplication app;

	/**
	 * Assigned only in onServiceConnected, which happens only after checkUpdate binds the download
	 * service for a forced update.
	 */
	private ZQDownloadService.DownloadBinder downloadBinder;

	/**
	 * Connection passed to bindService in checkUpdate. The download is started from
	 * onServiceConnected, so it begins only once binding has completed and the listener is
	 * attached.
	 */
	ServiceConnection downloadConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadBinder = (ZQDownloadService.DownloadBinder) service;
			downloadBinder.setCallback(downloadListener);

			downloadBinder.startDownload();
		}
	};

	private RelativeLayout splashLayout;
	private TextView hintText;
	private TextView skipText;

	/**
	 * Callback handed to the download binder before startDownload is called.
	 */
	private Callback downloadListener = new Callback() {
		@Override
		public void onResult(Object arg1) {
			if (arg1.equals("finish")) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// A MSG_RETRY_TIME retry calls fetchServerTime(false), which never schedules another
		// retry, so the first fetch is repeated at most once. MSG_CHECK_CONFIG re-enters
		// fetchAlConfig, which can keep rescheduling itself.
		switch (msg.what) {
		case MSG_CHECK_CONFIG:
			fetchAlConfig();
			break;
		case MSG_LAUNCH:
			launchNextScreen();
			break;
		case MSG_RETRY_TIME:
			fetchServerTime(false);
			break;
		}
	}

	@Override
	protected void initViews() {
		app = (ZQApplication) getApplication();
		UserAccount account = UserAccount.getCurrent(SplashActivity.this);

		// Fast path: the LBS flag is off and there is either no account or a logged-in one. No
		// content view is set, so all view fields stay null; showGuideImage guards on splashImage
		// for this reason.
		if (!app.getLbsEnabled() && (account == null || account.isLogin())) {
			YiLog.getInstance().i("lanuch other");
			getHandler().sendEmptyMessage(MSG_LAUNCH);

		} else {
			YiLog.getInstance().i("lanuch first:" + app.getLbsEnabled());
			setContentView(R.layout.activity_splash);
			splashLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
			hintText = (TextView) findViewById(R.id.textView3);

			splashImage = (ImageView) findViewById(R.id.imageView);
			skipText = (TextView) findViewById(R.id.skipTxt);

			// Delayed launch. The skip label replaces it with an immediate launch, and the guide
			// image click cancels it.
			getHandler().sendEmptyMessageDelayed(MSG_LAUNCH,
					SPLASH_DELAY_MS);
			// Clearing the flag means a later pass through initViews with a null or logged-in
			// account takes the fast path, unless something sets the flag again.
			app.setLbsEnabled(false);
		}
	}

	@Override
	protected void initDatas() {
		// showGuideImage runs first, so it checks the guide window against the server timestamp
		// saved by an earlier run, before fetchServerTime stores a new one. The network calls that
		// follow are asynchronous, so their order here does not fix the order in which they
		// complete.
		showGuideImage();
		checkUpdate();
		fetchServerTime(true);
		loginChatService();
		fetchAlConfig();
		fetchCustomer();
		uploadCrashLog();
	}

	@Override
	protected void installListeners() {
		

	}

	@Override
	protected void uninstallListeners() {
	}

	public void launchNextScreen() {
		AppConfig config = AppConfig.getInstance(this);

		Intent intent = null;
		// On the first launch, a tourist uid of "ZQ_" followed by the current epoch milliseconds
		// is created. It is used later as the crash upload uid when no account uid exists. The
		// flag is persisted before navigation, so every later launch goes to MainActivity.
		if (config.isFirstLaunch()) {
			config.setTouristUid("ZQ_" + System.currentTimeMillis());
			config.setFirstLaunch(false);
			YiPrefsKeeper.write(this, config);
			intent = new Intent(this, WelcomeActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// An enter animation of 0 means no animation for the incoming screen. finish removes the
		// splash screen from the back stack.
		this.overridePendingTransition(0, R.anim.activity_splash);
		finish();
	}

	/**
	 * Stores the server timestamp together with the phone clock in seconds (currentTimeMillis /
	 * 1000), read at the moment the response arrives. isRepeat controls the single retry: 2000 ms
	 * after a response other than error 1, 1000 ms after a transport failure.
	 */
	private void fetchServerTime(final boolean isRepeat) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://api.example/server/gettime.jsp",
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						if (t != null) {
							try {
								JSONObject jsonObject = new JSONObject(
										t.toString());
								// Throughout this class, an error value of 1 is treated as
								// success. Any other value leads only to the retry below.
								if (jsonObject.getInt("error") == 1) {
									long serverTime = jsonObject
											.getLong("timestamp");
									long phoneTime = System
											.currentTimeMillis() / 1000;
									AppConfig config = AppConfig
											.getInstance(SplashActivity.this);
									config.setServerTimeStamp(serverTime);
									config.setPhoneTimeStamp(phoneTime);
									YiPrefsKeeper.write(SplashActivity.this,
											config);

								} else {
									if (isRepeat) {
										getHandler().sendEmptyMessageDelayed(
												MSG_RETRY_TIME, 2000);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (isRepeat) {
							getHandler().sendEmptyMessageDelayed(MSG_RETRY_TIME, 1000);
						}
					}
				});

	}

	/**
	 * Two exclusive cases. If the chat SDK already has a session, groups and conversations are
	 * loaded on a YiTaskPool worker, away from the UI thread. Otherwise, if the app account is
	 * logged in, only a chat login is made and nothing is synced; its result is only logged.
	 */
	private void loginChatService() {
		if (DemoHelper.getInstance().isLoggedIn()) {
			YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
					@Override
					public void get() {
						super.get();

						// 加载群与会话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
					}
				}));
			
		} else if(!DemoHelper.getInstance().isLoggedIn() && UserAccount.isLoggedIn(this)){
			// 只进行登陆,没有同步群组与会话
			UserAccount account = UserAccount.getCurrent(this);
			// The guard checks getUid, while the login itself uses getThirdUid and getPassword.
			if(!TextUtils.isEmpty(account.getUid())) {
				EMChatManager.getInstance().login(account.getThirdUid(), account.getPassword(), new EMCallBack() {
					
					@Override
					public void onSuccess() {
						YiLog.getInstance().i("ease login success");
					}
					
					@Override
					public void onProgress(int progress, String status) {
						
					}
					
					@Override
					public void onError(int code, String message) {
						YiLog.getInstance().w("ease login onError");
					}
				});
			}
			
		}
	}

	
	
	/**
	 * Reads crash.log from StoragePaths.scrapPath in one piece, sized by available(), decodes it
	 * as UTF-8 and sends it as feedback with ftype "0". The file is deleted only in onSuccess, so
	 * an upload that fails leaves the log in place for the next launch. Any exception is printed
	 * and ignored.
	 */
	public void uploadCrashLog() {
		String path = StoragePaths.scrapPath + "/crash.log";
		final File crashFile = new File(path);

		boolean exists = crashFile.exists();
		FileInputStream is = null;
		try {
			if (exists) {
				is = new FileInputStream(crashFile);
				// 上传
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String entiy = new String(buffer, "UTF-8");
				
				UserAccount account = UserAccount
						.getCurrent(SplashActivity.this);

				FinalHttp fh = new FinalHttp();
				AjaxParams ajaxParams = new AjaxParams();
				// Falls back to the tourist uid created in launchNextScreen when no account or
				// account uid exists.
				if (account != null && !TextUtils.isEmpty(account.getUid())) {
					ajaxParams.put("uid", account.getUid());
				} else {
					ajaxParams.put("uid",
							AppConfig.getInstance(SplashActivity.this)
									.getTouristUid());
				}
				ajaxParams.put("content", entiy);
				ajaxParams.put("platfrom", "android");
				ajaxParams.put("version", DeviceInfo.channelId);
				ajaxParams.put("channel", DeviceInfo.unreadCount);
				ajaxParams.put("ftype", "0");
				ajaxParams.put("pversion", DeviceInfo.loginType);
				// The signature is computed over the parameters already added, so the sign entry
				// must stay the last put.
				ajaxParams.put("sign", RequestSigner.sign(SplashActivity.this, ajaxParams, false));
				fh.get("http://api.example/server/feedback/addfeedback.jsp", ajaxParams,
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// 删除文件
								crashFile.delete();
							}
						});
				if (is != null)
					is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fetchAlConfig() {
		final AppConfig config = AppConfig.getInstance(this);
		// Requests the storage config only while delay is 0 or any of the five key and endpoint
		// strings is empty. Once all six values are stored, the method does nothing.
		if (config.getDelay() == 0 || TextUtils.isEmpty(config.getAccessKey()) 
				|| TextUtils.isEmpty(config.getBucket()) || TextUtils.isEmpty(config.getDataCenter()) 
				|| TextUtils.isEmpty(config.getThumbnailCenter()) || TextUtils.isEmpty(config.getSecretKey())) {

			FinalHttp finalHttp = new FinalHttp();
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("pversion", DeviceInfo.loginType);
			ajaxParams.put("sign", RequestSigner.sign(SplashActivity.this, ajaxParams, false));
			finalHttp.get("http://api.example/server/alconfig.jsp", ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							try {
								JSONObject jsonObject = new JSONObject(t.toString());

								if (jsonObject.getInt("error") == 1) {
									JSONArray jsonArray = jsonObject.getJSONArray("alkeys");
									// Only the first alkeys entry is used. An empty array throws a
									// JSONException, which is caught, and no retry is scheduled.
									JSONObject alkeys = jsonArray.getJSONObject(0);
									config.setBucket(alkeys.getString("bucket"));
									config.setAccessKey(alkeys.getString("accesskey"));
									config.setDelay(alkeys.getInt("delay"));
									config.setDataCenter(alkeys.getString("datacenter"));
									config.setSecretKey(alkeys.getString("secretkey"));
									config.setThumbnailCenter(alkeys.getString("thumbnailcenter"));

									YiPrefsKeeper.write(SplashActivity.this, config);
									// showGuideImage starts a download only when an access key is
									// already stored. On a run where the keys were missing, the
									// download is therefore started here, after they are saved.
									downloadGuideImage();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
						
							// A null body or a transport failure reschedules this method every
							// 1000 ms while the network reports as available, with no limit on
							// attempts.
							if(NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
								getHandler().sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 1000);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
							getHandler().sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 1000);
						}
					}
				});
		}
		
	}


	/**
	 * When the "hsim_config" preferences contain the isGuideService key, every key in that file is
	 * cleared, not just that one. The current account is also marked logged out and persisted.
	 * commit writes synchronously.
	 */
	private void clearGuideFlag() {
		SharedPreferences sp = getSharedPreferences("hsim_config",
				Context.MODE_PRIVATE);
		if(sp.contains("isGuideService")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.clear(); // 清空
			editor.commit();
			if(UserAccount.isLoggedIn(this)) {
				UserAccount account = UserAccount.getCurrent(this);
				account.setLogin(false);
				account.persist(this);
			}
			
		}
	
	}

	private void fetchCustomer() {
		UserAccount account = UserAccount.getCurrent(this);
		// Requires an account with a uid. The area and city come from the account's stored JSON,
		// so a missing "province" or "city" key throws before any request is sent.
		if(account == null || TextUtils.isEmpty(account.getUid())) return;
		
		String jsonInfo = account.getJsonInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonInfo);
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("area", jsonObject.getString("province"));
			ajaxParams.put("city", jsonObject.getString("city"));
			ajaxParams.put("pversion", DeviceInfo.loginType);
			ajaxParams.put("sign", RequestSigner.sign(SplashActivity.this, ajaxParams, false));
			finalHttp.get("http://api.example/server/customer/getcustomer.jsp", ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (t != null) {
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							if(jsonObject.getInt("error") == 1) {
								AppConfig config = AppConfig.getInstance(SplashActivity.this);
								YiLog.getInstance().i("customerlist:" +  jsonObject.getString("customerlist"));
								// Stores the raw customerlist string unparsed as the service team.
								config.setServiceTeam(jsonObject.getString("customerlist"));
								YiPrefsKeeper.write(SplashActivity.this, config);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
				});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void showGuideImage() {
		final AppConfig config = AppConfig.getInstance(this);
		File guideImageFile = new File(StoragePaths.imagePath);
		long serverTime = config.getServerTimeStamp();
		// The window is inclusive at both ends. For example, with begin 100 and end 200, a server
		// time of 150 shows the image and 250 falls to the download branch. When the window
		// matches but no guide photo name is stored, or the views were never inflated, neither
		// branch acts.
		if (config.getGuideBeginTime() <= serverTime
				&& serverTime <= config.getGuideEndTime()
				&& guideImageFile.exists()) {
			if (!TextUtils.isEmpty(config.getGuidePhoto()) && splashImage != null) {
				splashLayout.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);

				splashImage.setVisibility(View.VISIBLE);
				skipText.setVisibility(View.VISIBLE);
				// The image is loaded from the local file at StoragePaths.imagePath, with qidongye
				// as the display option drawable.
				ImageLoader.getInstance().displayImage(StoragePaths.imagePath, splashImage, DisplayOptionsFactory.create(R.drawable.qidongye));
				
				if(!TextUtils.isEmpty(config.getGuideUrl())) {
					splashImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels the pending launch so the advertisement screen is not
							// replaced once the delay expires.
							getHandler().removeMessages(MSG_LAUNCH);
							
							Intent intent = new Intent(SplashActivity.this,
									AdvisementActivity.class);
							intent.putExtra("URL", config.getGuideUrl());
							YiLog.getInstance().i("config url:" +  config.getGuideUrl());
							startActivity(intent);
							SplashActivity.this.finish();
						}
					});
				}
				skipText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the delayed message before sending an immediate one keeps
						// launchNextScreen from running twice.
						getHandler().removeMessages(MSG_LAUNCH);
						getHandler().sendEmptyMessage(MSG_LAUNCH);
					}
				});
			}

		} else {
			if(!TextUtils.isEmpty(config.getAccessKey())) {
				downloadGuideImage();
			}
		}
	}

	private void downloadGuideImage() {
		final AppConfig config = AppConfig.getInstance(this);
		long serverTime = config.getServerTimeStamp();
		File guideImageFile = new File(StoragePaths.imagePath);
		// A guide begin time of 0 means no guide has been stored yet. A download is also needed
		// when the server time is outside the window or the file is missing.
		if (config.getGuideBeginTime() == 0||
				serverTime < config.getGuideBeginTime()
				|| serverTime > config.getGuideEndTime()
				|| !guideImageFile.exists()) {
			// Runs on a YiTaskPool worker because it uses the blocking getSync and
			// HttpURLConnection calls.
			YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
					@Override
					public void get() {
						super.get();
						FinalHttp finalHttp = new FinalHttp();
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("platfrom", "android");
						ajaxParams.put("pversion", DeviceInfo.loginType);
						Object result = finalHttp
								.getSync("http://api.example/server/guidepicinfo/getguidepicinfo.jsp",
										ajaxParams);

						try {
							if (result != null) {
								JSONObject jsonObject = new JSONObject(
										result.toString());
								if (jsonObject.getInt("error") == 1) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("guidePicInfolist");

									if (jsonArray != null
											&& jsonArray.length() > 0) {

										JSONObject jsonObj = jsonArray
												.getJSONObject(0);

										String beginTime = jsonObj
												.getString("begintime");
										String endTime = jsonObj
												.getString("endtime");
										String pic = jsonObj.getString("pic");
										String url = jsonObj.getString("url");
										// The stored pic value is turned into a full download URL
										// by OssStorage, which is built from this context.
										String imageUrl = OssStorage.getInstance(SplashActivity.this).getUrl(pic);
										FinalHttp finalhttp1 = new FinalHttp();
										YiLog.getInstance().i("guide image url:" + imageUrl);

										try {

											URL url2 = new URL(imageUrl);

											HttpURLConnection urlConn = (HttpURLConnection) url2
													.openConnection();

											urlConn.setConnectTimeout(5 * 1000);

											urlConn.setRequestMethod("GET");
											urlConn.setDoInput(true);

											// The file is written only on HTTP 200, using a 5 s
											// connect timeout, and copied in 1 KB chunks to
											// StoragePaths.imagePath.
											if (urlConn.getResponseCode() == 200) {
												InputStream inputStream = urlConn
														.getInputStream();

												FileOutputStream fos = new FileOutputStream(
														StoragePaths.imagePath);

												byte[] buffer = new byte[1024];

												int len = 0;

												while ((len = inputStream.read(buffer)) != -1) {

													fos.write(buffer, 0, len);

												}

												if (inputStream != null) {

													inputStream.close();

												}

												if (fos != null) {
													fos.close();
												}
												// The config is updated only after the copy finishes
												// without an exception. The times are converted to
												// seconds so showGuideImage can compare them
												// directly with the stored server timestamp.
												config.setGuideBeginTime(DateUtils2.parseDateToSeconds(beginTime));
												config.setGuideEndTime(DateUtils2.parseDateToSeconds(endTime));
												config.setGuidePhoto(pic);
												config.setGuideUrl(url);
												
												YiPrefsKeeper.write(SplashActivity.this, config);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					
					}
				}));
		}

	}

	private void checkUpdate() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("channel", DeviceInfo.unreadCount);
		ajaxParams.put("platfrom", "android");
		ajaxParams.put("pversion", DeviceInfo.loginType);
		ajaxParams.put("sign", RequestSigner.sign(SplashActivity.this, ajaxParams, false));

		finalHttp.get("http://api.example/server/checkupdate/checkupdate.jsp", ajaxParams,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							int error = jsonObject.getInt("error");
							if (error == 1) {
								JSONObject jsonCheck = jsonObject
										.getJSONObject("checkInfo");
								String version = jsonCheck.getString("version");
								String ctime = jsonCheck.getString("ctime");
								int forcedUpdate = jsonCheck
										.getInt("forcedupdate");
								int num = jsonCheck.getInt("versioncode");
								// A non-empty url replaces DeviceInfo.APK_DOWNLOAD_URL before the
								// version comparison, so it is set even when no newer version
								// exists.
								if(!TextUtils.isEmpty(jsonCheck.getString("url"))) {
									DeviceInfo.APK_DOWNLOAD_URL = jsonCheck.getString("url");
								}
								
								// For example, a versioncode of 12 against a
								// DeviceInfo.networkType of 11 marks a pending update, and a
								// forcedupdate of 1 then starts the download.
								if (num > DeviceInfo.networkType) {// 服务器版本号大于本地版本号
									app.setLbsPending(true);
									if (forcedUpdate == 1) {// 1为强制升级
										// If the download service is already running, this
										// activity neither starts nor binds it again.
										if (!ServiceChecker
												.isServiceRunning(
														SplashActivity.this,
														"cn.garrora.zq.service.ZQDownloadService")) {
											Intent intent = new Intent(
													SplashActivity.this,
													ZQDownloadService.class);
											// Starting the service before binding lets it keep
											// running after this activity unbinds or finishes.
											// Binding with BIND_AUTO_CREATE delivers the binder to
											// downloadConnection.
											startService(intent);
											bindService(intent,
													downloadConnection,
													BIND_AUTO_CREATE);
										}
									}
								}
							} else {
								// Any error value other than 1 is shown as a toast using the
								// message from ErrorMessages.
								showToast(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

				});

	}

}
