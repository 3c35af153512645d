/*
 * Bridges a Unity game and the Lelink casting SDK in both directions. Unity calls the public
 * methods: Init, StartBrowse, SelectDevice, Push and the playback controls. Every SDK event comes
 * back through listener objects that forward text to Unity via CallUnity. Init must run first,
 * because it is the only place the forwarding listeners are registered. A successful browse fills
 * searchResults, SelectDevice picks an entry by index and stores it in selectInfo, and Push sends
 * media to that stored device.
 */
package com.elnovel.lebolibrary;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.bean.BrowserConfigBean;
import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeboForUnity extends UnityPlayerActivity {
	private static final int REQUEST_CAMERA_PERMISSION = 2;
	private static final int REQUEST_MUST_PERMISSION = 100;

	/**
	 * Every message goes to the Unity GameObject named LeboSDKManager and invokes the method named
	 * func with msg as its one string argument, so Unity-side method names must match the strings
	 * passed here.
	 */
	public void CallUnity(String func, String msg) {
		UnityPlayer.UnitySendMessage("LeboSDKManager", func, msg);
	}

    /**
     * The bind result arrives later through mBindSdkListener; the browse, play and connect
     * listeners are attached right after the bind request.
     */
    public void Init(String appKey, String secretKey) {
    	Log.i("Unity", "Init");
    	LelinkSourceSDK.getInstance().bindSdk(GetActivity(), appKey, secretKey, mBindSdkListener);
        LelinkSourceSDK.getInstance().setBrowseResultListener(browserListener);
        LelinkSourceSDK.getInstance().setPlayListener(mPushListener);
        LelinkSourceSDK.getInstance().setConnectListener(mConnectListener);
    }
    
	/**
	 * Success and failure carry fixed texts, so Unity tells them apart only by the callback name.
	 */
	private IBindSdkListener mBindSdkListener = new IBindSdkListener() {

        @Override
        public void onBindCallback(boolean isSuccess) {
            if (isSuccess) {
            	CallUnity("InitSuccessCallback", "初始化成功！");
            } else {
            	CallUnity("InitFailCallback", "初始化失败！");
            }
        }
    };
    
    /**
     * Turns on all four discovery channels the config offers (Lelink, DLNA, BLE, sonic); found
     * devices arrive in browserListener.onBrowse.
     */
    public void StartBrowse() {
        BrowserConfigBean mBrowserConfigBean = new BrowserConfigBean();
        mBrowserConfigBean.useLelink = true;
        mBrowserConfigBean.useDlna = true;
        mBrowserConfigBean.useBLE = true;
        mBrowserConfigBean.useSonic = true;
        LelinkSourceSDK.getInstance().startBrowse(mBrowserConfigBean);
    }
    
    public void StopBrowe() {
        LelinkSourceSDK.getInstance().stopBrowse();
    }
    
	/**
	 * searchResults is replaced whole on every successful browse. selectInfo changes only in
	 * SelectDevice and is never reset to null in this class.
	 */
	private List<LelinkServiceInfo> searchResults;
    private LelinkServiceInfo selectInfo;
    
	/**
	 * text is the decimal index into the latest browse result, matching the JSON keys sent with
	 * SearchSuccessCallback; non-numeric text makes Integer.valueOf throw NumberFormatException,
	 * and an index outside that result selects nothing.
	 */
	public void SelectDevice(String text) {
		int index = Integer.valueOf(text);
		LelinkServiceInfo info = null;
		if(searchResults != null && index >= 0 && searchResults.size() > index)
			 info = searchResults.get(index);
		if(info == null)
			return;
        // Devices are compared by reference, so choosing the already selected object does nothing.
        // An equal device taken from a newer browse list is a different object and counts as a new
        // selection, which stops play and disconnects the old one first.
        if(selectInfo == null){
        	selectInfo = info;
        	CallUnity("SelectDeviceCallback", info.getUid());
            LelinkSourceSDK.getInstance().connect(selectInfo);
        } else if(selectInfo != info){
            //重新选择时先停止播放再断开连接
            LelinkSourceSDK.getInstance().stopPlay();
            LelinkSourceSDK.getInstance().disconnect(selectInfo);
            selectInfo = info;
        	CallUnity("SelectDeviceCallback", info.getUid());
        	LelinkSourceSDK.getInstance().connect(selectInfo);
        }
	}

    /**
     * This reports only whether a device has ever been selected and does not ask the SDK. Because
     * Disconnect and onDisconnect leave selectInfo set, it stays true after a disconnect.
     */
    public boolean IsConnected() {
    	return selectInfo != null;
    }

    /**
     * Reconnects the stored device, for example after Disconnect; before any selection it does
     * nothing.
     */
    public void Connect() {
    	if(selectInfo == null)
    		return;
    	LelinkSourceSDK.getInstance().connect(selectInfo);
    }

    public void Disconnect() {
    	if(selectInfo == null)
    		return;
    	LelinkSourceSDK.getInstance().disconnect(selectInfo);
    }

    private IBrowseListener browserListener = new IBrowseListener() {

        @Override
        public void onBrowse(int resultType, List<LelinkServiceInfo> services) {
            /**
             * resultType ：1:搜索成功；2:搜索停止；3:搜索超时；-1:搜索授权错误
             */
            switch (resultType) {
                // Example: services "TV"/uid "a1" and "Box"/uid "b2" give
                // {"0":"TV|a1","1":"Box|b2"}, whose keys are the indices SelectDevice expects. A
                // null or empty list still replaces searchResults but sends no callback.
                case 1:
                    searchResults = services;
                    JSONObject data = new JSONObject();
                    if (services != null && services.size() > 0) {
                        for (int i = 0; i < services.size(); i++) {
                        	// The try sits inside the loop, so a failed put skips only that one
                        	// entry.
                        	try {
								data.put(String.valueOf(i), services.get(i).getName() + "|" + services.get(i).getUid());
							} catch (JSONException e) {
								e.printStackTrace();
							}
                        }
                        CallUnity("SearchSuccessCallback", data.toString());
                    }
                    break;
                case 2:
                	CallUnity("SearchOtherCallback", "搜索停止！");
                    break;
                case 3:
                	CallUnity("SearchOtherCallback", "搜索设备超时！");
                    break;
                case -1:
                	CallUnity("SearchOtherCallback", "搜索授权错误！");
                    break;
                default:
                    break;
            }
        }
    };
    
    private IConnectListener mConnectListener = new IConnectListener() {

        @Override
        public void onConnect(LelinkServiceInfo info, int connectType) {
        	// Unity receives only the device uid; connectType is not passed on.
        	CallUnity("ConnectSuccessCallback", info.getUid());
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int errorCode, int extra) {
            if (info == null) {
                return;
            }
            String text = null;
            // Unity is told only the uid; the text chosen below from errorCode and extra stays
            // inside this method.
            CallUnity("DisconnectCallback", info.getUid());
            // errorCode picks the case, and for 212000 and 212010 the extra value refines it; any
            // other errorCode leaves text null.
            if (errorCode == 212012) {
                text = info.getName() + "等待用户确认";
            } else if (errorCode == 212000) {
                switch (extra) {
                    case 212013:
                        text = info.getName() + "连接被拒绝";
                        break;
                    case 212014:
                        text = info.getName() + "防骚扰响应超时";
                        break;
                    case 212015:
                        text = info.getName() + "已被加入投屏黑名单";
                        break;
                    case 212018:
                        text = info.getName() + "不在线";
                        break;
                    default:
                        text = info.getName() + "连接断开";
                        break;
                }
            } else if (errorCode == 212010) {
            	if (extra == 212018)
            		text = info.getName() + "不在线";
            	else
            		text = info.getName() + "连接失败";
            }
            if (TextUtils.isEmpty(text)) {
            }
        }
    };

    private final ILelinkPlayerListener mPushListener = new ILelinkPlayerListener() {
    	
    	@Override // 视频加载
        public void onLoading() {
        	CallUnity("OnPlayerLoadingCallback", "开始加载");
        }

        @Override // 开始播放
        public void onStart() {
        	CallUnity("OnPlayerStartCallback", "开始播放");
        }

        @Override // 暂停播放
        public void onPause() {
        	CallUnity("OnPlayerPauseCallback", "暂停播放");
        }

        @Override // 播放进度
        public void onPositionUpdate(long duration, long position) {
        	// The order is position first, then duration, the reverse of the parameters; position
        	// 30 and duration 120 give "30,120". Both are cast to int before formatting.
        	CallUnity("OnPositionUpdateCallback", String.format("%d,%d", (int)position, (int)duration));
        }

        @Override // 播放完成
        public void onCompletion() {
        	CallUnity("OnPlayerCompletionCallback", "播放完成");
        }

        @Override // 停止播放
        public void onStop() {
        	CallUnity("OnPlayerStopCallback", "播放停止");
        }

        @Override // 设置播放进度完成
        public void onSeekComplete(int position) {
        	CallUnity("OnSeekCompleteCallback", "设置播放位置完成-> " + position);
        }

        @Override // 播放发生错误
        public void onError(int what, int extra) {
            String text = null;
            // Only extra chooses the message, and what is used only in the fallback. Both -2 and 0
            // map to the same authentication-failure text, and any unlisted extra gets the generic
            // unknown-error text.
            switch (extra) {
                case -2:
                    // sdk认证失败
                    text = "SDK认证失败";
                    break;
                case 210004:
                    // 接收端不在线
                    text = "接收端不在线";
                    break;
                case 210011:
                    // 网络异常
                    text = "网络通讯异常";
                    break;
                case 211026:
                    // 请输入密码
                    text = "请输入密码";
                    break;
                case 0:
            		text = "SDK认证失败";
            		break;
                default:
                    text = "未知异常";
                    break;
            }
            if (TextUtils.isEmpty(text)) {
            	text = "推送 onError " + what + "/" + extra;
            }
            CallUnity("OnPlayerErrorCallback", text);
        }

        @Override // 播放信息
        public void onInfo(int type, int extra) {

        }

        @Override // 播放信息
        public void onInfo(int type, String extra) {

        }

        @Override // 音量变化
        public void onVolumeChanged(float percent) {
        }
    };

	/**
	 * Does nothing until SelectDevice has stored a device. type must be a decimal string, or
	 * Integer.valueOf throws NumberFormatException; time is the start position and title is
	 * carried in the media asset. Playback events return through mPushListener.
	 */
	public void Push(String url, String type, String title, int time) {
        if (selectInfo == null) {
        	return;
        }
        MediaAssetBean mediaAssetBean = new MediaAssetBean();
        mediaAssetBean.setName(title);
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setType(Integer.valueOf(type));
        playerInfo.setUrl(url);
        playerInfo.setStartPosition(time);
        playerInfo.setLelinkServiceInfo(selectInfo);
        playerInfo.setMediaAsset(mediaAssetBean);
        LelinkSourceSDK.getInstance().startPlayMedia(playerInfo);
    }

    /**
     * 暂停播放
     */
    public void Pause() {
        // Unlike Push, these controls do not check selectInfo and act on whatever session the SDK
        // holds.
        LelinkSourceSDK.getInstance().pause();
    }

    /**
     * 开始、回复播放
     */
    public void Resume() {
        LelinkSourceSDK.getInstance().resume();

    }

    /**
     * 停止播放
     */
    public void StopPlay() {
        LelinkSourceSDK.getInstance().stopPlay();
    }

    /**
     * 增大音量
     */
    public void AddVolume() {
        LelinkSourceSDK.getInstance().addVolume();
    }

    /**
     * 减少音量
     */
    public void SubVolume() {
        LelinkSourceSDK.getInstance().subVolume();
    }

    /**
     * 设置当前播放位置
     */
    public void SeekTo(String time) {
        // time must be a decimal string; non-numeric text throws NumberFormatException.
        LelinkSourceSDK.getInstance().seekTo(Integer.valueOf(time));
    }

    /**
     * Reads UnityPlayer's static currentActivity field by reflection; the argument to get is
     * ignored for a static field. Any exception, such as a missing class or field, is swallowed
     * and yields null, which Init then passes to bindSdk.
     */
    public Activity GetActivity() {
    	Activity activity = null;
    	try{
    		Class<?> player = Class.forName("com.unity3d.player.UnityPlayer");
    		activity = (Activity) player.getDeclaredField("currentActivity").get(player);
        }catch(Exception e){}
        return activity;
    }
}
