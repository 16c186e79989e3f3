package cm.cheer.hula;

import android.app.Application;

import cm.cheer.hula.server.BaseInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * One-time set-up that every screen needs: the image loader, and the context the server setting
 * is read from.
 */
public class HulaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		BaseInterface.appContext = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
