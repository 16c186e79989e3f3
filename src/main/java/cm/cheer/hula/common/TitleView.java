/*
 * A title bar that inflates R.layout.title_view into itself and sets up its back, title, right and
 * extra views and divider line from the TitleView styleable attributes. Clicks on the back, right
 * and extra buttons, and on the title once enableTitleAction has run, are passed to the public
 * titleListener. Because the handlers call titleListener directly, it must be set before the user
 * can click. The change methods used after construction look each child up again by id and replace
 * its text, drawable, color or visibility.
 */
package cm.cheer.hula.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;

public class TitleView extends LinearLayout {
	
	/**
	 * Receives every click callback; it stays null until a caller assigns it.
	 */
	public TitleButtonListener titleListener = null;
	
	public TitleView (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.title_view, this);
		
		Button backBtn = (Button) findViewById(R.id.title_back);
		
		Button rightBtn = (Button) findViewById(R.id.title_right);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		
		
		TypedArray typeAry = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		
		// Attributes are read by their position in R.styleable.TitleView. Position 5 is the
		// background color, which falls back to the white color resource when unset.
		int bgColor = typeAry.getColor(5, getResources().getColor(R.color.white));
		LinearLayout bgView = (LinearLayout)findViewById(R.id.title_bg_view);
		bgView.setBackgroundColor(bgColor);
		
		// Position 0 is the left image and position 1 is the left text.
		Drawable leftImage = typeAry.getDrawable(0);
		
		if (leftImage != null) {
			backBtn.setCompoundDrawablesWithIntrinsicBounds(leftImage, null, null, null);
		}
		String leftText = typeAry.getString(1);
		if (leftText != null) {
			backBtn.setText(leftText);
			// When text is given, the left drawable is set again to leftImage; if no image was
			// given, this null call removes any left drawable the layout had.
			backBtn.setCompoundDrawablesWithIntrinsicBounds(leftImage, null, null, null);
		}
		// Each button click is passed straight to the matching TitleButtonListener method.
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				titleListener.leftAction();
				
			}
		});
		
		Button extraBtn = (Button) findViewById(R.id.title_extra);
		extraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				titleListener.extraAction();
				
			}
		});
		
		// Position 2 is the title, position 3 the right image and position 4 the right text; unset
		// values leave the layout's defaults in place.
		String title = typeAry.getString(2);
		if (title != null) {
			titleTextView.setText(title);
		}
		
		Drawable rightImage = typeAry.getDrawable(3);
		if (rightImage != null) {
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(rightImage, null, null, null);
		}
		String rightText = typeAry.getString(4);
		if (rightText != null) {
			rightBtn.setText(rightText);
		}
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				titleListener.rightAction();
				
			}
		});
		
		// Position 6 defaults to true, so the divider line is hidden only when the attribute is
		// explicitly false.
		Boolean hasLine = typeAry.getBoolean(6, true);
		if (!hasLine) {
			View line = findViewById(R.id.title_line);
			line.setVisibility(View.GONE);
		}
		
		// Recycling must come after the last read, because the TypedArray cannot be used once it
		// is recycled.
		typeAry.recycle();
	}
	
	/**
	 * Sets the bar to white with the given alpha (Color.argb takes 0–255). The divider shows only
	 * above 176: alpha 200 shows it, and 176 hides it.
	 */
	public void changeTitleBgAlpha(int alpha) {
		LinearLayout bgView = (LinearLayout)findViewById(R.id.title_bg_view);
		bgView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
		
		View line = findViewById(R.id.title_line);
		if (alpha > 176) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
		
		// The button words are white over the cover (alpha 1, with the "_bg" icons) and dark on
		// the bar once it fades in.
		int textColor = getResources().getColor(alpha > 1 ? R.color.normal_text : R.color.white);
		Button backBtn = (Button) findViewById(R.id.title_back);
		backBtn.setTextColor(textColor);
		Button rightBtn = (Button) findViewById(R.id.title_right);
		rightBtn.setTextColor(textColor);
	}
	
	public void changeTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(title);
	}
	
	/**
	 * Switches to the grayl1 background with white title and button text and hides the divider;
	 * the extra button is left unchanged.
	 */
	public void changeTitleToBlackBg() {
		LinearLayout bgView = (LinearLayout)findViewById(R.id.title_bg_view);
		bgView.setBackgroundColor(getResources().getColor(R.color.grayl1));
		
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setTextColor(getResources().getColor(R.color.white));
		
		Button backBtn = (Button) findViewById(R.id.title_back);
		backBtn.setTextColor(getResources().getColor(R.color.white));
		
		Button rightBtn = (Button) findViewById(R.id.title_right);
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		
		View line = findViewById(R.id.title_line);
		line.setVisibility(View.GONE);
	}
	
	/**
	 * Appends the five placeholder characters "arrow" to the current title and covers them with an
	 * arrow_down ImageSpan. For the title "Home" (length 4), the span covers 4 to 9. Because it
	 * builds on the current text, each call adds another arrow, and changeTitle replaces the text
	 * without one.
	 */
	@SuppressLint("NewApi") public void enableTitleAction() {
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		SpannableStringBuilder  builder = new SpannableStringBuilder (titleTextView.getText() + "arrow");
		
		builder.setSpan(new ImageSpan(getContext(), R.drawable.arrow_down), titleTextView.getText().length(), titleTextView.getText().length() + "arrow".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleTextView.setText(builder);
		titleTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleListener.titleAction();
			}
		});
	}
	
	/**
	 * Passing a null image removes the left drawable; the text is always replaced.
	 */
	public void changeLeftButton(Drawable image, String text) {
		Button backBtn = (Button) findViewById(R.id.title_back);
		backBtn.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		backBtn.setText(text);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden extra button takes no space in the bar.
	 */
	public void changeExtraButton(Drawable image, String text, boolean visiable) {
		Button extraBtn = (Button) findViewById(R.id.title_extra);
		if (visiable) {
			extraBtn.setVisibility(View.VISIBLE);
		} else {
			extraBtn.setVisibility(View.GONE);
		}
		extraBtn.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		extraBtn.setText(text);
	}
	
	/**
	 * GONE removes the back button from the layout, and its space is freed.
	 */
	public void disableLeftBtn() {
		Button backBtn = (Button) findViewById(R.id.title_back);
		backBtn.setVisibility(View.GONE);
	}
	
	public void changeRightButton(Drawable image, String text) {
		Button rightBtn = (Button) findViewById(R.id.title_right);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		rightBtn.setText(text);
	}
	
	
	
	/**
	 * One callback for each clickable part of the bar; titleAction is called only after
	 * enableTitleAction has attached the title click handler.
	 */
	public interface TitleButtonListener {
		public void leftAction();
		public void rightAction();
		public void titleAction();
		public void extraAction();
	}
	
}
