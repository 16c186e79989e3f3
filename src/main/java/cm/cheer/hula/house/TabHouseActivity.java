/*
 * Shows sports venues in tabbed lists and can switch the current list to a 2D map, with a
 * swipeable pager of venue cards kept in step with the map markers. The tab view asks
 * fragmentAtTabIndex for each tab's fragment, and the title's map button runs extraAction, which
 * toggles between the tab view and the map container and fills the map through showMapHouses.
 * mapHouseAry, houseViewAry and allMarkerAry are filled in the same loop, so page i and marker i
 * always belong to the same venue. mapIsLoaded decides whether the camera is centred when houses
 * are shown or later in onMapLoaded. Data passes between activities through the IntentData
 * singleton, and the MapView lifecycle follows the activity callbacks.
 */
package cm.cheer.hula.house;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.HulaViewPager;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SportInfo;
import de.greenrobot.event.EventBus;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the tab and title listener, and as the map's load, marker-click and location-source
 * callback.
 */
public class TabHouseActivity extends FragmentActivity implements TabView.TabPressedListener, TitleView.TitleButtonListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {
    /**
     * These fragments are created once and reused across tab switches; only searchFragment is
     * replaced, each time the search tab is chosen.
     */
    private SportFragment               sportFragment = new SportFragment();
    private HousesFragment              searchFragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_SEARCH, null);
    private HousesFragment              nearFragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_NEARBY, null);
    private HousesFragment              likeFragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_LIKE, null);
    private HousesFragment              signFragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_SIGN, null);

    /**
     * Stays null until showMapHouses first runs, which is why onMapLoaded checks for null before
     * centring.
     */
    private ArrayList<HouseInfo>        mapHouseAry = null;
    /**
     * Holds the prebuilt card views that HousePagerAdapter serves, one for each entry of
     * mapHouseAry and in the same order.
     */
    private ArrayList<HouseView>        houseViewAry = new ArrayList<HouseView>();
    /**
     * Index-matched to houseViewAry, so onMarkerClick can turn a marker back into a page index
     * with indexOf.
     */
    private List<Marker>                allMarkerAry = new ArrayList<Marker>();
    /**
     * Set once the map reports it has loaded. Until then showMapHouses leaves camera centring to
     * onMapLoaded.
     */
    private boolean                     mapIsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HulaUtil.CheckFinishActivity(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_house);

        // All setup runs only when there is no saved state, including EventBus registration and
        // MapView.onCreate.
        if(savedInstanceState==null){
            // Paired with unregister in onDestroy. EventBus delivers posted String events to
            // onEventMainThread on the main thread.
            EventBus.getDefault().register(this);

            TitleView titleView = (TitleView)findViewById(R.id.titleView);
            titleView.changeRightButton(this.getResources().getDrawable(R.drawable.title_more), "更多");
            titleView.titleListener=this;

            TabView tabView = (TabView)findViewById(R.id.house_tab);
            tabView.setTabPressedListener(this);
            tabView.setContainerActivity(this);
            tabView.selectTabIndex(0);

            MapView mapView = (MapView)findViewById(R.id.map);
            // The AMap MapView must receive the host's lifecycle calls, so onResume, onPause,
            // onSaveInstanceState and onDestroy below forward to it as well.
            mapView.onCreate(savedInstanceState);
            mapView.getMap().setOnMapLoadedListener(this);
            mapView.getMap().setOnMarkerClickListener(this);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapView mapView=(MapView)findViewById(R.id.map);
        mapView.onResume();
    }
    @Override
    protected  void onPause() {
        super.onPause();
        MapView mapView=(MapView)findViewById(R.id.map);
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        MapView mapView=(MapView)findViewById(R.id.map);
        mapView.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        MapView mapView=(MapView)findViewById(R.id.map);
        mapView.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; the only startActivityForResult here uses 1, for the search
        // screen. That screen leaves its query JSON in IntentData, which is cleared at once so no
        // later reader picks it up.
        if(resultCode==RESULT_OK) {
            JSONObject queryData = (JSONObject)IntentData.getDefault().dataObject;
            IntentData.getDefault().clear();

            // searchFragment is the instance created when the search tab was last chosen, so the
            // new condition reaches the fragment that tab is showing.
            if(searchFragment!=null) searchFragment.refreshWithNewCondition(queryData);
        }
    }

    /**
     * Titles the screen with the sport name, turns on the map button and shows a new
     * sport-filtered venue list as an extra fragment in the tab view.
     */
    public void showSportHouses(SportInfo sport) {
        TitleView titleView = (TitleView)findViewById(R.id.titleView);
        titleView.changeTitle(sport.sportName);
        titleView.changeExtraButton(this.getResources().getDrawable(R.drawable.title_map), "地图", true);

        HousesFragment fragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_SPORT, sport);

        TabView tabView = (TabView)findViewById(R.id.house_tab);
        tabView.showExtraFragment(fragment);
    }
    public void leftAction() {
        finish();
    }
    public void rightAction() {
    }
    public void titleAction() {
    }
    /**
     * Chooses its direction from the tab view's visibility. When the tabs are visible, it enters
     * map mode only if the current fragment is a HousesFragment holding at least one venue; a
     * SportFragment makes it return silently. When the tabs are hidden, it goes back to them.
     */
    public void extraAction() {
        TabView tabView = (TabView)findViewById(R.id.house_tab);
        RelativeLayout mapContainer = (RelativeLayout)findViewById(R.id.mapContainer);

        if(tabView.getVisibility()== View.VISIBLE) {
            Fragment curFragment = tabView.getCurrentDisplayFragment();
            if(!(curFragment instanceof HousesFragment)) return;
            HousesFragment houseFragment = (HousesFragment)curFragment;
            // The non-empty check means showMapHouses always has a venue at index 0 to centre on.
            if(houseFragment.getHouses().size()==0) {
                Toast.makeText(this, "没有场馆，不能使用地图显示", Toast.LENGTH_SHORT).show();
                return;
            }

            mapContainer.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);

            showMapHouses(houseFragment.getHouses());
        } else {
            mapContainer.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Looks up the tab label by index and returns that tab's fragment. It returns null for an
     * index past either resource array, for a label matching no branch, or when a login-only tab
     * is chosen with no logged-in player. For each valid index it also retitles the screen and
     * hides the soft keyboard.
     */
    public Fragment fragmentAtTabIndex(int tabIndex) {
        Fragment fragment = null;

        String[]    tabStrAry  = this.getResources().getStringArray(R.array.tab_house_ary);
        String[]    tabTitleAry  = this.getResources().getStringArray(R.array.tab_house_title_ary);
        if(tabIndex>=tabStrAry.length || tabIndex>=tabTitleAry.length) return null;

        TitleView titleView = (TitleView)findViewById(R.id.titleView);
        titleView.changeTitle(tabTitleAry[tabIndex]);
        // The map button is turned on by default; the sport tab below turns it off because that
        // tab lists sports, not venues.
        titleView.changeExtraButton(this.getResources().getDrawable(R.drawable.title_map), "地图", true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);

        // The branches compare against the literal labels in R.array.tab_house_ary, so renaming a
        // label there stops its tab from resolving.
        if(tabStrAry[tabIndex].equals("项目")) {
            titleView.changeExtraButton(null, null, false);

            fragment=sportFragment;
        } else if(tabStrAry[tabIndex].equals("搜索")) {
            // A fresh, empty search fragment is made each time, and the search screen is opened.
            // Its result comes back through onActivityResult.
            searchFragment = new HousesFragment(HousesFragment.HouseFragmentType.HOUSES_SEARCH, null);
            startActivityForResult(new Intent(this, SearchHouseActivity.class), 1);
            fragment=searchFragment;
        }
        else if(tabStrAry[tabIndex].equals("附近")) {
            fragment=nearFragment;
        }
        else if(tabStrAry[tabIndex].equals("喜欢")) {
            // With no logged-in player, the login dialog is shown and null is returned instead of
            // the fragment.
            if(PlayerInterface.getDefault_2().loginPlayer==null) HulaUtil.showLoginDialog(this);
            else fragment=likeFragment;
        }
        else if(tabStrAry[tabIndex].equals("去过")) {
            if(PlayerInterface.getDefault_2().loginPlayer==null) HulaUtil.showLoginDialog(this);
            else fragment=signFragment;
        }

        return fragment;
    }

    public void onEventMainThread(String data) {
    }

    /**
     * Rebuilds the whole map view. It clears the old cards, markers and map overlays, then builds
     * one card and one marker per venue at the same index.
     */
    private void showMapHouses(ArrayList<HouseInfo> houses) {
        mapHouseAry = houses;
        houseViewAry.clear();
        allMarkerAry.clear();

        MapView     mapView = (MapView)findViewById(R.id.map);
        mapView.getMap().clear();
        HulaViewPager viewPager = (HulaViewPager)findViewById(R.id.viewPager);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // A 20 px gap separates cards, and up to 3 pages on each side of the current one stay
        // attached.
        viewPager.setPageMargin((int) (20));
        viewPager.setOffscreenPageLimit(3);

        for(int i=0; i<mapHouseAry.size(); i++) {
            HouseInfo house = mapHouseAry.get(i);

            HouseView houseView = new HouseView(this);
            houseView.setBackgroundColor(this.getResources().getColor(R.color.white));
            houseView.addHouse(house, i, HouseList.HouseType.HOUSE_NORMAL);
            TabHouseActivity.HouseItemClick itemClick = new TabHouseActivity.HouseItemClick(house);
            houseView.setOnClickListener(itemClick);
            houseViewAry.add(houseView);

            MarkerOptions marker = new MarkerOptions();
            marker.position(new LatLng(house.latitue, house.longitude));
            // The first marker starts selected because the pager opens on page 0.
            if(i==0) marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_select));
            else marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_normal));

            allMarkerAry.add(mapView.getMap().addMarker(marker));
        }
        TabHouseActivity.HousePagerAdapter adapter = new TabHouseActivity.HousePagerAdapter();
        viewPager.setAdapter(adapter);
        // On each page change, the camera recentres on that venue and every marker is re-iconed.
        // For example, swiping to page 2 selects marker 2 and resets all the others to normal.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageSelected(int position) {
                HouseInfo curHouse = mapHouseAry.get(position);
                MapView mapView = (MapView) findViewById(R.id.map);
                mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(curHouse.latitue, curHouse.longitude)));

                for (int i = 0; i < allMarkerAry.size(); i++) {
                    Marker marker = allMarkerAry.get(i);
                    if (i == position) marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_select));
                    else marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_normal));
                }
            }
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // If the map has already loaded, the camera recentres on the first venue and keeps the
        // current zoom; otherwise onMapLoaded centres it at zoom 14.
        if(mapIsLoaded==true) {
            HouseInfo house = mapHouseAry.get(0);
            mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(house.latitue, house.longitude)));
        }

        // setLocationSource(this) makes the map call activate, where the stored user location is
        // supplied.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.qq));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1);
        mapView.getMap().setMyLocationStyle(myLocationStyle);
        mapView.getMap().setLocationSource(this);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
        mapView.getMap().setMyLocationEnabled(true);
    }
    /**
     * Selecting the matching page triggers onPageSelected, which recentres the camera and updates
     * the marker icons. Returning false leaves the map's default marker-click handling in place.
     */
    public boolean onMarkerClick(Marker marker) {
        HulaViewPager viewPager = (HulaViewPager)findViewById(R.id.viewPager);
        viewPager.setCurrentItem(allMarkerAry.indexOf(marker), true);

        return false;
    }
    public void onMapLoaded() {
        // This flag is set first, so a later showMapHouses centres the camera itself.
        mapIsLoaded = true;

        MapView mapView = (MapView)findViewById(R.id.map);

        // houses may not have been shown on the map yet
        if(mapHouseAry==null || mapHouseAry.isEmpty()) return;
        HouseInfo house = mapHouseAry.get(0);
        // The first venue matches the pager's initial page 0.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(house.latitue, house.longitude), 14));
    }
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Pushes the player's stored location once; nothing sends later updates, and deactivate
        // has nothing to stop.
        onLocationChangedListener.onLocationChanged(PlayerInterface.getDefault_2().userLocation.mapLocation);
    }
    public void deactivate() {

    }

    /**
     * Puts the clicked venue into IntentData before starting the detail activity, which is where
     * that activity can read it.
     */
    private class HouseItemClick implements View.OnClickListener {
        private HouseInfo    clickHouse = null;

        public HouseItemClick(HouseInfo house) {
            clickHouse = house;
        }

        public void onClick(View v) {
            IntentData.getDefault().dataObject = clickHouse;
            startActivity(new Intent(TabHouseActivity.this, HouseDetailActivity.class));
        }
    }
    /**
     * Pages are the prebuilt views in houseViewAry. instantiateItem returns the view itself as the
     * page key, so isViewFromObject only needs an identity check.
     */
    private class HousePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return houseViewAry.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            //判断当前页面是否需要重新UI绘制
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //销毁一个page
            container.removeView(houseViewAry.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //初始化一个page
            container.addView(houseViewAry.get(position));
            return houseViewAry.get(position);
        }
    }
};
