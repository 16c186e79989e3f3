/*
 * Builds a player's profile page as a sectioned list, showing only the details the current viewer
 * may see. onViewCreated makes a SectionListAdapter, and initListItems fills it with one
 * PlayerInfoAdapter per non-empty section, each holding ItemInfo rows. refresh clears that same
 * adapter and runs initListItems again. For every field, a row is shown only when the viewer is
 * the logged-in owner, the field is marked "Open", or the viewer is a friend and the field is
 * marked "Ply".
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayArchievement;
import cm.cheer.hula.server.PlayerContactInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SchoolInfo;
import cm.cheer.hula.server.WorkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Fragment for player homepage
 */
public class PlayerHomeFragment extends Fragment {

    /**
     * Set only by the constructor and read on every build of the list; initListItems dereferences
     * it straight away, so it must be non-null.
     */
    private PlayerInfo detailPlayer = null;
    /**
     * Assigned in onViewCreated; getListView and refresh both read it, so it is null until the
     * view exists.
     */
    private ListView infoListView = null;

    /**
     * Keeps a reference to the player whose details every section is built from.
     */
    public PlayerHomeFragment(PlayerInfo player) {
        this.detailPlayer = player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The sections are added to the adapter before it is attached to the list view, so the
        // first layout already sees every section.
        super.onViewCreated(view, savedInstanceState);

        /**
         * Sections: 基本信息, 生理资料, 运动成就, 运动偏好, 学校, 工作, 联系方式
         */
        SectionListAdapter listAdapter = new SectionListAdapter(getActivity());
        initListItems(listAdapter);

        infoListView = (ListView)view.findViewById(R.id.infoListView);
        infoListView.setAdapter(listAdapter);
    }

    public ListView getListView() {
        return infoListView;
    }

    public void refresh() {
        // Reuses the adapter already attached to the list instead of making a new one.
        SectionListAdapter listAdapter = (SectionListAdapter)infoListView.getAdapter();
        // Sections must be cleared first, or initListItems would append a second copy of each one.
        listAdapter.removeAllSection();

        initListItems(listAdapter);

        // Notifies the adapter and then attaches it again, so the list redraws from the rebuilt
        // sections.
        listAdapter.notifyDataSetChanged();
        infoListView.setAdapter(listAdapter);
    }

    /**
     * Each field follows the same visibility test: the owner always sees it, anyone sees "Open",
     * and only friends see "Ply". For example, a stranger viewing a birthday marked "Ply" sees no
     * date, while a friend does.
     */
    @SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	private void initListItems(SectionListAdapter adapter) {
        // Stays false when no one is logged in, so an anonymous viewer only gets "Open" fields.
        boolean isMySelf = false;
        PlayerInfo owner = PlayerInterface.getDefault_2().loginPlayer;
        if(owner!=null) {
            isMySelf = owner.playerId.equals(detailPlayer.playerId);
        }
        boolean isMyFriend = FriendInterface.getDefault_2().isMyFriend(detailPlayer);

		// Collects the basic info pieces into one paragraph that becomes the only row of the first
		// section.
		String tmp = "";
         // 0 基本信息
         if(detailPlayer.birthInfo!=null&& detailPlayer.birthInfo.birthday!=null)
         {
             if(isMySelf||detailPlayer.rightMap.get("birthday").equals("Open")||
             (isMyFriend&&detailPlayer.rightMap.get("birthday").equals("Ply")))
            {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
                // Birthday and hometown are appended with no separator between them, while later
                // pieces are joined with a full-width comma.
                tmp = tmp+fmt.format(detailPlayer.birthInfo.birthday);
            }
         }
         if(detailPlayer.hometown!=null&&detailPlayer.hometown.city!=null&& detailPlayer.hometown.city.length()>0){
             if(isMySelf||detailPlayer.hometown.openValue.equals("Open")||
                     (isMyFriend&&detailPlayer.hometown.openValue.equals("Ply")))
             {
                 tmp = tmp+"生于"+detailPlayer.hometown.city;
             }
         }
         if(detailPlayer.currentLocation!=null&&detailPlayer.currentLocation.city!=null&& detailPlayer.currentLocation.city.length()>0){
             if(isMySelf||detailPlayer.currentLocation.openValue.equals("Open")||
                     (isMyFriend&&detailPlayer.currentLocation.openValue.equals("Ply")))
             {
                 if(tmp.length()>0)tmp = tmp+"，";
                 tmp = tmp+"现在"+detailPlayer.currentLocation.city;
             }
         }
        if( detailPlayer.marriage!=null&&detailPlayer.marriage.length()>0){
            if(isMySelf||detailPlayer.rightMap.get("marriage").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("marriage").equals("Ply")))
            {
                if(tmp.length()>0)tmp = tmp+"，";
                tmp = tmp+detailPlayer.marriage;
            }
        }
        if(detailPlayer.selfIntroduce!=null&& detailPlayer.selfIntroduce.length()>0){
            if(isMySelf||detailPlayer.rightMap.get("aboutme").equals("Open")||
                (isMyFriend&&detailPlayer.rightMap.get("aboutme").equals("Ply")))
            {
                // When text already exists, it ends with a full stop and a line break so the self
                // introduction starts on its own line. For example, "A，B" becomes "A，B。\n"
                // followed by the introduction.
                if(tmp.length()>0)tmp = tmp+"。";
                if(tmp.length()>0)tmp = tmp+"\n";
                tmp = tmp+detailPlayer.selfIntroduce;
            }
        }
		// If no piece passed its null and visibility checks, the basic info section is left out
		// entirely.
		if(tmp.length()>0){
			PlayerInfoAdapter section1 = new PlayerInfoAdapter(getActivity(), "基本信息");
			section1.addItem(new ItemInfo(tmp,null,null));
			adapter.addSection("基本信息", section1);
		}
		/**
         * 生理资料: height, weight, blood
         */

		PlayerInfoAdapter section2 = new PlayerInfoAdapter(getActivity(), "生理资料");
        // Height and weight of zero or less count as unset and produce no row, with no unit text
        // appended.
        if(detailPlayer.height>0) {
            if(isMySelf||detailPlayer.rightMap.get("height").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("height").equals("Ply")))
            {
                section2.addItem(new ItemInfo("身高",detailPlayer.height+"厘米",null));
            }

        }
        if(detailPlayer.weight>0) {
            if(isMySelf||detailPlayer.rightMap.get("weight").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("weight").equals("Ply")))
            {
                section2.addItem(new ItemInfo("体重",detailPlayer.weight+"公斤",null));
            }

        }
        // A blood value of "unspecified", in any letter case, is treated the same as an empty one.
        if(detailPlayer.blood!=null&&detailPlayer.blood.length()>0&&
                !detailPlayer.blood.toLowerCase().equals("unspecified")) {
            if(isMySelf||detailPlayer.rightMap.get("bloodtype").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("bloodtype").equals("Ply")))
            {
                section2.addItem(new ItemInfo("血型",detailPlayer.blood,null));
            }

        }

        // Empty sections are never added, so the list only shows headings that have rows under
        // them.
        if(section2.itemCount()>0){
            adapter.addSection("生理资料", section2);
        }

        if(detailPlayer.archievementList!=null && detailPlayer.archievementList.size()>0) {
			PlayerInfoAdapter section3 = new PlayerInfoAdapter(getActivity(), "运动成就");

            // Achievements carry their own openType per entry instead of a rightMap key, so each
            // one is checked on its own.
            for(PlayArchievement obj : detailPlayer.archievementList) {
                if(isMySelf||obj.openType.equals("Open")||
                        (isMyFriend&&obj.openType.equals("Ply")))
                {
                    // The right text prefers scoreInfo and falls back to rank. If both are empty
                    // it stays null, and getView then hides the right view.
                    String rightStr = null;
                    if(obj.scoreInfo!=null&&obj.scoreInfo.length()>0) {
                        rightStr = obj.scoreInfo;
                    }
                    else if(obj.rank!=null&&obj.rank.length()>0) {
                        rightStr = obj.rank;
                    }
                    section3.addItem(new ItemInfo(obj.name,rightStr,null));
                }
            }
            if(section3.itemCount()>0) {
                adapter.addSection("运动成就", section3);
            }
		}

         /**
          * 运动偏好: favoriteSports, favoriteStars, favoriteTeams
          */
        PlayerInfoAdapter section4 = new PlayerInfoAdapter(getActivity(), "运动偏好");
        // Sports, stars and teams each check their own rightMap key and share one section.
        if(detailPlayer.favoriteSports!=null && detailPlayer.favoriteSports.length()>0) {
            if(isMySelf||detailPlayer.rightMap.get("favoritesports").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("favoritesports").equals("Ply")))
            {
                section4.addItem(new ItemInfo("项目",detailPlayer.favoriteSports, null));
            }

        }

        if(detailPlayer.favoriteStars!=null && detailPlayer.favoriteStars.length()>0) {
            if(isMySelf||detailPlayer.rightMap.get("favoritestars").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("favoritestars").equals("Ply")))
            {
                section4.addItem(new ItemInfo("明星",detailPlayer.favoriteStars, null));
            }

        }

        if(detailPlayer.favoriteTeams!=null && detailPlayer.favoriteTeams.length()>0) {
            if(isMySelf||detailPlayer.rightMap.get("favoriteteams").equals("Open")||
                    (isMyFriend&&detailPlayer.rightMap.get("favoriteteams").equals("Ply")))
            {
                section4.addItem(new ItemInfo("团队",detailPlayer.favoriteTeams, null));
            }

        }
        if(section4.itemCount()>0){
            adapter.addSection("运动偏好", section4);
        }
        /*
          * 学校: schoolList
          */
		if(detailPlayer.schoolList!=null && detailPlayer.schoolList.size()>0) {
			PlayerInfoAdapter section5 = new PlayerInfoAdapter(getActivity(), "学校");
			
			for(SchoolInfo obj : detailPlayer.schoolList) {
                if(isMySelf||obj.openType.equals("Open")||
                        (isMyFriend&&obj.openType.equals("Ply")))
                {
                    // The graduation year is turned into a string by concatenation, and the major
                    // name goes on the extra line under it.
                    section5.addItem(new ItemInfo(obj.schoolName,obj.graduationYear+"",obj.majorName));
                }

			}
            if(section5.itemCount()>0){
                adapter.addSection("学校", section5);
            }

		}

         /**
          * 工作
          *      workList
          */
        if(detailPlayer.workList!=null && detailPlayer.workList.size()>0) {
            PlayerInfoAdapter section6 = new PlayerInfoAdapter(getActivity(), "工作");

            for(WorkInfo obj : detailPlayer.workList) {
                if(isMySelf||obj.openType.equals("Open")||
                        (isMyFriend&&obj.openType.equals("Ply")))
                {
                    // Builds the date range shown on the right. A start of 2010-03 with no end
                    // date gives "2010-03至现在", and a missing start shows only the end date or
                    // "现在".
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
                    String infoStr = "";
                    if(obj.startDate!=null) {
                        infoStr = infoStr+ fmt.format(obj.startDate) +"至";
                    }
                    if(obj.endDate!=null) {
                        infoStr = infoStr+ fmt.format(obj.endDate);
                    }
                    else{
                        infoStr = infoStr+ "现在";
                    }
                    // The position text becomes the extra line under the date range.
                    section6.addItem(new ItemInfo(obj.companyName,infoStr,obj.postion));
                }

            }

            if(section6.itemCount()>0){
                adapter.addSection("工作", section6);
            }

        }

         /**
          * 联系方式: contactList
          */
        if(detailPlayer.contactList!=null&&detailPlayer.contactList.size()>0) {
            PlayerInfoAdapter section7 = new PlayerInfoAdapter(getActivity(), "联系方式");

            for(PlayerContactInfo obj : detailPlayer.contactList) {
                // Contacts use openValue, not openType, for the same visibility test.
                if(isMySelf||obj.openValue.equals("Open")||
                        (isMyFriend&&obj.openValue.equals("Ply")))
                {
                    section7.addItem(new ItemInfo(obj.name,obj.content,null));
                }

            }
            if(section7.itemCount()>0){
                adapter.addSection("联系方式", section7);
            }
        }
		
	}

    /**
     * One list row: a left label, a right value and an optional extra right line. Both right parts
     * may be null.
     */
    private class ItemInfo {

        public String mLeftText = null;
        public String mRightText = null;
        public String mRightExText = null;

        public ItemInfo(String left,String right,String rightEx) {
            mLeftText = left;
            mRightText = right;
            mRightExText = rightEx;
        }
    }

	
	/*********************************
	 * Adapter for one section of the player info list view
	 */
	private class PlayerInfoAdapter extends SectionAdapter
	{
        /**
         * Matched against literal titles in getViewTypeCount and getView.
         */
        private String sectionTitle = null;
        /**
         * Rows in insertion order; getCount and getView index into it directly.
         */
        private ArrayList<ItemInfo> itemAry = new ArrayList<ItemInfo>();
		private LayoutInflater mInflater;

		public PlayerInfoAdapter(Context context, String title) {
			// Inflater taken from the context passed in, which is the fragment's activity when
			// initListItems creates the adapter.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sectionTitle = title;
		}

        public void addItem(ItemInfo info) {
            itemAry.add(info);
        }
        /**
         * Used by initListItems to decide whether a section is worth adding.
         */
        public int itemCount(){
            return itemAry.size();
        }

		@Override
		public int getCount() {
			return itemAry.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the ItemInfo, so callers of getItem get back the row
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return (sectionTitle.equals("运动偏好")? 2:1);
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			// A recycled row view is reused as is, and only its texts are reset below.
			if (convertView == null) {
                if(sectionTitle.equals("运动偏好") && position > 10) {
                    LayoutInflater e_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = e_inflater.inflate(R.layout.list_item_playerinfo,parent);
                }
                else {
                    convertView = mInflater.inflate(R.layout.list_item_playerinfo, parent,false);
                }
			}
            ItemInfo item = itemAry.get(position);

            // The left label is set on every call, so a recycled view never shows the previous
            // row's label.
            TextView leftView = (TextView)convertView.findViewById(R.id.infoLeftView);
            leftView.setText(item.mLeftText);

            TextView rightView = (TextView)convertView.findViewById(R.id.infoRightView);
            String rightStr = "";
            // Joins the right value and the extra text with a line break. For example, "2012" and
            // "Math" become "2012\nMath", and a null value with "Math" gives just "Math".
            if(item.mRightText!=null) {
                rightStr += item.mRightText;
            }
            if(item.mRightExText!=null&& item.mRightExText.length()>0){
                if(rightStr.length()>0)rightStr = rightStr+"\n";
                rightStr = rightStr+item.mRightExText;
            }
            // With no right text the view is set to GONE, so it takes no space in the row;
            // otherwise it is made visible again, since a recycled view may have been hidden
            // before.
            if(rightStr.length()>0) {
                rightView.setVisibility(View.VISIBLE);
                rightView.setText(rightStr);
            }
            else {
                rightView.setVisibility(View.GONE);
            }

            return convertView;
		}

	}
	
	
}
