/*
 * One picture: its id, thumbnail and source file paths, and a selection flag; it is serializable
 * so lists of it can travel as intent extras.
 */
package cm.cheer.hula.picturepicker;

import java.io.Serializable;

/**
 * 图片类
 * 
 * */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;

	public String imageId;// 图片唯一编号
	public String thumbnailPath;// 缩略图文件
	public String sourcePath;// 源文件
	public boolean isSelected = false; // 是否已被选中
}
