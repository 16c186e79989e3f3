/*
 * One album: its name, photo list, a separately kept display count, and a selected flag.
 */
package cm.cheer.hula.picturepicker;

import java.util.List;

/**
 * 相册对象
 * 
 * */
public class ImageBucket {
	public int count = 0; // 相册里照片数量（用于显示）
	public String bucketName; // 相册名
	public boolean selected = false; // 是否已被选中
	public List<ImageItem> imageList; // 相册里照片对象列表
}
