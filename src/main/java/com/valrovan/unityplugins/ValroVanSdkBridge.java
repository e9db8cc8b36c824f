/*
 * Gives Unity static entry points into the ValroVanSdk and reports results back as JSON strings.
 * Each reply goes through UnityPlayer.UnitySendMessage to the method CALLBACK_FUNC on the object
 * GAME_OBJ_NAME. A reply carries action_code, which tells which operation it answers, and
 * result_code, which is "0" on success or "-1" on failure. A failure reply adds error_code and
 * error_msg. Every SDK call uses UnityPlayer.currentActivity. init also registers the user and
 * compat listeners, so login and logout results reach Unity only after init has run.
 */
package com.valrovan.unityplugins;

import com.valrovan.push.ValroVanPush;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroVanSdkBridge {
	/**
	 * Action codes are sent as strings, so Unity receives "1", not the number 1.
	 */
	public static final String INIT = String.valueOf(1);

	public static final String LOGIN = String.valueOf(2);

	public static final String LOGOUT = String.valueOf(3);

	public static final String PAY = String.valueOf(4);

	public static final String EXIT = String.valueOf(5);

	public static final String PUSH = String.valueOf(6);
	
	public static final String COMPAT_CALLBACK = String.valueOf(7);
	
	public static final String BACK = String.valueOf(8);

	/**
	 * Kept apart from the 1 to 8 range, so this action is sent as "16".
	 */
	public static final String UUID = String.valueOf(16);
	
	/**
	 * Keys of the reply JSON sent to Unity.
	 */
	public static final String ACTION_CODE_KEY = "action_code";

	public static final String RET_CODE_KEY = "result_code";

	public static final String ERROR_CODE_KEY = "error_code";

	public static final String ERROR_MSG_KEY = "error_msg";

	/**
	 * exit_type values that tell Unity which exit path the SDK took.
	 */
	public static final int EXIT_TYPE_GAME = 1;

	public static final int EXIT_TYPE_CHANNEL = 2;

	public static final String EXIT_TYPE_KEY = "exit_type";
	
	public static final String COMPAT_CALLBACK_KEY = "campat_callback_key";
	
	/**
	 * Keys that setRoleData and pay read from the JSON Unity passes in.
	 */
	public static final String ROLE_ID_KEY = "role_id";

	public static final String ROLE_NAME_KEY = "role_name";

	public static final String ROLE_LEVEL_KEY = "role_level";

	public static final String SERVER_ID_KEY = "server_id";

	public static final String SERVER_NAME_KEY = "server_name";
	
	public static final String ROLE_CREATE_TIME = "role_create_time";
	
	public static final String VIP = "vip";

	public static final String SWORD = "sword";

	public static final String BALANCE_KEY = "balance";

	public static final String P_CALLBACK = "p_callback";

	public static final String FLAG = "flag";

	public static final String GOOD_NAME_KEY = "good_name";

	public static final String ORDER_ID_KEY = "order_id";

	public static final String AMOUNT_KEY = "amount";

	public static final String EXTENSION_KEY = "extension";

	public static final String PUSH_TOKEN = "push_token";

	public static final String COLLECT_TYPE = "type";

	public static final String CHANNEL = "channel";

	public static final String UNION_ID_KEY = "union_id";

	public static final String TOKEN_KEY = "token";

	public static final String ACCOUNT_KEY = "account";

	public static final String UUID_KEY = "uuid";

	/**
	 * All replies go to this method name on the Unity object named below, and both must match the
	 * Unity scene.
	 */
	public static final String CALLBACK_FUNC = "onValroVanMessageCallback";

	public static final String GAME_OBJ_NAME = "ValroVanSdkCallback";

	/**
	 * order_id, good_name, amount, server_id, role_name, role_level and extension are required,
	 * and amount must be numeric. If one is missing or invalid, no charge starts and Unity gets a
	 * pay failure with ValroVanSdk.ERROR_PARAMS. flag and p_callback default to "".
	 */
	public static void pay(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String paramOrderId = obj.getString(ORDER_ID_KEY);
			String paramGoodName = obj.getString(GOOD_NAME_KEY);
			// getLong throws JSONException when the value is not numeric, for example "abc", and
			// that sends the ERROR_PARAMS reply described above.
			long paramAmount = obj.getLong(AMOUNT_KEY);
			String paramServerId = obj.getString(SERVER_ID_KEY);
			String paramRoleName = obj.getString(ROLE_NAME_KEY);
			String paramRoleLevel = obj.getString(ROLE_LEVEL_KEY);
			String paramExtension = obj.getString(EXTENSION_KEY);
			String flag = obj.optString(FLAG, "");
			String pCallback = obj.optString(P_CALLBACK, "");

			// The charge result arrives later through the listener. The success reply holds only
			// action_code "4" and result_code "0", with no order data.
			ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanCharge(
					UnityPlayer.currentActivity, paramOrderId, paramGoodName,
					paramAmount, paramServerId, paramRoleName, paramRoleLevel,
					true, paramExtension, flag, pCallback,
					new CallbackHandler.OnChargeListener() {

						@Override
						public void onSuccess(PayResult result) {
							try {
								JSONObject obj = new JSONObject();
								obj.put(ACTION_CODE_KEY, PAY);
								obj.put(RET_CODE_KEY, "0");
								UnityPlayer.UnitySendMessage(GAME_OBJ_NAME,
										CALLBACK_FUNC, obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							unitySendErrorMessage(PAY, errorCode, errorMsg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
			unitySendErrorMessage(PAY, ValroVanSdk.ERROR_PARAMS, e.getMessage());
		}
	}

	/**
	 * Both exit outcomes report result_code "0" and differ only in exit_type: 1 for the game path
	 * and 2 for the channel path.
	 */
	public static void exit() {
		ValroVanSdk.getInstance(UnityPlayer.currentActivity).ValroVanExit(
				UnityPlayer.currentActivity, new CallbackHandler.OnExitListener() {

					@Override
					public void onGameExit() {
						try {
							JSONObject obj = new JSONObject();
							obj.put(ACTION_CODE_KEY, EXIT);
							obj.put(RET_CODE_KEY, "0");
							obj.put(EXIT_TYPE_KEY, EXIT_TYPE_GAME);
							UnityPlayer.UnitySendMessage(GAME_OBJ_NAME,
									CALLBACK_FUNC, obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onChannelExit() {
						try {
							JSONObject obj = new JSONObject();
							obj.put(ACTION_CODE_KEY, EXIT);
							obj.put(RET_CODE_KEY, "0");
							obj.put(EXIT_TYPE_KEY, EXIT_TYPE_CHANNEL);
							UnityPlayer.UnitySendMessage(GAME_OBJ_NAME,
									CALLBACK_FUNC, obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The token is sent to Unity rather than returned, and the method returns nothing.
	 */
	public static void getPushToken() {
		try {
			JSONObject json = new JSONObject();
			json.put(ACTION_CODE_KEY, PUSH);
			json.put(RET_CODE_KEY, "0");
			json.put(PUSH_TOKEN,
					ValroVanPush.getPushId(UnityPlayer.currentActivity));
			UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
					json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type and role_create_time are read with getString, so if either is missing the JSONException
	 * is only printed. In that case nothing reaches the SDK and no reply goes to Unity. mount and
	 * party name are always sent empty and sex always "0", whatever the input holds.
	 */
	public static void setRoleData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			GameRoleBean bean = new GameRoleBean();
			bean.setBalance(obj.optString(BALANCE_KEY, ""));
			bean.setLevel(obj.optString(ROLE_LEVEL_KEY, ""));
			bean.setMount("");
			bean.setPartyname("");
			bean.setRoleid(obj.optString(ROLE_ID_KEY, ""));
			bean.setRolename(obj.optString(ROLE_NAME_KEY, ""));
			bean.setServer_id(obj.optString(SERVER_ID_KEY, ""));
			bean.setServer_name(obj.optString(SERVER_NAME_KEY, ""));
			bean.setSex("0");
			bean.setSword(obj.optString(SWORD, ""));
			bean.setType(obj.getString(COLLECT_TYPE));
			// optString without a default yields "" when vip is absent.
			bean.setVip(obj.optString(VIP));
			bean.setRoleCreateTime(obj.getString(ROLE_CREATE_TIME));
			bean.setChannel(obj.optString(CHANNEL, ""));
			ValroVanSdk.getInstance(UnityPlayer.currentActivity).setRoleData(
					UnityPlayer.currentActivity, bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both returns the UUID and sends it to Unity under action "16". A null from the SDK becomes
	 * "unknown".
	 */
	public static String getUuid() {
		String uuid = null;
		try {
			Object o = ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanInvokeMethod(
					UnityPlayer.currentActivity, "getDeviceUUIDSpec", "");
			if(o!=null){
				uuid = (String) o;
			}else{
				uuid = "unknown";
			}
			
			JSONObject json = new JSONObject();
			json.put(ACTION_CODE_KEY, UUID);
			json.put(RET_CODE_KEY, "0");
			json.put(UUID_KEY, uuid);
			UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
					json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * The outcome is not reported here; it reaches Unity through the OnUserListener registered in
	 * init.
	 */
	public static void login() {
		ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanLogin(
				UnityPlayer.currentActivity);
	}

	/**
	 * The reply comes from onLogout of the listener set in init.
	 */
	public static void logout() {
		ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanLogout(
				UnityPlayer.currentActivity);
	}

	/**
	 * If the JSON cannot be parsed or lacks appId or appSecret, the error is logged, appInfo stays
	 * null, and valroVanInit is still called with it.
	 */
	public static void init(String json) {
		AppInfo appInfo = null;
		try {
			JSONObject obj = new JSONObject(json);
			appInfo = new AppInfo();
			appInfo.setAppId(obj.getString("appId"));
			appInfo.setAppSeceret(obj.getString("appSecret"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanInit(
				UnityPlayer.currentActivity, appInfo, new CallbackHandler.OnInitListener() {

					@Override
					public void onSuccess() {
						try {
							JSONObject obj = new JSONObject();
							obj.put(ACTION_CODE_KEY, INIT);
							obj.put(RET_CODE_KEY, "0");
							UnityPlayer.UnitySendMessage(GAME_OBJ_NAME,
									CALLBACK_FUNC, obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						unitySendErrorMessage(INIT, errorCode, errorMsg);
					}
				});

		// Set after valroVanInit has been started. Login success forwards account, union_id and
		// token to Unity, and onLogout answers logout with action "3".
		CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {

			@Override
			public void onLoginSuccess(String account, String unionId,
					String token) {
				try {
					JSONObject obj = new JSONObject();
					obj.put(ACTION_CODE_KEY, LOGIN);
					obj.put(RET_CODE_KEY, "0");
					obj.put(UNION_ID_KEY, unionId);
					obj.put(TOKEN_KEY, token);
					obj.put(ACCOUNT_KEY, account);
					UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
							obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoginFailure(int errorCode, String errorMsg) {
				unitySendErrorMessage(LOGIN, errorCode, errorMsg);
			}

			@Override
			public void onLogout() {
				try {
					JSONObject obj = new JSONObject();
					obj.put(ACTION_CODE_KEY, LOGOUT);
					obj.put(RET_CODE_KEY, "0");
					UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
							obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Forwards the key to Unity and returns null to the SDK at once, so nothing Unity does in
		// response flows back through this return value.
		CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {

			@Override
			public Object callback(String key) {
				try {
					JSONObject obj = new JSONObject();
					obj.put(ACTION_CODE_KEY, COMPAT_CALLBACK);
					obj.put(RET_CODE_KEY, "0");
					obj.put(COMPAT_CALLBACK_KEY, key);
					UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
							obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	/**
	 * Returns false when the SDK returns null; otherwise the result is cast to Boolean.
	 */
	public static boolean isEmulator() {
		boolean result = false;
		Object o = ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanInvokeMethod(
				UnityPlayer.currentActivity, "isEmulatorSpec", "");
		
		if(o!=null){
			result = (Boolean) o; 
		}
		
		return result;
	}

	/**
	 * Same pattern as isEmulator, using the SDK method name "isRoot".
	 */
	public static boolean isRoot() {
		boolean result = false;
		Object o = ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanInvokeMethod(
				UnityPlayer.currentActivity, "isRoot", "");
		
		if(o!=null){
			result = (Boolean) o; 
		}
		
		return result;
	}

	/**
	 * Generic pass-through to the SDK; the returned value is discarded, so Unity gets no result
	 * from this call.
	 */
	public static void valrovanInvokeMethod(String method, String extData) {
		ValroVanSdk.getInstance(UnityPlayer.currentActivity).valroVanInvokeMethod(
				UnityPlayer.currentActivity, method, extData);
	}
	
	public static void scan(String content){
		ValroVanSdk.getInstance(UnityPlayer.currentActivity).scan(
				UnityPlayer.currentActivity, content);
	}

	/**
	 * Shared failure reply for pay, init and login: result_code "-1" plus the SDK's error code and
	 * message.
	 */
	private static void unitySendErrorMessage(String actionCode, int errorCode, String errorMsg) {
		try {
			JSONObject obj = new JSONObject();
			obj.put(ACTION_CODE_KEY, actionCode);
			obj.put(RET_CODE_KEY, "-1");
			obj.put(ERROR_CODE_KEY, errorCode);
			obj.put(ERROR_MSG_KEY, errorMsg);
			UnityPlayer.UnitySendMessage(GAME_OBJ_NAME, CALLBACK_FUNC,
					obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
