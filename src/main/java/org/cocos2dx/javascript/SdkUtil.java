/*
 * Connects the Cocos2d-x JavaScript layer to the RSDKPlatform SDK for init, login, account switch,
 * payment, analytics and exit, and adds a few Android helpers for the clipboard, URLs and dialogs.
 * Callers pass JSON strings. Each method reads the fields with JSONObject, copies them as strings
 * into AnalyticsInfo or ProductInfo, and hands them to the platform singleton. Results go back to
 * the script side through callBridge as AndroidIAPModule.* calls. Every method shares the static
 * _appInstance, and the dialog texts are static fields that the setters overwrite before the
 * dialogs read them.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.UserInfo;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtil {
	/**
	 * Activity used as the Context for dialogs, the clipboard, intents and package lookups; each
	 * initSDK call replaces it.
	 */
	private static AppActivity _appInstance = null;
	/**
	 * These three values go, with the listener, to RSDKPlatform init in platSdkInit.
	 */
	private static final String appKey = "YOUR_APP_KEY";
	private static final String appSecret = "YOUR_APP_SECRET";
	private static final String privateKey = "YOUR_PRIVATE_KEY";

	public static String _currentLoginPluginId = "0";
	private static AnalyticsInfo _payAnalyticsInfo=null;

	
	/**
	 * Defaults for the dialog texts. setQuitText and setDownLoadNewPackageText replace them, and
	 * each dialog reads them only when it is built, so a change reaches only dialogs built
	 * afterwards. confirmText also labels the download dialog's button.
	 */
	private static String quitText="quit";
	private static String confirmText="confirm";
	private static String cancelText="cancel";
	private static String titleText="title";
	private static String messageText="message";
	/**
	 * Holds the URL from the latest downloadNewPackage call. The dialog's confirm button reads it
	 * at click time, so two calls before a click make both dialogs open the second URL.
	 */
	private static String downLoadUrl="message";
	private static String _initSucces =null;
	private static int _gameUserID  = -1;
	private static int _gameServerID  = -1;

	
	/**
	 * Title comes from quitText. Confirm finishes the activity and then ends the process with
	 * System.exit(0); cancel has an empty handler, so the dialog just closes. Called only from the
	 * onGameExit callback in exitGame.
	 */
	private static void ShowQuitDialog() {
		new AlertDialog.Builder(_appInstance)
		.setTitle(quitText)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_appInstance.finish();
				System.exit(0);
			}
		}).setNegativeButton(cancelText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * 调用回调
	 *
	 * @param jsCallStr
	 */
	public static void callBridge(final String jsCallStr) {
		// evalString runs the string as JavaScript in the Cocos2d-x engine. The call is queued to
		// the GL thread, so SDK or UI-thread callbacks can use callBridge without touching the
		// engine from their own thread.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
			}
		});
	}

	/**
	 * 复制到剪贴板
	 * @param json
	 */
	public static void copyToClipboard(String json) throws JSONException {
		// Expects an object with a "msg" key, for example {"msg":"abc"} copies abc. getString
		// throws JSONException when the key is missing, before anything is posted to the UI
		// thread.
		JSONObject jsonObj = new JSONObject(json);
		final String strText = jsonObj.getString("msg");
		final Context context = _appInstance;

		Runnable runnable = new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager)
						context.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("Copied Text",strText);

				clipboard.setPrimaryClip(clip);
			}};
		// The clipboard write is posted to the UI thread and happens after this method returns.
		_appInstance.runOnUiThread(runnable);

	}

	/**
	 * 下载新的安装包
	 * @param downLoadUrl
	 */
	public static void downloadNewPackage(final String downLoadUrl) {
		// The parameter shadows the static field, hence the class-qualified assignment; the click
		// handler reads the field, not the parameter.
		SdkUtil.downLoadUrl = downLoadUrl;

		// The try only covers building and posting the Runnable. Exceptions thrown while the
		// dialog is created run later on the UI thread and are not caught here.
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
					builder.setMessage(SdkUtil.messageText);
					builder.setTitle(SdkUtil.titleText);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SdkUtil.openURL(SdkUtil.downLoadUrl);
						}
					});
					// With back-key dismissal off and only a positive button, the dialog can only
					// be left through confirm, which opens the URL.
					builder.setCancelable(false);
					builder.show();
				}
			};
			_appInstance.runOnUiThread(runnable);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 退出游戏
	 */
	public static void exitGame() {
		// The SDK chooses the path. onGameExit leaves confirmation to the game's own dialog, while
		// onSdkExit ends the process at once; both hide the toolbar first.
		RSDKPlatform.getInstance().exit(new ExitListener() {
			@Override
			public void onGameExit() {
				RSDKPlatform.getInstance().hideToolBar();
				Log.d("onGameExit", "sdk exit");
				ShowQuitDialog();// 展示自己的退出确认框
			}

			@Override
			public void onSdkExit() {
				RSDKPlatform.getInstance().hideToolBar();
				Log.d("onSdkExit", "sdk exit");
				System.exit(0);// 执行锐思退出
			}
		});
	}

	/**
	 * Fixed value; it is not read from the SDK or the package.
	 */
	public static String getBaseAppId(){
		return "YOUR_BASE_APP_ID";
	}

	/**
	 * 获取当前游戏大版本号
	 * @return
	 */
	public static String getBigVersion(){
		// Reads versionName from this package's PackageInfo. Any exception, including a
		// NullPointerException when _appInstance is still unset, returns "-1". Concatenating with
		// "" turns a null versionName into "null".
		String bigVersion="";
		try {
			PackageManager pm =_appInstance.getPackageManager();
			PackageInfo info = pm.getPackageInfo(_appInstance.getPackageName(), 0);
			print("getBigVersion==="+info.versionName);
			print("_appInstance.getPackageName()==="+_appInstance.getPackageName());
			bigVersion=""+info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
		return bigVersion;
	}

	/**
	 * 获取渠道的子app_id
	 * @return
	 */
	public static String getSubAppId(){
		// Calls the SDK twice, once to log and once to return the value.
		print("getSubAppId===="+ RSDKPlatform.getInstance().getSubAppId());
		return RSDKPlatform.getInstance().getSubAppId();
	}

	/**
	 * 初始化SDK
	 * @param appInstance
     */
	public static void initSDK(AppActivity appInstance){
		// Must run before any other method here, because they all dereference _appInstance without
		// a check. A new activity's plug-ins are started again by the next platSdkInit.
		_appInstance=appInstance;
		_initSucces =null;

	}

	/**
	 * 切换账号（登出）
	 */
	public static void logout(){
		// In this class, logoutResult reaches JS only from the onAccountSwitchSuccess and
		// onAccountSwitchFail callbacks of the listener passed in platLogin.
		RSDKPlatform.getInstance().accountSwitch();
	}

	/**
	 * 新手引导步骤统计
	 */
	public static void onGuideAnalytics(String json) throws JSONException {//{"gameUserId":1,"serverId":2,"step":"创建新号","balance":0}
		// getInt and getString coerce numbers and numeric strings. For
		// {"gameUserId":1,"serverId":2,"step":"a","balance":0} the SDK gets GameUserID "1", ZoneID
		// "2", Step "a" and Other {"balance":"0"}. A missing key throws JSONException before any
		// SDK call.
		JSONObject jsonObj = new JSONObject(json);
		print("onGuideAnalytics jsonObj.toString()===["+jsonObj.toString()+"]");


		int gameUserId = jsonObj.getInt("gameUserId");
		int serverId = jsonObj.getInt("serverId");
		String step = jsonObj.getString("step");
		String balance = jsonObj.getString("balance");

		AnalyticsInfo analyticsInfo = new AnalyticsInfo();
		analyticsInfo.setGameUserID(""+gameUserId);
		analyticsInfo.setZoneID(""+serverId);
		analyticsInfo.setStep(step);
		JSONObject otherJson =new JSONObject();
		try {
			otherJson.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		analyticsInfo.setOther(otherJson.toString());

		RSDKPlatform.getInstance().tutorialStepAnalytics(analyticsInfo);
	}

	/**
	 * 当玩家选择进入游戏后，利用以下接口做数据统计
	 * @throws JSONException
	 */
	public static void onLoginAnalytics(String json) throws JSONException {//{"gameUserId":1,"serverId":2,"registerTime":123,"roleVipLevel":"1","roleLevel":1,"gameUserName":"test","serverName":"服务器1","balance":0}
		// Same payload shape as onRegisterAnalytics. registerTime is read with getInt, so it must
		// fit in an int.
		JSONObject jsonObj = new JSONObject(json);
		print("onLoginAnalytics jsonObj.toString()===["+jsonObj.toString()+"]");

		int gameUserId = jsonObj.getInt("gameUserId");
		int serverId = jsonObj.getInt("serverId");
		int registerTime = jsonObj.getInt("registerTime");//注册时间的时间戳
		String roleVipLevel = jsonObj.getString("roleVipLevel");
		int roleLevel = jsonObj.getInt("roleLevel");
		String gameUserName = jsonObj.getString("gameUserName");
		String serverName = jsonObj.getString("serverName");
		String balance = jsonObj.getString("balance");

		// serverId maps to ZoneID, serverName to ZoneName and registerTime to RegistTimestamp;
		// every numeric field is converted to a string.
		AnalyticsInfo analyticsInfo = new AnalyticsInfo();
		analyticsInfo.setGameUserID(""+gameUserId);
		analyticsInfo.setGameUserName(gameUserName);
		analyticsInfo.setRoleLevel(""+roleLevel);
		analyticsInfo.setRoleVipLevel(roleVipLevel);
		analyticsInfo.setZoneID(""+serverId);
		analyticsInfo.setZoneName(serverName);
		analyticsInfo.setRegistTimestamp(""+registerTime);
		JSONObject otherJson =new JSONObject();
		try {
			otherJson.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		analyticsInfo.setOther(otherJson.toString());

		RSDKPlatform.getInstance().loginAnalytics(analyticsInfo);//打点

	}

	/**
	 * 支付
	 * @param json
	 * @throws JSONException
     */

	public static void onPay(String json) throws JSONException {//{"productId":"1","productCount":1,"price":6,"coinNum":6,"productName":"测试1","serverId":2,"gameUserId":4,"gameUserName":"测试","roleLevel":"1","roleVipLevel":"1","currency":"RMB","privateData":"2","balance":0}

		// productCount and serverId are read as strings and price and coinNum as ints, so the JSON
		// must carry whole numbers for the latter. The sample payload gives price "6", coinNum
		// "6", productCount "1" and ZoneId "2".
		JSONObject jsonObj = new JSONObject(json);
		print("onPay jsonObj.toString()===["+jsonObj.toString()+"]");
		String productId = jsonObj.getString("productId");
		String productCount = jsonObj.getString("productCount");
		int price = jsonObj.getInt("price");
		String productName = jsonObj.getString("productName");
		int coinNum = jsonObj.getInt("coinNum");
		String serverId = jsonObj.getString("serverId");
		int gameUserId = jsonObj.getInt("gameUserId");
		String gameUserName = jsonObj.getString("gameUserName");
		String roleLevel = jsonObj.getString("roleLevel");
		String roleVipLevel = jsonObj.getString("roleVipLevel");
		String currency = jsonObj.getString("currency");//获取当前游戏的计费币种
		String privateData = jsonObj.getString("privateData");//自定义的透传信息
		String balance = jsonObj.getString("balance");

		ProductInfo productInfo = new ProductInfo();
		productInfo.setPrice(price+"");
		productInfo.setProductId(productId);
		productInfo.setProductName(productName);
		productInfo.setCoinNum(coinNum+"");
		productInfo.setProductCount(productCount);
		// Product type is fixed to "gold"; the payment analytics below send the same value.
		productInfo.setProductType("gold");
		productInfo.setZoneId(serverId);
		productInfo.setGameUserId(gameUserId+"");
		productInfo.setRoleUserName(gameUserName);
		productInfo.setRoleLevel(roleLevel);
		productInfo.setRoleVipLevel(roleVipLevel);
		productInfo.setCurrency(currency);//支付的币种
		productInfo.setPrivateData(privateData);
		JSONObject otherJson =new JSONObject();
		try {
			otherJson.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		productInfo.setOther(otherJson.toString());

		 //异步回调
		RSDKPlatform.getInstance().pay(productInfo, new PayListener() {
			@Override
			public void onPayFail(String msg)
			{
				print("onPay 支付失败回调");
			}

			@Override
			public void onPayCancel(String msg)
			{
				//取消支付
				print("onPay 取消支付回调");
			}

			@Override
			public void onPaySuccess(String msg)
			{
				//支付成功
				print("onPay 支付成功回调");
				// Built from the productInfo captured by the listener, so every value is the
				// string already set above. ZoneName is sent empty because the pay JSON carries no
				// server name.
				AnalyticsInfo analyticsInfo = new AnalyticsInfo();//打点
				analyticsInfo.setGameUserID(productInfo.getGameUserId());
				analyticsInfo.setGameUserName(productInfo.getRoleUserName());
				analyticsInfo.setRoleLevel(productInfo.getRoleLevel());
				analyticsInfo.setRoleVipLevel(productInfo.getRoleVipLevel());
				analyticsInfo.setZoneID(productInfo.getZoneId());
				analyticsInfo.setZoneName("");
				analyticsInfo.setOrderID(String.valueOf(System.currentTimeMillis()));// 以时间戳作为订单号
				analyticsInfo.setPrice(productInfo.getPrice());
				analyticsInfo.setCoinNum(productInfo.getCoinNum());
				analyticsInfo.setProductCount(productInfo.getProductCount());
				analyticsInfo.setProductType("gold");
				analyticsInfo.setCurrency(productInfo.getCurrency());//计费币种(付费点的货币名)
				analyticsInfo.setOther(productInfo.getOther());
				RSDKPlatform.getInstance().payAnalytics(analyticsInfo);
			}
		});
	}
	/**
	 * 注册时利用以下接口做数据统计
	 * @throws JSONException
	 */
	public static void onRegisterAnalytics(String json) throws JSONException {//{"gameUserId":1,"serverId":2,"registerTime":123,"roleVipLevel":"1","roleLevel":1,"gameUserName":"test","serverName":"服务器1","balance":0}
		// Same fields and mapping as onLoginAnalytics, but sent to registAnalytics.
		JSONObject jsonObj = new JSONObject(json);
		print("onRegisterAnalytics jsonObj.toString()===["+jsonObj.toString()+"]");

		int gameUserId = jsonObj.getInt("gameUserId");
		int serverId = jsonObj.getInt("serverId");
		int registerTime = jsonObj.getInt("registerTime");//注册时间的时间戳
		String roleVipLevel = jsonObj.getString("roleVipLevel");
		int roleLevel = jsonObj.getInt("roleLevel");
		String gameUserName = jsonObj.getString("gameUserName");
		String serverName = jsonObj.getString("serverName");
		String balance = jsonObj.getString("balance");

		AnalyticsInfo analyticsInfo = new AnalyticsInfo();
		analyticsInfo.setGameUserID(""+gameUserId);
		analyticsInfo.setGameUserName(gameUserName);
		analyticsInfo.setRoleLevel(""+roleLevel);
		analyticsInfo.setRoleVipLevel(roleVipLevel);
		analyticsInfo.setZoneID(""+serverId);
		analyticsInfo.setZoneName(serverName);
		analyticsInfo.setRegistTimestamp(""+registerTime);
		JSONObject otherJson =new JSONObject();
		try {
			otherJson.put("balance", balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		analyticsInfo.setOther(otherJson.toString());

		RSDKPlatform.getInstance().registAnalytics(analyticsInfo);//打点

	}

	/**
	 * 打开对应的url
	 * @param url
	 */
	public static void openURL(String url){
		 // startActivity throws ActivityNotFoundException when no app handles the URI, and this
		 // method does not catch it.
		 Uri uri = Uri.parse(url);    
	     _appInstance.startActivity(new Intent(Intent.ACTION_VIEW, uri));    
	}
	
	/**
	 * sdk登录
	 * @throws JSONException 
	 */
	
	public static void platLogin() throws JSONException{
		// Reports to JS: failure sends loginResult("-1"), success sends loginResult("0", {...})
		// with the user fields. Cancel, the anti-addiction callbacks and the custom-function
		// callback send nothing.
		RSDKPlatform.getInstance().login("", new LoginListener() {
			@Override
			public void onLoginFail(String msg) {

				callBridge(String.format("AndroidIAPModule.loginResult(\"%s\");","-1"));
			}

			@Override
			public void onAntiAddictionQueryNoCertification(String msg) {
				
			}

			@Override
			public void onAntiAddictionQueryNoAdult(String msg) {

			}

			@Override
			public void onAntiAddictionQueryAdult(String msg) {
			}

			// 登录成功回调
			@Override
			public void onLoginSuccess(UserInfo userInfo) {
				// The four values become an object such as
				// {"userId":"42","rsdk_sign":"s","rsdk_login_time":"t","prefix":"p"}.
				String userId =userInfo.getUserId();
				String prefix =userInfo.getPrefix();
				String rsdk_sign =userInfo.getRsdkSign();
				String rsdk_login_time =userInfo.getRsdkLoginTime();
				userInfo.getCustomData();
				JSONObject customDataJsonObject = null;
				try {
					customDataJsonObject = new JSONObject();
					customDataJsonObject.put("userId", userId);
					customDataJsonObject.put("rsdk_sign", rsdk_sign);
					customDataJsonObject.put("rsdk_login_time", rsdk_login_time);
					customDataJsonObject.put("prefix", prefix);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				print("登录成功 customDataJsonObject.toString()=="+customDataJsonObject.toString());
				// The JSON text is inserted unquoted, so JS receives it as an object literal and
				// not as a string.
				callBridge(String.format("AndroidIAPModule.loginResult(\"%s\", %s);","0",customDataJsonObject.toString()));
			}

			@Override
			public void onLoginCancel(String msg) {

			}
			
			@Override
			public void onAccountSwitchSuccess(String msg) {
				// Account-switch results go to logoutResult with "0" for success and "-1" for
				// failure; a cancel sends nothing.
				callBridge(String.format("AndroidIAPModule.logoutResult(\"%s\");","0"));
			}
			
			@Override
			public void onAccountSwitchFail(String msg) {
				callBridge(String.format("AndroidIAPModule.logoutResult(\"%s\");","-1"));
			}
			
			@Override
			public void onAccountSwitchCancel(String msg) {
				
			}

			@Override
			public void onCustomFunctionCallbak(String key, String value) {
				
			}
		});
	}
	
	
	/**
	 * Checks the network first. With neither isWiFi nor isMobile true, it posts a blocking dialog
	 * and returns without removing the launch image or starting init. Otherwise it removes the
	 * launch image and then either initialises or reports "0" at once.
	 */
	public static void platSdkInit(){
		print("_appInstance==="+_appInstance);
		try{
			// The empty branch means a connection was found and execution falls through to init. A
			// NullPointerException from the check is only logged, so init still goes ahead.
			if (AppActivity.isWiFi(_appInstance) || AppActivity.isMobile(_appInstance)) {
			} else {
				
				Runnable runnable = new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
					builder.setMessage("您当前的网络不可用，请打开网络重新登录游戏");
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    	
								 Intent intent = null;  
							        // GINGERBREAD_MR1 is API level 10. From level 11 on the public
							        // wireless-settings action is used; older levels start the
							        // settings component directly.
							        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {  
							            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
							        } else {  
							            intent = new Intent();  
							            ComponentName comp = new ComponentName("com.android.settings",  
							                    "com.android.settings.WirelessSettings");  
							            intent.setComponent(comp);  
							            intent.setAction("android.intent.action.VIEW");  
							        }  
							        _appInstance.startActivity(intent);
							       
							        // The process ends right after the settings screen is
							        // launched, so the game has to be started again once the
							        // network is on.
							        System.exit(0);
							}}) 
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								  
			                    public void onClick(DialogInterface dialog, int which) {  
			                      
			                        System.exit(0);  
			                    }  
			                }).show();  
			              
					}
				};
				
				_appInstance.runOnUiThread(runnable);
				// Skips launch-image removal and SDK init while the dialog is shown; both buttons
				// end the process.
				return;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		AppActivity.removeLaunchImage();
		// Non-null only after a successful init. A later call for the same activity then reports
		// "0" to JS without initialising again, while a failure resets it so the next call retries.
		if (_initSucces == null) {
			//获取RSDKPlatform单例对象并初始化
			RSDKPlatform.getInstance().init(_appInstance, appKey, appSecret, privateKey, new InitListener() {
				@Override
				public void onInitFail(String msg) {
					// Cleared so the next platSdkInit call tries init again instead of reporting
					// success.
					_initSucces =null;
					callBridge(String.format("AndroidIAPModule.initResult(\"%s\");","-1"));
				}

				@Override
				public void onInitSuccess(String msg) {
					_initSucces ="success";
					callBridge(String.format("AndroidIAPModule.initResult(\"%s\");","0"));
				}

			});
		}else{
			callBridge(String.format("AndroidIAPModule.initResult(\"%s\");","0"));
		}

	}
	/**
	 * 打印信息
	 * @param msg
	 */
	public static void print(String msg){
		// Goes to standard output, which Android sends to logcat.
		System.out.println(msg);
	}
	
	/**
	 * Used by the next download dialog built by downloadNewPackage.
	 */
	public static void setDownLoadNewPackageText(String titleText,String messageText){
		SdkUtil.titleText = titleText;
		SdkUtil.messageText = messageText;
	}
	
	/**
	 * Used by the next quit dialog; confirmText also labels the download dialog's button.
	 */
	public static void setQuitText(String quitText, String confirmText, String cancelText){
		SdkUtil.quitText = quitText;
		SdkUtil.confirmText = confirmText;
		SdkUtil.cancelText = cancelText;
	}
}
