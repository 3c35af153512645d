/*
 * Holds one evaluation result filled in by XmlResultParser and turns it into JSON. Fields left
 * null are dropped from the output, each score becomes a top-level key, and the word list is
 * written only when a category was parsed.
 */
package com.elnovel.iflyteklibrary.ise.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 评测结果：由 XmlResultParser 从评测结果 xml 中解析，toString() 为发给 Unity 的 JSON
 */
public class Result {
	/** 评测种类、语言（cn/en），plain 等级的结果没有 */
	public String category;
	public String language;
	/** plain 等级的返回值，0 为正常 */
	public Integer ret;
	/** 各项得分，按 xml 中的顺序 */
	public final Map<String, Double> scores = new LinkedHashMap<>();
	public Boolean is_rejected;
	public String except_info;
	public final List<Word> words = new ArrayList<>();

	public static class Word {
		public String content;
		/** 0 正常，16 漏读，32 增读 */
		public int dp_message;
		public double total_score;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			// putOpt skips null values, so a plain-level result carries no category, language,
			// is_rejected or except_info keys.
			json.putOpt("category", category);
			json.putOpt("language", language);
			json.putOpt("ret", ret);
			for (Map.Entry<String, Double> score : scores.entrySet()) {
				json.put(score.getKey(), score.getValue().doubleValue());
			}
			json.putOpt("is_rejected", is_rejected);
			json.putOpt("except_info", except_info);
			if (category != null) {
				JSONArray array = new JSONArray();
				for (Word word : words) {
					array.put(new JSONObject().put("content", word.content).put("dp_message", word.dp_message)
							.put("total_score", word.total_score));
				}
				json.put("words", array);
			}
			return json.toString();
		} catch (JSONException e) {
			// A NaN or infinite score, which Double.valueOf accepts from the XML, makes put throw,
			// and the whole result becomes "{}".
			return "{}";
		}
	}
}
