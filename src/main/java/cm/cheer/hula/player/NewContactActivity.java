/*
 * Edits or creates one contact entry (label, content and visibility) for either the logged-in
 * player or a team. onCreate takes the contact or team handed over through the shared IntentData
 * holder, clears the holder, and works out the screen title from the contact's label. Tapping the
 * label row opens ContactTypeActivity, and onActivityResult writes the chosen label back.
 * rightAction, the title-bar save button, checks both fields, copies them into the contact, calls
 * the player or team interface to add or update it, then finishes with RESULT_OK.
 */
package cm.cheer.hula.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.PlayerContactInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

public class NewContactActivity extends BaseActivity {
	
	/**
	 * Set only when an existing contact was handed over; when it is non-null, rightAction updates
	 * instead of adding.
	 */
	private PlayerContactInfo	modifyContact = null;
	private String				contactTitle = null;
	private boolean				isForTeam = false;
	/**
	 * Team that receives a new team contact; read only when isForTeam is set and no contact is
	 * being modified.
	 */
	private TeamInfo			editTeam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// IntentData holds one object at a time, so it is read and then cleared straight away.
		if (IntentData.getDefault().dataObject instanceof PlayerContactInfo) {
			modifyContact = (PlayerContactInfo)IntentData.getDefault().dataObject;
		} else if (IntentData.getDefault().dataObject instanceof TeamInfo) {
			editTeam = (TeamInfo) IntentData.getDefault().dataObject;
		}
		IntentData.getDefault().clear();
		
		// Decides on save whether the team or the player interface is called; it is read
		// separately from the object that arrived through IntentData.
		isForTeam = getIntent().getBooleanExtra("team", false);
		
		// An existing contact's title is the category its label belongs to, found by comparing the
		// label with the localized label strings.
		if(modifyContact != null) {
			if(modifyContact.name.equals(getResources().getString(R.string.ContactMobile)) || modifyContact.name.equals(getResources().getString(R.string.ContactHome))
				|| modifyContact.name.equals(getResources().getString(R.string.ContactWork))
				|| modifyContact.name.equals(getResources().getString(R.string.MajorContact)) || modifyContact.name.equals(getResources().getString(R.string.HomeFax))
				|| modifyContact.name.equals(getResources().getString(R.string.WorkFax))
				|| modifyContact.name.equals(getResources().getString(R.string.BookingNum)) || modifyContact.name.equals(getResources().getString(R.string.OtherContact))) {
				if(HulaUtil.validateEmail(modifyContact.content)) {
					contactTitle = "电邮";
				} else if(modifyContact.content.startsWith("http://") || modifyContact.content.startsWith("https://")) {
					contactTitle = "网站";
				} else {
					contactTitle = "电话";
				}
				
			} else if(modifyContact.name.equals(getResources().getString(R.string.QQ)) || modifyContact.name.equals(getResources().getString(R.string.Weixin))
					|| modifyContact.name.equals(getResources().getString(R.string.Skype)) || modifyContact.name.equals(getResources().getString(R.string.MSN))
					|| modifyContact.name.equals(getResources().getString(R.string.GoogleTalk))
					|| modifyContact.name.equals(getResources().getString(R.string.Facebook)) || modifyContact.name.equals(getResources().getString(R.string.AIM))
					|| modifyContact.name.equals(getResources().getString(R.string.Link)) || modifyContact.name.equals(getResources().getString(R.string.YahooTong))
					|| modifyContact.name.equals(getResources().getString(R.string.Feixin)) || modifyContact.name.equals(getResources().getString(R.string.Yixin))
					|| modifyContact.name.equals(getResources().getString(R.string.Laiwang))) {
				// All messaging-app labels share one title.
				contactTitle = "即时通讯工具";
			} else if(modifyContact.name.equals(getResources().getString(R.string.PersonalPage)) || modifyContact.name.equals(getResources().getString(R.string.CompanyPage))) {
				// A label that is in none of the lists leaves contactTitle null.
				contactTitle = "网站";
			}
		} else {
			// A new contact takes its category from the caller's "title" extra.
			contactTitle = getIntent().getStringExtra("title");
		}

		setTitle(contactTitle);
		setTitleRightButton(null, "保存");
		
		final TextView labelView = (TextView)findViewById(R.id.contactLabelView);
		final EditText contentEditor = (EditText)findViewById(R.id.contactEditor);
		LinearLayout labelItemView = (LinearLayout)findViewById(R.id.labelItemView);
		labelItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewContactActivity.this, ContactTypeActivity.class);
				// ContactTypeActivity receives the same category title; its choice comes back
				// under request code 1, which onActivityResult handles.
				intent.putExtra("title", contactTitle);
				startActivityForResult(intent, 1);
			}
		});
		
		RightView rightView = (RightView)findViewById(R.id.rightView);
		
		if(modifyContact != null) {
			labelView.setText(modifyContact.name);
			contentEditor.setText(modifyContact.content);
			rightView.setOpenValue(modifyContact.openValue);
		} else {
			// A new contact starts with the "Open" visibility value.
			rightView.setOpenValue("Open");
		}
	}
	
	@Override
	public View getContentView() {
		// attachToRoot is false, so the container supplies layout parameters but the view is
		// returned unattached.
		LayoutInflater mInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.activity_new_contact, getContentContainer(), false);

		return contentView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the label picker, is handled; its "label" extra replaces the shown
		// label.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				TextView labelView = (TextView)findViewById(R.id.contactLabelView);
				labelView.setText(data.getStringExtra("label"));
			} break;
			default:
				break;
			}
		}
	}

	@Override
	public void rightAction() {
		TextView labelView = (TextView)findViewById(R.id.contactLabelView);
		EditText contentEditor = (EditText)findViewById(R.id.contactEditor);
		RightView rightView = (RightView)findViewById(R.id.rightView);
		// Both label and content must be non-empty; otherwise a toast is shown and the screen
		// stays open.
		if(labelView.getText().length() == 0 || contentEditor.getText().length() == 0) {
			Toast.makeText(this, "标签和内容都不能为空", Toast.LENGTH_SHORT).show();
		} else {
			PlayerInfo useInfo = PlayerInterface.getDefault_2().loginPlayer;
			// When editing, the fields are written into the handed-over object itself, so any list
			// that holds it sees the new values.
			PlayerContactInfo contactInfo = modifyContact != null ? modifyContact : new PlayerContactInfo();
			contactInfo.name = labelView.getText().toString();
			contactInfo.content = contentEditor.getText().toString();
			contactInfo.openValue = rightView.getOpenValue();
			if (isForTeam) {
				if(modifyContact != null) {
					// modifyContact and contactInfo are the same object here, so the fields set
					// above are the ones sent.
					TeamInterface.getDefault_2().UpdateTeamContact(modifyContact);
				} else {
					// A new team contact needs the team id and is appended to the team's in-memory
					// contactAry.
					contactInfo.teamId = editTeam.teamId;
					TeamInterface.getDefault_2().AddTeamContact(contactInfo);
					editTeam.contactAry.add(contactInfo);
				}
			} else {
				if(modifyContact != null) {
					PlayerInterface.getDefault_2().PlayerUpdateContact(contactInfo);
				} else {
					PlayerInterface.getDefault_2().PlayerAddContact(contactInfo);
					// A new player contact is inserted at the front of the logged-in player's
					// contactList.
					useInfo.contactList.add(0, contactInfo);
				}
			}
			
			setResult(RESULT_OK);
			finish();
		}
	}
}
