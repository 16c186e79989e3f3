/*
 * Shows a sheet of picture sources (camera, gallery, cancel, and up to three extra actions named
 * by the caller) and returns the outcome through setResult. A camera shot is written to a
 * timestamped file whose path is held in capturePath between onClick and onActivityResult. If the
 * photo is rotated it is straightened, then either returned directly or handed to the clipping
 * screen. The gallery and clipping screens are started without a result request. Instead, this
 * activity listens for a local "closePicker" broadcast, which CloseReceiver turns into its result
 * before finishing. Result code 1 carries clip bytes or an extra action's label, and result code 2
 * carries an image list.
 */
package cm.cheer.hula.picturepicker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.utils.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends Activity implements View.OnClickListener {
	/**
	 * Absolute path of the file the camera is asked to write; set in onClick just before the
	 * camera starts and read back in onActivityResult, so it must stay set in between.
	 */
	private String capturePath = null;
	private CloseReceiver broadcastReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//检查首页是否存活
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_picture);
		// Full width but only as tall as the content, so the buttons sit as a sheet instead of
		// filling the screen.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		LogUtils.i("SelectPictureActivity开启");
		
		Button  captureBtn = (Button)findViewById(R.id.action_take_picture);
		captureBtn.setOnClickListener(this);
		Button pictureBtn = (Button)findViewById(R.id.action_select_picture);
		pictureBtn.setOnClickListener(this);
		Button cancelBtn = (Button)findViewById(R.id.action_cancel);
		cancelBtn.setOnClickListener(this);
		
		// Labels for the optional buttons: entries fill extraBtn1..3 in order, any beyond the
		// third are ignored, and a null or empty array leaves all three as the layout defines
		// them.
		String[] extraAction = this.getIntent().getStringArrayExtra("extraAction");
		Button extraBtn1 = (Button)findViewById(R.id.action_extra1);
		extraBtn1.setOnClickListener(this);
		
		Button extraBtn2 = (Button)findViewById(R.id.action_extra2);
		extraBtn2.setOnClickListener(this);
		
		Button extraBtn3 = (Button)findViewById(R.id.action_extra3);
		extraBtn3.setOnClickListener(this);
		
		if (extraAction != null && extraAction.length > 0){
			extraBtn1.setVisibility(View.VISIBLE);
			extraBtn1.setText(extraAction[0]);
			if (extraAction.length > 1){
				extraBtn2.setVisibility(View.VISIBLE);
				extraBtn2.setText(extraAction[1]);
			}
			if (extraAction.length > 2){
				extraBtn3.setVisibility(View.VISIBLE);
				extraBtn3.setText(extraAction[2]);
			}
		}
		
		//对应广播事件
		IntentFilter intentFilter = new IntentFilter("closePicker");
        broadcastReceiver = new CloseReceiver();
        // This registration is undone in onDestroy. A "closePicker" broadcast from a later screen
        // closes this picker and hands its result back; being local, only this app can send it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
		
	}
	
	/**
	 * 关闭广播Receiver
	 *
	 */
	public  class CloseReceiver  extends BroadcastReceiver {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
		     // Clip bytes take priority: "clip_data" gives result 1, otherwise a non-empty
		     // "image_list" gives result 2, and with neither no result is set but the picker still
		     // closes. The broadcast intent itself becomes the result data.
		     byte[] bitmapByte = intent.getByteArrayExtra("clip_data");
		     List<ImageItem> imgAry = (List<ImageItem>)intent.getSerializableExtra("image_list");
		     
		     if (bitmapByte != null){
		    	 SelectPictureActivity.this.setResult(1, intent);
		     }
		     else if (imgAry != null && imgAry.size() > 0){
		    	 SelectPictureActivity.this.setResult(2, intent);
		     }
	         finish();
	         overridePendingTransition(0, R.anim.push_buttom_out);
		}
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
	
	/**
	 * 触摸事件为完全拦截
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
	    // Every touch that reaches the activity itself is reported as handled, so taps on empty
	    // areas of the sheet do nothing.
	    return true;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照得到图像时
				// When the photo was taken rotated (degree above zero), the file is decoded,
				// rotated and written back to the same path, so later steps read an upright image.
				int degree = HulaUtil.getBitmapDegree(capturePath);
				if (degree > 0){
					//将图片按照指定的角度进行旋转
		            Bitmap bitmap = HulaUtil.rotateBitmapByDegree(BitmapFactory.decodeFile(capturePath), degree);
		            //将旋转后的图片保存到指定的路径
		            HulaUtil.saveBitmapToPath(bitmap, capturePath);
				}
				
            	// Two or more cut sizes mean the photo must be cropped, so the clipping screen
            	// gets the path and sizes and this activity stays open until the closePicker
            	// broadcast. Otherwise the photo is wrapped as a one-item image list and returned
            	// at once with result 2.
            	int[] sizeAry = this.getIntent().getIntArrayExtra("cutSize");
            	if (sizeAry != null && sizeAry.length > 1){
    		        Intent intent = new Intent(this, ClipPictureActivity.class);
    				intent.putExtra("clip_path", this.capturePath);
    				intent.putExtra("cutSize", sizeAry);
    				this.startActivity(intent);
            	}
            	else{
            		List<ImageItem> imgAry = new ArrayList<ImageItem>();
            		ImageItem item = new ImageItem();
            		item.sourcePath = capturePath;
            		imgAry.add(item);
            		
            		Intent intent = new Intent();
            		intent.putExtra("image_list", (Serializable)imgAry);
                    SelectPictureActivity.this.setResult(2, intent);
                    finish();
            	}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view){
		if (view.getId() == R.id.action_take_picture){
			//从照相机获取图片
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //保存图像
            File vFile = new File(Environment.getExternalStorageDirectory() +"/DCIM/Camera/", String.valueOf(System.currentTimeMillis()) + ".jpg");
            if(!vFile.exists()) { 
                File vDirPath = vFile.getParentFile();
                vDirPath.mkdirs(); 
            }
           else{ 
                if(vFile.exists()){ 
                    vFile.delete();
                } 
            }
            capturePath = vFile.getPath();
            Uri cameraUri = Uri.fromFile(vFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(openCameraIntent, 1);
		}
		else if (view.getId() == R.id.action_select_picture){
			 Intent intent = new Intent(this, ImageBucketChooseActivity.class);
			 // selectMode and cutSize are copied straight from this activity's own intent, so
			 // cropping and select mode follow the original caller's request.
			 intent.putExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
			 intent.putExtra("selectMode", this.getIntent().getBooleanExtra("selectMode", false));
			 intent.putExtra("cutSize", this.getIntent().getIntArrayExtra("cutSize"));
			 this.startActivity(intent);
		}
		else if (view.getId() == R.id.action_cancel){
			finish();
            overridePendingTransition(0, R.anim.push_buttom_out);
		}
		else if (view instanceof Button && view.getId() != R.id.action_cancel){
			Button extraBtn = (Button)view;	
			Intent intent = this.getIntent();
			intent.putExtra("action", extraBtn.getText().toString());
    		this.setResult(1, intent);
			this.finish();
		}
	}
}
