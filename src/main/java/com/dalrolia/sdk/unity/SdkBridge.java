/*
 * Static entry points called from the Unity side that forward actions to the shared Gosu SDK
 * instance and report results back to Unity as text. InitSdkService must run first. It stores the
 * target game object, callback method name and client id in static fields, initializes the shared
 * Gosu instance with the current activity, and caches it in mGosuSDK, which the actions read. Each
 * action posts its work to the current activity's UI thread with runOnUiThread, so the call
 * returns before the SDK acts. Listener results become a JSON object with status 1 for success or
 * 0 otherwise, sent through callBackToUnityFunc as the action name, a semicolon and the JSON.
 */
package com.dalrolia.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SdkBridge {
	
	/**
	 * Unity game object and method that receive every callback. They are shared by all actions, so
	 * one target serves the whole process.
	 */
	private static String mGameObjectName;
	private static String mCallbackFunctionName;
	protected static Gosu mGosuSDK;
	protected static Context mContext;
	private static String ClientID;
	/**
	 * Guards initGosuSDK so that mGosuSDK is assigned only on the first call.
	 */
	private static boolean IsInit;	
	
	/* AppsFlyer Event List */
	public static final int AF_START_TRIAL = 0;
	/**
	 * Together with AF_START_TRIAL = 0, these are the type codes AFTrackingEvent switches on. Any
	 * other code makes it post a task that does nothing.
	 */
	public static final int AF_TUTORIAL_COMPLETION = 1;
	public static final int AF_LEVEL_ACHIEVED = 2;
	public static final int AF_ACHIEVEMENT_UNLOCKED = 3;
	public static final int AF_SPENT_CREDIT = 4;	
	
	/**
	 * Calls initialize on every invocation, while initGosuSDK caches the instance only once. Until
	 * this runs, mGosuSDK is null, and tasks that call through it or a copy of it throw
	 * NullPointerException when they run.
	 */
	public static void InitSdkService(String obj_name, String callback_name, String client_id) {	
		mGameObjectName = obj_name;	
		mCallbackFunctionName = callback_name;
		ClientID = client_id;
		
		Gosu.getSharedInstance().initialize(UnityPlayer.currentActivity, ClientID);
		initGosuSDK();
		
	}
	
	/**
	 * Redirects later callbacks. A null or empty name makes callBackToUnityFunc log instead of
	 * sending.
	 */
	public static void setGameObjectName(String obj_name) {
		mGameObjectName = obj_name;	
	}
	
	public static void setCallbackFunctionName(String callback_name) {
		mCallbackFunctionName = callback_name;	
	}
	
	public static void initGosuSDK() {
		if (!IsInit) {
			IsInit = true;
			mGosuSDK = Gosu.getSharedInstance();
		}
	}
	
	/**
	 * Success sends "Login;" followed by JSON holding status 1, userid, username and accesstoken.
	 * Failure sends status 0 alone.
	 */
	public static void Login() {
		Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.showLogin(new DialogLoginID.OnLoginListener() {
					@Override
					public void onLoginSuccessful(String UserId, String UserName, String accesstoken) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 1);
							jsonObject.put("userid", UserId);
							jsonObject.put("username", UserName);
							jsonObject.put("accesstoken", accesstoken);
						} catch (Exception e) {
							e.printStackTrace();
						}

						callBackToUnityFunc("Login", jsonObject.toString());				
					}
					
					@Override
					public void onLoginFailed() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
						} catch (Exception e) {
							e.printStackTrace();
						}

						callBackToUnityFunc("Login", jsonObject.toString());				
					}
				});				
			}
		});
		
	}
	
	/**
	 * Replies under the name Logout with status 1 or 0 and no other fields.
	 */
	public static void Logout() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.logOut(new DialogLoginID.OnLogoutListener() {
					
					@Override
					public void onLogoutSuccessful() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 1);
						} catch (Exception e) {
							e.printStackTrace();
						}

						callBackToUnityFunc("Logout", jsonObject.toString());
					}
					
					@Override
					public void onLogoutFailed() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
						} catch (Exception e) {
							e.printStackTrace();
						}

						callBackToUnityFunc("Logout", jsonObject.toString());
					}
				});				
			}
		});		
	}
	
	/**
	 * Passes the three values straight to the SDK on the UI thread. Nothing is sent back to Unity.
	 */
	public static void gosuTrackingAppOpen(final String serverID, final String roleID, final String roleName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.gosuTrackingAppOpen(serverID, roleID, roleName);
			}
		});			
	}
	
	/**
	 * Reads the activity and mGosuSDK before posting, so the task uses the values current at call
	 * time. level is passed only for the level, achievement and spent-credit codes; for example,
	 * type 2 with "15" calls trackingLevelArchiveEventAF with "15". No callback goes to Unity.
	 */
	public static void AFTrackingEvent(final int type, final String level) {
		final Context context = UnityPlayer.currentActivity;
		final Gosu gosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case AF_START_TRIAL:
					gosuSDK.trackingStartTrialEventAF(context);
					break;
				case AF_TUTORIAL_COMPLETION:
					gosuSDK.trackingTurialCompletedEventAF(context);
					break;
				case AF_LEVEL_ACHIEVED:
					gosuSDK.trackingLevelArchiveEventAF(context, level);
					break;
				case AF_ACHIEVEMENT_UNLOCKED:
					gosuSDK.trackingArchiveUnlockEventAF(context, level);
					break;
				case AF_SPENT_CREDIT:
					gosuSDK.trackingSpentCreditEventAF(context, level);
					break;
				} 		
			}
		});		
		
	}
	
	/**
	 * Hands the JSON text to the SDK as is, without parsing it here.
	 */
	public static void AFTrackingEventCustom(final String jsonContent) {
		final Context context = UnityPlayer.currentActivity;
		final Gosu gosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gosuSDK.trackingStartTrialEventCustomAF(context, jsonContent);		
			}
		});			
	}
	
	/**
	 * Calls the static Gosu method, so it does not depend on mGosuSDK having been set.
	 */
	public static void FirebaseTrackingEvent(final String eventName, final String jsonContent) {
		final Gosu gosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gosu.trackingEventOnFirebase(eventName, jsonContent);		
			}
		});			
	}
	
	/**
	 * Unlike the other methods, reads UnityPlayer.currentActivity inside the task, so it uses
	 * whichever activity is current when the task runs.
	 */
	public static void TrackingScreenOnFirebase(final String screenName, final String classOveride) {		
		final Gosu gosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gosuSDK.trackingScreenOnFirebase(UnityPlayer.currentActivity, screenName, classOveride);		
			}
		});			
	}
	
	/**
	 * Sets one user property by name and value. No result goes back to Unity.
	 */
	public static void UserPropertiesOnFirebase(final String name, final String value) {		
		final Gosu gosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gosuSDK.setUserPropertiesOnFirebase(name, value);		
			}
		});			
	}
	
	/**
	 * All order values go to payment_iap as strings in this order. Success sends status 1 with the
	 * SDK message. Failure sends status 0 with errorcode and message, and the iapToken argument is
	 * not forwarded.
	 */
	public static void PaymentIAP(final String userName, final String sku, final String serverID, final String orderID, final String orderInfo, final String amount, final String characterID, final String extraInfo) {
		final Context context = UnityPlayer.currentActivity;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.payment_iap(context, userName, sku, serverID, orderID, orderInfo, amount, characterID, extraInfo, new Gosu.OnPaymentIAPListener() {
						
						@Override
						public void onPaymentSuccessful(String Message) {	
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("status", 1);
								jsonObject.put("message", Message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							callBackToUnityFunc("PaymentIAP", jsonObject.toString());
						}
						
						@Override
						public void onPaymentFailed(String Message, int ErrorCode, String iapToken) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("status", 0);
								jsonObject.put("errorcode", ErrorCode);
								jsonObject.put("message", Message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							callBackToUnityFunc("PaymentIAP", jsonObject.toString());
						}
					});			

				
			}
		});		
	}
	
	/**
	 * The three share methods follow one pattern. Success gives status 1 with a fixed message,
	 * cancel gives status 0 with a fixed message, and an error gives status 0 with the exception's
	 * message, so cancel and error differ only in the message text. Each reply is keyed by the
	 * method's own name.
	 */
	public static void ShareLinkToFacebook(final String link) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.shareLinkToFacebook(link, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result sharerResult) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 1);
							jsonObject.put("message","You have share link to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("ShareLinkToFacebook", jsonObject.toString());
					}

					@Override
					public void onCancel() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message","You cancel share link to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("ShareLinkToFacebook", jsonObject.toString());
					}

					@Override
					public void onError(FacebookException e) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message",e.getMessage());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						callBackToUnityFunc("ShareLinkToFacebook", jsonObject.toString());
					}
				});
			}
		});		
	}
	
	/**
	 * Same reply pattern as ShareLinkToFacebook, keyed SharePhotoToFacebook.
	 */
	public static void SharePhotoToFacebook(final Bitmap image) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.sharePhotoToFacebook(image, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result sharerResult) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 1);
							jsonObject.put("message","You have share photo to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("SharePhotoToFacebook", jsonObject.toString());
					}

					@Override
					public void onCancel() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message","You cancel share photo to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("SharePhotoToFacebook", jsonObject.toString());
					}

					@Override
					public void onError(FacebookException e) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message",e.getMessage());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						callBackToUnityFunc("SharePhotoToFacebook", jsonObject.toString());
					}
				});
			}
		});		
	}
	
	/**
	 * Same reply pattern, keyed ShareVideoToFacebook. The Uri is passed to the SDK as given.
	 */
	public static void ShareVideoToFacebook(final Uri videoPath) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGosuSDK.shareVideoToFacebook(videoPath, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result sharerResult) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 1);
							jsonObject.put("message","You have share video to Facebook success!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("ShareVideoToFacebook", jsonObject.toString());
					}

					@Override
					public void onCancel() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message","You cancel share video to Facebook!");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						callBackToUnityFunc("ShareVideoToFacebook", jsonObject.toString());
					}

					@Override
					public void onError(FacebookException e) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", 0);
							jsonObject.put("message",e.getMessage());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						callBackToUnityFunc("ShareVideoToFacebook", jsonObject.toString());
					}
				});
			}
		});		
	}
	
	/**
	 * Builds type + ";" + msg, so type "Logout" with msg {"status":1} sends "Logout;{"status":1}",
	 * and a null msg sends the type alone. Only the object name is checked; mCallbackFunctionName
	 * is not.
	 */
	public static void callBackToUnityFunc(String type , String msg) {
		if(mGameObjectName != null && !mGameObjectName.isEmpty()){			
			String message = type;
			if(msg != null)
				message += ";" + msg;
			
			UnityPlayer.UnitySendMessage(mGameObjectName, mCallbackFunctionName, message);
		}else{
			// The payload may carry an access token, so only the callback type is logged
			Log.e("CallBackToUnityFunc", "gameObject is null, please set gameObject first>" + type);
		}
	}

}
