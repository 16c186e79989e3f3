/*
 * Builds a court order either locally, from a price slot, a requested start and an hour count, or
 * from a server order JSON object; OrderInterface.AddOrder later turns the local form back into
 * JSON. The local constructor clips the requested interval to the price slot's hours. It then
 * derives whole billable hours and the total price from that interval and copies venue, court and
 * logged-in player details. The JSON constructor fills only identifiers, times, amount, count,
 * status and flags.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import cm.cheer.hula.common.HulaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo extends BaseInfo {

    public OrderInfo() {}

    /**
     * 根据条件，建立有效订单
     * @param priceInfo
     * @param startDate
     * @param timeLength 有效时长
     */
    @SuppressLint("SimpleDateFormat")
    public OrderInfo(PriceInfo priceInfo, Date startDate, int timeLength, HouseInfo houseInfo, PlaceInfo placeInfo) {
        // timeLength is in hours and 3600000 ms is one hour, so timeLength 2 puts endDate
        // 7,200,000 ms after startDate.
        Date endDate = new Date(startDate.getTime() + 3600000*timeLength);
        // The four comparisons are read only by sign (negative, zero, positive) against the slot's
        // start and end times, and the branches below choose the overlap from those signs.
        int startDiff = HulaUtil.compareHourMinute(startDate, priceInfo.startTime);
        int endDiff = HulaUtil.compareHourMinute(endDate, priceInfo.endTime);
        int startToEndDiff = HulaUtil.compareHourMinute(startDate, priceInfo.endTime); //判断开始时间是不是晚于价格结束时间
        int endToStartDiff = HulaUtil.compareHourMinute(endDate, priceInfo.startTime);
        //1.计算开始和结束时间
        if (startDiff >= 0 && endDiff <= 0) { //1.1 都在价格时间范围内，则直接取原始时间即可
            startTime = startDate;
            endTime = endDate;
        } else if (startDiff > 0 && endDiff > 0 && startToEndDiff < 0) { //1.2 开始时间晚于价格开始时间且早于价格结束时间，结束时间晚于价格结束时间，取开始时间和价格结束时间
            startTime = startDate;
            endTime = HulaUtil.addDateToHour(startDate, priceInfo.endTime);
        } else if (startDiff < 0 && endDiff < 0 && endToStartDiff > 0) { //1.3 开始时间早于价格开始时间，结束时间早于价格结束时间但晚于价格开始时间，取价格开始时间和结束时间
            startTime = HulaUtil.addDateToHour(startDate, priceInfo.startTime);
            endTime = endDate;
        } else if (startDiff < 0 && endDiff > 0) { //1.4 开始时间早于价格开始时间，结束时间晚于价格结束时间，取价格开始和结束时间
            startTime = HulaUtil.addDateToHour(startDate, priceInfo.startTime);
            endTime = HulaUtil.addDateToHour(startDate, priceInfo.endTime);
        } else { //1.5 按照默认，以价格开始时间，加上时长
            startTime = HulaUtil.addDateToHour(startDate, priceInfo.startTime);
            // maxTimeLen and timeLength are both whole hours; a request longer than the slot
            // allows ends at the slot's end time on the start date instead.
            if (priceInfo.maxTimeLen < timeLength) { //填齐时长不能超过场馆开放时长
                endTime = HulaUtil.addDateToHour(startDate, priceInfo.endTime);
            } else {
                endTime = new Date(startTime.getTime() + 3600000*timeLength);
            }
        }
        //2.计算有效时长
        int validTimeLength = (int) ((endTime.getTime() - startTime.getTime())/(3600000));

        //3.计算数量和价格，模块内置为1，按球场时日计算
        placeCount = 1;
        unitPrice = priceInfo.price;
        // With one court, price 50 and 3 valid hours, priceCount becomes 150.0, while unitPrice
        // keeps the per-hour price.
        priceCount = (double) (placeCount * priceInfo.price * validTimeLength);
        this.timeLength = validTimeLength;

        productName = priceInfo.name;

        houseId = houseInfo.houseId;
        houseName = houseInfo.houseName;
        placeId = placeInfo.placeId;
        placeName = placeInfo.name;
        placeLogo = placeInfo.imageUrl;
        totalPlaceCount = placeInfo.count;

        // Reads the logged-in player's user name, so this depends on PlayerInterface already
        // holding a logged-in player.
        playerMobile = PlayerInterface.getDefault_2().loginPlayer.userName;
    }

    /**
     * houseName, placeName, placeLogo, totalPlaceCount, timeLength, unitPrice and productName are
     * not set by this constructor.
     */
    @SuppressLint("SimpleDateFormat")
    public OrderInfo(JSONObject jsonObj) throws JSONException {
        orderId = JsonParse.jsonStringValue(jsonObj, "HeaderId");
        houseId = JsonParse.jsonStringValue(jsonObj, "PropertyID");
        placeId = JsonParse.jsonStringValue(jsonObj, "CourtTypeIds");
        playerId = JsonParse.jsonStringValue(jsonObj, "CustomerId");
        playerName = JsonParse.jsonStringValue(jsonObj, "CustomerName");
        playerMobile = JsonParse.jsonStringValue(jsonObj, "CustomerMP");
        // Server times carry minutes but no seconds. A failure on the start time also skips the
        // end time, and whichever field failed stays null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            startTime = sdf.parse(JsonParse.jsonStringValue(jsonObj, "RequestStartDate"));
            endTime = sdf.parse(JsonParse.jsonStringValue(jsonObj, "RequestEndDate"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        priceCount = JsonParse.jsonDoubleValue(jsonObj, "OrderAmount");
        placeCount = JsonParse.jsonIntValue(jsonObj, "OrderNums");
        // Only the value 1 sets a flag; any other value leaves it false.
        if (JsonParse.jsonIntValue(jsonObj, "CancelledFlag") == 1) iscanceled = true;
        if (JsonParse.jsonIntValue(jsonObj, "OpenFlag") == 1) isfinished = true;
        status = JsonParse.jsonStringValue(jsonObj, "StatusCode");
    }

    public String orderId;

    public String houseId;
    public String houseName;

    public String placeId;
    public String placeName;
    public String placeLogo;
    public int totalPlaceCount;

    public String playerId;
    public String playerName;
    public String playerMobile;

    public Date startTime;
    public Date endTime;

    public String status;

    public Double priceCount;
    public int placeCount;
    /**
     * Whole billable hours after clipping; only the local constructor sets it.
     */
    public int timeLength;
    public double unitPrice;
    public String productName; //计费单元名称

    public boolean iscanceled;
    public boolean isfinished;

}
