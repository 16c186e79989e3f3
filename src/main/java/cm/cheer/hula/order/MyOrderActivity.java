package cm.cheer.hula.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cm.cheer.hula.R;

/**
 * Activity that shows one MyOrderFragmentDemo inside the order_content container.
 */
public class MyOrderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The fragment is added only on first creation; after a configuration change the
		// restored one is kept.
		if (savedInstanceState == null) {
			MyOrderFragmentDemo orderFragment = new MyOrderFragmentDemo();
			ft.add(R.id.order_content, orderFragment);
			ft.commit();
		}

	}

	public void titleAction() {
	}

}
