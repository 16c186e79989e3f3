/*
 * CommentInfo parses one comment JSON object into scalar fields, its picture list and its replies.
 * Replies are parsed recursively, so each entry in subAry has its own subAry, as deep as the JSON
 * nests. isExtend is not read from JSON and starts false for the UI to toggle.
 */
package cm.cheer.hula.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评/评论信息 (a venue review, an event question, or a comment post's content), with its replies
 * in subAry. The keys are those the comment service is sent.
 */
public class CommentInfo extends BaseInfo {
	public int indexId;
	public String commentId;
	public String parentId;
	public String houseId;
	public String houseName;
	public String houseCover;
	public int level;
	public String content;
	public boolean isAnonymous;
	public String userId;
	public String userName;
	public String userHead;
	public Date commentTime;
	public ArrayList<PhotoInfo> pictureAry = new ArrayList<PhotoInfo>();
	public ArrayList<CommentInfo> subAry = new ArrayList<CommentInfo>();
	/**
	 * View state only: never set from the JSON.
	 */
	public boolean isExtend = false;

	public CommentInfo(JSONObject json) throws JSONException {
		indexId = jsonIntValue(json, "Id");
		commentId = jsonStringValue(json, "CommentID");
		parentId = jsonStringValue(json, "ParentID");
		houseId = jsonStringValue(json, "CommentObjectID");
		houseName = jsonStringValue(json, "PropertyName");
		houseCover = jsonStringValue(json, "Img");
		level = jsonIntValue(json, "ScoreLn");
		content = jsonStringValue(json, "Txt");
		isAnonymous = jsonBooleanValue(json, "IsAnonymous");
		userId = jsonStringValue(json, "PlyID");
		userName = jsonStringValue(json, "ViewName");
		userHead = jsonStringValue(json, "PlyPic");
		try {
			// A CreateDate not in "yyyy-MM-dd HH:mm:ss" falls back to the time of parsing, so
			// commentTime is never null after this constructor.
			commentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonStringValue(json, "CreateDate"));
		} catch (ParseException e) {
			commentTime = new Date();
		}
		// An absent PicList leaves pictureAry empty; a non-object element throws JSONException.
		JSONArray ary = json.optJSONArray("PicList");
		for (int i = 0; ary != null && i < ary.length(); i++) {
			pictureAry.add(new PhotoInfo(ary.getJSONObject(i)));
		}
		ary = json.optJSONArray("SubComments");
		for (int i = 0; ary != null && i < ary.length(); i++) {
			// Recursion into the same constructor: a reply's own SubComments become its subAry,
			// and any failure deep in the tree fails the whole comment.
			subAry.add(new CommentInfo(ary.getJSONObject(i)));
		}
	}
}
