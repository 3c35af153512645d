/*
 * Feeds XmlResultParser literal result XML for each level and checks the JSON that Result.toString
 * builds from the parse, plus the null returned for unreadable input.
 */
package com.elnovel.iflyteklibrary.ise.result.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlResultParserTest {
	private final XmlResultParser parser = new XmlResultParser();

	@Test
	public void plainLevelGivesRetAndTotalScore() throws Exception {
		JSONObject json = new JSONObject(parser.parse(
				"<?xml version=\"1.0\" ?><FinalResult><ret value=\"0\"/><total_score value=\"4.496416\"/></FinalResult>").toString());
		assertEquals(0, json.getInt("ret"));
		assertEquals(4.496416, json.getDouble("total_score"), 1e-9);
		// There is no words key, because a FinalResult root never sets category and toString
		// writes words only when category is set.
		assertFalse(json.has("words"));
	}

	@Test
	public void completeLevelGivesScoresRejectionAndWordsInOrder() throws Exception {
		String xml = "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\"><rec_paper>"
				+ "<read_chapter content=\"I like apples\" beg_pos=\"0\" end_pos=\"300\" total_score=\"2.5\" accuracy_score=\"3.1\""
				+ " fluency_score=\"2.0\" integrity_score=\"66.6\" standard_score=\"2.2\" is_rejected=\"true\" except_info=\"28673\">"
				+ "<sentence content=\"I like apples\" beg_pos=\"0\" end_pos=\"300\">"
				+ "<word content=\"I\" beg_pos=\"0\" end_pos=\"50\" dp_message=\"0\" total_score=\"4.1\">"
				+ "<syll content=\"ay\" beg_pos=\"0\" end_pos=\"50\" dp_message=\"0\" total_score=\"4.1\"><phone content=\"ay\" beg_pos=\"0\" end_pos=\"50\"/></syll></word>"
				+ "<word content=\"like\" beg_pos=\"50\" end_pos=\"50\" dp_message=\"16\" total_score=\"0\"/>"
				+ "<word content=\"red\" beg_pos=\"50\" end_pos=\"120\" dp_message=\"32\" total_score=\"0\"/>"
				+ "<word content=\"apples\" beg_pos=\"120\" end_pos=\"300\" dp_message=\"0\" total_score=\"3.5\"/>"
				+ "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";
		// Trace: read_sentence at depth 2 sets category and lan; read_chapter at depth 4 supplies
		// the five scores, is_rejected and except_info; each of the four word tags adds a Word.
		// The syll and phone tags inside the first word match no branch and are skipped.
		JSONObject json = new JSONObject(parser.parse(xml).toString());
		assertEquals("read_sentence", json.getString("category"));
		assertEquals("en", json.getString("language"));
		assertEquals(2.5, json.getDouble("total_score"), 1e-9);
		assertEquals(3.1, json.getDouble("accuracy_score"), 1e-9);
		assertEquals(2.2, json.getDouble("standard_score"), 1e-9);
		assertEquals(true, json.getBoolean("is_rejected"));
		assertEquals("28673", json.getString("except_info"));
		JSONArray words = json.getJSONArray("words");
		// There are four entries in document order, so index 1 is like and index 2 is red; neither
		// the sentence nor the nested syll adds one.
		assertEquals(4, words.length());
		assertEquals("like", words.getJSONObject(1).getString("content"));
		assertEquals(16, words.getJSONObject(1).getInt("dp_message"));
		assertEquals(32, words.getJSONObject(2).getInt("dp_message"));
		assertEquals(3.5, words.getJSONObject(3).getDouble("total_score"), 1e-9);
	}

	@Test
	public void unreadableXmlGivesNull() {
		// "not xml" has no root element, so either the pull parser throws or no field gets set;
		// both end in null.
		assertNull(parser.parse("not xml"));
		// The document is well formed, yet still gives null when ret's value "x" fails
		// Integer.valueOf with NumberFormatException.
		assertNull(parser.parse("<FinalResult><ret value=\"x\"/></FinalResult>"));
	}
}
