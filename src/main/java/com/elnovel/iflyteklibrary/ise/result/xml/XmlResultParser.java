/*
 * Reads a result XML in one forward pass over its start tags, letting the root element's name
 * choose between two layouts and element depth locate the nodes. A FinalResult root gives ret and
 * total_score from value attributes. An xml_result root gives category and language from the
 * depth-2 node, totals from the depth-4 node and one Word per word element in document order. Any
 * parse or number error yields null instead of a partial result.
 */
package com.elnovel.iflyteklibrary.ise.result.xml;

import android.util.Xml;

import com.elnovel.iflyteklibrary.ise.result.Result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 评测结果 xml 解析：plain 等级的 FinalResult，或 complete 等级的 xml_result
 */
public class XmlResultParser {

	/**
	 * @return 解析结果，xml 无法读取时为 null
	 */
	public Result parse(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Result result = new Result();
			String root = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Depth counts from 1 at the root, so in xml_result, read_sentence, rec_paper,
				// read_chapter the read_chapter tag sits at depth 4 and its attributes become the
				// totals.
				int depth = parser.getDepth();
				if (depth == 1) {
					root = name;
				} else if ("FinalResult".equals(root) && "ret".equals(name)) {
					result.ret = Integer.valueOf(parser.getAttributeValue(null, "value"));
				} else if ("FinalResult".equals(root) && "total_score".equals(name)) {
					result.scores.put(name, Double.valueOf(parser.getAttributeValue(null, "value")));
				} else if ("xml_result".equals(root) && depth == 2) {
					// 评测种类节点，如 read_sentence
					result.category = name;
					result.language = parser.getAttributeValue(null, "lan");
				} else if ("xml_result".equals(root) && depth == 4) {
					// rec_paper 下的总分节点
					readTotals(parser, result);
				} else if ("xml_result".equals(root) && "word".equals(name)) {
					Result.Word word = new Result.Word();
					word.content = parser.getAttributeValue(null, "content");
					word.dp_message = Integer.parseInt(parser.getAttributeValue(null, "dp_message"));
					word.total_score = Double.parseDouble(parser.getAttributeValue(null, "total_score"));
					result.words.add(word);
				}
			}
			// Null also when nothing matched, e.g. another root element, since neither ret nor
			// category was set.
			return result.ret == null && result.category == null ? null : result;
		} catch (XmlPullParserException | IOException | NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private void readTotals(XmlPullParser parser, Result result) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			// Only attribute names ending in _score become scores; content, beg_pos and end_pos
			// fall through unused.
			if (name.endsWith("_score")) {
				result.scores.put(name, Double.valueOf(value));
			} else if ("is_rejected".equals(name)) {
				result.is_rejected = Boolean.valueOf(value);
			} else if ("except_info".equals(name)) {
				result.except_info = value;
			}
		}
	}
}
