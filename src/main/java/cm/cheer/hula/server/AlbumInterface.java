/*
 * Album and photo operations against the "file/photo" service, each reporting its outcome over
 * EventBus. List calls post typed arrays (AlbumInfo[] or PhotoInfo[]), so subscribers receive them
 * by array type. Create, update, delete and cover calls post a ResultInfo tagged with the method
 * name in action. The detail call posts a single PhotoInfo. Request bodies are JSON objects or
 * arrays built from the model fields before the call, and the inherited requestData sends them.
 * Replies arrive asynchronously, and failures are only logged.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") 
public class AlbumInterface extends BaseInterface {
	/**
	 * Every path below is relative to this service, so album calls add an "album/" prefix while
	 * photo calls do not.
	 */
	private final static String newAlbumService = "file/photo";
	static volatile AlbumInterface defaultInstance;
	
	public static BaseInterface getDefault() {
		return getDefault_2();
	}
	
	/**
	 * Double-checked lazy creation of the shared instance, with the volatile field making the
	 * finished object visible across threads.
	 */
	public static AlbumInterface getDefault_2() {
	    if (defaultInstance == null) {
	    	synchronized (HouseInterface.class) {
		        if (defaultInstance == null) {
		        	defaultInstance = new AlbumInterface();
		        }
	      	}
	    }
	    return defaultInstance;
	}
	
	/**
	 * 获取某个对象的相册列表
	 * 弹出AlbumInfo[]
	 */
	public void GetAlbumList(final String objectId,int pageSize,int pageIndex) {
		// Page size and index become path segments; for example, objectId "a", size 20 and index 1
		// give "album/list/a/20/1".
		super.requestData("album/list/" + objectId + "/" + pageSize + "/" + pageIndex, null, 
				newAlbumService, "Get", new JsonHttpResponseHandler() {
		    // The JSONArray overload is overridden because the list comes back as a JSON array,
		    // not an object.
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		    	android.util.Log.i("Server_Hula", "GetAlbumList:" + response.toString());
		    	// The array is sized to the reply; an element that fails to parse leaves a null
		    	// slot, so subscribers must skip null entries.
		    	AlbumInfo[] albumAry = new AlbumInfo[response.length()];
		    	JSONObject jsonObject = null;
		    	for (int i = 0;i < response.length();i++) {
		    		try {
						jsonObject = response.getJSONObject(i);
						AlbumInfo aItem = new AlbumInfo(jsonObject);
						albumAry[i] = aItem;
		    		} catch (JSONException e) {
						e.printStackTrace();
		    		}
		    	}
		    	
		    	// The array is posted even when empty, so an empty page still reaches subscribers
		    	// as a zero-length AlbumInfo[].
		    	EventBus.getDefault().post(albumAry);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "GetAlbumList:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 创建相册
	 * 弹出：ResultInfo
	 */
	public void AddAlbum(AlbumInfo album) {
		JSONObject contentjson=new JSONObject();
		try {
			// org.json's put removes the key when the value is null, so a null field is simply
			// left out of the body.
			contentjson.put("AlbumName", album.albumName);
			contentjson.put("Description", album.desc);
			contentjson.put("PrivacyCode", album.openType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		super.requestData("album/add", contentjson, newAlbumService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "AddAlbum:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "AddAlbum";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}	    	
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "AddAlbum:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 修改相册
	 * 弹出：ResultInfo
	 */
	public void UpdateAlbum(AlbumInfo album) {
		JSONObject contentjson=new JSONObject();
		try {
			contentjson.put("AlbumName", album.albumName);
			contentjson.put("Description", album.desc);
			contentjson.put("PrivacyCode", album.openType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Takes the same body as AddAlbum, with the album's id in the path to select which album
		// changes.
		super.requestData("album/update/" + album.albumId, contentjson, newAlbumService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "UpdateAlbum:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "UpdateAlbum";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "UpdateAlbum:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 删除相册
	 * 弹出：ResultInfo
	 */
	public void DeleteAlbum(String albumId) {
		super.requestData("album/del/" + albumId, null, 
				newAlbumService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "DeleteAlbum:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteAlbum";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "DeleteAlbum:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 获取照片列表
	 * 弹出PhotoInfo[]
	 */
	public void GetPhotoList(String albumId,int pageSize,int pageIndex) {
		// Photo lists use "list/<album id>/<size>/<index>" directly under the service, with no
		// "album/" prefix.
		super.requestData("list/" + albumId + "/" + pageSize + "/" + pageIndex, null, 
				newAlbumService, "Get", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		    	android.util.Log.i("Server_Hula", "GetPhotoList:" + response.toString());
		    	PhotoInfo[] photoAry = new PhotoInfo[response.length()];
		    	JSONObject jsonObject = null;
		    	for (int i = 0;i < response.length();i++) {
		    		try {
						jsonObject = response.getJSONObject(i);
						PhotoInfo aItem = new PhotoInfo(jsonObject);
						photoAry[i] = aItem;
		    		} catch (JSONException e) {
						e.printStackTrace();
		    		}
		    	}
		    	EventBus.getDefault().post(photoAry);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "GetPhotoList:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 向相册中添加多张照片
	 * 弹出：ResultInfo
	 */
	public void AddPhotosToAlbum(ArrayList<PhotoInfo> photoAry,String albumId) {
		// Builds one JSON object per photo, each repeating the target album id, with width and
		// height sent as decimal strings; for example, two photos give a two-element array.
		JSONArray photoJsonAry = new JSONArray();
		for(PhotoInfo photo:photoAry) {
			JSONObject photoJson = new JSONObject();
			try {
				photoJson.put("PicPath", photo.picUrl);
				photoJson.put("AlbumId", albumId);
				photoJson.put("PicWidth", Integer.toString(photo.width));
				photoJson.put("PicHeight", Integer.toString(photo.height));
				// The object is appended last, so a photo whose fields fail to put is left out of
				// the array rather than sent half-filled.
				photoJsonAry.put(photoJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// An empty list still sends an empty array.
		super.requestData("add", photoJsonAry, newAlbumService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "AddPhotosToAlbum:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "AddPhotosToAlbum";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "AddPhotosToAlbum:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 编辑具体照片详情
	 * 弹出：ResultInfo
	 */
	public void UpdatePhoto(PhotoInfo photo) {
		JSONObject contentjson=new JSONObject();
		try {
			contentjson.put("PicPath", photo.picUrl);
			contentjson.put("AlbumId", photo.albumId);
			contentjson.put("PicWidth", Integer.toString(photo.width));
			contentjson.put("PicHeigth", Integer.toString(photo.height));
			// The optional fields are added only when non-empty, so desc, captureAddress, people
			// and openValue must not be null.
			if(photo.desc.length()>0)
				contentjson.put("Description", photo.desc);
			
			if(photo.captureAddress.length()>0)
				contentjson.put("ShootAddress", photo.captureAddress);
			
			if(photo.people.length()>0)
				contentjson.put("Players", photo.people);
			
			// The capture time is sent at minute precision, "yyyy-MM-dd HH:mm", and is left out
			// when null.
			if(photo.captureDate!=null)
				contentjson.put("ShootTime",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(photo.captureDate));
			
			if(photo.openValue.length()>0)
				contentjson.put("PrivacyCode", photo.openValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		super.requestData("update/" + photo.photoId, contentjson, newAlbumService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "UpdatePhoto:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "UpdatePhoto";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "UpdatePhoto:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 获取照片具体详情
	 * 弹出：PhotoInfo
	 */
	public void PhotoDetail(String photoId,String playerId) {
		// The path is just "<photo id>/<player id>" under the service; the reply is one JSON
		// object rather than a ResultInfo.
		super.requestData(photoId + "/" + playerId, null, newAlbumService, "Get", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "PhotoDetail:" + response.toString());
		    	try {
		    		// Posts the parsed PhotoInfo itself, so subscribers receive it by type, with
		    		// no action tag.
		    		PhotoInfo photo = new PhotoInfo(response);
		    		EventBus.getDefault().post(photo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "PhotoDetail:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 删除照片
	 * 弹出：ResultInfo
	 */
	public void DeletePhoto(String photoId) {
		// Deletes by id in the path alone; no body is sent.
		super.requestData("del/" + photoId, null, newAlbumService, "Post", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "DeletePhoto:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeletePhoto";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}						
				
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "DeletePhoto:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 将某照片设置为相册封面
	 * 弹出：ResultInfo
	 */
	public void SetAlbumCover(String photoId,String albumId) {
		// Shares the "album/update/" prefix with UpdateAlbum but adds a photo id segment and sends
		// no body.
		super.requestData("album/update/" + albumId + "/" + photoId, null, newAlbumService, "Post", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "SetAlbumCover:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "SetAlbumCover";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}						
				
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "SetAlbumCover:" + throwable.toString());
		    }
		});
	}
	
}
