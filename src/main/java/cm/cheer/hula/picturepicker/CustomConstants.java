/*
 * Picker constants; MAX_IMAGE_SIZE is the default pick limit when the intent gives none.
 */
package cm.cheer.hula.picturepicker;

/** 常用常量配置 */
public class CustomConstants {
	/**
	 * 一次最多可以挑选的图片数量
	 */
	public static final int MAX_IMAGE_SIZE = 9;

	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

	public static final String APPLICATION_NAME = "myApp";
}
