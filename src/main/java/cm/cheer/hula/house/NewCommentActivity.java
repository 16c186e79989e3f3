/*
 * Screen for writing a review of the house held in the shared IntentData holder, with a five-level
 * rating row, a picture strip, three switches and a text box. onCreate builds the rating row and
 * the picture strip, and onActivityResult adds pictures returned by the picker and rebuilds the
 * strip. rightAction checks that the text has at least 20 characters. With no pictures it posts
 * the comment at once; otherwise it uploads them first, and onEventMainThread posts the comment
 * with the uploaded photos. Both paths finish the activity right after the post call.
 */
package cm.cheer.hula.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SlideSwitch;
import cm.cheer.hula.picturepicker.ImageDisplayer;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.CommentInterfacce;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;
import java.util.List;

//
// 新评价
//
public class NewCommentActivity extends BaseActivity implements SlideSwitch.OnSwitchChangedListener{
	/**
	 * Set once in onCreate; when it is null, onCreate sets up no title, rating row, picture strip
	 * or switches.
	 */
	private HouseInfo detailHouse = null; //待点评的房源
	/**
	 * Rating from 1 to 5; index i of the two icon arrays belongs to rating i+1. The default of 5
	 * makes the last label start highlighted.
	 */
	private int selectLevel = 5;  //选择的评价星级

	private int[] normalLevelIconAry = new int[]{R.drawable.level1_normal,R.drawable.level2_normal,R.drawable.level3_normal,R.drawable.level4_normal,R.drawable.level5_normal}; //未选中时的图标
	private int[] selectLevelIconAry = new int[]{R.drawable.level1_select,R.drawable.level2_select,R.drawable.level3_select,R.drawable.level4_select,R.drawable.level5_select}; //选中时的图标
	/**
	 * Grows with every picker return and shrinks on delete; its order gives the tile order and the
	 * order of the upload paths.
	 */
	private ArrayList<ImageItem> selectPicAry = new ArrayList<ImageItem>(); //选择的图片

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The shared holder is read and then cleared, so the house object is not left there for a
        // later screen.
        detailHouse = (HouseInfo)IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();

		if ( detailHouse!=null )
		{

            setTitle("发表评价");
            setTitleLeftButton(null,"取消");
            setTitleRightButton(null,"发表");

			final LinearLayout levelContainer = (LinearLayout)findViewById(R.id.levelContainer);

			//
			// 星级选择按钮
			//
			String[] levelStrAry = new String[]{"不满意","很一般","一般","满意","很满意"};
			// One label per rating, where label i stands for rating i+1; for example, index 3 is
			// rating 4.
			for(int i=0; i<levelStrAry.length; i++)
			{
				TextView textView = new TextView(this);
				textView.setTextColor(getResources().getColor(R.color.extra_text));
				textView.setTextSize(14);
				textView.setText(levelStrAry[i]);
				textView.setGravity(Gravity.CENTER);

				if (i+1==selectLevel)
					textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(selectLevelIconAry[i]), null, null);
				else
					textView.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(normalLevelIconAry[i]), null, null);


				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(HulaUtil.dip2px(NewCommentActivity.this, 50), ViewGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				params.gravity = Gravity.CENTER_VERTICAL;
				levelContainer.addView(textView,params);

				// Final copy of the rating for this label, captured by the click listener below.
				final int curLevel = i+1;
				textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectLevel = curLevel;

						// Repaints every label. Child index i maps to rating i+1 only because
						// levelContainer holds just these labels, in the order they were added.
						for(int i=0; i<levelContainer.getChildCount(); i++)
						{
						  if (levelContainer.getChildAt(i) instanceof TextView)
						  {
							  TextView textView = (TextView)levelContainer.getChildAt(i);
							  if (i+1==selectLevel)
								  textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(selectLevelIconAry[i]), null, null);
							  else
								  textView.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(normalLevelIconAry[i]), null, null);
						  }
						}
					}
				});
				
			}


			//
			// 选择图片
			//
			showSelectPictures();

			// Switches that start on are set with setStatus(true); the anonymous switch keeps its
			// default.
			SlideSwitch s2 = (SlideSwitch) findViewById(R.id.promisSwitch);
			s2.setStatus(true);
			s2.setOnSwitchChangedListener(this);

			//
			//匿名
			//
			SlideSwitch s1 = (SlideSwitch) findViewById(R.id.anymousSwitch);
			s1.setOnSwitchChangedListener(this);

			//
			//同步发表
			//
			SlideSwitch s3 = (SlideSwitch) findViewById(R.id.postSwitch);
			s3.setStatus(true);
			s3.setOnSwitchChangedListener(this);
		}
	}
	
	
	@Override
	public View getContentView()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the content container as parent for layout params but not attached here.
		View retView = inflater.inflate(R.layout.activity_new_comment, getContentContainer(),false);   
        return retView;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 2 is handled, and the request code is not checked. Returned items are
		// appended, so pictures from several picker visits pile up, including repeats.
		if (resultCode==2)  
		{
			List<ImageItem> selectAry = (List<ImageItem>)data.getSerializableExtra("image_list");
			selectPicAry.addAll(selectAry);
			showSelectPictures();
		}
	}

	
	// 显示已选择的图片
	private void showSelectPictures()
	{
		LinearLayout picContainer = (LinearLayout)findViewById(R.id.pictureContainer);
		picContainer.removeAllViews();
		// Runs size+1 times; the extra last pass builds the add tile. With 2 pictures this gives
		// three tiles: two thumbnails, then the add button.
		for(int i=0; i<selectPicAry.size()+1; i++)
		{
			RelativeLayout itemView = new RelativeLayout(this);
			ImageView imgView = new ImageView(this);

			int w = 68; int h = 68;
			if (i<selectPicAry.size())  //现有图片
			{
				//显示图片
				final ImageItem image = selectPicAry.get(i);
				Bitmap bitmap = null;
				if(image.thumbnailPath != null && image.thumbnailPath.length() > 0) //如果有缩略图，加载缩略图
				{
					// Decoded to the tile size, dip2px of 68+5 = 73dp.
					bitmap = ImageDisplayer.decodeFile(image.thumbnailPath, HulaUtil.dip2px(NewCommentActivity.this, w+5));
				}
				else  //没有缩略图时，加载原图
				{
					bitmap = ImageDisplayer.decodeFile(image.sourcePath, HulaUtil.dip2px(NewCommentActivity.this, w+5));
				}

				imgView.setImageBitmap(bitmap);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else { //没有图片来占位，显示添加图片的图标
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
				imgView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(NewCommentActivity.this, SelectPictureActivity.class);
						intent.putExtra("selectMode", true);
						// Request code 1; onActivityResult ignores it and checks only the result
						// code.
						startActivityForResult(intent,1);
					}
				});
			}

			//删除图片按钮
			itemView.addView(imgView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (i<selectPicAry.size())  //现有图片
			{
				ImageButton deleteBtn = new ImageButton(this);
				deleteBtn.setBackgroundColor(getResources().getColor(R.color.clear));
				deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.delete_pic));
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(40, 40);
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				itemView.addView(deleteBtn,btnParams);
				HulaUtil.addDeleteLabel(this, itemView);

				// The item itself is captured, so the delete listener removes it by object rather
				// than by a position that changes on each rebuild.
				final ImageItem image = selectPicAry.get(i);

				//删除图片
				deleteBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectPicAry.remove(image);
						showSelectPictures();
					}
				});
			}

			// Each tile is 73dp square. Margins are raw pixels, and only the last (add) tile gets
			// a right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(HulaUtil.dip2px(NewCommentActivity.this, w+5), HulaUtil.dip2px(NewCommentActivity.this, h+5));
			params.leftMargin = 20;
			if (i==selectPicAry.size())
				params.rightMargin = 20;
			params.gravity = Gravity.CENTER_VERTICAL;
			picContainer.addView(itemView,params);
		}

	}


	@Override
	public void rightAction()
	{
		//检查输入数据
		EditText commentEditor = (EditText)findViewById(R.id.commentEditor);
		// Fewer than 20 characters shows a toast and stops, so nothing is posted or uploaded.
		if (commentEditor.getText().length()<20)
		{
			Toast.makeText(NewCommentActivity.this, "请输入20字以上的评价", Toast.LENGTH_SHORT).show();
			return;
		}

		//有图片时先上传图片
		if (selectPicAry.size()>0)
		{
			// The waiting indicator stays up until onEventMainThread receives the upload result
			// and hides it.
			showWaiting();

			ArrayList<String> pathAry = new ArrayList<String>();
			for (ImageItem picture:selectPicAry)
				pathAry.add(picture.sourcePath);
			// Full source paths are uploaded, not thumbnails. The "commentPictures" tag is what
			// onEventMainThread matches to recognise this upload.
			BaseInterface.uploadFile(pathAry, detailHouse, "commentPictures");
		}else{
			//发表评价
			SlideSwitch anymousSwitch = (SlideSwitch) findViewById(R.id.anymousSwitch);
			SlideSwitch postSwitch = (SlideSwitch) findViewById(R.id.postSwitch);
			// Without pictures the photo list is null. The activity finishes without waiting for
			// the post result.
			CommentInterfacce.getDefault_2().AddComment(detailHouse.houseId, commentEditor.getText().toString(), selectLevel,
					anymousSwitch.getStatus(), postSwitch.getStatus(), null, null);
			this.finish();
		}
	}

    @Override  
    public void onSwitchChanged(SlideSwitch obj, boolean status)  
    {  
    }


	/**
	 * Ignores any result whose mainType is not "uploadFile" or whose identify is not
	 * "commentPictures".
	 */
	public void onEventMainThread(QueryResult result)
	{
        if (result.mainType.equals("uploadFile") && result.identify.equals("commentPictures"))
        {
			hideWaiting();

			ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>)result.resultAry;

			ArrayList<PhotoInfo> picAry = new ArrayList<PhotoInfo>();
			// Builds one PhotoInfo per returned entry, keeping the server's order.
			for (ResultInfo info:resultAry)
			{
				PhotoInfo pic = new PhotoInfo();
				pic.picUrl = info.resultStr;
				pic.width = info.picWidth;
				pic.height = info.picHeight;
				picAry.add(pic);
			}

			//添加评价
			EditText commentEditor = (EditText)findViewById(R.id.commentEditor);
			SlideSwitch anymousSwitch = (SlideSwitch) findViewById(R.id.anymousSwitch);
			SlideSwitch postSwitch = (SlideSwitch) findViewById(R.id.postSwitch);
			// Same call as the no-picture path in rightAction, except that it passes the uploaded
			// photo list.
			CommentInterfacce.getDefault_2().AddComment(detailHouse.houseId, commentEditor.getText().toString(), selectLevel,
					anymousSwitch.getStatus(), postSwitch.getStatus(), null, picAry);
			this.finish();

		}
	}

}
