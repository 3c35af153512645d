/*
 * Bridges a Unity game to the iFlytek speech SDK for text-to-speech and pronunciation evaluation.
 * Unity first calls Init with an app id, then TTS_SetParam and TTS_StartSpeaking for synthesis, or
 * ISE_StartSpeechEvaluator for scoring. Progress and results go back through CallUnity to a Unity
 * object named FlytekSDKManager. Init must run first: it is the only place that creates mTts, mIse
 * and mSharedPreferences, and most other methods use them directly. Evaluation settings are kept
 * in fields so the evaluator listener can decide whether to parse the final XML, and streamed PCM
 * audio is appended to a cache file that is recreated for each utterance.
 */
package com.elnovel.iflyteklibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.elnovel.iflyteklibrary.ise.result.Result;
import com.elnovel.iflyteklibrary.ise.result.xml.XmlResultParser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/**
 * 名称: 讯飞主工作中心
 * 用来处理讯飞的语音功能
 */
public class FlytekForUnity extends UnityPlayerActivity
{
	// 发音人
	private String voicer = "xiaoxin";
	// 缓冲进度
	private int mPercentForBuffering = 0;
	// 播放进度
	private int mPercentForPlaying = 0;
	/**
	 * Stays null until Init creates it; TTS_StartSpeaking checks for null, but the stop, pause and
	 * resume methods do not.
	 */
	private SpeechSynthesizer mTts; // 语音合成对象
	// 语音评测相关
	private SpeechEvaluator mIse;
	// 语言
	private String language;
	// 评测种类
	private String category;
	// 结果等级
	private String result_level;
	/**
	 * Holds the text of the final evaluation result, written only in onResult when isLast is true.
	 */
	private String mLastResult;
	// 云端发音人名称列表
	private String[] mCloudVoicersEntries;
	/**
	 * Matches mCloudVoicersEntries by index, so entry 0 "小燕" pairs with value "xiaoyan". Both
	 * arrays hold 18 items and must keep the same order.
	 */
	private String[] mCloudVoicersValue;
	// 参数
	private SharedPreferences mSharedPreferences;
	private static final String PREFER_NAME = "ise_settings";
	// 合成音频的缓存文件
	private File pcmFile;
	// 播放完成回调的保护标志
	private boolean mPlayingProtect = false;
	// 云端/本地引擎类型
	private String mEngineType = "cloud";
	
	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only logs the code; a nonzero code means the synthesizer failed to initialise, and
			// Unity is not told.
			Log.i("Unity", "InitListener init() code = " + code);
			if (code != 0) {
				Log.i("Unity", "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
			}
		}
	};

	/**
	 * 评测监听接口
	 */
	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// Only the last callback is parsed. Earlier, partial callbacks just send this progress
			// Message.
			CallUnity("Message", "语音评测 onResult。。。。。。。。。。。");
			if (isLast) {
				CallUnity("Message", "语音评测 isLast = true");
				String resultString = result.getResultString();
				// Concatenating with "" turns a null result string into the text "null", so the
				// emptiness check below skips only a truly empty string.
				mLastResult = "" + resultString;
				
				// Parses unless result_level is "complete" and the category is one of the six
				// listed. For example, level "complete" with category "topic" sends "不支持解析该类型" and
				// returns, while level "plain" with category "topic" is parsed.
				if (!TextUtils.isEmpty(mLastResult)) {
					// 最后的汇总结果调用xml解析
					if (!("complete".equals(result_level) && ("simple_expression".equals(category) || "read_choice".equals(category)
							|| "topic".equals(category) || "retell".equals(category) || "picture_talk".equals(category) || "oral_translation".equals(category)))) {
						CallUnity("Message", "语音评测 开始解析。。。。。。。。。。。");
						// 解析
						XmlResultParser resultParser = new XmlResultParser();
						// A null Result is reported to Unity as an empty parse rather than being
						// sent as data.
						Result resTmp = resultParser.parse(mLastResult);
						if (null != resTmp)
						{
							CallUnity("Message", "语音评测结果：" + resTmp.toString());
							// This is the only message that carries scoring data to Unity, as the
							// text from Result.toString().
							CallUnity("ISE_OnGetSpeechEvaluatorResult", resTmp.toString());
						} else {
							CallUnity("Message", "语音评测 解析结果为空!!!!!!");
						}
					} else {
						CallUnity("Message", "不支持解析该类型");
						// Returning here skips the "评测结束" message, so Unity gets no end notice for
						// unsupported types.
						return;
					}
				}
				
				CallUnity("Message", "语音评测 评测结束!!!!!!");
			}
		}

		@Override
		public void onError(SpeechError error) {
			if (error != null) {
				CallUnity("Message", "语音评测 onError error:"+ error.getErrorCode() + ","+ error.getErrorDescription());
			}
		}

		@Override
		public void onBeginOfSpeech() {
			CallUnity("Message", "语音评测 onBeginOfSpeech - 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入");
		}

		@Override
		public void onEndOfSpeech() {
			CallUnity("Message", "语音评测 onEndOfSpeech - 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入");
			// Sent with an empty value as soon as the end of speech is detected, before any result
			// arrives.
			CallUnity("ISE_OnSpeechEvaluatorEnd", "");
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			Log.i("Unity", "开始播放");
			
		}

		@Override
		public void onSpeakPaused() {
			Log.i("Unity", "暂停播放");
		}

		@Override
		public void onSpeakResumed() {
			Log.i("Unity", "继续播放");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度
			Log.e("MscSpeechLog_", "percent =" + percent);
			// The buffering percentage is stored only so it can be logged beside the playing
			// percentage.
			mPercentForBuffering = percent;
			Log.i("Unity", String.format("缓冲进度为%d%%，播放进度为%d%%",
					mPercentForBuffering, mPercentForPlaying));
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			Log.e("MscSpeechLog_", "percent =" + percent);
			mPercentForPlaying = percent;
			// 进度达到96视为播放完成并只通知一次，进度回落到20以下时重置标志
			if(percent < 20){
				mPlayingProtect = false;
			}
			// Example: progress 10 clears the flag, 96 sends TTS_OnSpeakComplete, and 98 and 100
			// send nothing. The next utterance starts below 20 and re-arms the flag.
			if(percent >= 96 && !mPlayingProtect){
				mPlayingProtect = true;
				CallUnity("TTS_OnSpeakComplete", "");
			}
		}

		@Override
		public void onCompleted(SpeechError error) {
			// Only logs the outcome. Unity learns that playback is complete from the progress
			// threshold in onSpeakProgress.
			Log.i("Unity", "播放完成");
			if (error != null) {
				Log.i("Unity", error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// 获取与云端的会话id
			if (20001 == eventType) {
				String sid = obj.getString("session_id");
				Log.d("Unity", "session id =" + sid);
			}
			
			//实时音频流输出，追加写入缓存文件
			if (21001 == eventType) {
				// Audio chunks arrive because the cloud branch of TTS_SetParam sets
				// tts_data_notify. Each chunk is appended to the pcmFile chosen by the latest
				// TTS_StartSpeaking call.
				byte[] buf = obj.getByteArray("buffer");
				Log.e("Unity", "EVENT_TTS_BUFFER = " + buf.length);
				appendFile(pcmFile,buf);
			}
		}
	};

	// 向UnityEngine发送消息
	public void CallUnity(String method, String value)
	{
		// Unity calls the method with this name on the FlytekSDKManager object and passes value as
		// its single string argument.
		UnityPlayer.UnitySendMessage("FlytekSDKManager", method, value);
	}
	
	// 获取Activity
	public Activity GetActivity()
	{
		Activity activity = null;
		try
		{
			// Reads UnityPlayer's static currentActivity field by reflection. Any exception is
			// swallowed and null is returned, and callers then pass that null on.
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			Field f = c.getDeclaredField("currentActivity");
			activity = (Activity) f.get(c);
		} catch (Exception e)
		{
		}
		return activity;
	}

	/**
	 * Opens and closes the file once per chunk, so chunks end up in the file in the order they
	 * arrive.
	 */
	private void appendFile(File file, byte[] con) {
		RandomAccessFile randomFile = null;
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			// 打开一个随机访问文件流，按读写方式
			randomFile = new RandomAccessFile(file, "rw");
			// 文件长度，字节数
			long fileLength = file.length();
			// 将写文件指针移到文件尾。
			randomFile.seek(fileLength);
			// Writing at the seeked file length keeps earlier chunks instead of overwriting them.
			randomFile.write(con);
			randomFile.close();

		} catch (IOException e) {
			// An I/O error only prints a stack trace; that chunk is lost and later chunks are
			// still appended.
			e.printStackTrace();
		}
	}

	/** 销毁时释放语音合成与评测对象 **/
	@Override
	public void onDestroy ()
	{
		// The null checks let the activity be destroyed even if Init never ran. Speaking is
		// stopped before the synthesizer is released.
		if( mTts != null){
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
		}
		if( mIse != null){
			mIse.cancel();
			mIse.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化SDK对象
	 */
	public void Init (String pValue)
	{
		// Init can be called again: createUtility runs every time, but the synthesizer and
		// evaluator are created only while they are still null.
		Log.i("Unity", "Unity调用Android " + pValue);
		// 使用传入的appid初始化SDK
		SpeechUtility.createUtility(GetActivity(), "appid=" + pValue);
		
		// The voice arrays and preferences are set only together with the first synthesizer, so a
		// second Init leaves them as they are.
		if(mTts == null){
			// 初始化合成对象
			mTts = SpeechSynthesizer.createSynthesizer(GetActivity(), mTtsInitListener);
			
			
			// 云端发音人名称列表
			mCloudVoicersEntries = new String[]{
					"小燕—女青、中英、普通话",
					"小宇—男青、中英、普通话",
					"凯瑟琳—女青、英",
					"亨利—男青、英",
					"玛丽—女青、英",
					"小研—女青、中英、普通话",
					"小琪—女青、中英、普通话",
					"小峰—男青、中英、普通话",
					"小梅—女青、中英、粤语",
					"小莉—女青、中英、台湾普通话",
					"小蓉—女青、中、四川话",
					"小芸—女青、中、东北话",
					"小坤—男青、中、河南话",
					"小强—男青、中、湖南话",
					"小莹—女青、中、陕西话",
					"小新—男童、中、普通话",
					"楠楠—女童、中、普通话",
					"老孙—男老、中、普通话"	};
			// 云端发音人值列表
			mCloudVoicersValue = new String[]{
					"xiaoyan",
			        "xiaoyu",
				    "catherine",
					"henry",
					"vimary",
					"vixy",
					"xiaoqi",
					"vixf",
					"xiaomei",
					"xiaolin",
					"xiaorong",
					"xiaoqian",
					"xiaokun",
					"xiaoqiang",
					"vixying",
					"xiaoxin",
					"nannan",
					"vils"	};
			
			// Values stored here take precedence over the arguments to TTS_SetParam.
			mSharedPreferences = GetActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
		}
		
		// 语音测评对象
		if(mIse == null)
		{
			// Created with a null init listener, so evaluator initialisation errors are not
			// reported.
			mIse = SpeechEvaluator.createEvaluator(GetActivity(), null);
		}
	}

	/**
	 * 设置合成参数
	 * @param pVoiceName 发音人
	 * @param pSpeed 语速
	 * @param pVolume 音量
	 * @param pPitch 音调
	 */
	public void TTS_SetParam(String pVoiceName, String pSpeed, String pVolume, String pPitch)
	{
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		if(mEngineType.equals("cloud")) {
			//设置使用云端引擎
			mTts.setParameter("engine_type", "cloud");
			//设置返回音频数据
			mTts.setParameter("tts_data_notify","1");
			//设置发音人
			mTts.setParameter("voice_name",pVoiceName);
			// Stored preferences win over the arguments: if speed_preference holds "70", a pSpeed
			// of "50" is ignored and only used as the fallback when the key is missing.
			Log.i("Unity", "设置发音人名称 -> " + pVoiceName);
			//设置合成语速
			mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", pSpeed));
			//设置合成音调
			mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", pPitch));
			//设置合成音量
			mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", pVolume));
		}else {
			//设置使用本地引擎
			mTts.setParameter("engine_type", "local");
			// The local branch ignores pVoiceName, pSpeed, pVolume and pPitch.
			mTts.setParameter( "voice_name", "");
		}
		//设置播放器音频流类型
		mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
		// 设置播放合成音频时不请求音频焦点

		mTts.setParameter("request_audio_focus", "false");
		
		mTts.setParameter("audio_format", "pcm");
		// The SDK's own saved copy goes to msc/tts.pcm under the external files directory. This is
		// separate from pcmFile, which lives in the cache directory.
		mTts.setParameter("tts_audio_path", GetActivity().getExternalFilesDir("msc").getAbsolutePath() + "/tts.pcm");
	}
	
	/**
	 * 开始合成并播放
	 * @param pContent 合成内容
	 */
	public void TTS_StartSpeaking (String pContent)
	{
		Log.i("Unity", "Unity调用Android 语音内容 --> " + pContent);
		if(mTts == null){
			Log.i("Unity", "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
			return;
		}
		
		// The old file is deleted so appendFile starts empty; without this, audio from the
		// previous utterance would stay in front of the new one.
		pcmFile = new File(GetActivity().getExternalCacheDir().getAbsolutePath(), "tts_pcmFile.pcm");
		if (pcmFile.exists()) {
			pcmFile.delete();
		}
		Log.i("Unity", "Unity调用Android 合成并播放");
		int code = mTts.startSpeaking(pContent, mTtsListener);
		// A nonzero start code is only logged, so Unity receives no error message.
		if (code != 0) {
			Log.i("Unity", "语音合成失败,错误码: " + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
		}
	}
	
	/**
	 * 停止语音合成。
	 */
	public void TTS_StopSpeaking() {
		// Requires that Init has already created mTts.
		mTts.stopSpeaking();
	}
	
	/**
	 * 手动暂停语音
	 */
	public void TTS_PauseSpeaking() {
		mTts.pauseSpeaking();
	}
	
	/**
	 * 手动恢复语音
	 */
	public void TTS_ResumeSpeaking() {
		mTts.resumeSpeaking();
	}
	
	/**
	 * 开始语音测评
	 * @param pTextToAssess 评测内容
	 * @param pCat 评测种类
	 * @param pLan 语言
	 * @param pLevel 结果等级
	 * @param pRecordTime 录音时间
	 * @param pAudioSrc 音频来源
	 */
	public void ISE_StartSpeechEvaluator (String pTextToAssess, String pCat, String pLan, String pLevel, String pRecordTime, String pAudioSrc) {
		CallUnity("Message", "ANDROID 语音测评开始");
		if(mIse == null)
		{
			CallUnity("Message", "语音测评失败，mIse == null");
			Log.i("Unity", "语音测评失败，mIse == null");
			return;
		}
		
		// Stored for mEvaluatorListener, which reads category and result_level to decide whether
		// to parse.
		language = pLan;
		category = pCat;
		result_level = pLevel;
		
		// For any other language, ent is not set here, so the value from an earlier call stays in
		// effect.
		if ("zh_cn".equals(pLan)) {
			// 中文评测引擎
			mIse.setParameter("ent", "cn_vip");
		} else if ("en_us".equals(pLan)) {
			// 英文评测引擎
			mIse.setParameter("ent", "en_vip");
		}

		// 设置评测业务
		mIse.setParameter("subject", "ise");
		// 设置结果级别
		// Fixed at 0 regardless of pLevel, which goes to result_level instead.
		mIse.setParameter("plev", "0");
		mIse.setParameter("ise_unite", "1");
		mIse.setParameter("rst", "entirety");
		mIse.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");
	
		mIse.setParameter("language", pLan);
		mIse.setParameter("category", pCat);
	
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理，单位：ms
		mIse.setParameter("vad_bos", pRecordTime);
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音，单位：ms
		mIse.setParameter("vad_eos", "1800");
		mIse.setParameter("speech_timeout", "-1");

		mIse.setParameter("text_encoding","utf-8");
		
		// pLevel is also passed to the SDK under this key, besides being kept in the result_level
		// field.
		mIse.setParameter("result_level", pLevel);
		
		mIse.setParameter("aue","opus");
		mIse.setParameter("audio_format","wav");
		// The recorded audio is saved as msc/ise.wav under the external files directory.
		mIse.setParameter("ise_audio_path", GetActivity().getExternalFilesDir("msc").getAbsolutePath() + "/ise.wav");
		
		mIse.setParameter("audio_source", pAudioSrc);
		int ret = mIse.startEvaluating(pTextToAssess, null, mEvaluatorListener);
		// The start code reaches Unity only as a Message, and failure is not signalled in any
		// other way.
		CallUnity("Message", "ret -----> " + ret);
	}
	
	/**
	 * 停止语音测评
	 */
	public void ISE_StopSpeechEvaluator () {
		CallUnity("Message", "ANDROID 语音测评停止");
		// Requires that Init has already created mIse.
		mIse.stopEvaluating();
	}
	
	/**
	 * 取消语音测评
	 */
	public void ISE_CancelSpeechEvaluator () {
		mIse.cancel();
	}
	
	/**
	 * 预留的测评数据解析接口，当前为空实现
	 */
	public void ISE_ParseSpeechEvaluator () {
		
	}
}
