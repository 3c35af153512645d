/*
 * Stand-in for the cloud speech SDK's evaluator, its scoring service and the microphone; the real
 * service is not served here. Recording starts at once and lasts until stopEvaluating() or until
 * vad_bos ms pass; then the result XML is built for the category, language and result_level set.
 * No audio is judged: the words are those of the text (each letter or digit in Chinese, zh_cn),
 * every word is read normally (dp_message 0) over 50 frames, and scores
 * 60 + (sum of its character codes) % 41; each total score is the mean of the word scores, but
 * integrity_score is 100. At plain level total_score is that mean / 20, on the 0 to 5 scale.
 * Callbacks come through the main looper.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {
	static final int WORD_FRAMES = 50;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<>();
	private EvaluatorListener listener;
	private String text;
	private final Runnable end = this::endOfSpeech;

	public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
		SpeechUtility.reportInit(listener);
		return new SpeechEvaluator();
	}

	public boolean setParameter(String key, String value) {
		return SpeechUtility.setParameter(params, key, value);
	}

	public int startEvaluating(String text, String params, EvaluatorListener listener) {
		if (TextUtils.isEmpty(text == null ? null : text.trim())) {
			return SpeechUtility.ERROR_EMPTY_TEXT;
		}
		cancel();
		this.text = text;
		this.listener = listener;
		handler.post(listener::onBeginOfSpeech);
		String bos = this.params.get("vad_bos");
		handler.postDelayed(end, TextUtils.isEmpty(bos) ? 5000 : Long.parseLong(bos));
		return 0;
	}

	public void stopEvaluating() {
		if (text != null) {
			handler.removeCallbacks(end);
			handler.post(end);
		}
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		text = null;
	}

	public void destroy() {
		cancel();
	}

	private void endOfSpeech() {
		EvaluatorResult result = new EvaluatorResult(buildXml(text));
		text = null;
		listener.onEndOfSpeech();
		handler.post(() -> listener.onResult(result, true));
	}

	private String buildXml(String text) {
		boolean chinese = "zh_cn".equals(params.get("language"));
		List<String> words = new ArrayList<>();
		for (String word : (chinese ? text.replaceAll("[^\\p{L}\\p{N}]", "").split("") : text.split("[^\\p{L}\\p{N}']+"))) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		StringBuilder wordsXml = new StringBuilder();
		double sum = 0;
		for (int i = 0; i < words.size(); i++) {
			int codes = 0;
			for (char c : words.get(i).toCharArray()) {
				codes += c;
			}
			int score = 60 + codes % 41;
			sum += score;
			String attributes = String.format(Locale.US, "content=\"%s\" beg_pos=\"%d\" end_pos=\"%d\" dp_message=\"0\" total_score=\"%d\"",
					words.get(i), i * WORD_FRAMES, (i + 1) * WORD_FRAMES, score);
			wordsXml.append("<word ").append(attributes).append("><syll ").append(attributes).append("/></word>");
		}
		double mean = words.isEmpty() ? 0 : sum / words.size();
		if (!"complete".equals(params.get("result_level"))) {
			return String.format(Locale.US, "<?xml version=\"1.0\" ?><FinalResult><ret value=\"0\"/><total_score value=\"%f\"/></FinalResult>", mean / 20);
		}
		String category = params.get("category");
		String totals = !chinese && "read_sentence".equals(category) ? "read_chapter" : category;
		String content = String.join(chinese ? "" : " ", words);
		String position = String.format(Locale.US, "content=\"%s\" beg_pos=\"0\" end_pos=\"%d\"", content, words.size() * WORD_FRAMES);
		String scores = chinese
				? String.format(Locale.US, "total_score=\"%1$f\" phone_score=\"%1$f\" fluency_score=\"%1$f\" tone_score=\"%1$f\" integrity_score=\"100\"", mean)
				: String.format(Locale.US, "total_score=\"%1$f\" accuracy_score=\"%1$f\" fluency_score=\"%1$f\" integrity_score=\"100\" standard_score=\"%1$f\"", mean);
		return "<?xml version=\"1.0\" ?><xml_result><" + category + " lan=\"" + (chinese ? "cn" : "en") + "\"><rec_paper><"
				+ totals + " " + position + " " + scores + " is_rejected=\"false\" except_info=\"0\"><sentence " + position + ">"
				+ wordsXml + "</sentence></" + totals + "></rec_paper></" + category + "></xml_result>";
	}
}
