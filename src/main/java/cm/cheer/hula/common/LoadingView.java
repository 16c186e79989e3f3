package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.cheer.hula.R;

/**
 * Loading spinner view that inflates its own layout into itself.
 */
public class LoadingView extends FrameLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loading_view, this);
	}
	
	/**
	 * The linear interpolator keeps the rotation at a constant speed instead of easing in and out.
	 */
	public void startLoading() {
		ImageView loadingImage = (ImageView)findViewById(R.id.loadingImg);
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		loadingImage.startAnimation(anim);
		
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clearing the animation before hiding stops the rotation, so the next startLoading starts it
	 * fresh.
	 */
	public void stopLoading() {
		ImageView loadingImage = (ImageView)findViewById(R.id.loadingImg);
		loadingImage.clearAnimation();
		
		setVisibility(View.GONE);
	}
}
