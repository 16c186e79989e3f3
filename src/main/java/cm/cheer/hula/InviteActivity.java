/*
 * Collects the details of an ad-hoc invitation through a six-row list and posts it as a feed item.
 * Each row opens a picker popup or another screen, and every choice is written into one shared
 * InviteInfo. The adapter re-reads that object whenever a row is drawn, so each handler only calls
 * notifyDataSetChanged afterwards. Results from the other screens arrive in onActivityResult, with
 * the chosen object passed through the IntentData singleton rather than the Intent. The title-bar
 * right button checks the required fields, wraps the invitation in a DongtaiInfo, posts it on the
 * EventBus and closes the screen.
 */
package cm.cheer.hula;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.SendingDongtai;
import cm.cheer.hula.house.SelectAddressActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.InviteInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SportInfo;
import de.greenrobot.event.EventBus;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;

import com.amap.api.services.core.PoiItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InviteActivity extends BaseActivity {
    /**
     * The single mutable state of the screen. The adapter, the click handlers, onActivityResult
     * and rightAction all read or write it, and rightAction passes this same object as the posted
     * item's content.
     */
    private InviteInfo inviteInfo = new InviteInfo();//实例化一个对象  inviteInfo

    // 初始化listView的数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("临时邀约"); // 设置标题文字
        setTitleRightButton(null, "呼出");
        // 数据绑定
        ListView listView = (ListView)findViewById(R.id.listView);
        // Resource 0 is passed because getView is overridden and inflates its own row layout, so
        // the base class never uses this id.
        InviteListAdapter adapter = new InviteListAdapter(InviteActivity.this, 0);
        // The order here sets the row order. getView and ItemClick choose their branch by
        // comparing these exact strings, so a renamed label must be changed in all three places.
        adapter.addAll("项目", "时间", "地点", "对象", "花费", "说明");
        listView.setAdapter(adapter);

        //事件绑定
        ItemClick itemClick = new ItemClick();
        listView.setOnItemClickListener(itemClick);
    }

    // 初始化布局
    @Override
    public View getContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_invite, getContentContainer(), false);
    }

    // 对select的处理后的返回,可监听返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch depends on resultCode, not requestCode. All three screens are started with
        // request code 1, so the kind of result is told apart by which extra key the returned
        // Intent carries.
        switch (resultCode) {
            case RESULT_OK:
                if (data.hasExtra("sport")) { //如果传递过来的值含有sport的key 把值给
                    // The selected object is read from the IntentData singleton. The code only
                    // checks that the "sport" extra is present and never reads its value.
                    SportInfo sport = (SportInfo) IntentData.getDefault().dataObject;
                    // Clearing right after reading keeps a stale object from being picked up by a
                    // later result.
                    IntentData.getDefault().clear();
                    inviteInfo.sportName = sport.sportName; //项目
                } else if (data.hasExtra("address")) { //如果传递过来的值含有address的key 把值给
                    // An address result may be a saved HouseInfo or a map PoiItem. Any other type
                    // leaves the invitation's place fields unchanged, but the holder is still
                    // cleared below.
                    if (IntentData.getDefault().dataObject instanceof HouseInfo) {
                        HouseInfo house = (HouseInfo) IntentData.getDefault().dataObject;
                        inviteInfo.houseName = house.houseName;
                        inviteInfo.longtitude = house.longitude;
                        inviteInfo.latitude = house.latitue;
                        inviteInfo.address = house.street;
                    } else if (IntentData.getDefault().dataObject instanceof PoiItem) {
                        PoiItem address = (PoiItem) IntentData.getDefault().dataObject;
                        inviteInfo.houseName = address.getTitle(); //地点名
                        inviteInfo.longtitude = address.getLatLonPoint().getLongitude(); //地点经度
                        inviteInfo.latitude = address.getLatLonPoint().getLatitude(); //地点纬度
                        inviteInfo.address = address.getSnippet(); //详细地址
                    }
                    IntentData.getDefault().clear();//清除传递的对象
                } else if (data.hasExtra("content")) { //如果传递过来的值含有content的key 把值给
                    inviteInfo.extraDesc = data.getStringExtra("content"); //邀请说明
                }

                // A refresh is needed because getView pulls every right-hand value from inviteInfo
                // at draw time.
                ListView listView = (ListView)findViewById(R.id.listView);
                InviteListAdapter adapter = (InviteListAdapter)listView.getAdapter();
                adapter.notifyDataSetChanged();
                break;

            // A cancelled or any other result leaves inviteInfo untouched.
            default:
                break;
        }
    }

    // 右上角点击事件
    @Override
    public void rightAction() {
        // Only sport, place and cost are required, while time, gender and description may stay
        // empty. For example, with sport and cost "AA" chosen but no place, the toast is shown and
        // nothing is posted.
        if (inviteInfo.sportName == null || inviteInfo.sportName.length() == 0 ||
                inviteInfo.houseName == null || inviteInfo.houseName.length() == 0 ||
                inviteInfo.costDesc == null || inviteInfo.costDesc.length() == 0) {
            Toast.makeText(InviteActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
        } else {
            // 向用户动态信息发送动态
            DongtaiInfo dongtai = new DongtaiInfo();
            // The author of the item is the currently logged-in player held by PlayerInterface.
            dongtai.player = PlayerInterface.getDefault_2().loginPlayer;//玩家信息
            dongtai.submitTime = new Date(System.currentTimeMillis()); //提交时间
            dongtai.type = "PlycallPost";
            dongtai.content = inviteInfo;//  inviteInfo上面的值
            // The item is handed to whichever subscriber receives SendingDongtai events on the
            // default bus. This method does not wait for any outcome.
            EventBus.getDefault().post(new SendingDongtai(dongtai, 7));

            // The screen closes as soon as the event is posted.
            finish();
        }
    }

    //对listView 绑定列表的数据进行处理
    private class InviteListAdapter extends ArrayAdapter<String> {
        public InviteListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused, and only a missing one is inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_twotext, parent, false);
            }
            TextView leftTextView = (TextView)view.findViewById(R.id.first_text); //填充列表的左侧内容
            leftTextView.setText(getItem(position)); //列表左侧内容 如：项目,时间,地点

            TextView rightTextView = (TextView)view.findViewById(R.id.second_text); //填充列表的右侧内容
            // This reads back the label just set, so it equals getItem(position).
            String leftStr = leftTextView.getText().toString();

            if (leftStr.equals("项目")) {
                rightTextView.setText(inviteInfo.sportName); // 项目名称
            } else if (leftStr.equals("时间")) {
                // The pattern has no year. For example, 3 May at 14:05 shows as "05月03日 14:05".
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                // Until a time is picked, no text is set on the right-hand view.
                if (inviteInfo.time != null) {
                    rightTextView.setText(format.format(inviteInfo.time)); //邀请时间
                }
            } else if (leftStr.equals("地点")) {
                rightTextView.setText(inviteInfo.houseName); // 地点名称
            } else if (leftStr.equals("对象")) {
                // 先判断邀请对象的sex结果
                if (inviteInfo.gender != null && inviteInfo.gender.equals("Female")) {
                    rightTextView.setText("限女生");
                } else if (inviteInfo.gender != null && inviteInfo.gender.equals("Male")) {
                    rightTextView.setText("限男生");
                } else {
                    rightTextView.setText("不限");
                }
            } else if (leftStr.equals("花费")) {
                rightTextView.setText(inviteInfo.costDesc); // 费用
            } else if (leftStr.equals("说明")) {
                rightTextView.setText(inviteInfo.extraDesc); // 说明
            }
            return view;
        }
    }
    //事件处理
    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The adapter is fetched from the list view so the tapped label can be matched against
            // the row strings.
            final ListView listView = (ListView)findViewById(R.id.listView);
            InviteListAdapter adapter = (InviteListAdapter)listView.getAdapter();
            final String itemStr = adapter.getItem(position);

            if (itemStr.equals("项目")) { //激活项目点击事件函数
                Intent intent = new Intent(InviteActivity.this, SelectSportActivity.class);
                intent.putExtra("selectSportMode", true);//选择模式
                // The chosen sport comes back in onActivityResult under the "sport" key.
                startActivityForResult(intent, 1);//调用项目活动
            } else if (itemStr.equals("时间")) { //激活时间点击事件函数
                TimePopupWindow timeSelect = new TimePopupWindow(InviteActivity.this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                // The picker opens on the current invitation time.
                timeSelect.setTime(inviteInfo.time);//默认的时间value
                timeSelect.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) { //时间改变的事件
                        inviteInfo.time = date; //邀请的时间

                        ListView listView = (ListView)findViewById(R.id.listView);
                        InviteListAdapter adapter = (InviteListAdapter)listView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                // The popup is anchored to the window's root view at the bottom edge.
                timeSelect.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
            } else if (itemStr.equals("地点")) { //激活地点点击事件函数
                Intent intent = new Intent(InviteActivity.this, SelectAddressActivity.class);
                intent.putExtra("title", "邀约地点");
                startActivityForResult(intent, 1);
            } else if (itemStr.equals("对象") || itemStr.equals("花费")) { //激活对象,花费点击事件函数
                OptionsPopupWindow popSelect = new OptionsPopupWindow(InviteActivity.this);
                final ArrayList<String> itemAry = new ArrayList<String>();
                // The default is 0, so an unmatched cost value preselects the first option.
                int selectIndex = 0;
                if (itemStr.equals("对象")) {
                    itemAry.add("男");
                    itemAry.add("女");
                    itemAry.add("不限");
                    // The index follows itemAry: Male is 0, Female is 1, and anything else,
                    // including null, is 2.
                    if (inviteInfo.gender != null && inviteInfo.gender.equals("Male")) {
                        selectIndex = 0;
                    } else if (inviteInfo.gender != null && inviteInfo.gender.equals("Female")) {
                        selectIndex = 1;
                    } else {
                        selectIndex = 2;
                    }
                } else {
                    itemAry.add("AA");
                    itemAry.add("我买单");
                    itemAry.add("求请客");
                    // For example, costDesc "我买单" matches index 1. A null or unknown value keeps
                    // index 0, which is "AA".
                    if (inviteInfo.costDesc != null) {
                        for (int i = 0; i < itemAry.size(); i++) {
                            if (inviteInfo.costDesc.equals(itemAry.get(i))) {
                                selectIndex = i;
                                break;
                            }
                        }
                    }
                }
                popSelect.setPicker(itemAry);
                popSelect.setSelectOptions(selectIndex);
                popSelect.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    // options1 is the index into itemAry for this single-column list. The other
                    // two parameters are ignored.
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        if (itemStr.equals("对象")) {
                            if (itemAry.get(options1).equals("男")) { // 如果选择男
                                inviteInfo.gender = "Male";
                            } else if (itemAry.get(options1).equals("女")) { // 如果选择女
                                inviteInfo.gender = "Female";
                            } else { // 不限
                                // The stored value is "Unspecified", which getView later shows as
                                // "不限".
                                inviteInfo.gender = "Unspecified";
                            }
                        } else {
                            // The displayed option text itself is stored, which is what lets the
                            // matching loop above preselect it next time.
                            inviteInfo.costDesc = itemAry.get(options1);
                        }

                        ListView listView = (ListView)findViewById(R.id.listView);
                        InviteListAdapter adapter = (InviteListAdapter)listView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                popSelect.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
            } else if (itemStr.equals("说明")) { //激活说明点击事件函数
                Intent intent = new Intent(InviteActivity.this, OneEditorActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", "邀约说明");
                // The current description is passed in for editing. The edited text comes back
                // under "content" and is stored in onActivityResult.
                intent.putExtra("content", inviteInfo.extraDesc);
                startActivityForResult(intent, 1);
            }
        }
    }
}
