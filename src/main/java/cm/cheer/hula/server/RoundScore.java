/*
 * Holds the score of one numbered round: its order from "InningNum", each side's points and its
 * duration, all read as integers from the response object.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RoundScore  单局比分
 * 
 */
public class RoundScore extends BaseInfo{

	public int orderNum;
	public int leftScore;
	public int rightScore;
	public int timeLength;
	
	public RoundScore(JSONObject json) throws JSONException {
		super();

		orderNum = jsonIntValue(json, "InningNum");
		// The left score is read under the key "LScoure", unlike "RScore" for the right score.
		leftScore = jsonIntValue(json, "LScoure");
		rightScore = jsonIntValue(json, "RScore");	
		timeLength = jsonIntValue(json, "TimeLength");
	}

}
