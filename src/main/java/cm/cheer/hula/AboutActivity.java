/*
 * Shows the app's about screen. The base activity adds the layout from getContentView, then
 * onCreate sets the title and fills a text view with the app name and the installed version name.
 */
package cm.cheer.hula;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Called after super.onCreate, because the title view exists only once the base activity
		// has set its shared layout.
		setTitle("版本信息");
		
		// UI
		TextView versionView = (TextView) findViewById(R.id.versionView);
		versionView.setText(getVersion());
	}
	
	@Override
	public View getContentView()
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The container is passed only for layout parameters; the base activity attaches the
		// returned view itself.
		return inflater.inflate(R.layout.activity_about, getContentContainer(), false);
	}
	
	// 获取版本号信息
	private String getVersion() 
	{
		String version = null;
		try 
		{
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = pinfo.versionName;
			version = "呼拉圈 Android" + "  V" + version;
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return version;
	}
}
