/*
 * Plain holder of default share address, picture URL, title and description text.
 */
package cm.cheer.hula.server;

public class APPInfo extends BaseInfo {
	public String shareAddress = "http://www.sportsapp.example/",picUrl = "http://www.sportsapp.example/resources/logo-share.jpg",
			title = "来呼拉圈，运动不缺伴",
			desc = "每个人开始运动的理由千差万别，不再运动的理由却总是一个“没人陪”。来呼拉圈，运动不缺伴：发现、分享、畅聊、够玩";
	
}
