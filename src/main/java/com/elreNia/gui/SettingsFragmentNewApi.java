/*
 * Builds and saves one of four settings pages, chosen by an integer position. Page 0 covers the
 * data plan size, its start and end dates and the plan alarms. Page 1 covers font, date format,
 * language, icons, notification layout and the period view. Page 2 covers hotspot and tethering,
 * and page 3 covers rounding, pause hours, excluded apps and a reset of stored traffic.
 * onCreateView inflates the page and runs its set-up pair, "Pro" method first, loading Preference
 * and DataContext values into widgets and hooking listeners; onDestroyView writes that page back.
 * Without activation many controls are disabled, forced back and labelled "(PRO VERSION)".
 */
package com.elreNia.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.base.DateUtils;
import com.elreNia.base.DialogBuilder;
import com.elreNia.base.PlanConfiguration;
import com.elreNia.base.PlanMobileConfigurationImpl;
import com.elreNia.base.Unit;
import com.elreNia.database.AppsHandler;
import com.elreNia.database.LogsHandler;
import com.elreNia.database.NetworkHandler;
import com.elreNia.service.MobileCounterReceiver;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.MathUtils;
import com.elreNia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each widget field belongs to one page and stays null while another page is shown. Each save
 * method reads only the widgets its own page created, which is why onDestroyView dispatches on
 * position.
 */
public final class SettingsFragmentNewApi extends Fragment {

	private DatePicker datePicker;
	private DatePicker startDataPicker;
	/**
	 * Page index 0–3. newInstance sets it, onCreateView sets it again from the arguments, and
	 * onDestroyView reads it to choose the save method.
	 */
	public int position;
	private EditText planOriginalText;
	private Spinner firstDayInWeek;
	private CheckBox enableVibration;
	private Spinner formatDate;
	private Spinner fontSpinner;
	private Button clear;
	/**
	 * Application context, set in newInstance or, failing that, taken from the activity in
	 * onCreateView. Preference, DataContext and Device calls in this class go through it.
	 */
	private Context context;
	private Spinner limitUnitSpinner;
	private Spinner language;
	private DatePicker accountPeriodDate;
	private CheckBox enableHotspot;
	private EditText hotspotname;
	private CheckBox enableTeth;
	private CheckBox autoResetTransfer;
	private EditText networkCountEdit;
	private CheckBox prefroyoCalculation;
	/**
	 * Static, so every instance shares one warning text. checkWarningPlanExceedDialog overwrites
	 * it on each run, and an empty string means there is nothing to show.
	 */
	public static String msg = new String("");
	private CheckBox tapWidgetToOpenApp;
	private CheckBox alarmWhenTimeExpired;
	private CheckBox alarmWhenDataExpired;
	private EditText alarmAtSpecialTimeData;
	private CheckBox alarmWhenIntervalExpired;
	private EditText alarmAtSpecialIntervalTimeData;
	private EditText limitRepeatPeriod;
	private Spinner limitTimeUnit;
	private EditText alarmAtSpecialTimeDate;
	private CheckBox alarmNotificationWhenNull;
	public Button excludeApps;
	public CheckBox stopCountingCheckBox;
	public CheckBox keepGsmSession;
	private CheckBox calculateSentData;

	private Spinner appIcon;
	private CheckBox enableRoaming;
	private CheckBox checkBoxSeparateRounding;

	private SeekBar seekBarFrom;
	private SeekBar seekBarTo;

	/**
	 * Created in onCreateView. savePlan and saveLanguage build their own Preference instead of
	 * using this field.
	 */
	private Preference pref;
	private Spinner notificationSpinnetLayoutType;
	private Spinner showTransferType;
	/**
	 * Activation state read once in onCreateView and used by the set-up methods and their
	 * listeners. The save methods call ServiceStub.aktywowano again instead.
	 */
	boolean isActivated = false;

	/**
	 * The field alone is lost when the fragment is rebuilt, but the same int in the arguments
	 * survives. Only the application context of the given context is kept, so the fragment holds
	 * no reference to the context passed in.
	 */
	public static SettingsFragmentNewApi newInstance(int position,
			Context context) {

		SettingsFragmentNewApi settingsFragment = new SettingsFragmentNewApi();
		settingsFragment.position = position;
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		settingsFragment.setArguments(arguments);
		settingsFragment.context = context.getApplicationContext();
		return settingsFragment;
	}

	/**
	 * Each page saves itself when its view is torn down, before super runs. Positions other than
	 * 0–3 save nothing.
	 */
	@Override
	public void onDestroyView() {

		switch (this.position) {
		case 0:
			savePlan();
			break;
		case 1:
			saveGUI();
			break;
		case 2:
			saveWIFI();
			break;
		case 3:
			saveAdv();
			break;
		}

		super.onDestroyView();
	}

	/**
	 * Saves the advanced page. MobileCounterReceiver.planUpdate runs before any of this page's
	 * values are written.
	 */
	private void saveAdv() {

		MobileCounterReceiver recv = new MobileCounterReceiver();
		recv.planUpdate(this.context);

		// Flags are stored as "Y" or "N" strings, the form the set-up methods compare against when
		// loading.
		if (prefroyoCalculation.isChecked()) {

			pref.writeString("KCRD", "Y");

		} else {

			pref.writeString("KCRD", "N");
		}

		// An empty or "0" round value becomes "1". Anything else, for example "10", is passed on
		// as typed, without parsing.
		if (networkCountEdit.getText().toString().compareTo("") == 0
				|| networkCountEdit.getText().toString().compareTo("0") == 0) {

			DataContext.getInstance(this.context.getApplicationContext())
					.setRoundValue("1");

		} else {

			DataContext.getInstance(this.context.getApplicationContext())
					.setRoundValue(networkCountEdit.getText().toString());
		}
		
		if (checkBoxSeparateRounding.isChecked()) {

			pref.writeString("SRD", "Y");

		} else {

			pref.writeString("SRD", "N");
		}
		
		
		// Pause hours, session keeping and the sent-data flag are written only when activated;
		// otherwise the stored values stay as they were. Seek bar progress is an hour from 0 to
		// 23, the max set in onAdvancedPro.
		if (ServiceStub.aktywowano(this.context.getApplicationContext())) {

			pref.writeInt("KSTCT",
					seekBarFrom.getProgress());

			pref.writeInt("KSTCTS",
					seekBarTo.getProgress());

			if (keepGsmSession.isChecked()) {

				pref.writeString("ISKE",
						"Y");

			} else {

				pref.writeString("ISKE",
						"N");
			}

			if (stopCountingCheckBox.isChecked()) {

				pref.writeString("KSTC",
						"Y");

			} else {

				pref.writeString("KSTC",
						"N");
			}
			
			if(calculateSentData.isChecked()){
				
				pref.writeString("KCSD",
						"Y");
			}
			else{
				
				pref.writeString("KCSD",
						"N");
			}
			
		}
	}

	/**
	 * The hotspot flag and name are saved only when activated. The tethering flag is saved in both
	 * cases.
	 */
	private void saveWIFI() {

		if (ServiceStub.aktywowano(this.context.getApplicationContext())) {

			if (enableHotspot.isChecked()) {

				pref.writeString("KHE",
						"Y");

			} else {

				pref.writeString("KHE",
						"N");
			}

			// The name is stored as typed, empty text included.
			pref.writeString("KHN", hotspotname
					.getText().toString());

		}

		if (enableTeth.isChecked()) {

			pref.writeString("KETE",
					"Y");
		} else {

			pref.writeString("KETE", "N");
		}
	}

	/**
	 * Spinner indexes are stored, not labels, so the order of the resource arrays must stay in
	 * step with the values onGUI reads back.
	 */
	private void saveGUI() {

		pref.writeInt("KFFD",
				formatDate.getSelectedItemPosition());
		pref.writeInt("KFS",
				fontSpinner.getSelectedItemPosition());
		this.saveLanguage(language.getSelectedItemPosition());

		if (tapWidgetToOpenApp.isChecked()) {
			pref.writeString("TWTO",
					"Y");
		} else {
			pref.writeString("TWTO",
					"N");
		}

		pref.writeInt("KSTT",
				showTransferType.getSelectedItemPosition());
		
		pref.writeInt("KFDI", this.firstDayInWeek
				.getSelectedItemPosition());

		pref.writeInt("KNBL",
				notificationSpinnetLayoutType.getSelectedItemPosition());
		pref.writeInt("KIiN", this.appIcon
				.getSelectedItemPosition());

		// The account period date is stored as a yyyy-MM-dd string. For example, picker month 2
		// (months are zero-based) with day 15 gives a string ending in "-03-15".
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		int dayOfMonth = this.accountPeriodDate.getDayOfMonth();
		int monthOfYear = this.accountPeriodDate.getMonth();
		int year = this.accountPeriodDate.getYear();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
		Date d = calendar.getTime();

		DataContext.getInstance(this.context.getApplicationContext())
				.setMobileDateAccountPeriod(s.format(d));

		// The roaming flag is written only when activated.
		if (ServiceStub.aktywowano(this.context.getApplicationContext())) {

			if (enableRoaming.isChecked()) {

				pref.writeString("KERO",
						"Y");
			} else {

				pref.writeString("KERO",
						"N");
			}
		}
	}

	/**
	 * Saves the plan page inside one try block. The first exception, such as a
	 * NumberFormatException from non-numeric plan text, stops all later writes and is only
	 * printed.
	 */
	private void savePlan() {

		try {
			Preference pref = new Preference(
					this.context.getApplicationContext());

			int dayOfMonth = datePicker.getDayOfMonth();
			int monthOfYear = datePicker.getMonth();
			int year = datePicker.getYear();
			Calendar calendar = Calendar.getInstance();
			// Only year, month and day are set, so d keeps the current time of day. The stored end
			// string drops that time again.
			calendar.set(year, monthOfYear, dayOfMonth);
			Date d = calendar.getTime();

			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
			DataContext.getInstance(context.getApplicationContext())
					.setMobileDateElapsedTransfer(s.format(d));

			Date currentDate = new Date();

			// MENDA gets the end moment only when it lies after now. A past end date leaves the
			// earlier MENDA in place.
			if (currentDate.getTime() < d.getTime()) {

				pref.writeLong("MENDA", d.getTime());
			}

			if (limitUnitSpinner.getSelectedItemPosition() == 0) {

				pref.writeString("KLUN",
						Unit.UNIT_MB.getName());
				pref.writeString("KUUN",
						Unit.UNIT_MB.getName());
				// The cast binds to the parsed double before the multiply, so the fraction is
				// dropped first. "500" gives 512000, and "1.5" gives 1024.
				long original = (long) Double.parseDouble(planOriginalText
						.getText().toString()) * 1024L;

				pref.writeLong("KMCOD",
						original);
				DataContext.getInstance(context.getApplicationContext())
						.setMobileOriginalElapsedTransfer(original);

				PlanConfiguration planConf = new PlanMobileConfigurationImpl(
						context);
				planConf.saveElapsedPlanNewApiTransfer(original);
				planConf.saveOriginalPlanNewApiTransfer(original);

			} else if (limitUnitSpinner.getSelectedItemPosition() == 1) {

				// The GB branch scales by 1048576, so "2" gives 2097152. Unlike the MB branch, it
				// writes neither KMCOD nor the DataContext original.
				pref.writeString("KLUN",
						Unit.UNIT_GB.getName());
				pref.writeString("KUUN",
						Unit.UNIT_GB.getName());
				/**
				 * Save plan
				 */
				long original = (long) Double.parseDouble(planOriginalText
						.getText().toString()) * 1048576L;

				PlanConfiguration planConf = new PlanMobileConfigurationImpl(
						context);
				planConf.saveElapsedPlanNewApiTransfer(original);
				planConf.saveOriginalPlanNewApiTransfer(original);

			}

			// MN is set to "N" on each plan save that gets this far.
			pref.writeString("MN",
					"N");

			long sessionData = Device
					.getInstance(
							this.context.getApplicationContext())
					.readMobileReceivedData()
					+ Device.getInstance(
							this.context.getApplicationContext())
							.readMobileSentData()
					- DataContext.getInstance(
							this.context.getApplicationContext())
							.getMobileStartTransfer();
			if (sessionData > 0) {

				sessionData = DataContext.getInstance(
						this.context.getApplicationContext())
						.getMobileStartTransfer();
			}

			// Repeat period, alarms and vibration are saved only when activated. limitRepeatPeriod
			// does not stay empty, because its watcher in onPlanPro refills it with "1". With an
			// ArrayAdapter, the selected item id equals its position.
			if (ServiceStub.aktywowano(this.context.getApplicationContext())) {

				pref.writeInt("KLRP",
						Integer.valueOf(limitRepeatPeriod.getText()
								.toString()));
				pref.writeInt("KLRPU",
						(int) limitTimeUnit.getSelectedItemId());

				if (alarmWhenDataExpired.isChecked()) {

					pref.writeString(
							"AAST",
							"Y");
				} else {

					pref.writeString(
							"AAST",
							"N");
				}

				if (alarmNotificationWhenNull.isChecked()) {

					pref.writeString(
							"AWN",
							"Y");
				} else {

					pref.writeString(
							"AWN",
							"N");
				}

				if (alarmWhenIntervalExpired.isChecked()) {

					pref.writeString(
							"KAWI",
							"Y");
				} else {

					pref.writeString(
							"KAWI",
							"N");
				}

				// Both thresholds are multiplied by 1024, so "100" is stored as 102400. If either
				// text fails to parse, both keys drop to 0, including one already written.
				try {
					pref.writeInt(
							"MNSTD",
							Integer.parseInt(alarmAtSpecialTimeData.getText()
									.toString())
									* 1024);
					pref.writeInt(
							"KIST",
							Integer.parseInt(alarmAtSpecialIntervalTimeData
									.getText().toString())
									* 1024);
				} catch (Exception nfe) {
					pref.writeInt(
							"MNSTD",
							0);
					pref.writeInt(
							"KIST",
							0);
				}

				/**
				 * Alarm a given number of days before the plan end date
				 */
				if (alarmWhenTimeExpired.isChecked()) {

					pref.writeString(
							"KADC",
							"Y");

					// The day count is stored only when its field is not empty. An empty field
					// keeps the old MNSTP.
					if (!alarmAtSpecialTimeDate.getText().toString().equals("")) {
						pref.writeInt(
								"MNSTP",
								Integer.parseInt(alarmAtSpecialTimeDate
										.getText().toString()));
					}

					// The alarm moment is the stored end, possibly just updated above, minus the
					// chosen days. When that moment is still ahead, MNSTDD is reset to "N".
					long milisecTo = pref
							.readLong("MENDA");
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(milisecTo);

					if (!alarmAtSpecialTimeDate.getText().toString().equals("")) {

						c.add(Calendar.DAY_OF_YEAR, -Integer
								.parseInt(alarmAtSpecialTimeDate.getText()
										.toString()));
					}
					if (c.getTimeInMillis() > new Date().getTime()) {

						pref.writeString(
								"MNSTDD",
								"N");
					}

				} else {

					pref.writeString(
							"KADC",
							"N");
				}

				if (enableVibration.isChecked()) {
					pref.writeString("KEV",
							"Y");
				} else {
					pref.writeString("KEV",
							"N");
				}
			}

			// With auto reset on, ASPTD gets the same yyyy-MM-dd end string that was given to
			// DataContext above.
			if (autoResetTransfer.isChecked()) {

				pref.writeString("ASP",
						"Y");
				pref.writeString("ASPTD",
						s.format(d));

			} else {
				pref.writeString("ASP",
						"N");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the language spinner index to a code in KLA. This order must match the
	 * show_language_items array and the reverse mapping in onGUI. An index outside 0–17 writes
	 * nothing, and the locale below is then built from whatever KLA already holds.
	 */
	private void saveLanguage(int i) {

		Preference pref = new Preference(this.context.getApplicationContext());

		switch (i) {
		case 0:
			pref.writeString("KLA", "en");
			break;
		case 1:
			pref.writeString("KLA", "pl");
			break;
		case 2:
			pref.writeString("KLA", "de");
			break;
		case 3:
			pref.writeString("KLA", "fr");
			break;
		case 4:
			pref.writeString("KLA", "it");
			break;
		case 5:
			pref.writeString("KLA", "ru");
			break;
		case 6:
			pref.writeString("KLA", "cn");
			break;
		case 7:
			pref.writeString("KLA", "cz");
			break;
		case 8:
			pref.writeString("KLA", "pt");
			break;
		case 9:
			pref.writeString("KLA", "ro");
			break;
		case 10:
			pref.writeString("KLA", "sk");
			break;
		case 11:
			pref.writeString("KLA", "es");
			break;
		case 12:
			pref.writeString("KLA", "hu");
			break;
		case 13:
			pref.writeString("KLA", "si");
			break;
		case 14:
			pref.writeString("KLA", "hr");
			break;
		case 15:
			pref.writeString("KLA", "lv");
			break;
		case 16:
			pref.writeString("KLA", "ar");
			break;
		case 17:
			pref.writeString("KLA", "tr");
			break;
		}

		// The new locale becomes the JVM default and is pushed into the application resources at
		// once, so later getString calls on the application context use it. onGUI reads this
		// default back to preselect the language.
		Locale locale = new Locale(pref.readString("KLA"));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		this.context
				.getApplicationContext()
				.getResources()
				.updateConfiguration(
						config,
						this.context.getApplicationContext().getResources()
								.getDisplayMetrics());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// newInstance is the only place context is set, so a fragment created any other way takes
		// it from its activity here.
		if (this.context == null) {
			this.context = this.getActivity().getApplicationContext();
		}
		// A page the system makes again (a recreated panel) takes its position from here.
		this.position = getArguments().getInt("position");

		// pref and isActivated are set before the container check, so they exist even when no view
		// is returned.
		pref = new Preference(context);
		isActivated = ServiceStub.aktywowano(context);

		// Without a container no view is built, and the widget fields stay null.
		if (container == null) {

			return null;
		}

		if (inflater != null) {
			// On every page the "Pro" method must run first. The plain method's listeners and
			// direct calls use widgets it creates: onPlan's end-date listener uses
			// alarmAtSpecialTimeDate and alarmWhenTimeExpired, and onGUI uses accountPeriodDate
			// and firstDayInWeek.
			switch (this.position) {
			case 0: {
				View view = inflater.inflate(
						R.layout.settings_full_plan_newapi, container, false);
				if (view != null) {
					onPlanPro(view);
					onPlan(view);
				}
				return view;
			}
			case 1: {
				View view = inflater.inflate(R.layout.settings_full_gui,
						container, false);
				if (view != null) {
					onGUIPro(view);
					onGUI(view);
				}
				return view;
			}
			case 2: {
				View view = inflater.inflate(R.layout.settings_full_wifi,
						container, false);
				if (view != null) {
					onWIFIPro(view);
					onWIFI(view);
				}
				return view;
			}
			case 3: {
				View view = inflater.inflate(
						R.layout.settings_full_advanced, container, false);
				if (view != null) {
					onAdvancedPro(view);
					onAdvanced(view);
				}
				return view;
			}
			}
			// Any other position gets the plan layout with no widgets bound, and onDestroyView
			// saves nothing for it.
			return inflater.inflate(R.layout.settings_full_plan, container,
					false);
		}
		return null;
	}

	/**
	 * Sets up the advanced page: the rounding flags, the round value read from MRD, and the clear
	 * button.
	 */
	private void onAdvanced(View view) {

		prefroyoCalculation = (CheckBox) view.findViewById(R.id.prefroyo);

		if (pref.readString("KCRD").equals(
				"Y")) {

			prefroyoCalculation.setChecked(true);
		} else {

			prefroyoCalculation.setChecked(false);
		}

		networkCountEdit = (EditText) view.findViewById(R.id.networkcountedit);
		
		checkBoxSeparateRounding = (CheckBox) view.findViewById(R.id.m_split_round_checkbox);
		if(pref.readString("SRD").compareTo("Y") == 0){
			checkBoxSeparateRounding.setChecked(true);
		}
		else{
			checkBoxSeparateRounding.setChecked(false);
		}
		
		String valueRound = pref.readString("MRD");

		networkCountEdit.setText(valueRound);
		
		clear = (Button) view.findViewById(R.id.clear);
		// The clear button asks for confirmation in a dialog that back press cannot dismiss. Only
		// the yes button changes anything; no simply closes it.
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle(R.string.info_title_msg);
				alertDialog.setMessage(R.string.settings_clear_msg);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// Deletes stored logs, network records and per-app traffic, then
								// restarts counting from now. SD gets today's date, both session
								// totals go to zero, and the start counters become the current
								// device readings, which are also saved to MST and WST.
								LogsHandler logsData = new LogsHandler(
										context.getApplicationContext());
								NetworkHandler network = new NetworkHandler(
										context.getApplicationContext());
								AppsHandler apps = new AppsHandler(
										context.getApplicationContext());

								logsData.deleteAllLogs();
								network.deleteAllNetworks();
								apps.deleteAllAppsTraffic();

								Preference pref = new Preference(
										context.getApplicationContext());

								String formatDate = "yyyy-MM-dd";
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										formatDate);
								Date data = new Date();
								pref.writeString(
										"SD",
										simpleDateFormat.format(data));

								// These current readings become the new baseline, so traffic
								// counted afterwards is measured from this moment.
								long mobileData = Device
										.getInstance(
												context.getApplicationContext())
										.readMobileData();
								long wirelessData = Device
										.getInstance(
												context.getApplicationContext())
										.readWirelessData();

								DataContext.getInstance(
										context.getApplicationContext())
										.setMobileSessionData(0);
								DataContext.getInstance(
										context.getApplicationContext())
										.setWirelessSessionData(0);

								long originalElapsed = pref
										.readLong("MEO");
								DataContext
										.getInstance(
												context.getApplicationContext())
										.getMobileEntity()
										.setElapsedTransfer(originalElapsed);

								DataContext.getInstance(
										context.getApplicationContext())
										.setMobileStartTransfer(mobileData);
								DataContext
										.getInstance(
												context.getApplicationContext())
										.setWirelessStartTransfer(wirelessData);

								DataContext
										.getInstance(
												context.getApplicationContext())
										.getMobileEntity().clearAll();
								DataContext
										.getInstance(
												context.getApplicationContext())
										.getWirelessEntity().clearAll();

								pref.writeLong("MST", mobileData);
								pref.writeLong("WST",
										wirelessData);

								// The elapsed transfer read from MEO is set again after clearAll,
								// so the mobile entity ends with that value whatever clearAll
								// reset.
								DataContext
										.getInstance(
												context.getApplicationContext())
										.getMobileEntity()
										.setElapsedTransfer(originalElapsed);

							}
						});
				alertDialog.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				Dialog dialog = alertDialog.create();
				dialog.show();

			}

		});
	}

	private void onWIFI(View view) {

		// Only a stored "Y" checks the tethering box.
		enableTeth = (CheckBox) view.findViewById(R.id.tethering_checkbox_id);
		if (pref.readString("KETE").equals(
				"Y")) {
			enableTeth.setChecked(true);
		} else {
			enableTeth.setChecked(false);
		}

	}

	private void onGUI(View view) {

		fontSpinner = (Spinner) view.findViewById(R.id.format_font_spinner);
		ArrayAdapter<CharSequence> fontAdapter = ArrayAdapter
				.createFromResource(context, R.array.show_fonts,
						R.layout.spinner_item);
		fontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(fontAdapter);
		// A negative stored font index selects the first item. The date format below follows the
		// same rule.
		int fontType = pref.readInt("KFS");
		if (fontType < 0) {
			fontSpinner.setSelection(0);
		} else {
			fontSpinner.setSelection(fontType);
		}

		formatDate = (Spinner) view.findViewById(R.id.format_date_spinner);
		ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter
				.createFromResource(context, R.array.formats,
						R.layout.spinner_item);
		formatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		formatDate.setAdapter(formatAdapter);
		int styleType = pref.readInt("KFFD");
		if (styleType < 0) {
			formatDate.setSelection(0);
		} else {
			formatDate.setSelection(styleType);
		}

		language = (Spinner) view.findViewById(R.id.spinner_language);
		ArrayAdapter<CharSequence> lang = ArrayAdapter.createFromResource(
				context, R.array.show_language_items, R.layout.spinner_item);
		lang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		language.setAdapter(lang);

		// The language is preselected from the JVM default locale, which saveLanguage sets, not
		// from KLA. A language with no match leaves the spinner on its first item.
		String languageType = Locale.getDefault().getLanguage();
		if (languageType.equals("en")) {

			language.setSelection(0);
		} else if (languageType.equals("pl")) {

			language.setSelection(1);
		} else if (languageType.equals("de")) {
			language.setSelection(2);
		} else if (languageType.equals("fr")) {

			language.setSelection(3);
		} else if (languageType.equals("it")) {

			language.setSelection(4);
		} else if (languageType.equals("ru")) {

			language.setSelection(5);
		} else if (languageType.equals("cn")) {

			language.setSelection(6);
		} else if (languageType.equals("cz")) {

			language.setSelection(7);
		} else if (languageType.equals("pt")) {

			language.setSelection(8);
		} else if (languageType.equals("ro")) {

			language.setSelection(9);
		} else if (languageType.equals("sk")) {

			language.setSelection(10);
		} else if (languageType.equals("es")) {

			language.setSelection(11);
		} else if (languageType.equals("hu")) {

			language.setSelection(12);
		} else if (languageType.equals("si")) {

			language.setSelection(13);
		} else if (languageType.equals("hr")) {

			language.setSelection(14);
		} else if (languageType.equals("lv")) {

			language.setSelection(15);
		} else if (languageType.equals("ar")) {

			language.setSelection(16);
		} else if (languageType.equals("tr")) {

			language.setSelection(17);
		}
		
		// When not activated, showTransferType uses the demo array. The listener enables only the
		// control that fits the chosen item: item 1 the first weekday, item 2 the account period
		// date, and any other item neither.
		showTransferType = (Spinner) view.findViewById(R.id.show_calendar_type);
		ArrayAdapter<CharSequence> firstTypeTransfer = null;

		if (!isActivated) {

			firstTypeTransfer = ArrayAdapter.createFromResource(context,
					R.array.show_transfer_type_demo, R.layout.spinner_item);
		} else {
			
			firstTypeTransfer = ArrayAdapter.createFromResource(context,
					R.array.show_transfer_type, R.layout.spinner_item);
		}
		
		

		// The listener is attached before the adapter and the initial selection, so the selection
		// made below also passes through it once the spinner lays out.
		showTransferType.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				switch(position){
					
					case 1: {
						
						firstDayInWeek.setEnabled(true);
						accountPeriodDate.setEnabled(false);
						break;
					}
					
					// Item 2 needs activation. Otherwise the spinner goes back to 0 and the demo
					// dialog is shown.
					case 2: {
						if (!isActivated) {

							showTransferType.setSelection(0);
							DialogBuilder.getInfoDemoDialog(getActivity())
									.show();
						} else {
							
							accountPeriodDate.setEnabled(true);
							firstDayInWeek.setEnabled(false);
						}
						
						break;
					}
					
					default: {
						
						accountPeriodDate.setEnabled(false);
						firstDayInWeek.setEnabled(false);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		firstTypeTransfer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		showTransferType.setAdapter(firstTypeTransfer);

		notificationSpinnetLayoutType = (Spinner) view
				.findViewById(R.id.spinner_notification_type);
		ArrayAdapter<CharSequence> adapter = null;

		if (ServiceStub.aktywowano(this.context)) {
			adapter = ArrayAdapter
					.createFromResource(context, R.array.notification_types,
							R.layout.spinner_item);
		} else {
			adapter = ArrayAdapter.createFromResource(context,
					R.array.notification_types_demo, R.layout.spinner_item);
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notificationSpinnetLayoutType.setAdapter(adapter);
		String type = pref.readString("SCDB");
		int layoutId = pref.readInt("KNBL");

		// With no stored layout (negative), SCDB "Y" picks item 0 and anything else picks item 1.
		// When not activated, a stored index above 1 drops to 0.
		if ((layoutId < 0) && type.equals("Y")) {

			notificationSpinnetLayoutType.setSelection(0);
		} else if (layoutId < 0) {

			notificationSpinnetLayoutType.setSelection(1);
		} else if (layoutId >= 0) {
			if (!isActivated && layoutId > 1) {
				notificationSpinnetLayoutType.setSelection(0);
			} else {
				notificationSpinnetLayoutType.setSelection(layoutId);
			}
		}

		notificationSpinnetLayoutType
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						// Items above 1 need activation. Choosing one otherwise snaps back to 0
						// and shows the demo dialog.
						if ((position > 1) && !isActivated) {
							notificationSpinnetLayoutType.setSelection(0);
							DialogBuilder.getInfoDemoDialog(getActivity())
									.show();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		tapWidgetToOpenApp = (CheckBox) view
				.findViewById(R.id.checkBoxTapWidget);

		// AN and KSINN are consulted only when KIiN holds no stored icon choice.
		String textNotificationChecked = pref
				.readString("AN");
		String transparentIcons = pref
				.readString("KSINN");
		int showIcon = pref.readInt("KIiN");

		appIcon = (Spinner) view.findViewById(R.id.spinner_show_icon);
		ArrayAdapter<CharSequence> adapterIcon = null;

		if (isActivated) {
			adapterIcon = ArrayAdapter.createFromResource(context,
					R.array.show_icons_array, R.layout.spinner_item);
		} else {
			adapterIcon = ArrayAdapter.createFromResource(context,
					R.array.show_icons_demo, R.layout.spinner_item);
		}

		adapterIcon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		appIcon.setAdapter(adapterIcon);

		// A stored icon choice wins, capped at 1 when not activated. The notification layout
		// spinner is enabled here only for choices above 0.
		if (showIcon >= 0) {
			if (!isActivated && showIcon > 1) {
				appIcon.setSelection(1);
			} else {
				appIcon.setSelection(showIcon);
			}
			if (showIcon > 0) {
				notificationSpinnetLayoutType.setEnabled(true);
			}
		} else if ((textNotificationChecked.compareTo("Y") == 0)
				&& transparentIcons.equals("N")) {
			// Without a stored choice, AN "Y" with KSINN "N" picks 1, and AN "Y" with KSINN "Y"
			// picks 2. Any other combination picks 0 and disables the layout spinner.
			appIcon.setSelection(1);
			notificationSpinnetLayoutType.setEnabled(true);

		} else if ((textNotificationChecked.compareTo("Y") == 0)
				&& transparentIcons.equals("Y")) {
			appIcon.setSelection(2);
			notificationSpinnetLayoutType.setEnabled(true);
		} else {
			appIcon.setSelection(0);
			notificationSpinnetLayoutType.setEnabled(false);
		}

		appIcon.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Icon 0 disables the layout spinner, and any other icon enables it. Above 1
				// without activation, the choice snaps back to 1 and the demo dialog is shown.
				if (position > 0) {
					notificationSpinnetLayoutType.setEnabled(true);
				} else if (position == 0) {
					notificationSpinnetLayoutType.setEnabled(false);
				}
				if ((position > 1) && !isActivated) {
					appIcon.setSelection(1);
					DialogBuilder.getInfoDemoDialog(getActivity()).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// A stored type of 2 drops to 0 when not activated. A negative value falls back on SCDA:
		// "Y" gives 1 and anything else gives 0.
		int showFirstTransferType = pref.readInt("KSTT");
		String defaultShowFirstTransferType = pref.readString("SCDA");

		if (!isActivated && (showFirstTransferType == 2)) {
			showFirstTransferType = 0;
		}

		if (showFirstTransferType >= 0) {

			showTransferType.setSelection(showFirstTransferType);
			
		} else if ((showFirstTransferType < 0)
				&& defaultShowFirstTransferType.compareTo("Y") == 0) {

			showTransferType.setSelection(1);

		} else {

			showTransferType.setSelection(0);

		}
		
		// getSelectedItemPosition already returns the index just set, so the account period picker
		// follows it before the listener runs. When not activated, onGUIPro has already disabled
		// that picker.
		if(isActivated){
			
			if(showTransferType.getSelectedItemPosition() == 2){
				
				accountPeriodDate.setEnabled(true);
			}
			else{
				accountPeriodDate.setEnabled(false);
			}
		}

		if (pref.readString("TWTO").compareTo(
				"Y") == 0) {
			tapWidgetToOpenApp.setChecked(true);
		} else {
			tapWidgetToOpenApp.setChecked(false);
		}
	}

	/**
	 * Sets up the plan page: auto reset, plan size and unit, end and start dates. It relies on
	 * onPlanPro having created the repeat period and alarm widgets.
	 */
	private void onPlan(View view) {

		autoResetTransfer = (CheckBox) view
				.findViewById(R.id.m_resetTransfer_checkbox);

		autoResetTransfer
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The repeat period fields are usable only while auto reset is checked and
						// the install is activated.
						if (isChecked && isActivated) {

							if (limitRepeatPeriod != null) {
								limitRepeatPeriod.setEnabled(true);
							}

							if (limitTimeUnit != null) {
								limitTimeUnit.setEnabled(true);
							}

						} else {

							if (limitRepeatPeriod != null) {
								limitRepeatPeriod.setEnabled(false);
							}

							if (limitTimeUnit != null) {
								limitTimeUnit.setEnabled(false);
							}
						}
					}
				});

		// This uses the checkbox state before the stored ASP value is loaded further down. The
		// setChecked there calls the listener only if the state actually changes.
		if (autoResetTransfer.isChecked()) {

			if (limitRepeatPeriod != null) {
				limitRepeatPeriod.setEnabled(true);
			}

			if (limitTimeUnit != null) {
				limitTimeUnit.setEnabled(true);
			}

		} else {

			if (limitRepeatPeriod != null) {
				limitRepeatPeriod.setEnabled(false);
			}

			if (limitTimeUnit != null) {
				limitTimeUnit.setEnabled(false);
			}
		}

		planOriginalText = (EditText) view
				.findViewById(R.id.m_original_package_edittext);

		// End-date picker. Its listener is attached later, through init.
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		OnDateChangedListener dateChanged = new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker v, int year, int monthOfYear,
					int dayOfMonth) {

				// The end is shown as 23:59 of the picked day, that is, midnight plus 1439
				// minutes.
				TextView dateView = (TextView) view
						.findViewById(R.id.startdataview);
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
				calendar.add(Calendar.MINUTE, 1439);
				SimpleDateFormat sdf = new SimpleDateFormat(
						RootControler.reloadFormatDate(context)
								+ " HH:mm");
				String date = sdf.format(calendar.getTime());
				dateView.setText(context.getApplicationContext().getString(
						R.string.m_tranfer_to_date)
						+ " (" + date + ")");
				// While that end lies ahead, the alarm label shows it moved back by the day count,
				// or by one day when the field is empty; an end at 23:59 with "3" shows three days
				// earlier at 23:59. A past end falls back on MENDA when it is above 0; otherwise
				// the label stays.
				if (new Date().getTime() < calendar.getTimeInMillis()) {

					if (alarmAtSpecialTimeDate.getText().toString().length() == 0) {
						calendar.add(Calendar.DAY_OF_YEAR,
								-Integer.parseInt("1"));

					} else {

						calendar.add(Calendar.DAY_OF_YEAR, -Integer
								.parseInt(alarmAtSpecialTimeDate.getText()
										.toString()));
					}
					sdf = new SimpleDateFormat(
							RootControler.reloadFormatDate(context)
									+ " HH:mm");
					date = sdf.format(calendar.getTime());
					alarmWhenTimeExpired.setText(context
							.getApplicationContext()
							.getString(
									R.string.settings_alarm_notif_enable_earlier_data_days)
							+ " (" + date + ")");

				} else if (pref
						.readLong("MENDA") > 0) {

					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(pref
							.readLong("MENDA"));

					if (alarmAtSpecialTimeDate.getText().toString().length() == 0) {
						c.add(Calendar.DAY_OF_YEAR, -Integer.parseInt("1"));
					} else {

						c.add(Calendar.DAY_OF_YEAR, -Integer
								.parseInt(alarmAtSpecialTimeDate.getText()
										.toString()));
					}
					sdf = new SimpleDateFormat(
							RootControler.reloadFormatDate(context)
									+ " HH:mm");
					date = sdf.format(c.getTime());
					alarmWhenTimeExpired.setText(context
							.getApplicationContext()
							.getString(
									R.string.settings_alarm_notif_enable_earlier_data_days)
							+ " (" + date + ")");
				}
				// Every end-date change reruns the plan warning check.
				checkWarningPlanExceedDialog();
			}
		};

		datePicker.setEnabled(true);

		// Start picker. Its listener writes the plan start immediately rather than on save.
		startDataPicker = (DatePicker) view
				.findViewById(R.id.datepickerstart);
		OnDateChangedListener dateChangedStart = new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker v, int year, int monthOfYear,
					int dayOfMonth) {
				
				TextView dateView = (TextView) view
						.findViewById(R.id.startstartdataview);
				Calendar calendar = Calendar.getInstance();
				// Only year, month and day are set, so the stored start keeps its time of day.
				calendar.setTimeInMillis(new PlanMobileConfigurationImpl(context).readStartDatePlan());
				calendar.set(year, monthOfYear, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat(
						RootControler.reloadFormatDate(context));
				String date = sdf.format(calendar.getTime());

				// Hour and minute are printed without zero padding, so 9 hours 5 minutes shows as
				// "9:5".
				dateView.setText(context.getApplicationContext().getString(
						R.string.m_tranfer_from_date)
						+ " (" + date + " " +  calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) +")");

				// Each start-date change is written at once through setNewPlan.
				PlanMobileConfigurationImpl planConf = new PlanMobileConfigurationImpl(context);
				planConf.setNewPlan(calendar.getTimeInMillis());
				
				checkWarningPlanExceedDialog();
				
			}
		};
		datePicker.setEnabled(true);
		
		autoResetTransfer.setEnabled(true);
		planOriginalText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				// Empty or zero-like text ("0", "0.0", "0." or "") locks both date pickers and
				// auto reset. Other zero forms, such as "00", do not.
				if (planOriginalText.getText().toString().equals("0")
						|| planOriginalText.getText().toString().equals("0.0")
						|| planOriginalText.getText().toString().equals("")
						|| planOriginalText.getText().toString().equals("0.")) {
					datePicker.setEnabled(false);
					startDataPicker.setEnabled(false);
					autoResetTransfer.setEnabled(false);
				} else {
					datePicker.setEnabled(true);
					startDataPicker.setEnabled(true);
					autoResetTransfer.setEnabled(true);
				}
				// setElapsedComponent replaces unparsable text with "0", which fires this watcher
				// once more. "0" parses, so the chain stops there.
				setElapsedComponent();
				checkWarningPlanExceedDialog();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		// Unit index 0 is MB and index 1 is GB, matching savePlan and the warning check.
		limitUnitSpinner = (Spinner) view.findViewById(R.id.transfer_limit_unit);
		ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter
				.createFromResource(context, R.array.units, R.layout.spinner_item);
		unitAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		limitUnitSpinner.setAdapter(unitAdapter);
		limitUnitSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// The unit sets the scale of the typed number in the warning check, so the
						// check is rerun.
						checkWarningPlanExceedDialog();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// KMCOD is shown divided back into the stored unit, so 512000 shows as "500" in MB mode.
		// When KMCOD is 0, the DataContext original is used instead. A unit other than MB, GB or
		// empty leaves text and spinner untouched. Setting the text fires the watcher above, so
		// limitUnitSpinner must already be assigned.
		String originalDefaultUnit = pref.readString("KLUN");
		if (originalDefaultUnit.equals(Unit.UNIT_MB.getName())
				|| originalDefaultUnit.equals("")) {

			if (pref.readLong("KMCOD") > 0) {

				planOriginalText
						.setText(String.valueOf(pref
								.readLong("KMCOD")
								/ 1024L));

			} else if ((DataContext
					.getInstance(context)
					.getMobileOriginalElapsedTransfer()) > 0
					&& pref.readLong("KMCOD") == 0) {

				planOriginalText
						.setText(String.valueOf(DataContext
								.getInstance(context)
								.getMobileOriginalElapsedTransfer()
								/ 1024L));
			}

			limitUnitSpinner.setSelection(0);
		} else if (originalDefaultUnit.equals(Unit.UNIT_GB.getName())) {

			if (pref.readLong("KMCOD") > 0) {

				planOriginalText
						.setText(String.valueOf(pref
								.readLong("KMCOD")
								/ 1048576L));
			} else if ((DataContext
					.getInstance(context)
					.getMobileOriginalElapsedTransfer()) > 0
					&& pref.readLong("KMCOD") == 0) {

				planOriginalText
						.setText(String.valueOf(DataContext
								.getInstance(context)
								.getMobileOriginalElapsedTransfer()
								/ 1048576L));
			}

			limitUnitSpinner.setSelection(1);
		}

		if (pref.readString("ASP").compareTo(
				"Y") == 0) {
			autoResetTransfer.setChecked(true);
		} else {
			autoResetTransfer.setChecked(false);
		}

		// DatePicker.init does not report the starting date to its listener, so dateChanged is
		// called directly to fill the end and alarm labels.
		Calendar currentMonth = Calendar.getInstance();
		currentMonth.setTime(DataContext.getInstance(context)
				.getMobileParsedDateElapsedTransfer());
		datePicker.init(currentMonth.get(Calendar.YEAR),
				currentMonth.get(Calendar.MONTH),
				currentMonth.get(Calendar.DAY_OF_MONTH), dateChanged);
		
		dateChanged.onDateChanged(datePicker,
				currentMonth.get(Calendar.YEAR),
				currentMonth.get(Calendar.MONTH),
				currentMonth.get(Calendar.DAY_OF_MONTH));
		
		// The start picker begins at the stored plan start.
		PlanConfiguration planConf = new PlanMobileConfigurationImpl(context);
		long startDate = planConf.readStartDatePlan();
		Calendar currentDay = Calendar.getInstance();
		currentDay.setTimeInMillis(startDate);
		startDataPicker.init(currentDay.get(Calendar.YEAR),
				currentDay.get(Calendar.MONTH),
				currentDay.get(Calendar.DAY_OF_MONTH), dateChangedStart);
		
		// This call also runs setNewPlan, with the stored start unchanged.
		dateChangedStart.onDateChanged(startDataPicker,
				currentDay.get(Calendar.YEAR),
				currentDay.get(Calendar.MONTH),
				currentDay.get(Calendar.DAY_OF_MONTH));
		
	}

	/**
	 * Computes the warning text into msg. Only an all-digit plan counts, so "1.5" or "" leaves
	 * original at 0, which suppresses the warnings that need a plan size.
	 */
	public void checkWarningPlanExceedDialog() {

		PlanConfiguration planConf = new PlanMobileConfigurationImpl(context);
		new Preference(context);
		long millisec = planConf.readStartDatePlan();
		
		String plan = planOriginalText.getText().toString();

		long original = 0;
		if (plan.matches("\\d+")) {
			original = (long) Double.parseDouble(plan) * 1024L;
		}

		if ((limitUnitSpinner.getSelectedItemPosition() == 1)
				&& plan.matches("\\d+")) {
			original = (long) Double.parseDouble(plan) * 1048576L;
		}

		// Data used since the plan start, read from Device for "M".
		long tranferData = Device.getInstance(context).readData("M", millisec);

		int dayOfMonth = datePicker.getDayOfMonth();
		int monthOfYear = datePicker.getMonth();
		int year = datePicker.getYear();
		Calendar calendar = Calendar.getInstance();

		calendar.set(year, monthOfYear, dayOfMonth);

		long startDateTransferMilisec = millisec;
		// The end bound is DateUtils' midnight value for the picked day plus 86400000 ms, one full
		// day.
		long endDateTransferMilisec = DateUtils
				.createMidnightDateInMilisec(calendar.getTime()) + 86400000L;
		CalculatedEntity entity = MathUtils
				.roundedCalculatedEntity(tranferData);

		// getActivity() must be non-null here, so the check works only while the fragment is
		// attached.
		String formatDate = DateUtils.reloadFormatDate(getActivity());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatDate);
		String dateToday = simpleDateFormat.format(new java.util.Date(
				millisec));

		// The first case needs a valid start before the end. It gives the usage warning when usage
		// meets or passes the plan: plan "500" in MB is 512000, and usage 600000 gives 512000 −
		// 600000 ≤ 0. Otherwise, an end before now gives plan_past_enddate, and an end before the
		// start gives plan_less_enddate. Both date slots in plan_less_data receive the start date.
		if ((startDateTransferMilisec > 0)
				&& (endDateTransferMilisec - startDateTransferMilisec > 0)) {

			if ((original > 0) && ((original - tranferData) <= 0)) {

				msg = context.getApplicationContext().getString(
						R.string.plan_less_data, dateToday, dateToday,
						entity.getValue(), entity.getUnit().getName());

			} else {

				msg = "";

			}

		} else if ((original > 0)
				&& (endDateTransferMilisec < new Date().getTime())) {

			msg = context.getApplicationContext().getString(
					R.string.plan_past_enddate);

		} else if ((original > 0) && (startDateTransferMilisec > 0)
				&& (endDateTransferMilisec - startDateTransferMilisec < 0)) {

			msg = context.getApplicationContext().getString(
					R.string.plan_less_enddate);
		} else {

			msg = "";
		}

	}

	/**
	 * Shows the last computed warning in a dialog and returns true, or returns false when msg is
	 * empty. It needs an attached activity.
	 */
	public boolean showMessage() {

		if (msg.length() > 0) {

			DialogBuilder.getWarningPlanExceedInSettingsDialog(getActivity(),
					msg).show();
			return true;
		}
		return false;
	}

	/**
	 * Keeps the plan text parsable by resetting it to "0" on any parse failure.
	 */
	public void setElapsedComponent() {
		try {
			Double.parseDouble(planOriginalText.getText().toString());
		} catch (Exception e) {
			planOriginalText.setText("0");
		}
	}

	/**
	 * Sets up the repeat period and the plan alarms. It runs before onPlan, so datePicker may
	 * still be null when its watchers first fire.
	 */
	private void onPlanPro(View view) {

		limitRepeatPeriod = (EditText) view
				.findViewById(R.id.limit_time_repeat);
		limitRepeatPeriod.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				// An emptied period field is refilled with "1", so savePlan's Integer.valueOf
				// never gets empty text from here.
				if (limitRepeatPeriod.getText().toString().equals("")) {
					limitRepeatPeriod.setText("1");

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		if (!isActivated) {

			TextView txUnit = (TextView) view
					.findViewById(R.id.limit_period_textview);
			txUnit.setText(txUnit.getText().toString() + " (PRO VERSION)");
		}

		limitTimeUnit = (Spinner) view.findViewById(R.id.limit_time_repeat_unit);
		ArrayAdapter<CharSequence> pushAdapter = ArrayAdapter
				.createFromResource(context, R.array.time_unit,
						R.layout.spinner_item);
		pushAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		limitTimeUnit.setAdapter(pushAdapter);

		int period = pref.readInt("KLRP");
		int typePeriod = pref.readInt("KLRPU");
		// A stored period above 0 restores both text and unit. Otherwise only the unit goes to its
		// first item.
		if (period > 0) {

			limitRepeatPeriod.setText(String.valueOf(period));
			limitTimeUnit.setSelection(typePeriod);

		} else {

			limitTimeUnit.setSelection(0);
		}

		if (!isActivated) {
			limitRepeatPeriod.setEnabled(false);
			limitTimeUnit.setEnabled(false);
		}

		Integer month = pref.readInt("MNSTD");
		alarmAtSpecialTimeData = (EditText) view.findViewById(R.id.settings_alarm_earlier_data_edit);

		// MNSTD is stored multiplied by 1024, so 102400 shows as "100".
		if (month <= 0) {
			alarmAtSpecialTimeData.setText(String.valueOf(0));
		} else {
			Integer mb = month / 1024;
			alarmAtSpecialTimeData.setText(String.valueOf(mb));
		}

		alarmWhenTimeExpired = (CheckBox) view
				.findViewById(R.id.enable_alarm_notif_earlier_data);
		alarmAtSpecialTimeDate = (EditText) view
				.findViewById(R.id.settings_alarm_earlier_days_data_edit);

		// An unchecked alarm also resets its day count to "0" and locks the field.
		if (pref.readString("KADC")
				.equals("Y")) {
			alarmWhenTimeExpired.setChecked(true);
			alarmAtSpecialTimeDate.setEnabled(true);
		} else {

			alarmWhenTimeExpired.setChecked(false);
			alarmAtSpecialTimeDate.setEnabled(false);
			alarmAtSpecialTimeDate.setText(String.valueOf(0));
		}

		// Without activation this alarm is forced off and disabled, whatever KADC holds.
		if (!isActivated) {
			alarmWhenTimeExpired.setText(alarmWhenTimeExpired.getText()
					.toString() + " (PRO VERSION)");
			alarmWhenTimeExpired.setChecked(false);
			alarmWhenTimeExpired.setEnabled(false);
			alarmAtSpecialTimeDate.setEnabled(false);
		} else {

			alarmAtSpecialTimeDate.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

					Calendar c = Calendar.getInstance();
					// datePicker may still be null when this fires during onPlanPro itself,
					// through the setText further down. In that case the stored end date from
					// DataContext is used.
					if (datePicker != null) {
						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), 0, 0);
					} else {

						c.setTime(DataContext.getInstance(context)
								.getMobileParsedDateElapsedTransfer());
					}
					// Same 23:59 end and day subtraction as onPlan's end listener. The past-end
					// case uses MENDA.
					c.add(Calendar.MINUTE, 1439);
					if (!s.toString().equals("")) {

						c.add(Calendar.DAY_OF_YEAR,
								-Integer.parseInt(s.toString()));
					}
					if (new Date().getTime() < c.getTimeInMillis()) {

						SimpleDateFormat sdf = new SimpleDateFormat(
								RootControler.reloadFormatDate(context)
										+ " HH:mm");
						String date = sdf.format(c.getTime());
						alarmWhenTimeExpired
								.setText(context
										.getApplicationContext()
										.getString(
												R.string.settings_alarm_notif_enable_earlier_data_days)
										+ " (" + date + ")");

					} else if (pref
							.readLong("MENDA") > 0) {

						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(pref
								.readLong("MENDA"));

						if (!s.toString().equals("")) {

							calendar.add(Calendar.DAY_OF_YEAR, -Integer
									.parseInt(alarmAtSpecialTimeDate
											.getText().toString()));
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								RootControler.reloadFormatDate(context)
										+ " HH:mm");
						String date = sdf.format(calendar.getTime());
						alarmWhenTimeExpired
								.setText(context
										.getApplicationContext()
										.getString(
												R.string.settings_alarm_notif_enable_earlier_data_days)
										+ " (" + date + ")");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
		}

		Integer day = pref
				.readInt("MNSTP");
		// The stored day count replaces the field text in every case, including the "0" written
		// above for an unchecked alarm.
		if (day <= 0) {
			alarmAtSpecialTimeDate.setText(String.valueOf(0));
		} else {

			alarmAtSpecialTimeDate.setText(String.valueOf(day));
		}

		alarmWhenTimeExpired
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The day field is editable only while the box is checked. The box itself
						// is disabled when not activated.
						if (isChecked) {

							alarmAtSpecialTimeDate.setEnabled(true);
						} else {

							alarmAtSpecialTimeDate.setEnabled(false);
						}
					}
				});

		enableVibration = (CheckBox) view.findViewById(R.id.enable_vibrate);
		if (pref.readString("KEV").equals(
				"Y")) {
			enableVibration.setChecked(true);
		} else {
			enableVibration.setChecked(false);
		}

		if (!isActivated) {
			enableVibration.setText(enableVibration.getText().toString()
					+ " (PRO VERSION)");
			enableVibration.setChecked(false);
			enableVibration.setEnabled(false);
		}

		String alarmDataExpired = pref
				.readString("AAST");
		alarmWhenDataExpired = (CheckBox) view
				.findViewById(R.id.enable_alarm_notif_earlier);
		// AAST drives both the checkbox and whether the data threshold field is editable.
		if (alarmDataExpired.equals("Y")) {

			alarmWhenDataExpired.setChecked(true);
			alarmAtSpecialTimeData.setEnabled(true);
		} else {

			alarmWhenDataExpired.setChecked(false);
			alarmAtSpecialTimeData.setEnabled(false);
		}

		if (!isActivated) {
			alarmWhenDataExpired.setText(alarmWhenDataExpired.getText()
					.toString() + " (PRO VERSION)");
			alarmWhenDataExpired.setChecked(false);
			alarmWhenDataExpired.setEnabled(false);
		}

		alarmWhenDataExpired
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							alarmAtSpecialTimeData.setEnabled(true);
						} else {

							alarmAtSpecialTimeData.setEnabled(false);
						}
					}
				});

		alarmAtSpecialTimeData = (EditText) view
				.findViewById(R.id.settings_alarm_earlier_data_edit);

		alarmWhenIntervalExpired = (CheckBox) view
				.findViewById(R.id.notif_intervalcheckbox_id);
		alarmAtSpecialIntervalTimeData = (EditText) view
				.findViewById(R.id.notif_interval_edit);

		int interval = pref
				.readInt("KIST");

		// KIST is also stored multiplied by 1024. A value of 0 or less shows "0".
		if (interval <= 0) {

			alarmAtSpecialIntervalTimeData.setText(String.valueOf(0));

		} else {

			interval = interval / 1024;
			alarmAtSpecialIntervalTimeData.setText(String.valueOf(interval));
		}

		String intervalExpired = pref
				.readString("KAWI");
		alarmWhenDataExpired = (CheckBox) view
				.findViewById(R.id.enable_alarm_notif_earlier);
		if (intervalExpired.equals("Y")) {

			alarmWhenIntervalExpired.setChecked(true);
			alarmAtSpecialIntervalTimeData.setEnabled(true);
		} else {

			alarmWhenIntervalExpired.setChecked(false);
			alarmAtSpecialIntervalTimeData.setEnabled(false);
		}

		if (!isActivated) {
			alarmWhenIntervalExpired.setText(alarmWhenIntervalExpired.getText()
					.toString() + " (PRO VERSION)");
			alarmWhenIntervalExpired.setChecked(false);
			alarmWhenIntervalExpired.setEnabled(false);
		}

		alarmWhenIntervalExpired
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							alarmAtSpecialIntervalTimeData.setEnabled(true);
						} else {

							alarmAtSpecialIntervalTimeData.setEnabled(false);
						}
					}
				});

		alarmNotificationWhenNull = (CheckBox) view
				.findViewById(R.id.enable_alarm_notif);
		// AWN is loaded with no activation check.
		if (pref.readString("AWN")
				.equals("Y")) {

			alarmNotificationWhenNull.setChecked(true);
		} else {

			alarmNotificationWhenNull.setChecked(false);
		}
	}

	/**
	 * Sets up the first weekday, the account period date and roaming.
	 */
	private void onGUIPro(View view) {

		firstDayInWeek = (Spinner) view.findViewById(R.id.spinner_days);
		ArrayAdapter<CharSequence> dayAdapter = ArrayAdapter
				.createFromResource(context, R.array.days,
						R.layout.spinner_item);
		dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		firstDayInWeek.setAdapter(dayAdapter);

		int dayType = pref.readInt("KFDI");
		// Only -1 maps to the first day.
		if (dayType != -1) {
			firstDayInWeek.setSelection(dayType);
		} else {
			firstDayInWeek.setSelection(0);
		}

		accountPeriodDate = (DatePicker) view
				.findViewById(R.id.datepickerperiodaccount);
		OnDateChangedListener dateChanged = new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker v, int year, int monthOfYear,
					int dayOfMonth) {

				TextView dateView = (TextView) view
						.findViewById(R.id.periodaccounttext);
				Calendar calendar = Calendar.getInstance();
				// The period label shows the picked day at 00:00.
				calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
				SimpleDateFormat sdf = new SimpleDateFormat(
						RootControler.reloadFormatDate(context)
								+ " HH:mm");
				String date = sdf.format(calendar.getTime());
				dateView.setText(context.getApplicationContext().getString(
						R.string.m_date_period_account)
						+ " (" + date + ")");

			}
		};
		if (!isActivated) {
			TextView txUnit = (TextView) view
					.findViewById(R.id.periodaccounttext);
			txUnit.setText(txUnit.getText().toString() + " (PRO VERSION)");
			accountPeriodDate.setEnabled(false);
		}
		String dateString = DataContext.getInstance(context)
				.getMobileDateAccountPeriod();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// An empty stored date leaves the picker at today and sets no label text. A parse failure
		// is logged through Logs.
		if (dateString.length() > 0) {
			try {
				Date d = sdf.parse(dateString);
				Calendar currentMonth = Calendar.getInstance();
				currentMonth.setTime(d);
				accountPeriodDate.init(currentMonth.get(Calendar.YEAR),
						currentMonth.get(Calendar.MONTH),
						currentMonth.get(Calendar.DAY_OF_MONTH), dateChanged);
				// init does not call the listener, so the label is filled directly.
				dateChanged.onDateChanged(accountPeriodDate,
						currentMonth.get(Calendar.YEAR),
						currentMonth.get(Calendar.MONTH),
						currentMonth.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				Logs log = Logs.getLogs(context);
				log.saveExceptionToFile(e);

			}
		}
		enableRoaming = (CheckBox) view.findViewById(R.id.roaming_checkbox_id);

		// Without activation the roaming box is locked but still shows the stored value.
		if (!isActivated) {
			enableRoaming.setEnabled(false);
			enableRoaming.setText(enableRoaming.getText().toString()
					+ " (PRO VERSION)");
		}

		if (pref.readString("KERO").equals(
				"Y")) {
			enableRoaming.setChecked(true);
		} else {
			enableRoaming.setChecked(false);
		}

	}

	private void onWIFIPro(View view) {

		enableHotspot = (CheckBox) view.findViewById(R.id.hotspot_checkbox_id);
		hotspotname = (EditText) view.findViewById(R.id.hotspot_name);

		String hotspotNameText = pref.readString("KHN");
		// The stored hotspot name replaces the layout text only when it is not empty.
		if (hotspotNameText.length() > 0) {

			hotspotname.setText(hotspotNameText);
		}

		if (pref.readString("KHE").equals(
				"Y")) {
			enableHotspot.setChecked(true);
			hotspotname.setEnabled(true);
		} else {
			enableHotspot.setChecked(false);
			hotspotname.setEnabled(false);
		}

		enableHotspot
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The name field follows the checkbox only when activated.
						if (isChecked && isActivated) {
							hotspotname.setEnabled(true);
						} else {
							hotspotname.setEnabled(false);
						}
					}
				});

		// Without activation the box keeps its loaded state but cannot be changed.
		if (!isActivated) {

			TextView hotspot = (TextView) view.findViewById(R.id.hotspot_desc);
			hotspot.setText(hotspot.getText().toString() + " (PRO VERSION)");
			enableHotspot.setText(enableHotspot.getText().toString()
					+ " (PRO VERSION)");
			enableHotspot.setEnabled(false);
		}
	}

	private void onAdvancedPro(View view) {

		// Sets up session keeping, excluded apps, pause hours and the sent-data flag.
		keepGsmSession = (CheckBox) view.findViewById(R.id.settings_keep_session);
		String keepSession = pref.readString("ISKE");
		if (isActivated) {
			keepGsmSession.setEnabled(true);
			if (keepSession.equals("Y")) {
				keepGsmSession.setChecked(true);
			} else {
				keepGsmSession.setChecked(false);
			}
		} else {
			keepGsmSession.setEnabled(false);
			keepGsmSession.setChecked(false);
			keepGsmSession.setText(keepGsmSession.getText() + " (PRO VERSION)");
		}

		excludeApps = (Button) view.findViewById(R.id.excapps);
		if (isActivated) {
			excludeApps.setEnabled(true);
			excludeApps.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the exclusion picker through an ACTION_PICK intent. No result is read
					// back.
					Intent excludeApp = new Intent(Intent.ACTION_PICK,
							Uri.parse("apptraffic://exclude"));
					startActivity(excludeApp);

				}

			});
		} else {
			excludeApps.setEnabled(false);
			excludeApps.setText(excludeApps.getText() + " (PRO VERSION)");
		}

		seekBarFrom = (SeekBar) view.findViewById(R.id.seekBarFrom);
		// Hours run from 0 to 23. Unset (negative) values default to 23 for the start and 6 for
		// the end, labelled "(23:00 - 6:00)".
		seekBarFrom.setMax(23);
		int stopFrom = pref.readInt("KSTCT");
		if (stopFrom < 0) {
			seekBarFrom.setProgress(23);
		} else {
			seekBarFrom.setProgress(stopFrom);
		}

		seekBarTo = (SeekBar) view.findViewById(R.id.seekBarTo);
		seekBarTo.setMax(23);
		int stopTo = pref.readInt("KSTCTS");
		if (stopTo < 0) {
			seekBarTo.setProgress(6);
		} else {
			seekBarTo.setProgress(stopTo);
		}

		stopCountingCheckBox = (CheckBox) view
				.findViewById(R.id.stop_counting_checkbox_id);

		if (!isActivated) {
			stopCountingCheckBox.setText(context.getApplicationContext()
					.getString(R.string.stop_counting_checkbox_txt)
					+ " ("
					+ seekBarFrom.getProgress()
					+ ":00 - "
					+ seekBarTo.getProgress() + ":00) (PRO VERSION)");
		} else {

			stopCountingCheckBox.setText(context.getApplicationContext()
					.getString(R.string.stop_counting_checkbox_txt)
					+ " ("
					+ seekBarFrom.getProgress()
					+ ":00 - "
					+ seekBarTo.getProgress() + ":00)");
		}

		// && binds tighter than ||. So the middle case covers any stored value other than "" or
		// "N" (and not "Y" with activation), or no activation at all; it disables the box and
		// keeps its layout checked state. Activated with "N" reaches the last case: unchecked and
		// enabled.
		if (pref.readString("KSTC").equals(
				"Y")
				&& isActivated) {
			stopCountingCheckBox.setChecked(true);
			stopCountingCheckBox.setEnabled(true);
		} else if (!pref.readString("KSTC")
				.equals("")
				&& !pref.readString("KSTC")
						.equals("N")
				|| !isActivated) {
			stopCountingCheckBox.setEnabled(false);
		} else {
			stopCountingCheckBox.setChecked(false);
			stopCountingCheckBox.setEnabled(true);
		}

		// Pause hours and excluded apps exclude each other: whichever one is on, the other control
		// is disabled.
		if (stopCountingCheckBox.isChecked()) {
			seekBarFrom.setEnabled(true);
			seekBarTo.setEnabled(true);
			excludeApps.setEnabled(false);
		} else {
			seekBarFrom.setEnabled(false);
			seekBarTo.setEnabled(false);
			excludeApps.setEnabled(true);
		}

		stopCountingCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Turning pausing on while MEA holds a non-empty value shows a dialog
							// about disabling the excluded apps, with this fragment passed in.
							if (!pref.readString(
									"MEA").equals(
									"")) {
								Dialog dialog = DialogBuilder
										.disableExcludedAppsDialog(context,
												SettingsFragmentNewApi.this);
								dialog.show();
							}
							seekBarFrom.setEnabled(true);
							seekBarTo.setEnabled(true);
							excludeApps.setEnabled(false);
						} else {
							seekBarFrom.setEnabled(false);
							seekBarTo.setEnabled(false);
							excludeApps.setEnabled(true);
						}
					}
				});

		seekBarFrom
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int i,
							boolean b) {

						// Both seek bars rebuild the same label from the two current hours, with
						// the "(PRO VERSION)" suffix when not activated.
						if (!isActivated) {
							stopCountingCheckBox.setText(context
									.getApplicationContext()
									.getString(
											R.string.stop_counting_checkbox_txt)
									+ " ("
									+ seekBarFrom.getProgress()
									+ ":00 - "
									+ seekBarTo.getProgress()
									+ ":00) (PRO VERSION)");
						} else {

							stopCountingCheckBox.setText(context
									.getApplicationContext()
									.getString(
											R.string.stop_counting_checkbox_txt)
									+ " ("
									+ seekBarFrom.getProgress()
									+ ":00 - "
									+ seekBarTo.getProgress() + ":00)");

						}
					}
				});
		seekBarTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

				if (!isActivated) {
					stopCountingCheckBox.setText(context
							.getApplicationContext()
							.getString(R.string.stop_counting_checkbox_txt)
							+ " ("
							+ seekBarFrom.getProgress()
							+ ":00 - "
							+ seekBarTo.getProgress() + ":00) (PRO VERSION)");
				} else {

					stopCountingCheckBox.setText(context
							.getApplicationContext().getString(
									R.string.stop_counting_checkbox_txt)
							+ " ("
							+ seekBarFrom.getProgress()
							+ ":00 - "
							+ seekBarTo.getProgress() + ":00)");

				}
			}
		});
		
		// The sent-data flag is loaded as stored, then locked when not activated.
		String sentDataValue = pref.readString("KCSD");
		calculateSentData
		= (CheckBox) view.findViewById(R.id.settings_dont_calculate_sent_data);
		
		if(sentDataValue.equals("Y")){
			
			calculateSentData.setChecked(true);
		}
		else{
			
			calculateSentData.setChecked(false);
		}
		
		if(!isActivated){
		
			calculateSentData.setEnabled(false);
			calculateSentData.setText(calculateSentData.getText().toString() + " (PRO VERSION)");
		}
	}

	private void resetAllData() {

	}

	/**
	 * When the state bundle is empty, a boolean entry is added, so the bundle is never saved
	 * empty.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}
	}
}
