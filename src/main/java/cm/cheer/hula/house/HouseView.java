/*
 * Builds one row of a venue list from a HouseInfo. Both constructors inflate list_item_house into
 * the view itself, and addHouse then fills its child views by id. The row shows a logo, a position
 * number, the name with a bookable tag, and a second line with distance or activity time. Its last
 * field shows a price, a like count or a sign-in count, depending on the HouseList.HouseType
 * passed in. highlightStrClick supplies the span that enlarges the price digits.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.HouseInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class HouseView extends LinearLayout
{
	public HouseView(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating into this view is what lets addHouse find its child views by id.
		inflater.inflate(R.layout.list_item_house, this);
	}

	public HouseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.list_item_house, this);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void addHouse(HouseInfo house, int houseIndex, HouseList.HouseType itemType)
	{
		// 设置场馆图像
		RoundImageView logoView = (RoundImageView) this.findViewById(R.id.houseLogo);
		// Images are cached in memory and on disk and decoded as RGB_565, which has no alpha and
		// uses two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A null or empty URL falls back to the bundled logo.
		if(house.logoUrl!=null && house.logoUrl.length()>0)
		{
			ImageLoader.getInstance().displayImage(house.logoUrl, logoView, options);
		}
		else // 没有图像时的默认显示
		{
			logoView.setImageResource(R.drawable.house_logo);
		}
		
		// 设置序号
		TextView orderView = (TextView) this.findViewById(R.id.orderView);
		// HOUSE_HOME hides the number; other types show it 1-based, so houseIndex 0 displays "1".
		if(itemType == HouseList.HouseType.HOUSE_HOME)
		{
			orderView.setVisibility(View.GONE);
		}
		else
		{
			orderView.setText(Integer.toString(houseIndex+1));
		}
		
		// 设置场馆名字和可定标志
		TextView nameView = (TextView) this.findViewById(R.id.nameView);
		nameView.setText(house.houseName);
		Drawable orderDrawable = null;
		if(house.canOrder)
		{
			orderDrawable = this.getResources().getDrawable(R.drawable.order_tag);
		}
		// A null drawable removes the right-hand tag, so a venue that can't be booked shows none.
		nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, orderDrawable, null);
		
		// 设置场馆距离或时间
		TextView secondTextView = (TextView) this.findViewById(R.id.secondTextView);
		if(itemType == HouseList.HouseType.HOUSE_NORMAL || itemType == HouseList.HouseType.HOUSE_HOME)
		{
			// Distance is read as meters: 2500 becomes 2.5 and shows "2.5km", 1000 is not above
			// the limit and shows "1000m", and 0 shows "未知".
			if(house.distance > 1000)
			{
				DecimalFormat dformat = new DecimalFormat("######0.0");
				double distance = house.distance / 1000.0;
				secondTextView.setText(dformat.format(distance) + "km");
			}
			else
			{
				if(house.distance == 0)
				{
					secondTextView.setText("未知");
				}
				else
				{
					secondTextView.setText(String.valueOf(house.distance) + "m");
				}
			}
		}
		else
		{
			// Other list types show the activity time instead; a null actTime leaves the text as
			// it was.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			if(house.actTime != null)
			{
				secondTextView.setText(format.format(house.actTime));
			}
		}
		
		// 显示价格
		TextView lastView = (TextView) this.findViewById(R.id.priceTextView);
		if(itemType == HouseList.HouseType.HOUSE_NORMAL)
		{
			// 显示价格
			if(house.basePrice > 0)
			{
				// The text is the price, then "元/", then priceUnit, or "小时" when the unit is null
				// or empty.
				String spaceString = String.valueOf(house.basePrice) + "元/";
				if(house.priceUnit == null || house.priceUnit.length() == 0)
				{
					spaceString += "小时";
				}
				else
				{
					spaceString += house.priceUnit;
				}
				
				// 将价格中的数字放大字号
				SpannableStringBuilder style  = new SpannableStringBuilder(spaceString);
				style.clearSpans();
				String hightStr = String.valueOf(house.basePrice);
				// The string starts with the price, so indexOf finds it at 0 and the span covers
				// only the digits.
				int startIndex = spaceString.indexOf(hightStr);
				style.setSpan(this.highlightStrClick(hightStr), startIndex, startIndex+hightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				lastView.setText(style);
			}
			else
			{
				// A price of zero or less shows "暂无".
				lastView.setText("暂无");
			}
		}
		else if(itemType == HouseList.HouseType.HOUSE_LIKE)
		{
			// 显示喜欢数量
			lastView.setTextColor(this.getResources().getColor(R.color.extra_text));
			lastView.setText(String.valueOf(house.favCount));
			lastView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.like_count), null, null, null);
		}
		else if(itemType == HouseList.HouseType.HOUSE_SIGN)
		{
			// 显示签到人数
			lastView.setTextColor(this.getResources().getColor(R.color.extra_text));
			lastView.setText(String.valueOf(house.signCount));
			lastView.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.sign_count), null, null, null);
		}
		else if(itemType == HouseList.HouseType.HOUSE_HOME)
		{
			// Home rows hide the last field entirely.
			lastView.setVisibility(View.GONE);
		}
	}
	
	// 用于设置要高亮的价格字符串，主要是用于放大字号和设置颜色
	private ClickableSpan highlightStrClick(final String highlightStr)
	{
		// Only updateDrawState matters here: onClick is empty, so tapping the price does nothing,
		// and setTextSize(30) is in pixels.
		ClickableSpan clickSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setTextSize(30);
				ds.setColor(HouseView.this.getResources().getColor(R.color.greenlight));
			}
		};
		return clickSpan;
	}
}
