/*
 * Singleton bridge between Cocos2d-x JavaScript and Android services; init must run first with the
 * activity, because most static entry points dereference _instance.context and the helper objects
 * init creates. Calls from script are moved onto the UI thread with runOnUiThread. Results return
 * to script as JavaScript call strings, which are evaluated on the GL thread through
 * Cocos2dxJavascriptJavaBridge. Purchase, inventory and consume outcomes all funnel through
 * purchaseCallback and consumeCallback, which escape each string argument with jsEscape. Activity
 * lifecycle events are forwarded to the ad, billing and Google helpers.
 */
package com.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Sdk {
	private static Sdk _instance;
	private AppActivity context;
	/**
	 * Stays "Unknown" until init reads the locale; getCountry returns it without touching
	 * _instance, so it is usable before init.
	 */
	private static String countryCode = "Unknown";

	private FB fb; 
	private Firebase firebase;
	private Adsforce adsforce;
	private Upltv upltv;
	private GoogleSdk googleSdk;
	/**
	 * Lazily creates the single instance on first call; this alone does not set context, so init
	 * is still required before the static methods that use it.
	 */
	public static Sdk getInstance() {
		if(_instance == null) {
			_instance = new Sdk();
		}
		return _instance;
	}

	public void init(AppActivity activity) {
		context = activity;
		GameAccount.getInstance().init(activity);

		fb = new FB(activity);
		firebase = new Firebase(activity);
		adsforce = new Adsforce(activity);
		upltv = new Upltv();
		googleSdk = new GoogleSdk(activity);

		// Taken from the resource configuration's locale at init time, so an en_US locale yields
		// "US", and a locale without a region yields an empty string.
		countryCode = activity.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Starts billing setup and, in the same UI-thread task, a Google sign-in; the billing setup
	 * result reaches script through initCallback.
	 */
	public static void initPurchase(final String itemToPurchase) {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InappUtil.getInstance().init(_instance.context, new InappUtil.InitCallback() {
					@Override
					public void result(boolean isSuccess) {
						_instance.initCallback(isSuccess);
					}
				});
				_instance.googleSdk.login();
			}
		});
	}

	public static void login() {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_instance.googleSdk.login();
			}
		});
	}

	public static void logEvent(final String eventName, final int mode, final String properties) {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
		        // Gson with a raw HashMap reads JSON numbers as Double, so {"level":3} is stored
		        // in the bundle below as "3.0" after String.valueOf.
		        Map<String,Object> map = gson.fromJson(properties, HashMap.class);

				Bundle bundle = new Bundle();
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
				}
				
				// The fb helper receives every event as a string bundle before the AppsFlyer
				// mapping below runs.
				_instance.fb.logEvent(eventName, mode, bundle);

				// AppsFlyer
				if (eventName.equalsIgnoreCase("ad_show_ok")) {
					// 广告播放成功
					String type = "unknown";
					// Missing keys fall back to "unknown", so AppsFlyer always receives both ad
					// revenue fields.
					if (map.containsKey("type")) {
						type = (String) map.get("type");
					}
					String placeId = "unknown";
					if (map.containsKey("placeId")) {
						placeId = (String) map.get("placeId");
					}

					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("af_adrev_ad_type", type);
					eventValue.put("af_adrev_placement_id", placeId);
					AppsFlyerLib.getInstance().trackEvent(_instance.context, "af_ad_view", eventValue);
				} else if (eventName.equalsIgnoreCase("purchase_ok")) {
					// 购买成功
					String sku = "unknown";
					if (map.containsKey("sku")) {
						sku = (String) map.get("sku");
					}
					String price_ = "0";
					if (map.containsKey("price")) {
						price_ = (String) map.get("price");
					}

					// With no price key the default "0" is parsed, so the purchase reports 0.0
					// revenue; the currency is always sent as USD.
					Double price = Double.valueOf(price_);
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("af_content_id", sku);
					eventValue.put("af_revenue", price);
					eventValue.put("af_currency", "USD");
					AppsFlyerLib.getInstance().trackEvent(_instance.context, "af_purchase", eventValue);
				} else {
					// Other events pass all properties through under the script's own event name,
					// keeping Gson's value types rather than the strings used for the bundle.
					Map<String, Object> eventValue = new HashMap<String, Object>();
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						eventValue.put(entry.getKey(), entry.getValue());
					}
					AppsFlyerLib.getInstance().trackEvent(_instance.context, eventName, eventValue);
				}
			}
		});
	}

	public static String getDeviceId() {
		// Delegates to GameAccount, which init prepares.
		return GameAccount.getInstance().getUUID();
	}

	public static String getCountry() {
		return countryCode;
	}

	public static void rate() {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String url = "market://details?id=" + _instance.context.getPackageName();
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    // resolveActivity returns null when no app handles the intent; checking it avoids
			    // the ActivityNotFoundException startActivity would throw, and a toast is shown
			    // instead.
			    if (intent.resolveActivity(_instance.context.getPackageManager()) != null) {
			        _instance.context.startActivity(intent);
			    } else {
			    	Toast.makeText(_instance.context, "No Market Services!!", Toast.LENGTH_LONG).show();
			    }
			}
		});
	}

	public static void goUrl(String url) {
		final String _url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
				if (intent.resolveActivity(_instance.context.getPackageManager()) != null) {
			        _instance.context.startActivity(intent);
			    } else {
			    	Toast.makeText(_instance.context, "No Internet Explorer Services!!", Toast.LENGTH_LONG).show();
			    }
			}
		});		
	}

	public static String getMetadata(String name) {
		// Returns "ERROR" when the key is absent, its value is null, or the lookup throws; for
		// example, with no meta-data block metaData is null and the resulting exception is caught.
		String info = "ERROR";
		try {
			ApplicationInfo appi = _instance.context.getPackageManager().getApplicationInfo(_instance.context.getPackageName(), PackageManager.GET_META_DATA);
			// toString lets integer or boolean meta-data come back as text, e.g. 5 becomes "5".
			Object value = appi.metaData.get(name);
			if (value != null) {
				info = value.toString();
			}
		} catch(Exception e) {}
		
		return info;
	}

	public static void purchase(final String sku, final String orderId) {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both the purchase outcome and the later consume outcome arrive through this one
				// callback object and are relayed to script.
				InappUtil.getInstance().purchase(sku, orderId, new InappUtil.ResultCallBack() {
					@Override
					public void purchaseResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload) {
						_instance.purchaseCallback(isSuccess, sku, token, orderId, packageName, payload);
					}
					@Override
					public void consumeResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload) {
						_instance.consumeCallback(isSuccess, sku, token, orderId, packageName, payload);
					}
				});
			}
		});
	}

	public static void consumePurchase() {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InappUtil.getInstance().consumePurchase(true);
			}
		});
	}

	public static void consumePurchaseByOrder(final String gpOrder, final String payload) {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InappUtil.getInstance().consumePurchaseByOrder(gpOrder, payload);
			}
		});
	}

	public static void queryInventoryByJS(final String skus, final String subs) {
		_instance.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Query results reach script through the same purchaseCallback and consumeCallback
				// used by purchase.
				InappUtil.getInstance().queryInventoryByJS(skus, subs, new InappUtil.ResultCallBack() {
					@Override
					public void purchaseResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload) {
						_instance.purchaseCallback(isSuccess, sku, token, orderId, packageName, payload);
					}
					@Override
					public void consumeResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload) {
						_instance.consumeCallback(isSuccess, sku, token, orderId, packageName, payload);
					}
				});
			}
		});
	}

	// Escapes a value for use inside a quoted JavaScript string literal
	private static String jsEscape(String value) {
		// Inside the surrounding quotes this yields the string "null", not a JavaScript null.
		if (value == null) {
			return "null";
		}
		// Backslashes are replaced first so the escapes added for quotes and line breaks are not
		// doubled again; a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private void purchaseCallback(final boolean isSuccess, final String sku, final String token, final String orderId,
			final String packageName, final String payload) {
		// Billing callbacks can arrive off the GL thread, while the script engine is driven from
		// it, so evaluation is posted there.
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// isSuccess is concatenated as the bare literal true or false; each string
				// argument is wrapped in double quotes after escaping.
				Cocos2dxJavascriptJavaBridge.evalString("var Sdk = __require('Sdk'); Sdk.ins().purchaseCallback(" + 
						isSuccess +  ", \"" + jsEscape(sku) + "\", \"" + jsEscape(token) + "\", \"" + jsEscape(orderId) + "\", \"" + jsEscape(packageName) + "\", \"" + jsEscape(payload) + "\")");
			}
		});
	}

	private void consumeCallback(final boolean isSuccess, final String sku, final String token, final String orderId,
			final String packageName, final String payload) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("var Sdk = __require('Sdk'); Sdk.ins().consumeCallback(" + 
						isSuccess +  ", \"" + jsEscape(sku) + "\", \"" + jsEscape(token) + "\", \"" + jsEscape(orderId) + "\", \"" + jsEscape(packageName) + "\",\"" + jsEscape(payload) + "\")");
			}
		});
	}
	
	public void loginCallback(final String uuid, final String gid) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The arguments are wrapped in single quotes, which jsEscape also escapes.
				Cocos2dxJavascriptJavaBridge.evalString("var Sdk = __require('Sdk'); Sdk.ins().loginCallback('" + jsEscape(uuid) + "', '" + jsEscape(gid) + "')");
			}
		});
	}

	private void initCallback(final boolean isSuccess) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("var Sdk = __require('Sdk'); Sdk.ins().initCallback(" + isSuccess + ")");
			}
		});
	}
	public void getPriceCallback(final String json) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// json is inserted without escaping, so it must already be a valid JavaScript
				// expression, such as an object literal.
				Cocos2dxJavascriptJavaBridge.evalString("var Sdk = __require('Sdk'); Sdk.ins().getPriceCallback(" + json + ")");
			}
		});
	}

	public void onResume() {
		// Resume goes to both the ad helper and the Google helper, while pause goes only to the ad
		// helper.
		upltv.onResume();
		googleSdk.onResume();
	}

	public void onPause() {
		upltv.onPause();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper sees the result first, then googleSdk receives the same codes.
		InappUtil.getInstance().onActivityResult(requestCode, resultCode, data);
		googleSdk.onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		// Only the billing helper is torn down here.
		InappUtil.getInstance().onDestroy();
	}
}
