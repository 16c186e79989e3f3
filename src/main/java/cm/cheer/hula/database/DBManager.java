/*
 * Reads the database opened through DatabaseHelper: the AddressInf table for provinces, cities and
 * regions, the DBVersion table, and per-player post JSON in the post table. The constructor opens
 * a writable connection. getCitycode, getDBVerion, insertPost, getPost and deletePost close it
 * before returning, so an instance serves one such call. getProvinces and getAllAddresses leave
 * the connection open for the caller to close with closeDB. checkDatabase reads the version and
 * refreshes the file when the version is below 2.
 */
package cm.cheer.hula.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.JsonParse;
import cm.cheer.hula.server.PlayerInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
	private DatabaseHelper helper;
	/**
	 * Replaced by updateDatabase, because the first connection is already closed by then.
	 */
	private SQLiteDatabase db;
	
	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		
		db = helper.getWritableDatabase();
	}
	
	/**
	 * A version below 2, including 0 when DBVersion has no row, causes the refresh. getDBVerion
	 * has already closed the connection, so updateDatabase has to open a new one.
	 */
	public static void checkDatabase(Context context) {
		DBManager dbManager = new DBManager(context);
		int ver = dbManager.getDBVerion();

		if (ver < 2) {
			dbManager.updateDatabase(context);
		} else {
			dbManager.closeDB();
		}
	}
	
	/**
	 * The copy runs before a fresh helper and connection are opened, so the version row is written
	 * to the copied file.
	 */
	private void updateDatabase(Context context) {
		DatabaseHelper.copyDatabaseFile(context, true);
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		updateDBVersion();
	}
	
	
	/**
	 * Returns level-1 rows in the order the query yields them; the cursor is closed but the
	 * connection stays open.
	 */
	public ArrayList<AddressInfo> getProvinces() {
		ArrayList<AddressInfo> provinceAry = new ArrayList<AddressInfo>();
		Cursor c = db.rawQuery("SELECT * FROM AddressInf WHERE AddressLevel=1", null);
		while (c.moveToNext()) {
			AddressInfo address = new AddressInfo();
			address.code = c.getString(c.getColumnIndex("AddressCode"));
			address.name = c.getString(c.getColumnIndex("AddressName"));
			address.level = c.getInt(c.getColumnIndex("AddressLevel"));
			provinceAry.add(address);
		}
		c.close();
		return provinceAry;
	}
	
	/**
	 * Fills three lists in parallel. Cities of a province are level-2 codes strictly between the
	 * previous province's first two characters plus "9999" and its own. For example, with the
	 * previous "110000" and current "120000", the range is 119999 to 129999. This relies on
	 * provinces coming back in ascending code order. Each city's regions lie between its code and
	 * its first four characters plus "99" (120100 to 120199). regionAry gets one entry per city,
	 * not per province, and each entry is a list holding one region list.
	 */
	public void getAllAddresses(ArrayList<AddressInfo> proviceAry,
			ArrayList<ArrayList<AddressInfo>> cityAry,
			ArrayList<ArrayList<ArrayList<AddressInfo>>> regionAry) {
		Cursor c = db.rawQuery("SELECT * FROM AddressInf WHERE AddressLevel=1", null);
		while (c.moveToNext()) {
			
			AddressInfo preAddress = null;
			// The lower bound comes from the last element of proviceAry, which for the first row
			// may be an element the caller passed in.
			if (proviceAry.size() > 0) {
				preAddress = proviceAry.get(proviceAry.size() - 1);
			}
			AddressInfo address = new AddressInfo();
			address.code = c.getString(c.getColumnIndex("AddressCode"));
			address.name = c.getString(c.getColumnIndex("AddressName"));
			address.level = c.getInt(c.getColumnIndex("AddressLevel"));
			proviceAry.add(address);
			
			if (cityAry != null) {
				// With no earlier province, "0" lets the first province take every code below its
				// maximum.
				String minCode = "0";
				if (preAddress != null) {
					minCode = preAddress.code.substring(0, 2) + "9999";
				}
				String maxCode = address.code.substring(0, 2) + "9999";
				
				Cursor cityC = db.rawQuery("SELECT * FROM AddressInf WHERE AddressLevel=2 and AddressCode < " + maxCode + " and AddressCode > " + minCode, null);
				
				ArrayList<AddressInfo> cAry = new ArrayList<AddressInfo>();
				while (cityC.moveToNext()) {
					AddressInfo city = new AddressInfo();
					city.code = cityC.getString(cityC.getColumnIndex("AddressCode"));
					city.name = cityC.getString(cityC.getColumnIndex("AddressName"));
					city.level = cityC.getInt(cityC.getColumnIndex("AddressLevel"));
					cAry.add(city);
					
					if (regionAry != null) {
						ArrayList<ArrayList<AddressInfo>> cityRegionAry = new ArrayList<ArrayList<AddressInfo>>();
						
						String maxCityCode = city.code.substring(0, 4) + "99";
						Cursor regionC = db.rawQuery("SELECT * FROM AddressInf WHERE AddressLevel=3 and AddressCode < " + maxCityCode + " and AddressCode > " + city.code, null);
						
						ArrayList<AddressInfo> rAry = new ArrayList<AddressInfo>();
						while (regionC.moveToNext()) {
							AddressInfo region = new AddressInfo();
							region.code = regionC.getString(regionC.getColumnIndex("AddressCode"));
							region.name = regionC.getString(regionC.getColumnIndex("AddressName"));
							region.level = regionC.getInt(regionC.getColumnIndex("AddressLevel"));
							rAry.add(region);
						}
						regionC.close();
						
						cityRegionAry.add(rAry);
						regionAry.add(cityRegionAry);
					}
				}
				// A list is added for every province, even when it has no cities, so the indexes
				// match proviceAry.
				cityAry.add(cAry);
				cityC.close();
				
			}
		}
		c.close();
		
	}
	
	/**
	 * Searches names at every level and returns the first match's code, or null when nothing
	 * matches.
	 */
	public String getCitycode(String city) {
		
		Cursor c = db.rawQuery("SELECT * FROM AddressInf WHERE AddressName=?", new String[] { String.valueOf(city) });
		String code = null;
		if (c.moveToNext()) {
			code = c.getString(c.getColumnIndex("AddressCode"));
		}
		c.close();
		closeDB();
		return code;
	}
	
	public int getDBVerion() {
		Cursor c = db.rawQuery("SELECT * FROM DBVersion", null);
		int ver = 0;
		if (c.moveToNext()) {
			// Only the first row is read; the stored text is parsed as an integer.
			ver = Integer.valueOf(c.getString(c.getColumnIndex("ver")));
		}
		c.close();
		closeDB();
		return ver;
	}
	
	private void updateDBVersion() {
		String sql = "insert into DBVersion(ver) values (2)";
		db.execSQL(sql);
		closeDB();
	}
	
	/**
	 * Each element is upserted by the pair (indexid from "Id", logged-in player): a count of 0
	 * inserts and any other count updates the whole stored JSON. A JSONException skips only that
	 * element.
	 */
	public void insertPost(JSONArray postAry) {
		for (int i=0; i < postAry.length(); i++) {
			try {
				JSONObject json = postAry.getJSONObject(i);
				int postId = JsonParse.jsonIntValue(json, "Id");
				String ownerId = String.valueOf(PlayerInterface.getDefault_2().getLoginPlayerId());
				String sql = "SELECT count(*) FROM post where indexid=" + postId + " and ownerid=?";
				Cursor c = db.rawQuery(sql, new String[] { ownerId });
				c.moveToFirst();
				Long count = c.getLong(0);
				c.close();
				
				String content = json.toString();
				if (count == 0) {
					//数据库没有该动态的信息，直接插入
					sql = "insert into " + "post" + "(indexid, content, ownerid) values " +
							"(?, ?, ?)";
					db.execSQL(sql, new Object[] { String.valueOf(postId), content, ownerId });
				} else {
					//数据库已经有了该动态信息，只需要修改
					
					sql = "update post set content=? where indexid=" + postId + " and ownerid=?";
					db.execSQL(sql, new Object[] { content, ownerId });
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		closeDB();
	} 
	
	/**
	 * A fromId of 0 returns the newest posts. Otherwise only ids below fromId are returned; fromId
	 * 50 with size 10 gives up to 10 posts from 49 downward. Rows whose content fails to parse are
	 * skipped, so the result may be shorter than size.
	 */
	public ArrayList<DongtaiInfo> getPost(int fromId, int size) {
		ArrayList<DongtaiInfo> postAry = new ArrayList<DongtaiInfo>();
		String sql = null;
		if (fromId == 0) {
			sql = "select * from post where ownerid=? order by indexid desc limit " + size;
		} else {
			sql = "select * from post where ownerid=? and indexid < " + fromId + " order by indexid desc limit " + size;
		}
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(PlayerInterface.getDefault_2().getLoginPlayerId()) });
		while (c.moveToNext()) {
			String jsonStr = c.getString(c.getColumnIndex("content"));
			try {
				JSONObject postJson = new JSONObject(jsonStr);
				postAry.add(new DongtaiInfo(postJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		c.close();
		closeDB();
		return postAry;
	}
	
	/**
	 * Removes the row only for the logged-in player's copy of that post.
	 */
	public void deletePost(int indexId) {
		String sql = "delete from post where indexid=" + indexId + " and ownerid =?";
		db.execSQL(sql, new Object[] { String.valueOf(PlayerInterface.getDefault_2().getLoginPlayerId()) });
		closeDB();
	}
	
	public void closeDB() {
		db.close();
	}
	
}
