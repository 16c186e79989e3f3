/*
 * Turns a court-type JSON object into a display model with resolved image URLs, price and count
 * details, a list of price slots and a photo album. Relative image paths are joined to the shared
 * interface's imgUrl. Each price entry becomes one PriceInfo or, when it has idle-slot records, is
 * split into one PriceInfo per slot. These slots carry the start, end and maxTimeLen that
 * OrderInfo's local constructor reads.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import cm.cheer.hula.common.HulaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceInfo  extends  BaseInfo {
    @SuppressLint("SimpleDateFormat")
    public PlaceInfo(JSONObject jsonObj) throws JSONException {
        placeId = JsonParse.jsonStringValue(jsonObj, "CourtTypeID");
        imageUrl = JsonParse.jsonStringValue(jsonObj, "Logo");
        // AppLogo is used only when Logo is empty; every "//" in the relative path is collapsed to
        // "/" before it is joined to imgUrl.
        if (imageUrl.length() == 0 && JsonParse.jsonStringValue(jsonObj, "AppLogo").length() > 0)
            imageUrl = BaseInterface.getDefault().imgUrl + "/" + JsonParse.jsonStringValue(jsonObj, "AppLogo").replaceAll("//", "/");
        coverUrl = JsonParse.jsonStringValue(jsonObj, "Img");
        // When Img is empty and AppImg is set, the cover is built like the logo; otherwise any
        // cover lacking imgUrl gets it as a prefix, so an empty Img with an empty AppImg leaves
        // coverUrl as imgUrl plus "/".
        if (coverUrl.length() == 0 && JsonParse.jsonStringValue(jsonObj, "AppImg").length() > 0)
            coverUrl = BaseInterface.getDefault().imgUrl + "/" +JsonParse.jsonStringValue(jsonObj, "AppImg").replaceAll("//", "/");
        else {
            if (!coverUrl.contains(BaseInterface.getDefault().imgUrl))
                coverUrl = BaseInterface.getDefault().imgUrl + "/" + coverUrl;
        }
        count = JsonParse.jsonIntValue(jsonObj, "CourtCnt");
        countUnit = JsonParse.jsonStringValue(jsonObj, "NumUnit");
        placeDesc = JsonParse.jsonStringValue(jsonObj, "CourtTypeDesc");
        name = JsonParse.jsonStringValue(jsonObj, "CourtTypeName");

        // Read as an int, so the price has no fractional part here.
        price = JsonParse.jsonIntValue(jsonObj, "Price");
        priceUnit = JsonParse.jsonStringValue(jsonObj, "Unit");
        sportLogo = JsonParse.jsonStringValue(jsonObj, "MainSportPicPath");

        JSONArray jsonAry ;
        // priceAry stays null when the list is absent, not an array, or empty.
        if (jsonObj.has("CourtTypePriceLst") && jsonObj.get("CourtTypePriceLst") instanceof JSONArray && jsonObj.getJSONArray("CourtTypePriceLst").length() > 0) {
            jsonAry = jsonObj.getJSONArray("CourtTypePriceLst");
            priceAry = new ArrayList<PriceInfo>();
            for (int i = 0; i < jsonAry.length(); i++) {
                // A JSONException ends work on the current entry only: records already added from
                // it stay, and the loop moves on to the next entry.
                try {
                    JSONObject priceObj = jsonAry.getJSONObject(i);
                    // An entry with idle records expands: three records give three PriceInfo
                    // copies of the same entry, each with its own status, times and maxTimeLen,
                    // and each marked isSubData.
                    if (priceObj.has("CourtResIdledList") && priceObj.get("CourtResIdledList") instanceof JSONArray && priceObj.getJSONArray("CourtResIdledList").length() > 0) {
                        JSONArray jsonResAry = priceObj.getJSONArray("CourtResIdledList");
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        for (int j=0; j<jsonResAry.length(); j++) {
                            // A fresh PriceInfo is built for each record so the copies don't share
                            // one object.
                            PriceInfo temp = new PriceInfo(priceObj);
                            JSONObject jsonRes = jsonResAry.getJSONObject(j);
                            temp.status = JsonParse.jsonIntValue(jsonRes, "Flag");
                            temp.isSubData = true;
                            try {
                                // The integer times are turned into text by
                                // HulaUtil.intToTimeString and parsed as hours and minutes; a
                                // parse failure skips the remaining assignments, yet the copy is
                                // still added.
                                temp.startTime = sdf.parse(HulaUtil.intToTimeString(JsonParse.jsonIntValue(jsonRes, "StartTime")));
                                temp.endTime = sdf.parse(HulaUtil.intToTimeString(JsonParse.jsonIntValue(jsonRes, "EndTime")));
                                temp.maxTimeLen = JsonParse.jsonIntValue(jsonRes, "Len");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            priceAry.add(temp);
                        }
                    } else {
                        priceAry.add(new PriceInfo(priceObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Like priceAry, pictureAry stays null rather than empty when there are no album entries.
        if (jsonObj.has("CourtTypeAlbumLst") && jsonObj.get("CourtTypeAlbumLst") instanceof JSONArray) {
            jsonAry = jsonObj.getJSONArray("CourtTypeAlbumLst");
            if (jsonAry.length() > 0) {
                pictureAry = new ArrayList<PhotoInfo>();
                for (int i = 0; i < jsonAry.length(); i++) {
                    try {
                        JSONObject photoObj = jsonAry.getJSONObject(i);
                        pictureAry.add(new PhotoInfo(photoObj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String placeId;
    public String name;
    public String placeDesc;
    public String coverUrl;
    public String imageUrl;
    public int price;
    public String priceUnit;
    public int count;
    public String countUnit;
    /**
     * Not read from JSON, so it starts false.
     */
    public boolean isExtend;
    public String sportLogo;

    public ArrayList<PhotoInfo> pictureAry;
    public ArrayList<PriceInfo> priceAry;

}
