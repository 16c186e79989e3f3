/*
 * Lists dongtai entries for one house when IntentData holds a HouseInfo, and the user's collected
 * entries otherwise. onCreate picks the mode, sets the title, connects the DongtaiListView's
 * refresh and load-more callbacks to this activity, and requests the first five entries.
 * onEventMainThread replaces the list with first-page results and appends later pages. Whether
 * detailHouse is null decides which query every request here sends.
 */
package cm.cheer.hula.dongtai;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;

public class DongtaiListActivity extends BaseActivity implements DongtaiListView.RefreshWithNewestDongtai,DongtaiListView.LoadMoreDongtai {
	private HouseInfo detailHouse = null; // 如果显示的是house的动态，这个值不为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Object dataObject = IntentData.getDefault().dataObject;
		if (dataObject instanceof HouseInfo) {
			detailHouse = (HouseInfo) dataObject;
			// The shared IntentData slot is cleared only when it held a HouseInfo; any other
			// object is left there.
			IntentData.getDefault().clear();
		}

		DongtaiListView listView = (DongtaiListView) findViewById(R.id.dongtaiListView);
		if (detailHouse != null) {
			this.setTitle(detailHouse.houseName + "的动态");
			listView.setListType(1);
		} else {
			this.setTitle("我的收藏");
			listView.setListType(2);
		}
		listView.setRefreshListener(this);
		listView.setLoadMoreListener(this);

		this.startLoading();
		//根据所显示的动态的来源，执行不同的操作
		if (detailHouse != null) {
			DongtaiInterface.getDefault_2().HouseDongtaiList(
					detailHouse.houseId, 0, 5);//查询house的动态
		} else {
			// Note the argument order: page size comes first and offset second, the reverse of
			// HouseDongtaiList.
			DongtaiInterface.getDefault_2().NewestCollectList(5,0);//加载用户收藏的动态
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_dongtai_list,
				getContentContainer(), false);
	}
	
	public void onEventMainThread(QueryResult queryResult) {
		if (queryResult.mainType.equals("queryDongtai")) {
			DongtaiListView listView = (DongtaiListView) findViewById(R.id.dongtaiListView);
			ArrayList<DongtaiInfo> dongtais = (ArrayList<DongtaiInfo>) queryResult.resultAry;					
			// Only first-page results call stopLoading, which pairs with the startLoading in
			// onCreate; later refreshes reach it too.
			if (queryResult.action.equals("NewestCollectList") || queryResult.action.equals("HouseDongtaiList")) {
				this.stopLoading();
				listView.refreshWithDongtais(dongtais);
				listView.refreshFinish();
			}else if (queryResult.action.equals("EarilerCollectList") || queryResult.action.equals("HouseEarilerDongtai")) {
				listView.reloadWithMoreDongtais(dongtais);
				listView.loadMoreFinish();
			}
		}	
	}

	public void onEventMainThread(ResultInfo result){
		DongtaiListView listView = (DongtaiListView) findViewById(R.id.dongtaiListView);
		listView.refreshForResult(result);
	}

	@Override
	public void loadMoreDongtai() {
		DongtaiListView listView = (DongtaiListView) findViewById(R.id.dongtaiListView);
		// The last shown entry's indexId is the cursor for the next five; EarilerCollectList takes
		// the cursor before the size.
		DongtaiInfo dongtai = listView.lastDongtai();
		if (detailHouse !=null) {
			DongtaiInterface.getDefault_2().HouseEarilerDongtai(detailHouse.houseId,dongtai.indexId,5);
		}else {
			DongtaiInterface.getDefault_2().EarilerCollectList(dongtai.indexId,5);
		}
	}

	@Override
	public void refreshNewestDongtai() {
		if (detailHouse != null) {
			DongtaiInterface.getDefault_2().HouseDongtaiList(detailHouse.houseId,0,5);
		}else{
			DongtaiInterface.getDefault_2().NewestCollectList(5,0);
		}
	}
}
