/*
 * Composes a new post and hands it off for sending. onCreate reads the post kind from the "type"
 * extra and takes a context object from the shared IntentData slot, which sets the title and
 * newDongtai.type. It then builds a row of option buttons with ids 1000+i. Pickers started from
 * those buttons return through onActivityResult, which writes into newDongtai; refreshTopView and
 * refreshOptStatus then redraw the header sentence and the button icons from that state. The
 * bottom panel swaps between the picture strip, RightView and keyboard-sized space. rightAction
 * validates the post, completes it, posts a SendingDongtai on EventBus and finishes.
 */
package cm.cheer.hula.dongtai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.common.SoftKeyboard;
import cm.cheer.hula.common.SoftKeyboard.OnSoftKeyboardChangeListener;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.picturepicker.ImageDisplayer;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.SelectPlayerActivity;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.SignInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TeamInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewDongtaiActivity extends BaseActivity implements
		OnClickListener, OnSoftKeyboardChangeListener {
	/**
	 * Kind codes read from the "type" extra; they decide the title, the option set and whether
	 * RightView exists, and are passed on unchanged in SendingDongtai.
	 */
	public static final int DONGTAI_NORMAL = 0;
	public static final int DONGTAI_HOUSE = 1;
	public static final int DONGTAI_TEAM = 2;
	public static final int DONGTAI_FORWARD = 3;
	public static final int DONGTAI_SIGN = 4;
	public static final int DONGTAI_FORWARD_HOUSE = 5;  //转发场馆
	public static final int DONGTAI_EVENT = 6;
	public static final int DONGTAI_TALK = 7;
	
	/**
	 * One option button: optStr is the key that every handler compares by string, with an icon for
	 * the idle state and one for the chosen state.
	 */
	private class OptItem {
		String optStr;
		Drawable normalDrawable;
		Drawable selectDrawable;
		// The word shown over the button, in both its states: what the button opens.
		String optWord;

		public OptItem(String optName, int normalId, int selectId) {
			optStr = optName;
			// Any key other than the four named ones, such as "right", falls through to the last
			// label.
			optWord = optName.equals("sport") ? "项目" : optName.equals("picture") ? "图片"
					: optName.equals("house") ? "场馆" : optName.equals("player") ? "玩伴" : "权限";
			normalDrawable = getResources().getDrawable(normalId);
			selectDrawable = getResources().getDrawable(selectId);
		}
	}

	private int dongtaiType = DONGTAI_NORMAL;
	/**
	 * -1 means no keyboard height has been taken since the keyboard was last hidden;
	 * onSoftKeyBoardChange resizes the bottom panel only while this is -1.
	 */
	private int preKeybordHeight = -1;
	/**
	 * Stays null for house and team posts, which also get no "right" option, so the RightView
	 * branch in onClick is never reached for them.
	 */
	private RightView rightView = null;
	/**
	 * Built once in onCreate and re-added to bottomView each time the picture option is chosen;
	 * its inner row has id 2000.
	 */
	private HorizontalScrollView pictureScrollView = null;
	/**
	 * Index i matches the button id 1000+i; onClick and refreshOptStatus rely on this mapping.
	 */
	private ArrayList<OptItem> optItemAry = new ArrayList<OptItem>();
	/**
	 * Its content is cast to DongtaiContent throughout; rightAction swaps it for a SignInfo only
	 * just before posting.
	 */
	private DongtaiInfo newDongtai = new DongtaiInfo();
	private TeamInfo dongtaiTeam = null;
	private HouseInfo dongtaiHouse = null;
	private EventInfo dongtaiEvent = null;
	private HouseInfo signHouse = null;
	private TalkInfo  dongtaiTalk = null;
	private BrandInfo dongtaiBrand = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dongtaiType = getIntent().getIntExtra("type", DONGTAI_NORMAL);

		// The slot is read and then cleared at once, so a later screen that reads the same shared
		// slot does not pick up this object.
		Object data = IntentData.getDefault().dataObject;
		IntentData.getDefault().clear(); // clear

		setTitle("发表动态");
		// Team, event, talk and brand data are used whatever the type extra is. A HouseInfo is
		// used only for house, forwarded-house or sign kinds, and a DongtaiInfo only for
		// DONGTAI_FORWARD. Any other data is ignored, and the post keeps the default title and
		// type.
		if (data instanceof TeamInfo) {
			dongtaiTeam = (TeamInfo) data;
			setTitle("团队动态");
			newDongtai.type = "TeamPost";
		} 
		else if (data instanceof EventInfo)
		{
			dongtaiEvent = (EventInfo) data;
			setTitle ("活动动态");
			newDongtai.type = "EvtPost";
		}
		else if (data instanceof TalkInfo)
		{
			dongtaiTalk = (TalkInfo) data;
			setTitle("话题动态");
			EditText textEditor = (EditText) findViewById(R.id.contentEditor);
			textEditor.setText(dongtaiTalk.Name);
			newDongtai.type = "TalkPost";
		}
		else if (data instanceof BrandInfo)
		{
			dongtaiBrand = (BrandInfo) data;
			setTitle("品牌动态");
			newDongtai.type = "BrandPost";
		}
		else if (data instanceof HouseInfo) {
			if (dongtaiType == DONGTAI_HOUSE || dongtaiType == DONGTAI_FORWARD_HOUSE) {
				dongtaiHouse = (HouseInfo) data;
				if (dongtaiType == DONGTAI_FORWARD_HOUSE)
				{
					setTitle ("转发场馆");
					newDongtai.type = "PropertyRepost";
				}
				else
				{
					setTitle("场馆动态");
					newDongtai.type = "PropertyPost";
				}
			} else if (dongtaiType == DONGTAI_SIGN) {
				setTitle("签到");
				newDongtai.type = "CheckPost";
				// For sign posts this is only a starting choice; the house picker can replace it
				// later.
				signHouse = (HouseInfo) data;
			}
		} else if (data instanceof DongtaiInfo) {
			if (dongtaiType == DONGTAI_FORWARD) {
				setTitle("转发");
				newDongtai.forwardInfo = (DongtaiInfo) data;
				newDongtai.type = "Repost";
			}
		}
		setTitleRightButton(null, "贴出");

		LinearLayout optContainer = (LinearLayout) findViewById(R.id.optContainerView);
		// Forward kinds get only the privacy option, and house and team posts only pictures. All
		// other kinds get all five options.
		if (dongtaiType == DONGTAI_FORWARD || dongtaiType == DONGTAI_FORWARD_HOUSE) {
			optItemAry.add(new OptItem("right", R.drawable.editor_right,
					R.drawable.editor_right));
		} else if (dongtaiType == DONGTAI_HOUSE || dongtaiType == DONGTAI_TEAM) {
			optItemAry.add(new OptItem("picture",
					R.drawable.editor_picture_normal,
					R.drawable.editor_picture_select));
		} else {
			optItemAry.add(new OptItem("sport",
					R.drawable.editor_sport_normal,
					R.drawable.editor_sport_select));
			optItemAry.add(new OptItem("picture",
					R.drawable.editor_picture_normal,
					R.drawable.editor_picture_select));
			optItemAry.add(new OptItem("house",
					R.drawable.editor_house_normal,
					R.drawable.editor_house_select));
			optItemAry.add(new OptItem("player",
					R.drawable.editor_player_normal, 
					R.drawable.editor_player_select));
			optItemAry.add(new OptItem("right", R.drawable.editor_right,
					R.drawable.editor_right));
		}

		for (int i = 0; i < optItemAry.size(); i++) {
			OptItem item = optItemAry.get(i);
			// A weight-1 empty view placed before the "right" button takes up the slack, which
			// pushes that button to the far end of the row.
			if (item.optStr.equals("right")) {
				View blankView = new View(this);
				optContainer.addView(blankView, new LinearLayout.LayoutParams(
						0, -1, 1.0f));
			}

			ImageButton button = new ImageButton(this);
			button.setImageDrawable(item.normalDrawable);
			button.setBackground(null);
			// With id 1000+i, for example the third option (i=2) gets id 1002, and onClick turns
			// that back into index 1002-1000=2.
			button.setId(1000 + i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The button's word lies over its lower edge.
			FrameLayout optView = new FrameLayout(this);
			optView.addView(button);
			optView.addView(HulaUtil.wordLabel(this, item.optWord), new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			optContainer.addView(optView, params);
			button.setOnClickListener(this);
		}

		refreshTopView();

		if (dongtaiType != DONGTAI_HOUSE && dongtaiType != DONGTAI_TEAM) {
			rightView = new RightView(this);
		}

		// The strip is 200 px tall. Its inner row gets id 2000 so that refreshSelectPictures can
		// find it again.
		pictureScrollView = new HorizontalScrollView(this);
		pictureScrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 200));
		LinearLayout contentView = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		pictureScrollView.addView(contentView, params);
		contentView.setId(2000);

		LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
		bottomView.removeAllViews(); // remove others
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Pictures passed in through "image_list", or a kind with no RightView, open on the
		// picture strip. Otherwise the privacy panel shows first.
		if (getIntent().hasExtra("image_list") || rightView == null) {
			if (getIntent().hasExtra("image_list")) {
				@SuppressWarnings("unchecked")
				List<ImageItem> selectAry = (List<ImageItem>) getIntent()
						.getSerializableExtra("image_list");
				DongtaiContent content = (DongtaiContent) newDongtai.content;
				content.localPicAry.addAll(selectAry); // add all
			}

			bottomView.addView(pictureScrollView);
			// refreshTopView ran its own refreshOptStatus before any passed-in pictures were
			// added, so this call lets the picture icon show its chosen state.
			refreshOptStatus();
		} else {
			if (rightView != null)
				bottomView.addView(rightView);
		}

		// The strip is filled even when it is not attached, so it is ready whenever the picture
		// option is tapped.
		refreshSelectPictures();
		
		SoftKeyboard.observeSoftKeyboard(this, this);
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_new_dongtai,
				getContentContainer(), false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode, because every picker is started with
		// request 1. RESULT_OK replies name their picker through an extra key, and the value
		// itself comes back through IntentData. Code 2 carries new pictures in the intent.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null && data.hasExtra("sport")) {
				newDongtai.playSport = (SportInfo) IntentData.getDefault().dataObject;
				IntentData.getDefault().clear(); // clear
				refreshTopView();
			} else if (data != null && data.hasExtra("player")) {
				// The whole companion list is replaced, not merged. The same list was handed to
				// the picker in onClick.
				newDongtai.togetherAry = (ArrayList<PlayerInfo>) IntentData
						.getDefault().dataObject;
				IntentData.getDefault().clear(); // clear
				refreshTopView();
			} else if (data != null && data.hasExtra("house")) {
				// In sign mode the house picker sets the sign-in house instead of the house being
				// played at.
				if (dongtaiType == DONGTAI_SIGN) {
					signHouse = (HouseInfo) IntentData.getDefault().dataObject;
				} else {
					newDongtai.playHouse = (HouseInfo) IntentData.getDefault().dataObject;
				}
				IntentData.getDefault().clear(); // clear
				refreshTopView();
			}
			break;
		case 2:
			// This case reads data without a null check.
			List<ImageItem> selectAry = (List<ImageItem>) data
					.getSerializableExtra("image_list");
			DongtaiContent content = (DongtaiContent) newDongtai.content;
			content.localPicAry.addAll(selectAry); // add all
			
			refreshSelectPictures();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the header sentence piece by piece and collects every name to bold. Nothing is
	 * appended when there are no companions, no place, no sport and no team, and in that case the
	 * header is hidden.
	 */
	private void refreshTopView() {
		LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
		String topText = "";
		ArrayList<String> highlightAry = new ArrayList<String>();

		// The loop shows at most two names. With A, B, C it continues past A, appends "、B", then
		// adds the count 3 and stops, giving "和A、B等3人一起". With two names no count is added, and
		// one name gives "和A一起".
		if (newDongtai.togetherAry != null) {
			for (int i = 0; i < newDongtai.togetherAry.size(); i++) {
				PlayerInfo player = newDongtai.togetherAry.get(i);
				if (i == 0)
					topText += "和";
				else
					topText += "、";
				topText += player.propName();
				highlightAry.add(player.propName());

				if (i != newDongtai.togetherAry.size() - 1 && i < 1) {
					continue;
				} else if (newDongtai.togetherAry.size() > 2) {
					topText += "等"
							+ newDongtai.togetherAry.size()
							+ "人";
				}

				topText += "一起";
				break;
			}
		}

		// Only the first matching place clause is used. House, talk, forwarded-house and sign
		// context take priority over a picked playHouse.
		if (dongtaiType == DONGTAI_HOUSE && dongtaiHouse != null) {
			topText += "发往" + dongtaiHouse.houseName + "的动态列表";
			highlightAry.add(dongtaiHouse.houseName);
		}
		else if (dongtaiType == DONGTAI_TALK && dongtaiTalk != null)
		{
			topText += "参与话题" + dongtaiTalk.Name;
			highlightAry.add(dongtaiTalk.Name);
		}
		else if (dongtaiType == DONGTAI_FORWARD_HOUSE && dongtaiHouse != null) {
			topText += "转发" + dongtaiHouse.houseName;
			highlightAry.add(dongtaiHouse.houseName);
		} else if (dongtaiType == DONGTAI_SIGN && signHouse != null) {
			topText += "在" + signHouse.houseName;
			highlightAry.add(signHouse.houseName);
		} else if (newDongtai.playHouse != null) {
			topText += "在" + newDongtai.playHouse.houseName;
			highlightAry.add(newDongtai.playHouse.houseName);
		}

		if (newDongtai.playSport != null) {
			topText += "玩" + newDongtai.playSport.sportName;
			highlightAry.add(newDongtai.playSport.sportName);
		}

		if (dongtaiTeam != null) {
			topText += "发往 " + dongtaiTeam.teamName + " 的动态列表";
			highlightAry.add(dongtaiTeam.teamName);
		}

		if (topText.length() > 0) {
			topView.setVisibility(View.VISIBLE);

			SpannableStringBuilder style = new SpannableStringBuilder(topText);
			style.clearSpans();

			// Each span goes on the first occurrence of the name in the sentence. A null name ends
			// the loop, so the names after it are not bolded.
			for (int i = 0; i < highlightAry.size(); i++) {
				String hightStr = highlightAry.get(i);
				if (hightStr == null)
					break;

				int start = topText.indexOf(hightStr);
				style.setSpan(highlightStrClick(hightStr), start,
						start + hightStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			TextView topTextView = (TextView) findViewById(R.id.topTextView);
			topTextView.setText(style);
		} else {
			topView.setVisibility(View.GONE);
		}

		refreshOptStatus();
	}
	
	/**
	 * The returned span draws its text in bold, and a click on it does nothing.
	 */
	public ClickableSpan highlightStrClick(String highlightStr) {
		class ActionClickableSpan extends ClickableSpan {
			@Override
			public void onClick(View view) {
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
		}

		return new ActionClickableSpan();
	}

	/**
	 * Every button is first reset to its idle icon and then switched to its chosen icon if its
	 * option has a value. "right" never counts as having a value here.
	 */
	private void refreshOptStatus() {
		LinearLayout optContainer = (LinearLayout) findViewById(R.id.optContainerView);

		DongtaiContent content = (DongtaiContent) newDongtai.content;
		for (int i = 0; i < optItemAry.size(); i++) {
			OptItem item = optItemAry.get(i);
			ImageButton button = (ImageButton) optContainer
					.findViewById(1000 + i);
			button.setImageDrawable(item.normalDrawable);
			if ((item.optStr.equals("sport") && newDongtai.playSport != null)
					|| (item.optStr.equals("picture") && content.localPicAry
							.size() > 0)
					|| (item.optStr.equals("house") && (newDongtai.playHouse != null || signHouse != null))
					|| (item.optStr.equals("player") && newDongtai.togetherAry != null)) {
				button.setImageDrawable(item.selectDrawable);
			}
		}
	}

	/**
	 * Rebuilds the strip from scratch with one tile per local picture plus a trailing add tile.
	 * For example, two pictures give three tiles: i=2 is the add tile, and only that tile gets the
	 * 20 px right margin. Tiles are 73 dp square, and delete buttons are 40 px in the top-right
	 * corner.
	 */
	private void refreshSelectPictures() {
		final DongtaiContent content = (DongtaiContent) newDongtai.content;

		LinearLayout contentView = (LinearLayout) pictureScrollView
				.findViewById(2000);
		contentView.removeAllViews();

		for (int i = 0; i < content.localPicAry.size() + 1; i++) {
			RelativeLayout itemView = new RelativeLayout(this);

			ImageView imgView = new ImageView(this);
			if (i < content.localPicAry.size()) {
				ImageItem image = content.localPicAry.get(i);
				ImageDisplayer.getInstance(this).displayBmp(imgView,
						image.thumbnailPath, image.sourcePath);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imgView.setImageDrawable(getResources().getDrawable(
						R.drawable.add_pic));
				imgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewDongtaiActivity.this,
								SelectPictureActivity.class);
						intent.putExtra("selectMode", true);
						// Pictures chosen here come back with result code 2 and are appended in
						// onActivityResult.
						startActivityForResult(intent, 1);
					}
				});
			}
			itemView.addView(imgView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			if (i < content.localPicAry.size()) {
				ImageButton deleteBtn = new ImageButton(this);
				deleteBtn
						.setBackgroundColor(getResources().getColor(R.color.clear));
				deleteBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.delete_pic));

				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
						40, 40);
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				itemView.addView(deleteBtn, btnParams);
				HulaUtil.addDeleteLabel(this, itemView);

				final ImageItem image = content.localPicAry.get(i);
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes this exact item, captured as a final reference, and then redraws
						// the whole strip.
						content.localPicAry.remove(image);
						refreshSelectPictures();
					}
				});
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					HulaUtil.dip2px(this, 73), HulaUtil.dip2px(this, 73));
			params.leftMargin = 20;
			if (i == content.localPicAry.size())
				params.rightMargin = 20;
			params.gravity = Gravity.CENTER_VERTICAL;
			contentView.addView(itemView, params);
		}
	}

	@Override
	public void onClick(View v) {
		// Only option buttons register this listener; the add and delete tiles use their own
		// listeners, so the id always maps back into optItemAry.
		int position = v.getId() - 1000;
		final OptItem selectItem = optItemAry.get(position);

		HulaUtil.hideKeyboard(this);
		refreshOptStatus();

		if (selectItem.optStr.equals("sport")) {
			Intent intent = new Intent(this, SelectSportActivity.class);
			intent.putExtra("selectSportMode", true);
			startActivityForResult(intent, 1);
		} else if (selectItem.optStr.equals("house")) {
			Intent intent = new Intent(this, HouseListActivity.class);
			intent.putExtra("title", dongtaiType == DONGTAI_SIGN ? "签到的场馆" : "附近的场馆");
			intent.putExtra("type", HouseListActivity.SELECT_HOUSE_LIST);
			intent.putExtra("distance", 1000);
			startActivityForResult(intent, 1);
		} else if (selectItem.optStr.equals("player")) {
			// The current companions go out through the shared slot and come back through it in
			// onActivityResult.
			IntentData.getDefault().dataObject = newDongtai.togetherAry;

			Intent intent = new Intent(this, SelectPlayerActivity.class);
			intent.putExtra("title", "一起的玩伴");
			startActivityForResult(intent, 1);
		} else if (selectItem.optStr.equals("picture")
				|| selectItem.optStr.equals("right")) {
			// This runs after refreshOptStatus reset the icons, so the tapped picture or privacy
			// button is the one shown as chosen.
			if (v instanceof ImageButton) {
				ImageButton button = (ImageButton) v;
				button.setImageDrawable(selectItem.selectDrawable);
			}

			LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
			bottomView.removeAllViews(); // remove others
			// The panel goes back to wrap-content, undoing the height set from the keyboard.
			bottomView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (selectItem.optStr.equals("picture")) {
				bottomView.addView(pictureScrollView);
			} else {
				bottomView.addView(rightView);
			}
		}
	}

	/**
	 * Only the first report that the keyboard is visible clears the bottom panel and sizes it to
	 * the keyboard height. Later visible reports are ignored until a hidden report resets the
	 * marker to -1.
	 */
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		if (visible) {
			if (preKeybordHeight == -1) {
				preKeybordHeight = softKeybardHeight;

				LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
				bottomView.removeAllViews();
				bottomView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, softKeybardHeight));
			}
		} else {
			preKeybordHeight = -1;
		}
	}

	/**
	 * Runs on the "贴出" title button. A post must have either text or at least one local picture;
	 * otherwise it shows a toast and keeps the screen open.
	 */
	@Override
	public void rightAction() {
		DongtaiContent content = (DongtaiContent) newDongtai.content;

		EditText textEditor = (EditText) findViewById(R.id.contentEditor);
		content.textContent = textEditor.getText().toString();

		if ((content.textContent == null || content.textContent.length() == 0)
				&& content.localPicAry.size() == 0) {
			Toast.makeText(this, "发表的内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// A sign post cannot be sent until a house is chosen, and the content object is replaced
		// by a SignInfo filled from the text and that house.
		if (dongtaiType == DONGTAI_SIGN) {
			if (signHouse == null) {
				HulaUtil.showDialog(this, "签到", "请先选择您要签到的场馆", "确定", null,
						null, null);
				return;
			} else {
				newDongtai.type = "CheckPost";
				SignInfo signContent = new SignInfo();
				signContent.content = content.textContent; // text
				signContent.latitude = signHouse.latitue; // from house
				signContent.longtitude = signHouse.longitude;
				signContent.houseId = signHouse.houseId;
				signContent.houseName = signHouse.houseName;
				signContent.houseLogo = signHouse.logoUrl;
				// A non-empty street is preferred over the general address.
				signContent.address = (signHouse.street != null && signHouse.street.length() > 0 ? 
						signHouse.street : signHouse.address);

				newDongtai.content = signContent;
			}
		} else if (dongtaiHouse != null) {
			content.house = dongtaiHouse;
		} else if (dongtaiTeam != null) {
			content.team = dongtaiTeam;
		}
		else if (dongtaiEvent != null)
		{
			content.event = dongtaiEvent;
		}
		else if (dongtaiTalk != null)
		{
			content.talk = dongtaiTalk;
		}
		else if (dongtaiBrand != null)
		{
			content.brand = dongtaiBrand;
		}

		// Without a RightView, openType keeps whatever value DongtaiInfo already holds.
		if (rightView != null)
			newDongtai.openType = rightView.getOpenValue();

		// The activity hands the post off through the default EventBus and closes right away,
		// without waiting for any send result.
		EventBus.getDefault().post(
				new SendingDongtai(newDongtai, dongtaiType));

		finish();
	}
}
