/*
 * Shows a paged list of venues in one of five modes, fetched from the server. onViewCreated
 * registers on EventBus, builds queryJson for the mode and sends page 1 tagged with queryType.
 * Search mode sends nothing until refreshWithNewCondition supplies a condition. In that call,
 * missing booking fields get defaults, the start and end times are kept, date and time are turned
 * into integers, and page 1 is sent. Replies whose tag matches go to HouseList. HouseList calls
 * loadMoreHouses for later pages, which reuses the same queryJson with a new PageIndex.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.SportInfo;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// 场馆列表界面的子界面
public class HousesFragment extends Fragment implements HouseList.OnLoadMoreHouseListener
{
	// 定义场馆界面的类型
	public enum HouseFragmentType
	{
		HOUSES_SPORT, // 体育类型对应的场馆
		HOUSES_NEARBY, // 附近
		HOUSES_LIKE, // 喜欢
		HOUSES_SIGN, // 签到
		HOUSES_SEARCH, // 搜索结果
	}
	
	private HouseFragmentType fragmentType = HouseFragmentType.HOUSES_SPORT;
	/**
	 * Cast to SportInfo only in HOUSES_SPORT mode; other modes ignore it.
	 */
	private Object queryData = null; // 查询使用的体育，当fragmentType为HOUSES_SPORT时使用
	private LoadingView loadingView = null; // 加载标志
	private HouseList listView = null;  // 列表
	
	/**
	 * Filled by refreshWithNewCondition and copied onto every bookable venue in search results.
	 */
	private Date startTime = null; // 如果是搜索结果，则此值设置开始预定的时间
	private Date endTime = null;

	/**
	 * Kept between pages; loadMoreHouses changes only its PageIndex.
	 */
	private JSONObject queryJson = null; // 每页发送查询给服务器的参数
	/**
	 * One of "sport", "near", "like", "sign" or "search"; a reply is used only when its identify
	 * equals this.
	 */
	private String queryType = null; // 查询请求的标志，对应结果中的identify
	
	public HousesFragment(HouseFragmentType fragmentType, Object queryData)
	{
		this.fragmentType = fragmentType;
		this.queryData = queryData;
	}
	
	public ArrayList<HouseInfo> getHouses()
	{
		// listView is assigned in onViewCreated, so this works only after that.
		return listView.getHouses();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_houses, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// 每页都需要全局事件总线，用于获取查询结果
		EventBus.getDefault().register(this);
		
		// 显示加载标志
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);
		loadingView.startLoading();
		
		// 设置界面的列表类型，及向服务器发送的查询
		listView = (HouseList) view.findViewById(R.id.houseList);
		listView.setLoadMoreListener(this);
		queryJson = new JSONObject();
		if(this.fragmentType == HouseFragmentType.HOUSES_SPORT)
		{
			// 传递体育的标识
			SportInfo sport = (SportInfo) this.queryData;
			try
			{
				queryJson.put("SportCode", sport.code);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			queryType = "sport";
		}
		else if(this.fragmentType == HouseFragmentType.HOUSES_NEARBY)
		{
			try
			{
				// Coordinates come from the player's stored location and are sent as strings.
				queryJson.put("Lng", Double.toString(PlayerInterface.getDefault_2().userLocation.longitude.doubleValue()));
				queryJson.put("Lat", Double.toString(PlayerInterface.getDefault_2().userLocation.latitude.doubleValue()));
				queryJson.put("QueryKind", "3");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			queryType = "near";
		}
		else if(this.fragmentType == HouseFragmentType.HOUSES_LIKE)
		{
			try
			{
				queryJson.put("QueryKind", "2");
				// loginPlayer is read without a check, so the like and sign-in modes expect a
				// logged-in player.
				queryJson.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The list type makes rows show like or sign-in counts instead of prices.
			listView.setListType(HouseList.HouseType.HOUSE_LIKE);
			queryType = "like";
		}
		else if(this.fragmentType == HouseFragmentType.HOUSES_SIGN)
		{
			try
			{
				queryJson.put("QueryKind", "1");
				queryJson.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			listView.setListType(HouseList.HouseType.HOUSE_SIGN);
			queryType = "sign";
		}
		else
		{
			// Search mode sends nothing yet: queryJson and queryType stay null and the spinner is
			// hidden until refreshWithNewCondition runs.
			queryJson = null;
			loadingView.stopLoading();
		}
		
		// 查询结果
		if(queryJson != null && queryType != null)
		{
			try
			{
				// Every mode starts at page 1, with the page size taken from
				// HouseInterface.housePageCount.
				queryJson.put("PageIndex", 1);
				queryJson.put("PageSize", HouseInterface.housePageCount);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			HouseInterface.getDefault_2().queryHouse(queryJson,queryType);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void refreshWithNewCondition(Object conditionData)
	{
		// Conditions that are not a JSONObject, or that arrive outside search mode, are ignored.
		if(conditionData instanceof JSONObject)
		{
			if(this.fragmentType == HouseFragmentType.HOUSES_SEARCH)
			{
				loadingView.startLoading();
				JSONObject jsonCondition = (JSONObject) conditionData;
				// Reset first so that a failed parse below leaves both times null rather than
				// stale.
				this.startTime = null;
				this.endTime = null;

				// Defaults are added only when at least one booking field is present; with none,
				// the search carries no time window.
				if(jsonCondition.has("ResRequestDateId") || jsonCondition.has("ResStartTime") || jsonCondition.has("ResLen"))
				{
					// 如果缺少任一项时候，使用当天日期、下一个整点为开始时间，使用一小时为长度补充
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					if(jsonCondition.has("ResRequestDateId") == false)
					{
						Date curDate = new Date(System.currentTimeMillis());
						try
						{
							jsonCondition.put("ResRequestDateId", format.format(curDate));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					if(jsonCondition.has("ResStartTime") == false)
					{
						// The current time plus one hour, truncated to the hour: at 14:25 this
						// gives "15:00".
						SimpleDateFormat format2 = new SimpleDateFormat("HH:00");
						long mistime = System.currentTimeMillis();
						Date curDate = new Date(mistime + 60*60*1000);
						try
						{
							jsonCondition.put("ResStartTime", format2.format(curDate));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					if(jsonCondition.has("ResLen") == false)
					{
						try
						{
							// ResLen counts hours, with 1 as the default.
							jsonCondition.put("ResLen", 1);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					String startTimeString = null;
					SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 开始时间
					try
					{
						// Date and time are joined as "yyyy-MM-dd HH:mm" for parsing while both
						// are still strings.
						startTimeString = jsonCondition.getString("ResRequestDateId") + " " + jsonCondition.getString("ResStartTime");
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					try
					{
						startTime = parseFormat.parse(startTimeString);
						try
						{
							// The end is the start plus ResLen hours; for example, 2 adds
							// 7,200,000 ms.
							endTime = new Date(startTime.getTime() + jsonCondition.getInt("ResLen")*60*60*1000);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					catch (ParseException e1)
					{
						e1.printStackTrace();
					}
					
					// 需要将日期，时间转换为整数
					if(jsonCondition.has("ResRequestDateId"))
					{
						try
						{
							// The server fields are turned into integers only after the Date parse
							// above, which needs the string forms.
							jsonCondition.put("ResRequestDateId", HulaUtil.timeStringToInt(jsonCondition.getString("ResRequestDateId")));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					if(jsonCondition.has("ResStartTime"))
					{
						try
						{
							jsonCondition.put("ResStartTime", HulaUtil.timeStringToInt(jsonCondition.getString("ResStartTime")));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				// The caller's JSONObject is modified in place and kept for later pages.
				queryJson = jsonCondition;
				queryType = "search";
				try
				{
					queryJson.put("PageIndex", 1);
					queryJson.put("PageSize", HouseInterface.housePageCount);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				HouseInterface.getDefault_2().queryHouse(queryJson,queryType);

			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	// 获取场馆列表查询结果
	public void onEventMainThread(QueryResult result)
	{
		// Matching queryType drops replies meant for fragments with another tag.
		if(result.mainType.equals("queryHouse") && result.identify.equals(queryType))
		{
			@SuppressWarnings("unchecked")
			ArrayList<HouseInfo> houseAry = (ArrayList<HouseInfo>) result.resultAry;
			
			// 如果是搜索结果，那么需要将预约时间加入到每个可定馆信息中
			if(this.fragmentType == HouseFragmentType.HOUSES_SEARCH)
			{
				for(HouseInfo house : houseAry)
				{
					// Only bookable venues receive the search time window.
					if(house.canOrder == true)
					{
						house.orderStartTime = this.startTime;
						house.orderEndTime = this.endTime;
					}
				}
			}
			
			// 列表进行刷新
			loadingView.stopLoading();
			// Every page, including page 1, reaches the list through refreshWithMoreHouses.
			listView.refreshWithMoreHouses(houseAry);
		}
	}

	@Override
	public void loadMoreHouses(int pageIndex)
	{
		// 请求加载更多场馆
		try
		{
			// HouseList supplies the page number; every other field of the last query is reused
			// unchanged.
			this.queryJson.put("PageIndex", pageIndex);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HouseInterface.getDefault_2().queryHouse(this.queryJson, this.queryType);
	}
}
