/*
 * Edits one school entry of the logged-in player's profile. It either modifies an existing
 * SchoolInfo passed through the shared IntentData holder or creates a new one for the level given
 * in the "level" intent extra. onCreate fills the form and keeps the start and end dates as Date
 * fields, which the year-month picker in YearItemClick updates. The title-bar save button calls
 * rightAction, which copies the form into the SchoolInfo, sends an update or add request, and
 * finishes with RESULT_OK.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SchoolInfo;
import com.bigkoo.pickerview.TimePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchoolActivity extends BaseActivity {

    /**
     * Compared with College, High, Junior and Primary to choose the title, and written back
     * unchanged into the saved school.
     */
    private String schoolLevel = null;
    private SchoolInfo modifySchool = null;

    /**
     * Only the year of these dates is used. A null date means no year was chosen, and rightAction
     * then leaves the school's year as it was.
     */
    private Date startDate = null;
    private Date endDate = null;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holder is read once and then cleared, so a later screen does not pick up this
        // object.
        if (IntentData.getDefault().dataObject instanceof SchoolInfo) {
            modifySchool = (SchoolInfo)IntentData.getDefault().dataObject;
        }
        IntentData.getDefault().clear();

        // With neither an object to edit nor a level, the form is left unfilled and untitled.
        if (modifySchool != null || getIntent().getStringExtra("level") != null) {
            schoolLevel = getIntent().getStringExtra("level");

            if (modifySchool != null) {
                // When editing, the school's own level overrides the intent extra.
                schoolLevel = modifySchool.schoolLevel;

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                try {
                    // A year of 0 or less means unset. Otherwise the date becomes January of that
                    // year; for example, 2010 is parsed from "2010-01".
                    if (modifySchool.startYear > 0) {
                        startDate = format.parse(Integer.toString(modifySchool.startYear) + "-01");
                    }
                    if (modifySchool.graduationYear > 0) {
                        endDate = format.parse(Integer.toString(modifySchool.graduationYear) + "-01");
                    }
                }
                catch (ParseException e) {
                    // A parse failure is only logged, and the date stays null.
                    e.printStackTrace();
                }
            }

            //设置title
            if (schoolLevel.equals("College")) {
                setTitle("大学（学院、高职、高专）");
            }
            else if (schoolLevel.equals("High")) {
                setTitle("高中（中专、职高、技校）");
            }
            else if (schoolLevel.equals("Junior")) {
                setTitle("初中");
            }
            else if (schoolLevel.equals("Primary")) {
                setTitle("小学");
            }

            setTitleRightButton(null, "保存");

            final EditText nameEditor = (EditText)findViewById(R.id.nameEditor);
            TextView startYear = (TextView)findViewById(R.id.yearStart);
            TextView endYear = (TextView)findViewById(R.id.yearEnd);
            EditText majorEditor = (EditText)findViewById(R.id.majorEditor);

            YearItemClick itemClick = new YearItemClick();
            LinearLayout startItem = (LinearLayout)findViewById(R.id.startItemView);
            startItem.setOnClickListener(itemClick);
            LinearLayout endItem = (LinearLayout)findViewById(R.id.endItemView);
            endItem.setOnClickListener(itemClick);

            RightView rightView = (RightView)findViewById(R.id.rightView);

            if (modifySchool != null) {
                //如果是修改，则传递进来的参数不为空，原来的字段放进去

                nameEditor.setText(modifySchool.schoolName);
                startYear.setText(Integer.toString(modifySchool.startYear));
                endYear.setText(Integer.toString(modifySchool.graduationYear));
                majorEditor.setText(modifySchool.majorName);
                rightView.setOpenValue(modifySchool.openType);
            }
            else {
                // New entries default to the "Open" visibility value.
                rightView.setOpenValue("Open");
            }
        }
    }

    @Override
    public View getContentView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_school, getContentContainer(), false);
    }

    @Override
    public void rightAction() {
        PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;

        EditText nameEditor = (EditText)findViewById(R.id.nameEditor);
        EditText majorEditor = (EditText)findViewById(R.id.majorEditor);
        RightView rightView = (RightView)findViewById(R.id.rightView);

        //确定返回
        SchoolInfo school = modifySchool;
        // When editing, this is the same SchoolInfo object read from IntentData, so any list
        // holding it sees the new values at once.
        if (school == null) {
            school = new SchoolInfo();
        }

        school.schoolName = nameEditor.getText().toString();
        school.schoolLevel = schoolLevel;
        school.majorName = majorEditor.getText().toString();
        school.openType = rightView.getOpenValue();

        // One Calendar serves both dates; each setTime replaces the previous value before the year
        // is read.
        Calendar cal = Calendar.getInstance();
        if (startDate != null) {
            cal.setTime(startDate);
            school.startYear = cal.get(Calendar.YEAR);
        }

        if (endDate != null) {
            cal.setTime(endDate);
            school.graduationYear = cal.get(Calendar.YEAR);
        }

        //刷新修改，放到列表第一位
        if (modifySchool != null) {
            PlayerInterface.getDefault_2().PlayerUpdateSchool(school);
        }
        else {
            player.schoolList.add(0, school);
            PlayerInterface.getDefault_2().PlayerAddSchool(school);
        }

        // Reports success to the activity that started this screen, then closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    //---------------------------
    private class YearItemClick implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // A new picker is created on each tap; the tapped view's id decides which date it
            // edits.
            TimePopupWindow pwTime = new TimePopupWindow(SchoolActivity.this, TimePopupWindow.Type.YEAR_MONTH);

            if (view.getId() == R.id.startItemView) {
                // Preselects that row's current date, which may still be null.
                pwTime.setTime(startDate);
            }
            else {
                pwTime.setTime(endDate);
            }
            pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    TextView startView = (TextView)findViewById(R.id.yearStart);
                    TextView endView = (TextView)findViewById(R.id.yearEnd);

                    // The tapped view is captured as final so the callback knows which row to
                    // update. The full date is stored, but only its year is shown.
                    if (view.getId() == R.id.startItemView) {
                        startDate = date;
                        startView.setText(Integer.toString(cal.get(Calendar.YEAR)));
                    }
                    else {
                        endDate = date;
                        endView.setText(Integer.toString(cal.get(Calendar.YEAR)));
                    }
                }
            });
            // Anchored to the window's root view and shown at the bottom of the screen.
            pwTime.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
