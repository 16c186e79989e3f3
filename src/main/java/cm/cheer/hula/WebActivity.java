package cm.cheer.hula;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, with the "title" extra in the title bar. Links open inside
 * the same view.
 */
public class WebActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getIntent().getStringExtra("title"));
		
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		return inflater.inflate(R.layout.activity_web, getContentContainer(), false);
	}
	
	// The title bar's back button steps back through the visited pages before closing.
	@Override
	public void leftAction() {
		WebView webView = (WebView) findViewById(R.id.webView);
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			finish();
		}
	}
}
