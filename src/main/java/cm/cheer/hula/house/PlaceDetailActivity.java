/*
 * Fills the court detail screen once, in onCreate, from the PlaceInfo taken off the shared
 * IntentData slot. With none, the layout stays empty. Optional parts hide themselves: the header
 * price when it is not positive, the description when empty, and the picture strip and price list
 * when their arrays are null. Thumbnails are built in code, and each opens PicturePreviewActivity
 * on the whole picture list at its own index. Price rows are inflated from list_item_place_price.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.photo.PicturePreviewActivity;
import cm.cheer.hula.server.PlaceInfo;
import cm.cheer.hula.server.PriceInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

/**
 * Details of one court (PlaceInfo), handed over by PlaceFragment through IntentData: cover, logo,
 * name, count, price, description, pictures and prices.
 */
public class PlaceDetailActivity extends BaseActivity {

	private PlaceInfo detailPlace = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// IntentData is one shared slot, so it is cleared right after reading.
		detailPlace = (PlaceInfo) IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();
		// Returning leaves the inflated layout with its default content, and no field below is
		// touched.
		if (detailPlace == null) {
			return;
		}

		this.setTitle(detailPlace.name);

		ImageView coverView = (ImageView) findViewById(R.id.placeCover);
		// The cover always loads and shows cover_house while loading, on failure or for an empty
		// URL. The logo below loads only when it has a URL.
		DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cover_house)
				.showImageOnFail(R.drawable.cover_house)
				.showImageForEmptyUri(R.drawable.cover_house)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(detailPlace.coverUrl, coverView, coverOptions);

		RoundImageView logoView = (RoundImageView) findViewById(R.id.placeLogo);
		if (detailPlace.imageUrl != null && detailPlace.imageUrl.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(detailPlace.imageUrl, logoView, options);
		}

		TextView nameView = (TextView) findViewById(R.id.placeName);
		nameView.setText(detailPlace.name);

		TextView countView = (TextView) findViewById(R.id.countView);
		// The count and its unit are joined directly, such as 共4 plus the unit.
		countView.setText("共" + detailPlace.count + detailPlace.countUnit);

		TextView priceView = (TextView) findViewById(R.id.priceTextView);
		if (detailPlace.price > 0) {
			// The default is per hour. A non-empty priceUnit replaces it, so 50 with unit 场 reads
			// 50元/场.
			String priceStr = "" + detailPlace.price + "元/小时";
			if (detailPlace.priceUnit != null && detailPlace.priceUnit.length() > 0) priceStr = "" + detailPlace.price + "元/" + detailPlace.priceUnit;
			priceView.setText(priceStr);
		} else {
			priceView.setVisibility(View.GONE);
		}

		TextView descView = (TextView) findViewById(R.id.placeDescView);
		if (detailPlace.placeDesc != null && detailPlace.placeDesc.length() > 0) {
			descView.setText(detailPlace.placeDesc);
		} else {
			descView.setVisibility(View.GONE);
		}

		// 场地图片：点击进入预览
		if (detailPlace.pictureAry == null) {
			findViewById(R.id.pictureScroll).setVisibility(View.GONE);
		} else {
			LinearLayout picContainer = (LinearLayout) findViewById(R.id.pictureContainer);
			DisplayImageOptions picOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// Each thumbnail is an 80dp square with a 5dp gap to the right.
			int picSize = HulaUtil.dip2px(this, 80);
			for (int i = 0; i < detailPlace.pictureAry.size(); i++) {
				// Copied into a final local so each listener keeps its own position, not the loop
				// counter's last value.
				final int index = i;
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picSize, picSize);
				params.rightMargin = HulaUtil.dip2px(this, 5);
				picContainer.addView(imageView, params);
				ImageLoader.getInstance().displayImage(detailPlace.pictureAry.get(i).picUrl, imageView, picOptions);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The preview gets the whole list and opens at the tapped thumbnail, so it
						// can move to neighbouring pictures.
						IntentData.getDefault().dataObject = detailPlace.pictureAry;
						Intent intent = new Intent(PlaceDetailActivity.this, PicturePreviewActivity.class);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}
		}

		// 价格
		LinearLayout priceContainer = (LinearLayout) findViewById(R.id.priceContainer);
		if (detailPlace.priceAry == null) {
			priceContainer.setVisibility(View.GONE);
		} else {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			LayoutInflater inflater = getLayoutInflater();
			for (PriceInfo priceInfo : detailPlace.priceAry) {
				View row = inflater.inflate(R.layout.list_item_place_price, priceContainer, false);
				TextView rowName = (TextView) row.findViewById(R.id.nameView);
				rowName.setText(priceInfo.name);
				TextView rowDesc = (TextView) row.findViewById(R.id.descView);
				// A row's time span is shown only when both ends are set. Otherwise, its
				// description stays as inflated.
				if (priceInfo.startTime != null && priceInfo.endTime != null) {
					rowDesc.setText(format.format(priceInfo.startTime) + " - " + format.format(priceInfo.endTime));
				}
				TextView rowPrice = (TextView) row.findViewById(R.id.priceView);
				if (priceInfo.price > 0) {
					String priceStr = "" + priceInfo.price + "元/小时";
					// A unit equal to 元/小时 keeps the default text instead of producing 元/元/小时. Any
					// other non-empty unit, such as 场, gives 80元/场.
					if (priceInfo.priceUnit != null && priceInfo.priceUnit.length() > 0 && !priceInfo.priceUnit.equals("元/小时")) priceStr = "" + priceInfo.price + "元/" + priceInfo.priceUnit;
					rowPrice.setText(priceStr);
				} else {
					// A row without a positive price still shows its name and time.
					rowPrice.setVisibility(View.GONE);
				}
				priceContainer.addView(row);
			}
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_place_detail, getContentContainer(), false);
	}
}
