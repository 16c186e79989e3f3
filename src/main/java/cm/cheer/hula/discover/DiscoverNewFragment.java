/*
 * Shows the paged "discover" list and keeps it in step with results that arrive over EventBus. On
 * view creation it hooks itself to the list's load-more and refresh callbacks and requests the
 * page in PageIndex. Each GetDiscoverContent QueryResult is handled on the main thread: a leading
 * "AdSet" entry is split off into the list header, page 0 replaces the rows and any later page is
 * appended. PageIndex always holds the page after the last one received, so load-more continues
 * from there and refresh restarts at 0.
 */
package cm.cheer.hula.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.DiscoverListInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiscoverNewFragment extends Fragment implements DiscoverListView.OnLoadMoreDiscoverListener, DiscoverListView.RefreshDiscoverListener
{
	private ArrayList<DiscoverListInfo> discoverAry = null;
	private DiscoverListView listView = null;
	/**
	 * Next page to request; set to one past result.PageIndex on each result, e.g. receiving page 2
	 * makes it 3.
	 */
	public int PageIndex = 0;
	/**
	 * 0 until the ad header has been added, then 1, so the header is added at most once per
	 * fragment instance even if later pages also start with an ad entry.
	 */
	public int flag = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_discovernew, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		EventBus.getDefault().register(this);
		
		// Looked up through the activity, not this fragment's own view.
		listView = (DiscoverListView)getActivity().findViewById(R.id.discoverlist);
		listView.setOnLoadMoreListener(this);
		listView.setRefreshListener(this);
		// The reply arrives later as a QueryResult event handled by onEventMainThread.
		CustomInterface.getDefault_2().GetDiscoverContent(PageIndex);
	}
	
	@Override
	public void onDestroyView()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	//从服务器获取news数据
	public void onEventMainThread(QueryResult result)
	{
		// Other QueryResult types reaching this subscriber skip the list update.
		if("GetDiscoverContent".equals(result.mainType))
		{
			discoverAry = (ArrayList<DiscoverListInfo>)result.resultAry;
			PageIndex = result.PageIndex+1;
			LogUtils.i("接受到第"+PageIndex+"条数据");
			
			//判断返回的数据中是否有广告栏
			if(!discoverAry.isEmpty() && "AdSet".equals(discoverAry.get(0).pattern))
			{
				if(flag==0)//第一次Add到Head里(只Add一次）
				{
					//从解析后的数据中获取Head广告的Url
					listView.addHead(discoverAry.get(0).setInfo.discoverSet);
					flag=1;
				}
				// Removed even when the header was already added, so the ad entry never shows up
				// as a row.
				discoverAry.remove(0);//删除广告数据，在listView中不予显示
			}
			// Page 0 (first load or pull-to-refresh) replaces the rows; later pages are appended.
			if(result.PageIndex==0)
				listView.refreshWithDiscover(discoverAry);
			else
				listView.reloadWithMoreDiscovers(discoverAry);//刷新底部列表
			// Both spinners are stopped whichever request produced this page.
			listView.loadMoreFinish();//底部刷新结束
			listView.refreshFinish();//顶部刷新结束
		}
		// Runs for every QueryResult, whatever its type, and sets the click listener again each
		// time.
		initTopbutton();
	}
	
	//头部返回按钮
    private void initTopbutton()
    {
    	 View button = getActivity().findViewById(R.id.discover_top);
    	 button.setOnClickListener(new View.OnClickListener() 
         {
			@Override
			public void onClick(View v) 
			{
				listView.MovetoTop();
			}
    	 });
    }
		
	@Override
	public void loadMoreDiscover(int pgIndex) 
	{
		// Uses the stored PageIndex, not the pgIndex argument.
		CustomInterface.getDefault_2().GetDiscoverContent(this.PageIndex);
		LogUtils.i("开始加载更多第"+this.PageIndex+"条数据");
	}
	
	@Override
	public void refreshDiscover() 
	{
		// Page 0 makes the handler take the replace branch instead of appending.
		CustomInterface.getDefault_2().GetDiscoverContent(0);
		LogUtils.i("刷新第一条数据");
	}	
}
