/*
 * Sends order and payment requests to the server and reports results through EventBus instead of
 * return values. One shared instance comes from getDefault_2, created lazily with double-checked
 * locking on a volatile field. AddOrder serialises an OrderInfo and posts a tagged ResultModel
 * built from the response, while startWeixinPay posts the raw response JSON. Failures are only
 * logged, so subscribers receive no event for them.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInterface extends BaseInterface {
    /**
     * Service path for order creation; payment requests use the "fin" service instead.
     */
    private static final String orderService = "res/oe";

    static volatile OrderInterface defaultInstance;
    /**
     * Returns the same shared instance, typed as BaseInterface.
     */
    public static BaseInterface getDefault() {
        return getDefault_2();
    }
    public static OrderInterface getDefault_2() {
        if (defaultInstance == null) {
            // The lock object is the HouseInterface class; the second null check stops two threads
            // that both passed the first check from creating two instances.
            synchronized (HouseInterface.class) {
                if (defaultInstance == null) {
                    defaultInstance = new OrderInterface();
                }
            }
        }
        return defaultInstance;
    }

    @SuppressLint("SimpleDateFormat")
    public void AddOrder(OrderInfo orderInfo) {
        JSONObject para = new JSONObject();
        // The pattern writes a literal ":00", so seconds are always sent as zero: a 14:30 start is
        // sent with time part 14:30:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        try {
            para.put("PropertyID", orderInfo.houseId);
            // Customer id and name come from the logged-in player, not from orderInfo, while the
            // mobile does come from orderInfo.
            para.put("CustomerId", PlayerInterface.getDefault_2().loginPlayer.playerId);
            para.put("CustomerName", PlayerInterface.getDefault_2().loginPlayer.propName());
            para.put("CustomerMP", orderInfo.playerMobile);
            para.put("RequestStartDate", sdf.format(orderInfo.startTime));
            para.put("RequestEndDate", sdf.format(orderInfo.endTime));
            para.put("OrderAmount", orderInfo.priceCount);
            para.put("CourtTypeIds", orderInfo.placeId);
            // The count is sent as a string, unlike the numeric amount. If any put fails, the
            // request is still sent with the fields added so far.
            para.put("OrderNums", "" + orderInfo.placeCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The house id goes into the request path as well as the body.
        super.requestData("add/" + orderInfo.houseId, para, orderService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "AddOrder:" + response.toString());
                try {
                    ResultModel result = new ResultModel(response);
                    // The action tag lets EventBus subscribers tell this ResultModel apart from
                    // results of other requests.
                    result.action = "AddOrder";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Server_Hula", "AddOrder:" + throwable.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                Log.e("Server_Hula", "AddOrder:" + throwable.toString());
            }
        });
    }

    public void startWeixinPay(String orderId) {
        super.requestData("wx/unifiedorder/" + orderId, null, "fin", "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "startWeixinPay:" + response.toString());
                // The unparsed response object itself is posted, so subscribers must listen for
                // JSONObject events.
                EventBus.getDefault().post(response);
            }

            // Only this failure variant is overridden here.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                Log.e("Server_Hula", "startWeixinPay:" + throwable.toString());
            }
        });
    }
}
