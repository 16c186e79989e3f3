/*
 * Shows an order handed over through IntentData for confirmation, lets the user change the number
 * of places and the mobile number, and submits it. Both edits write straight into the one
 * OrderInfo object, so the object sent by AddOrder carries the latest values. Picking a new count
 * also recomputes and redisplays the price. The AddOrder result comes back through
 * onEventMainThread: on success the order, now holding its server id, is passed on to PayActivity;
 * otherwise a toast asks the user to check the booked time.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.OrderInfo;
import cm.cheer.hula.server.OrderInterface;
import cm.cheer.hula.server.ResultModel;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GenerateOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The single order being edited; the picker listener and the mobile watcher mutate it, onClick
     * submits it and the result handler forwards it.
     */
    private OrderInfo newOrder = null;

    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the shared IntentData slot and cleared at once, so the object cannot be
        // picked up by the next activity that reads the slot.
        newOrder = (OrderInfo) IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();

        // With no order, nothing is bound and no click listeners are set.
        if (newOrder != null) {

            this.setTitle("订单确认");

            RoundImageView headView = (RoundImageView) this
                    .findViewById(R.id.headView);

            // The logo is requested only for a non-empty URL; RGB_565 uses two bytes per pixel
            // instead of four.
            if (newOrder.placeLogo != null && newOrder.placeLogo.length() > 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(newOrder.placeLogo,
                        headView, options);
            }

            TextView placeNameView = (TextView) this
                    .findViewById(R.id.placeNameView);
            placeNameView.setText(newOrder.placeName);

            TextView houseNameView = (TextView) this
                    .findViewById(R.id.houseNameView);
            houseNameView.setText(newOrder.houseName);

            SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日");
            TextView dateView = (TextView) this.findViewById(R.id.dateView);
            dateView.setText(dateformat.format(newOrder.startTime));

            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
            TextView startTimeView = (TextView) this
                    .findViewById(R.id.startTimeView);
            startTimeView.setText(timeformat.format(newOrder.startTime));

            TextView endTimeView = (TextView) this
                    .findViewById(R.id.endTimeView);
            endTimeView.setText(timeformat.format(newOrder.endTime));

            LinearLayout itemView = (LinearLayout) this
                    .findViewById(R.id.countItemView);
            itemView.setOnClickListener(this);

            TextView countView = (TextView) this.findViewById(R.id.countView);
            // Concatenating with "" turns the int count into the text for the view.
            countView.setText(newOrder.placeCount + "");

            EditText editor = (EditText) this.findViewById(R.id.mobileEditor);
            editor.setText(newOrder.playerMobile);

            editor.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Every edit is copied into the order, so the submitted mobile number is whatever
                // the field holds at tap time.
                public void afterTextChanged(Editable s) {
                    newOrder.playerMobile = s.toString();
                }
            });

            TextView priceView = (TextView) this.findViewById(R.id.priceView);
            // At least one integer digit and exactly two decimals, e.g. 0.5 shows as "0.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            priceView.setText("￥" + df.format(newOrder.priceCount));

            Button orderBtn = (Button) this.findViewById(R.id.orderBtn);
            orderBtn.setOnClickListener(this);
        }
    }

    public View getContentView() {
        // Inflated without attaching; the container is passed only so the root gets its layout
        // parameters.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.activity_generate_order,
                getContentContainer(), false);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.countItemView) {
            OptionsPopupWindow picker = new OptionsPopupWindow(this);

            final ArrayList<String> itemAry = new ArrayList<String>();
            // Choices run from "1" to totalPlaceCount, so list index i means i+1 places.
            for (int i = 1; i <= newOrder.totalPlaceCount; i++) {
                itemAry.add(i + "");
            }
            picker.setPicker(itemAry);
            // Preselects the current count, e.g. placeCount 3 selects index 2.
            picker.setSelectOptions(newOrder.placeCount - 1);
            picker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2,
                                            int options3) {

                    newOrder.placeCount = Integer.valueOf(itemAry.get(options1));
                    TextView countView = (TextView) findViewById(R.id.countView);
                    countView.setText(newOrder.placeCount + "");

                    // For example 3 places at unitPrice 40 for timeLength 2 gives 240, shown as
                    // "￥240.00".
                    newOrder.priceCount = newOrder.placeCount
                            * newOrder.unitPrice * newOrder.timeLength;
                    TextView priceView = (TextView) findViewById(R.id.priceView);
                    DecimalFormat df = new DecimalFormat("######0.00");
                    priceView.setText("￥" + df.format(newOrder.priceCount));
                }
            });
            picker.showAtLocation(this
                    .findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM, 0, 0);

        } else if (v.getId() == R.id.orderBtn) {

            // The spinner stays up until the AddOrder result arrives in onEventMainThread.
            showWaiting();
            OrderInterface.getDefault_2().AddOrder(newOrder);
        }
    }

    public void onEventMainThread(ResultModel result) {
        // Other ResultModel events are ignored here.
        if (result.action.equals("AddOrder")) {
            hideWaiting();
            // An empty desc means success; any other text shows the time-check toast and leaves
            // the screen open for another try.
            if (result.desc.length() == 0) {
                newOrder.orderId = result.contentId;
                // Handed to PayActivity through IntentData; finishing stops Back from returning to
                // an already submitted order.
                IntentData.getDefault().dataObject = newOrder;
                startActivity(new Intent(this, PayActivity.class));
                this.finish();
            } else {
                Toast toast = Toast.makeText(this, "请确认订场时间是否选择正确", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
