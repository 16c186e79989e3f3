/*
 * Keeps one lazily created LocalInfo instance, shared across the app, plus string constants naming
 * shared app data entries, such as the data file, the previous version, the subscription update
 * time, the selected server and the user info.
 */
package cm.cheer.hula.common;

public class LocalInfo {
	static volatile LocalInfo defaultInstance;
	
	public static LocalInfo getDefault() {   
        // Double-checked locking: only the first callers take the lock, and the volatile field
        // lets other threads see the instance once it is assigned.
        if (defaultInstance == null) {   
	        synchronized (LocalInfo.class) {   
	            if (defaultInstance == null) {   
	            	defaultInstance = new LocalInfo();   
	            }   
	        }   
        }
        return defaultInstance;   
    }
    
    //应用内共享数据名
	public final static String localPath = "userdata";       //保存数据的文件名
	public final static String previousVersion = "preVer";   //之前的版本
	public final static String subUpdateTime = "subUdpateTime"; //更新订阅时间
	public final static String selectServerUrl = "selectServer"; //选择连接的服务器地址
	public final static String userInfo = "userinfo";
	
}
