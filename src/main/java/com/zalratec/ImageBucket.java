/*
 * One album: its name, a count, its ordered image ids and an id-to-item map.
 */
package com.zalratec;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
 
	public ArrayList<String> idList ;
	public  HashMap<String,ImageItem> imageMap;
}
