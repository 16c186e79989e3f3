/*
 * Shows a submitted order's place, court, date, time span, count and price, and starts payment.
 * onCreate takes the order from the shared IntentData slot. The pay button shows a waiting state
 * and asks OrderInterface to pay by order id. The answer arrives later as a JSONObject event that
 * hides the waiting state and sets the status text. With no order handed over, the screen stays
 * unfilled and the pay button gets no listener.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.OrderInfo;
import cm.cheer.hula.server.OrderInterface;
import cm.cheer.hula.server.WeixinPayInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a submitted order. GenerateOrderActivity hands the OrderInfo (with its orderId) over
 * through IntentData. 微信支付 asks the billing service (OrderInterface.startWeixinPay) and shows
 * the order as 已支付 or 未支付 from its answer.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private OrderInfo payOrder = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// IntentData is one shared slot, so it is cleared right after reading.
		payOrder = (OrderInfo) IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();

		this.setTitle("订单支付");

		if (payOrder != null) {
			RoundImageView headView = (RoundImageView) this.findViewById(R.id.headView);
			// The logo is loaded only for a non-empty URL, and no placeholder is configured.
			if (payOrder.placeLogo != null && payOrder.placeLogo.length() > 0) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(payOrder.placeLogo, headView, options);
			}

			TextView placeNameView = (TextView) this.findViewById(R.id.placeNameView);
			placeNameView.setText(payOrder.placeName);

			TextView houseNameView = (TextView) this.findViewById(R.id.houseNameView);
			houseNameView.setText(payOrder.houseName);

			// Date and time come from the same startTime. The span ends at endTime, such as "09:00
			// - 11:00".
			SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日");
			TextView dateView = (TextView) this.findViewById(R.id.dateView);
			dateView.setText(dateformat.format(payOrder.startTime));

			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
			TextView timeView = (TextView) this.findViewById(R.id.payTimeView);
			timeView.setText(timeformat.format(payOrder.startTime) + " - " + timeformat.format(payOrder.endTime));

			TextView countView = (TextView) this.findViewById(R.id.countView);
			countView.setText(payOrder.placeCount + "");

			TextView priceView = (TextView) this.findViewById(R.id.priceView);
			// Always two decimals. For example, 12.5 shows ￥12.50 and 0.5 shows ￥0.50.
			DecimalFormat df = new DecimalFormat("######0.00");
			priceView.setText("￥" + df.format(payOrder.priceCount));

			Button payBtn = (Button) this.findViewById(R.id.payBtn);
			payBtn.setOnClickListener(this);
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_pay, getContentContainer(), false);
	}

	@Override
	public void onClick(View v) {
		// Waiting is shown before the request and hidden in the JSONObject handler once the answer
		// comes.
		if (v.getId() == R.id.payBtn) {
			showWaiting();
			OrderInterface.getDefault_2().startWeixinPay(payOrder.orderId);
		}
	}

	/**
	 * startWeixinPay posts the service's raw JSONObject. Other JSONObject events (the login reply)
	 * carry no "return_code" and are ignored. A SUCCESS answer with a prepay id counts as paid;
	 * anything else leaves the order unpaid.
	 */
	public void onEventMainThread(JSONObject json) {
		if (!json.has("return_code")) {
			return;
		}
		// Reached only for a payment answer, so waiting from another screen's request is left
		// alone.
		hideWaiting();
		try {
			WeixinPayInfo payInfo = new WeixinPayInfo(json);
			TextView statusView = (TextView) this.findViewById(R.id.payStatusView);
			if ("SUCCESS".equals(payInfo.returnCode) && payInfo.prePayId.length() > 0) {
				statusView.setText("已支付");
				Button payBtn = (Button) this.findViewById(R.id.payBtn);
				// A paid order disables and greys the button so it cannot be paid twice. An unpaid
				// answer leaves it enabled for another try.
				payBtn.setEnabled(false);
				payBtn.setBackgroundResource(R.drawable.gray_btn_bg);
			} else {
				statusView.setText("未支付");
			}
		} catch (JSONException e) {
			// An answer WeixinPayInfo cannot parse is also shown as 未支付.
			e.printStackTrace();
			((TextView) this.findViewById(R.id.payStatusView)).setText("未支付");
		}
	}
}
