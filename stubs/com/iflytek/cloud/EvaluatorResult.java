/* Stand-in for the speech SDK's evaluation result: the result XML (see SpeechEvaluator). */
package com.iflytek.cloud;

public class EvaluatorResult {
	private final String resultString;

	EvaluatorResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
