/*
 * One photo: its id, plus file names and paths for its thumbnail and full image.
 */
package com.zalratec;

import com.base.bean.BaseJsonResult;

public class ImageItem extends BaseJsonResult {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;//图片的路径
	public String imageName;
	public String thumbnailName;
}
