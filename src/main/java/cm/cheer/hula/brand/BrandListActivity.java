/*
 * Lists the brands matching a "key" extra. onCreate requests the list from BrandInterface. When a
 * QueryResult of type "BrandList" arrives, its JSON array is parsed into brandList and a
 * BrandListAdapter is set on the list view. Each row shows a brand's logo, name, description and a
 * verified badge, and a tap opens BrandDetailActivity for that brand's LgId.
 */
package cm.cheer.hula.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.BrandInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BrandListActivity extends BaseActivity {
    private String key;
    private ListView listView;
    /**
     * Filled by onEventMainThread and read by the adapter; parsed entries are appended to whatever
     * it already holds.
     */
    public ArrayList<BrandInfo> brandList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("品牌列表");
        key = getIntent().getStringExtra("key");
        BrandInterface.getDefault_2().BrandList(key);
    }
    @Override
    public View getContentView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the caller places the returned view itself.
        View view = inflater.inflate(R.layout.activity_brand_list, getContentContainer(), false);
        return view;
    }
    public void onEventMainThread(QueryResult result) {
        // This type check ignores any other query results that reach the handler.
        if ("BrandList".equals(result.mainType)) {
            LogUtils.i("我拿到数据了");
            // For this type, resultAry is expected to be a JSONArray; any other object makes the
            // cast throw.
            JSONArray talk = (JSONArray) result.resultAry;

            for(int i=0;i<talk.length();i++){
                // An element that fails to parse is logged and skipped, so the list can be shorter
                // than the array.
                try {
                    brandList.add(new BrandInfo(talk.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.i("brandList:   "+brandList.toString());
            // The adapter is attached only after parsing, so the list view stays empty until the
            // result arrives.
            listView = (ListView)findViewById(R.id.brandlist_listview);
            listView.setAdapter(new BrandListAdapter());
        }
    }


    public class BrandListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return brandList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's brand is captured as final so the click listener can read its LgId later.
            final BrandInfo item=brandList.get(position);
            View view = View.inflate(getApplicationContext(), R.layout.list_item_more_player, null);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // A new row view is inflated every time, so it is always filled in.
            if (true) {
                ViewHolder viewHolder = new ViewHolder();
                RoundImageView head= (RoundImageView)view.findViewById(R.id.search_player_head);
                TextView text1= (TextView)view.findViewById(R.id.search_play_text1);
                TextView text2= (TextView)view.findViewById(R.id.search_play_text2);
                // The logo is loaded only for a non-empty path; otherwise the head keeps the image
                // from the row layout.
                if (item.LogoInfo.picPath != null && item.LogoInfo.picPath.length() > 0)
                    ImageLoader.getInstance().displayImage(item.LogoInfo.picPath, head, options);
                text1.setText(item.LgName);
                text2.setText(item.Des);
                // A VflagFlag of 1 puts the v_brand badge to the right of the name. setBounds is
                // needed because setCompoundDrawables draws each drawable with its existing
                // bounds.
                if (1 == item.VflagFlag) {
                    Drawable v_brand = getResources().getDrawable(R.drawable.v_brand);
                    v_brand.setBounds(0, 0, v_brand.getMinimumWidth(), v_brand.getMinimumHeight());
                    text1.setCompoundDrawables(null, null, v_brand, null);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the id is passed, and BrandDetailActivity builds a stub from it
                        // when nothing was handed over through IntentData.
                        Intent intent=new Intent(getApplicationContext(),BrandDetailActivity.class);
                        intent.putExtra("id",item.LgId);
                        startActivity(intent);
                    }
                });

                view.setTag(viewHolder);
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag();

            }
            return view;
        }

    }
    public class ViewHolder {

    }
}
