package cm.cheer.hula.photo;

/**
 * 照片隐私码
 * 
 * */
public enum PhotoPrivacyCode {
	/**
	 * Values run from widest visibility (Open) to narrowest (Owner).
	 */
	Open, // 公开
	Internal, // 对内
	Owner;// 仅仅自己可查
}
