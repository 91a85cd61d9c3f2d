/*
 * Lets the user pick a square region of a stored image and saves it as a PNG. onCreate checks the
 * passed ImageItem, then initView measures the screen's short side, setupView sizes the frame,
 * loads a downsampled bitmap and staggers the entrance animations, and initListeners wires the
 * buttons. On confirm, getPicName sets bitmapPath, the clipped bitmap is scaled to cutWidth and
 * written there, and the path is returned as the result. A failed write calls fail to restore the
 * buttons.
 */
package com.zalratec.cut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.Constants;
import com.raldero.app.R;
import com.zalratec.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicCutActivity extends Activity {

	private ClipSquareImageView civ;

	private TextView range;
	private Button cut_finish_btn;// 选好了
	private Button cut_cancel_btn;// 取消
	private RelativeLayout cut_pic_range_rl;// 底部操作区域
	private LinearLayout cut_btns_ll;// 结束和取消
	private LinearLayout waiting_ll;// 等待动画

	private int shortSide;
	/**
	 * Overridden by the "cutWidth" extra; the saved image is always cutWidth by cutWidth pixels.
	 */
	private int cutWidth = 250;//截图出来的宽

	private ImageItem imageItem;
	private String bitmapName;
	private String bitmapPath;
	private String action = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_activity_cut);
		Bundle extras = getIntent().getExtras();
		imageItem = (ImageItem) extras.getSerializable("image");
		// finish() does not end onCreate, so the else branch is what keeps the views and listeners
		// from being set up when the image is missing.
		if(imageItem == null || !new File(imageItem.imagePath).exists()){
			Toast.makeText(this, "选择照片失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			cutWidth = getIntent().getIntExtra("cutWidth", 250);
			initView();// 初始化控件
			setupView();// 设置数据
			initListeners();// 设置监听
		} 
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		/** 图片操作 */
		civ = (ClipSquareImageView) findViewById(R.id.civ);
		range = (TextView) findViewById(R.id.range);
		cut_finish_btn = (Button) findViewById(R.id.cut_finish_btn);
		cut_cancel_btn = (Button) findViewById(R.id.cut_cancel_btn);
		cut_pic_range_rl = (RelativeLayout) findViewById(R.id.cut_pic_range_rl);
		cut_btns_ll = (LinearLayout) findViewById(R.id.cut_btns_ll);
		waiting_ll = (LinearLayout) findViewById(R.id.waiting_ll);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// For a 1080x1920 screen this is 1080, so the layout works the same in either orientation.
		shortSide = (width > height?height:width);
	}

	/**
	 * 根据数据设置界面
	 */
	private void setupView() { 
		cut_cancel_btn.setText("取消");
		ViewGroup.LayoutParams lp = range.getLayoutParams();
		// With shortSide 1080 the frame is 864 px and the border distance below is 108, so the
		// frame plus a border on each side spans the full 1080.
		lp.width = shortSide * 4 / 5;
		lp.height = shortSide * 4 / 5;
		range.setLayoutParams(lp);
		civ.setBorderdistance(shortSide / 10); 
		civ.setImageBitmap(getimage(imageItem.imagePath));
		
		// The image fades in first, at 500 ms for 200 ms. This area follows at 700 ms for 600 ms,
		// and the buttons slide in last, at 1000 ms.
		AlphaAnimation rangeFadeIn = new AlphaAnimation(0, 1);
		rangeFadeIn.setStartOffset(700);
		rangeFadeIn.setDuration(600);
		cut_pic_range_rl.startAnimation(rangeFadeIn);
		
		AlphaAnimation imageFadeIn = new AlphaAnimation(0, 1);
		imageFadeIn.setStartOffset(500);
		imageFadeIn.setDuration(200);
		civ.startAnimation(imageFadeIn);
		
		// The Y offset runs from 1.0 to 0.0 of the view's own height, so the buttons rise from
		// just below their final place.
		TranslateAnimation aniTran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
	
		aniTran.setStartOffset(1000);
		aniTran.setDuration(300);
		cut_btns_ll.startAnimation(aniTran);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		cut_finish_btn.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) { 
				// Disabling the button stops a second tap from writing a second file while this
				// one is saved; fail() enables it again.
				cut_finish_btn.setEnabled(false);
				waiting_ll.setVisibility(View.VISIBLE);
				
				try {
					// Must run before the write, since it sets bitmapPath and creates the
					// directory.
					getPicName();
					Bitmap bitmap =  Bitmap.createScaledBitmap(civ.clip(), cutWidth, cutWidth, true);
					// Try-with-resources closes the stream even when compress or flush throws. The
					// quality value has no effect for lossless PNG.
					try (FileOutputStream out_small = new FileOutputStream(bitmapPath)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out_small);
						out_small.flush();
					}
					Intent data = new Intent();
					// The result holds the saved file path as a String under the same "image" key
					// that brought the ImageItem in.
					data.putExtra("image", bitmapPath);
					
					setResult(RESULT_OK, data); 
					finish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fail();
				} catch (IOException e) {
					e.printStackTrace();
					fail();
				}
				
			}
		});
		cut_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * Undoes the waiting state set by the finish button so the user can retry.
	 */
	protected void fail() {
		waiting_ll.setVisibility(View.GONE);
		cut_finish_btn.setEnabled(true);
		Toast.makeText(PicCutActivity.this, "截取失败", Toast.LENGTH_SHORT).show();
	
	}

	/**
	 * 生成文件名
	 */
	protected void getPicName() {
		if(action != null && action.equals("cover")){
			 
		}
		// The name is the current time in milliseconds, and ".png" is appended below.
		bitmapName = "" + System.currentTimeMillis();
		
		File dir = new File(Constants.IMGE_PATH_SDCARD + File.separator);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		File noMediaDir = new File(Constants.IMGE_PATH_SDCARD + File.separator + ".nomedia");
		if(!noMediaDir.exists()){
			noMediaDir.mkdirs();
		}
		
		bitmapPath = Constants.IMGE_PATH_SDCARD + bitmapName + ".png";
		
	}


	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}
	 /**
	  * Decodes in two passes, first reading only the dimensions and then the pixels with a sample
	  * size, which limits the memory used by large photos.
	  */
	 private Bitmap getimage(String srcPath) {
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        //只读取图片尺寸，把options.inJustDecodeBounds 设为true
	        newOpts.inJustDecodeBounds = true;
	        // With inJustDecodeBounds set, only outWidth and outHeight are filled in.
	        BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
	      
	        newOpts.inJustDecodeBounds = false;
	        int w = newOpts.outWidth;
	        int h = newOpts.outHeight;
	        float hh = 500;//这里设置高度为500f
	        float ww = 500;//这里设置宽度为500f
	        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	        int sampleSize = 1;//sampleSize=1表示不缩放
	        // Scale down only when the shorter side exceeds 500 px, e.g. 3000x2000 gives 2000/500
	        // = 4 and a decode of about 750x500. A square image scales by its width.
	        if (w <= h && w > ww) {//如果宽度较小，根据宽度固定大小缩放
	            sampleSize = (int) (newOpts.outWidth / ww);
	        } else if (w > h && h > hh) {//如果高度较小，根据高度固定大小缩放
	            sampleSize = (int) (newOpts.outHeight / hh);
	        }
	        if (sampleSize <= 0) sampleSize = 1;
	        // The decoder rounds this down to a power of two, so a computed 3 decodes at 1/2 scale
	        // and 4 stays at 1/4.
	        newOpts.inSampleSize = sampleSize;//设置缩放比例
	        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
	        return BitmapFactory.decodeFile(srcPath, newOpts);
	    }
}
