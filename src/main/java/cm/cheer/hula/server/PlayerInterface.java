/*
 * Sends the account and profile requests of a remote player service through one shared instance.
 * Each public method builds a request path and, for most, a JSON body, then passes them to the
 * inherited requestData with a service name and an HTTP verb, and returns at once. Replies arrive
 * later in JsonHttpResponseHandler callbacks, which log them and post an event on the default
 * EventBus; subscribers tell replies apart by event type and by the action or tag string set on
 * ResultInfo or QueryResult. The logged-in player in loginPlayer is written by PlayerLogin and
 * PlayerDetail and read by the field, achievement, school, work and contact edit methods to build
 * their paths.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds session state that every caller of the singleton shares: loginPlayer stays null until a
 * login reply parses, and userLocation starts from the values the constructor sets.
 */
public class PlayerInterface extends BaseInterface
{
	//当前登录用户
	public PlayerInfo loginPlayer;
	
	//当前使用位置信息
	public LocationInfo userLocation;
	
	/**
	 * Service name given to requestData for account work: registration, password reset and change,
	 * the existence check, SMS codes, login and coordinate updates.
	 */
	private static final String loginService = "user";
	/**
	 * Service name for profile data: saved addresses, field edits, player detail and lists,
	 * achievements, schools, workplaces and contacts.
	 */
	private static final String newPlayerService = "ply";
	
	/* 单例模式 */
	static volatile PlayerInterface defaultInstance;
	
	/**
	 * Returns the same object as getDefault_2, typed as the base class for callers that only need
	 * BaseInterface.
	 */
	public static BaseInterface getDefault() 
	{
		return PlayerInterface.getDefault_2();
	}
	
	public PlayerInterface()
	{
		// Starts logged out, so PlayerLogin must succeed before any method that reads
		// loginPlayer.playerId without a null check.
		this.loginPlayer = null;
		// userLocation is never null after construction; the city, city code and coordinates set
		// below are its starting values until other code overwrites them.
		this.userLocation = new LocationInfo();
		this.userLocation.city = "杭州市";
		this.userLocation.cityCode = "330100";
		this.userLocation.latitude = 30.2741262312;
		this.userLocation.longitude = 120.1551386537;
	}
	
	public static PlayerInterface getDefault_2()
	{
		  // Double-checked creation: the unlocked check keeps later calls free of locking, and the
		  // second check inside the lock stops two threads that both saw null from each creating
		  // an instance. The field is volatile, so a thread that reads it as non-null also sees
		  // the constructor's writes.
		  if (defaultInstance == null) 
		  {
		        synchronized (HouseInterface.class)
		        {
		              if (defaultInstance == null) 
		              {
		            	  defaultInstance = new PlayerInterface();
		              }
		        }
		  }
		  return defaultInstance;
	}

	/**
	 * 获得当前登陆的Id
	 */
	public String getLoginPlayerId()
	{
		// Never returns null: with nobody logged in it yields the fixed all-zero id string, so
		// callers such as DeleteUsedAddress can still build a path.
		return loginPlayer != null ? loginPlayer.playerId : "00000000-0000-0000-0000-000000000000";
	}
	
	private static String encodeQueryValue(String value)
	{
		// Null passes through as null, and string concatenation then writes the text "null" into
		// the query.
		if (value == null)
		{
			return null;
		}
		try
		{
			// Form-encodes the value so that characters such as & or = cannot split the query; for
			// example "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// expected to run.
			return value;
		}
	}
	
	/**
	 * 用户注册
	 * @param phoneNum 电话号码
	 * @param pwd 密码
	 * @param code smsCode
	 * @param nickName 昵称
	 */
	public void PlayerRegister(String phoneNum,String pwd,String code,String nickName)
	{
		// Every user-supplied value goes through encodeQueryValue, and the SMS code is sent under
		// the msgpin key after the nickname.
		String params = "reg?username="+encodeQueryValue(phoneNum)+"&pwd="+encodeQueryValue(pwd)+"&nickname="+encodeQueryValue(nickName)+"&msgpin="+encodeQueryValue(code);
		
		// The registration data travels in the query string of a POST, and the JSON body is null.
		super.requestData(params, null, PlayerInterface.loginService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerRegister:"+result.toString());
				// Unlike most methods here, the reply is wrapped in a JsonResponse tagged
				// "PlayerRegister" rather than a ResultInfo, so subscribers must listen for that
				// type.
				JsonResponse response = new JsonResponse(result, "PlayerRegister");
				EventBus.getDefault().post(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				// The failure is only logged and no event is posted, so a screen waiting on the
				// EventBus gets no reply.
				Log.e("Server_Hula", "PlayerRegister:"+err.toString());	
			}
		});
	}
	
	/**
	 * 重置密码
	 */
	public void ForgetPassword(String phoneNum,String pwd,String code)
	{
		// Query keys come in the order username, msgpin, newpwd, and each value is form-encoded.
		String params = "forgot?username="+encodeQueryValue(phoneNum)+"&msgpin="+encodeQueryValue(code)+"&newpwd="+encodeQueryValue(pwd);
		
		super.requestData(params, null, PlayerInterface.loginService, "Post", new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "ForgetPassword:"+result.toString());
				try 
				{
					// ResultInfo parses the result fields of the reply. A JSONException here drops
					// the reply after printing the stack trace, so no event is posted.
					ResultInfo rst = new ResultInfo(result);
					// The action string is how subscribers tell this ResultInfo apart from the
					// many others this class posts.
					rst.action = "ForgetPassword";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "ForgetPassword:"+err.toString());	
			}
		});
	}
	
	/**
	 * 用户是否存在
	 * @param phoneNum  手机号
	 */
	public void PlayerExist(String phoneNum)
	{
		// The phone number is appended to the path as it is, without the encoding the query-string
		// methods apply.
		String params = "exist/"+phoneNum;
		super.requestData(params, null, PlayerInterface.loginService, "Get", new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerExist:"+result.toString());
				
				try 
				{
					String error_code = JsonParse.jsonStringValue(result, "RstCode");
					// The reply is reduced to a Boolean that is true only when RstCode is exactly
					// "U0004"; any other code posts false.
					Boolean isExist = error_code.equals("U0004");
					// A bare Boolean carries no action tag, so every subscriber to Boolean events
					// receives it.
					EventBus.getDefault().post(isExist);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerExist:"+err.toString());
				
			}
		});
	}
	
	/**
	 * 修改密码
	 * @param newPwd：新密码
	 * @param oldPwd：旧密码
	 */
	public void PlayerModifyPassword(String newPwd,String oldPwd)
	{
		// Reads loginPlayer.playerId directly, so a call before a successful login throws
		// NullPointerException here, before any request goes out. Both passwords are form-encoded.
		String params = "pwd/"+loginPlayer.playerId+"?newpwd="+encodeQueryValue(newPwd)+"&oldpwd="+encodeQueryValue(oldPwd);
		
		super.requestData(params, null, PlayerInterface.loginService,"Post", new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerModifyPassword:"+result.toString());	
				
				try 
				{
					// As in the other ResultInfo replies, a parse failure prints the stack trace
					// and posts nothing.
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerModifyPassword";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerModifyPassword:"+err.toString());	
			}
		});
	}
	
	/**
	 * 用户获取Sms验证码
	 * @param phoneNum:用户手机号
	 * @param isReg:是注册还是忘记密码
	 */
	public void GetSmsCode(String phoneNum,boolean isReg)
	{
		String params = "sms/";
		// isReg picks the middle path segment: true gives sms/reg/ followed by the number, false
		// gives sms/forgot/ followed by the number.
		String smsKind =  isReg ? "reg/" : "forgot/";
		params+=smsKind;
		
		// The number is appended without encoding.
		params += phoneNum;
		super.requestData(params, null, PlayerInterface.loginService,"Get", new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "GetSmsCode:"+result.toString());
				
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "GetSmsCode";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "GetSmsCode:"+err.toString());	
			}
		});
	}
	
	/**
	 * 玩家登陆
	 * @param playerName：玩家的登陆名
	 * @param password：玩家的登陆密码
	 */
	public void PlayerLogin(String playerName,String password)
	{
		// The credentials go, form-encoded, in the query string of a GET.
		String params = "login?username="+encodeQueryValue(playerName)+"&pwd="+encodeQueryValue(password);
		super.requestData(params, null, PlayerInterface.loginService,"Get", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				//注意：登陆这里需要特殊处理
				try {
					// A reply that PlayerInfo can parse becomes the new logged-in player and
					// replaces any earlier one.
					loginPlayer = new PlayerInfo(result);
				} catch (JSONException e) 
				{
					// If parsing fails, the session is cleared and the event payload is swapped
					// for an empty object, which is the same shape both failure callbacks post.
					loginPlayer = null;
					result = new JSONObject();
					e.printStackTrace();
				}
				
				// Logs only the number of keys in the reply, not its content: a parsed reply logs
				// its field count, and a failed parse logs 0.
				Log.i("Server_Hula", "PlayerLogin:"+result.length());	
				
				// The login event is a plain JSONObject; an empty one is what every failure path
				// here posts, so length 0 marks a failed login.
				EventBus.getDefault().post(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				// On a network failure an empty object is still posted, so subscribers get an
				// answer; loginPlayer is left as it was.
				Log.e("Server_Hula", "PlayerLogin:"+err.toString());	
				EventBus.getDefault().post(new JSONObject());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse)
			{
				Log.e("Server_Hula", "PlayerLogin:"+err.toString());
				EventBus.getDefault().post(new JSONObject());
			}
		});
	}
	
	/**
	 * 更新当前登录用户的经纬度
	 */
	public void PlayerUpdateCoordinate(LocationInfo info)
	{
		// Without a logged-in player nothing is sent and no event is posted.
		if (this.loginPlayer != null)
		{
			String params = "update/status/" + this.loginPlayer.playerId;
			JSONObject contentjson = new JSONObject();
			try 
			{
				// Coordinates are sent as strings made by Double.toString, e.g. 120.1551386537 is
				// sent as "120.1551386537".
				contentjson.put("Lng", Double.toString(info.longitude));
				contentjson.put("Lat", Double.toString(info.latitude));
				contentjson.put("UserId", loginPlayer.playerId);
				contentjson.put("AddressCode", info.cityCode);
				// Address is left out when it is null or empty; Lng, Lat, UserId and AddressCode
				// are always put.
				if(info.address != null && info.address.length() > 0)
				{
					contentjson.put("Address", info.address);
				}
				
			} catch (JSONException e1)
			{
				// If a put fails, the partly filled body is still sent below.
				e1.printStackTrace();
			}
			// This goes to the account service, whereas PlayerUpdateLocation posts to the profile
			// service.
			super.requestData(params,contentjson, PlayerInterface.loginService,"Post", new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject result)
				{
					Log.i("Server_Hula", "PlayerUpdateCoordinate:"+result.toString());	
					try
					{
						ResultInfo rst = new ResultInfo(result);
						rst.action = "PlayerUpdateCoordinate";
						EventBus.getDefault().post(rst);
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
				{
					Log.e("Server_Hula", "PlayerUpdateCoordinate:"+err.toString());	
				}
			});
		}
	}
	
	/**
	 * 玩家的常用地址（包括维修，安装，租赁，经纬度更新）
	 * @param playerId：玩家的唯一身份
	 * @param info：地址描述
	 */
	public void PlayerUpdateLocation(String playerId,LocationInfo info)
	{
		// The owner id comes from the parameter rather than loginPlayer, so this method reads no
		// session state.
		String params = "location/save/" + playerId;
		JSONObject contentjson = new JSONObject();
		try 
		{
			// Each text field is added only when non-empty, so the server sees missing keys
			// instead of blank strings; a present addressId is sent as PlyLocationID next to the
			// other fields.
			if(info.addressId != null && info.addressId.length() > 0)
			{
				contentjson.put("PlyLocationID", info.addressId);
			}
			if(info.province != null && info.province.length() > 0)
			{
				contentjson.put("Province", info.province);
			}
			if(info.city != null && info.city.length() > 0)
			{
				contentjson.put("City", info.city);
			}
			if(info.district != null && info.district.length() > 0)
			{
				contentjson.put("District", info.district);
			}
			if(info.street != null && info.street.length() > 0)
			{
				contentjson.put("Street", info.street);
			}
			
			if(info.address != null && info.address.length() > 0)
			{
				contentjson.put("Address", info.address);
			}
			
			if(info.zip != null && info.zip.length() > 0)
			{
				contentjson.put("Zip", info.zip);
			}
			
			if(info.userName != null && info.userName.length() > 0)
			{
				// The contact name stored in userName is sent under the ContactInfo key.
				contentjson.put("ContactInfo", info.userName);
			}
			
			// Kind is always sent, whatever its value.
			contentjson.put("Kind", info.kind);
			
			// Longitude and latitude are nullable objects here and are sent as strings only when
			// set.
			if(info.longitude != null)
			{
				contentjson.put("Lng", Double.toString(info.longitude));
			}
			if(info.latitude != null)
			{
				contentjson.put("Lat", Double.toString(info.latitude));
			}
			
			if(info.openValue != null && info.openValue.length() > 0)
			{
				// The privacy setting openValue is sent as PrivacyCode only when non-empty.
				contentjson.put("PrivacyCode", info.openValue);
			}
		
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdateLocation:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdateLocation";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdateLocation:"+err.toString());	
			}
		});
	}
	
	/**
	 * 删除地址
	 * @param： locationId：地址Id
	 */
	public void DeleteUsedAddress(String locationId)
	{
		// Uses getLoginPlayerId, so without a session the path holds the all-zero id instead of
		// throwing; the path is location/del/, then the player id, a slash and the location id.
		String params = "location/del/" +PlayerInterface.getDefault_2().getLoginPlayerId()+"/"+locationId;
		
		super.requestData(params,null, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "DeleteUsedAddress:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "DeleteUsedAddress";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "DeleteUsedAddress:"+err.toString());	
			}
		});
	}
	
	/**
	 * 获取某个用户常用的地址
	 */
	public void GetUsedAddress()
	{
		// The O segment is sent as written; loginPlayer must be set or this line throws.
		String params = "location/list/O/" + loginPlayer.playerId;
		super.requestData(params, null, PlayerInterface.newPlayerService,"Get", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray result)
			{
				Log.i("Server_Hula", "GetUsedAddress:"+result.toString());	
				
				// The reply is a JSON array, so the JSONArray overload of onSuccess is the one
				// overridden.
				ArrayList<LocationInfo> addressAry = new ArrayList<LocationInfo>();
				
				for(int i=0;i< result.length();++i)
				{
					// An element that fails to parse is skipped after its stack trace is printed
					// and the loop goes on; three entries with a bad second one post a list of
					// two.
					try {
						JSONObject object = result.getJSONObject(i);
						LocationInfo info = new LocationInfo(object);
						addressAry.add(info);
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
				// The list is posted even when it is empty, tagged "GetUsedAddress".
				QueryResult queryRst  = new QueryResult("GetUsedAddress",addressAry);
				EventBus.getDefault().post(queryRst);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "GetUsedAddress:"+err.toString());	
			}
		});
	}
	
	/**
	 * 修改业主的资料
	 * @param openValue：该消息是否公开；
	 * @param updateMap：修改项，键，值
	 */
	public void PlayerUpdate(String openValue,Map<String, String> updateMap)
	{
		// Needs a logged-in player, since the path takes its id.
		String params = "field/update/" + loginPlayer.playerId;
		
		JSONArray fieldJsonAry = new JSONArray();
		// Each map entry becomes one object, e.g. key "NickName" with value "abc" gives
		// {"FieldName":"NickName","FieldContent":"abc"}; the array follows the map's iteration
		// order.
		for (Map.Entry<String, String> entry : updateMap.entrySet())
		{
			JSONObject fieldJson = new JSONObject();
			try 
			{
				fieldJson.put("FieldName", entry.getKey());
				fieldJson.put("FieldContent", entry.getValue());
				
				fieldJsonAry.put(fieldJson);
			} catch (JSONException e1) 
			{
				// An entry whose put fails is left out, and the rest are still sent.
				e1.printStackTrace();
			}
		}
		
		JSONObject contentjson = new JSONObject();
		try 
		{
			contentjson.put("FieldInfos", fieldJsonAry);
			
			// One PrivacyCode covers every field in this call.
			contentjson.put("PrivacyCode",openValue);
		} catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdate:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdate";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdate:"+err.toString());	
			}
		});
	}
	
	/**
	 * 查看业主的详细资料
	 * @param playId：要查看的玩家Id
	 * @param requestPlayId：与之相同时更新当前登录用户
	 */
	public void PlayerDetail(String playId,String requestPlayId)
	{
		// The player id alone is the request path on the profile service, with no prefix.
		super.requestData(playId, null, PlayerInterface.newPlayerService,"Get", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerDetail:"+result.toString());
				
				try 
				{
					PlayerInfo player = new PlayerInfo(result);
					// requestPlayId decides whether this reply refreshes the session: when it
					// equals the parsed id, the parsed player replaces loginPlayer.
					if(player.playerId.equals(requestPlayId))
					{
						// Keeps the raw reply on the new session object next to the parsed fields.
						player.detailJsonData = result;
						
						// playerPin is copied over from the old session object so the replacement
						// keeps it; this reads loginPlayer, so the branch needs an existing
						// session.
						player.playerPin = loginPlayer.playerPin;
						loginPlayer = player;
					}
					
					// The PlayerInfo is posted whether or not it replaced the session.
					EventBus.getDefault().post(player);	
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerDetail:"+err.toString());	
			}
		});
	}
	
	/**
	 * 玩家搜索
	 */
	public void QueryPlayerList(JSONObject params,final String identify)
	{
		// The caller builds the filter object, and it is posted as the body to the list endpoint.
		super.requestData("list",params, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray result)
			{
				Log.i("Server_Hula", "QueryPlayerList:"+result.toString());
				
				try 
				{
					// identify travels back inside QueryResult so a subscriber can match the reply
					// to its own request; "queryPlayer" and "QueryPlayerList" are passed as the
					// result's tags.
					QueryResult queryRst = new QueryResult(result,"queryPlayer", "QueryPlayerList", identify);
					EventBus.getDefault().post(queryRst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String errorString, Throwable err)
			{
				Log.e("Server_Hula", "QueryPlayerList:"+err.toString());	
			}
		});
	}
	
	
	/**
	 * 可能认识的人
	 * @param identify：查询标识
	 */
	public void MayKnowPlayers(final String identify)
	{
		JSONObject params = new JSONObject();
		try 
		{
			// PlyId is sent only with a session; without one the request still goes out with
			// QueryKind alone.
			if(loginPlayer != null)
			{
				params.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			}
			
			// QueryKind 7 goes to the same list endpoint QueryPlayerList uses; the fixed body and
			// the "MayKnowPlayers" tag are what set this call apart.
			params.put("QueryKind", 7);
		
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		super.requestData("list",params, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray result)
			{
				Log.i("Server_Hula", "MayKnowPlayers:"+result.toString());
				
				try
				{
					QueryResult queryRst = new QueryResult(result,"queryPlayer", "MayKnowPlayers",identify);
					EventBus.getDefault().post(queryRst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String errorString, Throwable err)
			{
				Log.e("Server_Hula", "MayKnowPlayers:"+err.toString());	
			}
		});
	}
	
	/**
	 * 添加成就
	 * @param：archievement：成就亮点
	 */
	public void PlayerAddArchievement(PlayArchievement archievement)
	{
		// Needs a logged-in player, since the path takes its id.
		String params = "achievement/add/" + loginPlayer.playerId;
		
		JSONObject contentjson = new JSONObject();
		try 
		{
			// Name, ScoreInf, Rank and AchievementType are sent only when non-empty, while
			// PrivacyCode is always sent.
			if(archievement.name != null && archievement.name.length() > 0)
			{
				contentjson.put("Name", archievement.name);
			}
			
			if(archievement.scoreInfo != null && archievement.scoreInfo.length() > 0)
			{
				contentjson.put("ScoreInf", archievement.scoreInfo);
			}
			
			if(archievement.rank != null && archievement.rank.length() > 0)
			{
				contentjson.put("Rank", archievement.rank);
			}
			
			if(archievement.type != null && archievement.type.length() > 0)
			{
				contentjson.put("AchievementType", archievement.type);
			}
			
			contentjson.put("PrivacyCode", archievement.openType);
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerAddArchievement:"+result.toString());	
				try
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerAddArchievement";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerAddArchievement:"+err.toString());	
			}
		});
	}
	
	/**
	 * 修改成就亮点
	 * @param archievement：成就亮点
	 */
	public void PlayerUpdateArchievement(PlayArchievement archievement)
	{
		// The path carries both the owner id and archieveId, so the achievement must already have
		// its id from the server.
		String params = "achievement/update/" + loginPlayer.playerId + "/" + archievement.archieveId;
		
		JSONObject contentjson = new JSONObject();
		try
		{
			// Sends the same optional fields as PlayerAddArchievement except AchievementType,
			// which this update does not send.
			if(archievement.name != null && archievement.name.length() > 0)
			{
				contentjson.put("Name", archievement.name);
			}
			
			if(archievement.scoreInfo != null && archievement.scoreInfo.length() > 0)
			{
				contentjson.put("ScoreInf", archievement.scoreInfo);
			}
			
			if(archievement.rank != null && archievement.rank.length() > 0)
			{
				contentjson.put("Rank", archievement.rank);
			}
			
			
			contentjson.put("PrivacyCode", archievement.openType);
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdateArchievement:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdateArchievement";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdateArchievement:"+err.toString());	
			}
		});
	}
	
	/**
	 * 删除成就亮点
	 * @param archieveId：成就的id
	 */
	public void PlayerDeleteArchivenment(String archieveId)
	{
		// The path ends with the owner id and the achievement id; no body is sent.
		String params = "achievement/del/" + loginPlayer.playerId +"/" + archieveId;
		
		super.requestData(params,null, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerDeleteArchivenment:"+result.toString());	
				try {
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerDeleteArchivenment";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerDeleteArchivenment:"+err.toString());	
			}
		});
	}
	
	/**
	 * 玩家添加学校
	 * @param school：学校描述
	 */
	public void PlayerAddSchool(SchoolInfo school)
	{
		// Needs a logged-in player, since the path takes its id.
		String params = "school/add/" + loginPlayer.playerId;
		
		JSONObject contentjson = new JSONObject();
		
		try
		{
			// SchoolType, Name and Major are sent only when non-empty.
			if(school.schoolLevel != null &&  school.schoolLevel.length() > 0)
			{
				contentjson.put("SchoolType", school.schoolLevel);
			}
			
			if(school.schoolName != null &&  school.schoolName.length() > 0)
			{
				contentjson.put("Name", school.schoolName);
			}
			
			if(school.majorName != null &&  school.majorName.length() > 0)
			{
				contentjson.put("Major", school.majorName);
			}
			
			// Both years are always sent as decimal strings, e.g. 2010 becomes "2010".
			contentjson.put("StartYear", Integer.toString(school.startYear));
			contentjson.put("GraduationYear", Integer.toString(school.graduationYear));
			contentjson.put("PrivacyCode", school.openType);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerAddSchool:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerAddSchool";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerAddSchool:"+err.toString());	
			}
		});
	}
	
	/**
	 * 修改学校相关的信息
	 * @param school：	学校的详细信息
	 */
	public void PlayerUpdateSchool(SchoolInfo school)
	{
		// The path carries both the owner id and schoolId, and the body has the same fields as
		// PlayerAddSchool.
		String params = "school/update/" + loginPlayer.playerId + "/" +school.schoolId;
		
		JSONObject contentjson = new JSONObject();
		try
		{
			
			if(school.schoolLevel != null &&  school.schoolLevel.length() > 0)
			{
				contentjson.put("SchoolType", school.schoolLevel);
			}
			
			if(school.schoolName != null &&  school.schoolName.length() > 0)
			{
				contentjson.put("Name", school.schoolName);
			}
			
			if(school.majorName != null &&  school.majorName.length() > 0)
			{
				contentjson.put("Major", school.majorName);
			}
			
			contentjson.put("StartYear", Integer.toString(school.startYear));
			contentjson.put("GraduationYear", Integer.toString(school.graduationYear));
			contentjson.put("PrivacyCode", school.openType);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdateSchool:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdateSchool";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdateSchool:"+err.toString());	
			}
		});
	}
	
	/**
	 * 删除自己的学校
	 * @schoolId：学校的Id
	 */
	public void PlayerDeleteSchool(String schoolId)
	{
		// The path ends with the owner id and the school id; no body is sent.
		String params = "/school/del/" + loginPlayer.playerId +"/" + schoolId;
		
		super.requestData(params,null, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerDeleteSchool:"+result.toString());	
				try
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerDeleteSchool";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerDeleteSchool:"+err.toString());	
			}
		});
	}
	
	/**
	 * 添加工作经历
	 * @param work：工作经历
	 */
	@SuppressLint("SimpleDateFormat")
	public void PlayerAddWork(WorkInfo work)
	{
		// Needs a logged-in player, since the path takes its id.
		String params = "workplace/add/" + loginPlayer.playerId;
		
		JSONObject contentjson = new JSONObject();
		try
		{
			
			// CompanyName, Description and Position are sent only when non-empty.
			if(work.companyName != null &&  work.companyName.length() > 0)
			{
				contentjson.put("CompanyName", work.companyName);
			}
			
			if(work.desc != null &&  work.desc.length() > 0)
			{
				contentjson.put("Description", work.desc);
			}
			
			if(work.postion != null &&  work.postion.length() > 0)
			{
				contentjson.put("Position", work.postion);
			}
			
			// Each call makes its own formatter, so no SimpleDateFormat instance is shared across
			// threads; it writes a four-digit year, month and day joined by dashes in the device's
			// default time zone.
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd");
			// Either date may be null, and a null date is left out of the body.
			if(work.startDate != null)
			{
				contentjson.put("StartDate", simpleDateFormat.format(work.startDate));
			}
			if(work.endDate != null)
			{
				contentjson.put("EndDate", simpleDateFormat.format(work.endDate));
			}
			contentjson.put("PrivacyCode", work.openType);
			
		} catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerAddWork:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerAddWork";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerAddWork:"+err.toString());	
			}
		});
	}
	
	/**
	 * 修改工作经历的信息
	 * @param work：工作经历
	 */
	@SuppressLint("SimpleDateFormat")
	public void PlayerUpdateWork(WorkInfo work)
	{
		// The path carries both the owner id and placeId, and the body has the same fields as
		// PlayerAddWork.
		String params = "workplace/update/" + loginPlayer.playerId + "/" + work.placeId;
		
		JSONObject contentjson = new JSONObject();
		try 
		{
			if(work.companyName != null &&  work.companyName.length() > 0)
			{
				contentjson.put("CompanyName", work.companyName);
			}
			
			if(work.desc != null &&  work.desc.length() > 0)
			{
				contentjson.put("Description", work.desc);
			}
			
			if(work.postion != null &&  work.postion.length() > 0)
			{
				contentjson.put("Position", work.postion);
			}
			
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd");
			
			// Same date rules as PlayerAddWork: each date is formatted only when set.
			if(work.startDate != null)
			{
				contentjson.put("StartDate", simpleDateFormat.format(work.startDate));
			}
			
			if(work.endDate != null)
			{
				contentjson.put("EndDate", simpleDateFormat.format(work.endDate));
			}
			contentjson.put("PrivacyCode", work.openType);
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdateWork:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdateWork";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdateWork:"+err.toString());	
			}
		});
	}
	
	/**
	 * 删除工作经历
	 * @workId：工作id
	 */
	public void PlayerDeleteWork(String workId)
	{
		// The path ends with the owner id and the work id; no body is sent.
		String params = "/workplace/del/" + loginPlayer.playerId +"/" + workId;
		super.requestData(params,null, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject result)
			{
				Log.i("Server_Hula", "PlayerDeleteWork:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerDeleteWork";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerDeleteWork:"+err.toString());	
			}
		});
	}
	
	/**
	 * 添加联系方式
	 * @param playerContact：联系方式描述列表
	 */
	public void PlayerAddContact(PlayerContactInfo playerContact)
	{
		// Needs a logged-in player, since the path takes its id.
		String params = "contact/add/" + loginPlayer.playerId;
		
		JSONObject contentjson = new JSONObject();
		
		try 
		{
			// Txt, Name and Des are sent only when non-empty, while PrivacyCode is always set from
			// openValue.
			if(playerContact.content != null && playerContact.content.length() > 0)
			{
				contentjson.put("Txt", playerContact.content);
			}
			
			if(playerContact.name != null && playerContact.name.length() > 0)
			{
				contentjson.put("Name", playerContact.name);
			}
			
			if(playerContact.desc != null && playerContact.desc.length() > 0)
			{
				contentjson.put("Des", playerContact.desc);
			}
			
			contentjson.put("PrivacyCode", playerContact.openValue);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerAddContact:"+result.toString());	
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerAddContact";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerAddContact:"+err.toString());	
			}
		});
	}
	
	/**
	 * 修改联系方式
	 * @param playerContact：联系方式列表
	 */
	public void PlayerUpdateContact(PlayerContactInfo playerContact)
	{
		// The path carries both the owner id and contactId, and the body has the same fields as
		// PlayerAddContact.
		String params = "contact/update/" + loginPlayer.playerId + "/" + playerContact.contactId;
		
		JSONObject contentjson = new JSONObject();
		
		try
		{
			if(playerContact.content != null && playerContact.content.length() > 0)
			{
				contentjson.put("Txt", playerContact.content);
			}
			
			if(playerContact.name != null && playerContact.name.length() > 0)
			{
				contentjson.put("Name", playerContact.name);
			}
		
			if(playerContact.desc != null && playerContact.desc.length() > 0)
			{
				contentjson.put("Des", playerContact.desc);
			}
			
			contentjson.put("PrivacyCode", playerContact.openValue);
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		super.requestData(params,contentjson, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerUpdateContact:"+result.toString());	
				try
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerUpdateContact";
					EventBus.getDefault().post(rst);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerUpdateContact:"+err.toString());	
			}
		});
	}
	
	/**
	 * 删除联系方式
	 * @param contactId 联系方式Id
	 */
	public void PlayerDeleteContact(String contactId)
	{
		// The path ends with the owner id and the contact id; no body is sent.
		String params = "contact/del/" + loginPlayer.playerId +"/" + contactId;
		
		super.requestData(params,null, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result)
			{
				Log.i("Server_Hula", "PlayerDeleteContact:"+result.toString());	
				
				try 
				{
					ResultInfo rst = new ResultInfo(result);
					rst.action = "PlayerDeleteContact";
					EventBus.getDefault().post(rst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String content, Throwable err)
			{
				Log.e("Server_Hula", "PlayerDeleteContact:"+err.toString());	
			}
		});
	}
	
	/**
	 * 房间中的玩家
	 * @param houseId：房间的ID
	 */
	public void PlayersInHouse(final String houseId)
	{
		JSONObject params = new JSONObject();
		
		try 
		{
			// PlyId is added only with a session, as in MayKnowPlayers.
			if(loginPlayer != null)
			{
				params.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			}
			
			// QueryKind 4 together with ActObjectID set to the house id is posted to the shared
			// list endpoint.
			params.put("QueryKind", 4);
			params.put("ActObjectID", houseId);
		
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		super.requestData("list",params, PlayerInterface.newPlayerService,"Post", new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray result)
			{
				Log.i("Server_Hula", "PlayersInHouse:"+result.toString());
				
				try
				{
					// houseId is also the identify value, so a subscriber can match the reply to
					// the house it asked about.
					QueryResult queryRst = new QueryResult(result,"queryPlayer", "PlayersInHouse",houseId);
					EventBus.getDefault().post(queryRst);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String errorString, Throwable err)
			{
				Log.e("Server_Hula", "PlayersInHouse:"+err.toString());	
			}
		});
	}
}
