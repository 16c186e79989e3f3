package cm.cheer.hula.player;

// 用来记录通讯录的结果信息
public class ContactBean {
	// 联系人的拼音名称
	public String pinyin;
	// 联系人电话号码格式化
	public String formattedNumber;
	// 联系人姓名   
	public String displayName;
	// 联系人电话  
    public String phoneNum;
    // 联系人排序关键字
    public String sortKey;
    
    // 联系人ID
    public int contactId;    
    // Photo ID
    public Long photoId;
    // Look UP Key
    public String lookUpKey;
    
    // 联系人玩家是否已经被选择
    public int selected = 0;
}
