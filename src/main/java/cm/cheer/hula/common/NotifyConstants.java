/*
 * Defines string identifiers for app-wide notifications: user login and logout, registration
 * success, an added friend request and a team request.
 */
package cm.cheer.hula.common;

public class NotifyConstants {
	//定义通知
	public static final String NOTIFY_USER_LOGIN = "ntfUserLogin";
	public static final String NOTIFY_USER_LOGOUT = "ntfUserLogout";
	public static final String NOTIFY_REGISTER_SUCCESS = "ntfRegisterSuccess";
	public static final String NOTIFY_ADD_REQUEST = "ntfaddFriendRequest";
	public static final String NOTIFY_REQUEST_TEAM = "ntfRequestTeam";
}
