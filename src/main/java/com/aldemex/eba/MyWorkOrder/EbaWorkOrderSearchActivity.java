/*
 * Builds a work-order search form and hands the chosen filters to RecordlistActivity. On start it
 * requests the city list through ProtocolManager; each city selection sends a request for that
 * city's projects, and the reply refreshes the project spinner. The state spinner picks one of
 * four fixed codes, and touching either time field opens a date-time dialog that writes a
 * formatted timestamp into that field. The search button reads the selected project, the state
 * code and both time texts, then starts the list screen, or refuses when no project is selected.
 */
package com.aldemex.eba.MyWorkOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.aldemex.eba.Action.GetCityAction;
import com.aldemex.eba.Action.GetCityResult;
import com.aldemex.eba.Action.GetProjectAction;
import com.aldemex.eba.Action.GetProjectResult;
import com.aldemex.eba.Adpter.spinnerCityAdapter;
import com.aldemex.eba.Adpter.spinnerProjectAdapter;
import com.aldemex.eba.Adpter.spinnerStateAdapter;
import com.aldemex.eba.Model.CityResultModel;
import com.aldemex.eba.Model.ProjectResultModel;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.acitvity.RecordlistActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 查找工单
 */
public class EbaWorkOrderSearchActivity extends EBABaseActivity implements
		View.OnTouchListener {

	private LinearLayout mlinear;
	private Spinner cityspin;
	private Spinner projectspin;
	private Spinner statespin;
	private Button lookforBtn;
	private EditText starttime;
	private EditText endtime;
	private spinnerCityAdapter cityAdapter;
	private spinnerProjectAdapter projectAdapter;
	private spinnerStateAdapter stateAdapter;


	private String mprojectname = "";
	private String mstate = "";
	/**
	 * Codes listed by the state spinner; its listener reads the same index, so position 2 yields
	 * "4".
	 */
	private String[] states = { "3", "4", "5", "6" };
	private List<String> stateslist = new ArrayList<String>();
	/**
	 * Replaced by the server's list on success; the city listener indexes into whichever list this
	 * field holds at that moment.
	 */
	public List<CityResultModel> citylist = new ArrayList<CityResultModel>();
	public List<ProjectResultModel> projectlist = new ArrayList<ProjectResultModel>();

	@Override
	public void initTitleView() {
		// Hides the title function row but keeps its space, since INVISIBLE does not collapse a
		// view the way GONE does.
		mlinear = (LinearLayout) findInCommonTitle(R.id.title_function_row);
		mlinear.setVisibility(View.INVISIBLE);
	}

	@Override
	public void hideTitleBtn() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the empty list with a fixed-size view over states, so the state adapter and the
		// index lookup in its listener follow the same order.
		stateslist = Arrays.asList(states);
		setContentViewAt(R.layout.search_work_order, false, true);
		setTitle("查找");
		initView();
		// Runs after initView because the success callback updates cityAdapter.
		loadCityInterface();
	}

	public void initView() {
		cityspin = (Spinner) findViewById(R.id.order_city_sp);
		projectspin = (Spinner) findViewById(R.id.project_sp);
		statespin = (Spinner) findViewById(R.id.order_state_sp);
		lookforBtn = (Button) findViewById(R.id.seartch_btn);
		starttime = (EditText) findViewById(R.id.starttime);
		starttime.setOnTouchListener(this);
		endtime = (EditText) findViewById(R.id.endtime);
		endtime.setOnTouchListener(this);
		
		// Each adapter starts with an empty list; the network callbacks later swap in the real
		// data through changelist.
		cityAdapter = new spinnerCityAdapter(citylist, this);
		cityspin.setAdapter(cityAdapter);

		projectAdapter = new spinnerProjectAdapter(projectlist, this);
		projectspin.setAdapter(projectAdapter);

		stateAdapter = new spinnerStateAdapter(stateslist, this);
		statespin.setAdapter(stateAdapter);
		
		cityspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every city selection sends a new project request with that city's ID; an ID
				// stored as the text "null" goes out as "无" through the getter.
				String cityid = citylist.get(position).getCityID();
				loadCityProjecyInterface(cityid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		projectspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mprojectname = projectlist.get(position).getProjectName();
		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		statespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the code at the chosen index, so the search carries a state code rather
				// than a row position.
				mstate = states[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		lookforBtn.setOnClickListener(lis);
	}

	/**
	 * 加载城市列表
	 */
	public void loadCityInterface() {
		// Both loaders fill the request the same way: session token from the application, a fixed
		// message ID and time, a message code naming the operation, JSON body data, the app's
		// six-part version and a language tag.
		GetCityAction action = new GetCityAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("ecc822ec422a4fcc9c4b56d909172785");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode("GetCityList");
		// The body is the JSON literal null; this request carries no parameter.
		action.setJsonData("null");

		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(), EbaApplication
						.getInstance().getBuild(), EbaApplication.getInstance()
						.getRevision(), EbaApplication.getInstance()
						.getMajorRevision(), EbaApplication.getInstance()
						.getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<GetCityResult>() {
			@Override
			public void onSucceed(GetCityResult result) {
				// The field takes the returned list, and the adapter is refreshed only for a
				// non-null list, so a null result leaves the spinner showing the cities it had
				// before.
				citylist = result.citylist;
				if (citylist != null) {
					cityAdapter.changelist(citylist);
				}
			}

			@Override
			public void onError(int resultCode) {
				// A failed request only shows a tip; the spinner keeps the cities it already
				// shows.
				TipText.createTipText(EbaWorkOrderSearchActivity.this,
						"获取城市数据失败！", 2000).show();
			}

		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * 根据城市ID获取城市下面的项目
	 * 
	 * @param cityID
	 */
	public void loadCityProjecyInterface(String cityID) {

		GetProjectAction action = new GetProjectAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("ecc822ec422a4fcc9c4b56d909172785");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode("GetProjectList");
		// Wraps the ID in double quotes so the body is a JSON string literal; ID 12 is sent as
		// "12" with the quotes included.
		action.setJsonData("\"" + cityID + "\"");

		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(), EbaApplication
						.getInstance().getBuild(), EbaApplication.getInstance()
						.getRevision(), EbaApplication.getInstance()
						.getMajorRevision(), EbaApplication.getInstance()
						.getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<GetProjectResult>() {
			@Override
			public void onError(int resultCode) {
				TipText.createTipText(EbaWorkOrderSearchActivity.this,
						"获取城市下项目数据失败！", 2000).show();
			}

			@Override
			public void onSucceed(GetProjectResult result) {
				// Each reply replaces the project list, and the spinner is refreshed only when the
				// list is not null.
				projectlist = result.projectlist;
				if (projectlist != null) {
					projectAdapter.changelist(projectlist);
				}
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Handles only the search button; any other view ID falls through the switch and does nothing.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.seartch_btn:
				// Reads the spinner's current item, which is null while the project list is
				// empty (not loaded yet, or a city without projects): no search then.
				ProjectResultModel project = (ProjectResultModel) projectspin.getSelectedItem();
				if (project == null) {
					TipText.createTipText(EbaWorkOrderSearchActivity.this, "请选择项目！", 2000).show();
					break;
				}
				Intent intent = new Intent(EbaWorkOrderSearchActivity.this,
						RecordlistActivity.class);
				// Every search sends order type 3, plus the state code (empty until the state
				// spinner reports a selection), the project name and both time texts as typed,
				// which may be empty.
				intent.putExtra("OrderTypeID", 3);
				intent.putExtra("state", mstate);
				intent.putExtra("projectname", project.getProjectName());
				intent.putExtra("starttime", starttime.getText().toString());
				intent.putExtra("endtime", endtime.getText().toString());
				startActivity(intent);
				break;

			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens a dialog; every other action goes straight to the return below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view
					.findViewById(R.id.time_picker);
			builder.setView(view);

			// Presets both pickers to the current local date and time in 24-hour form, so
			// confirming without changes stamps the moment of the touch.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			if (v.getId() == R.id.starttime) {
				// Clears the input type while the field handles this press, so it takes focus and
				// the cursor without raising the soft keyboard, then restores the type and moves
				// the cursor to the end.
				int inType = starttime.getInputType();
				starttime.setInputType(InputType.TYPE_NULL);
				starttime.onTouchEvent(event);
				starttime.setInputType(inType);
				starttime.setSelection(starttime.getText().length());

				builder.setTitle("选取起始时间");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
							    // Month index 0 prints as 01; hour 9 and minute 5 print as T09:05:00.
							    sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
								sb.append("T");
								sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(),
										timePicker.getCurrentMinute())).append(":").append("00");
								starttime.setText(sb);
								// Focus moves to the end field, but its dialog does not open,
								// because only a touch opens it.
								endtime.requestFocus();
								dialog.cancel();
							}
						});
			} else if (v.getId() == R.id.endtime) {
				int inType = endtime.getInputType();
				endtime.setInputType(InputType.TYPE_NULL);
				endtime.onTouchEvent(event);
				endtime.setInputType(inType);
				endtime.setSelection(endtime.getText().length());

				builder.setTitle("选取结束时间");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
								// Builds the same date, "T", hour:minute:00 layout as the start
								// field.
								sb.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								sb.append("T");
								sb.append(String.format("%02d:%02d", timePicker.getCurrentHour(),
										timePicker.getCurrentMinute())).append(":").append("00");
								endtime.setText(sb);
								dialog.cancel();
							}
						});
			}

			// A new dialog is built on each press; its confirm button writes only to the field
			// that was touched.
			Dialog dialog = builder.create();
			dialog.show();
		}
		// Returning true consumes every touch on both fields, so the EditText itself handles only
		// the ACTION_DOWN passed to it above.
		return true;
	}
}
