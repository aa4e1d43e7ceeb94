package cn.calnotra.multimediaimage;

/**
 * 相册目录
 * 
 * One folder (MediaStore bucket) of device images: its display name, which is also the key of
 * PhoneImageData's per-folder maps, and the path of its cover, the newest image in it.
 */
public class ImageCatalogBean {

	/** 目录名称 */
	public String mFileName;

	/** 封面图片路径 */
	public String mImagePath;

	public ImageCatalogBean() {
	}
}
