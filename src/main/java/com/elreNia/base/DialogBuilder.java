/*
 * Builds the app's dialogs through static factory methods: sort and filter pickers, exclusion and
 * info warnings, and an About screen. The pickers read saved choices from Preference under short
 * keys, KASO for sort and KAPSD for filter days, and preset their widgets from them. On confirm
 * they write the new value first, then call the supplied IListener.perform, then dismiss, so the
 * listener runs after the choice is stored. Several methods keep their builder and a context in
 * static fields, so later calls can change what an earlier dialog's handlers use.
 */
package com.elreNia.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elreNia.R;
import com.elreNia.gui.SettingsFragmentNewApi;
import com.elreNia.interfaces.IListener;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.CheckIdDevice;
import com.elreNia.util.Preference;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DialogBuilder {

	private static AlertDialog.Builder demoBuilder;
	private static AlertDialog.Builder lastChangesBuilder;

	/**
	 * Shared by disableExcludedAppsDialog, getInfoDemoDialog and
	 * getWarningPlanExceedInSettingsDialog; each call replaces whatever builder the previous one
	 * left.
	 */
	private static AlertDialog.Builder demoInfo;
	/**
	 * Holds the last context passed to getDemoDialog, getLastChangesDialog or getFilterDialog; the
	 * Rate button in getLastChangesDialog reads it when clicked.
	 */
	private static Context appContext;

	/**
	 * One action per radio button in the sort dialog; the click handler looks the action up by the
	 * checked button's view ID and runs it.
	 */
	interface Command {
		public void execute();
	}

	public static Dialog getAppSortDialog(final Context context, final IListener listener){
		final Dialog dialog =  	new Dialog(context);
		dialog.setContentView(R.layout.appssort);
		dialog.setTitle(context.getString(R.string.sort_app));
		dialog.setCancelable(true);
		final RadioGroup radioSortGroup = (RadioGroup) dialog.findViewById(R.id.sortid);
		final Button button = (Button) dialog.findViewById(R.id.Button_sort);
		final Preference preference = new Preference(context);
		preference.readInt("KASO");
		// Presets the radio that matches the saved sort code, and any other stored value,
		// including -1, checks radioAll. The codes 1, 2, 3 and -1 are the same ones
		// Application.compareTo switches on through SORT_ID.
		switch (preference.readInt("KASO")) {
		case 1:
			RadioButton radio_WIFI =(RadioButton) dialog.findViewById(R.id.radioGsm);
			radio_WIFI.setChecked(true);
			break;

		case 2:
			RadioButton radio_GPRS =(RadioButton) dialog.findViewById(R.id.radioWifi);
			radio_GPRS.setChecked(true);
			break;
		case 3:
			RadioButton radio_Name = (RadioButton) dialog.findViewById(R.id.radioName);
			radio_Name.setChecked(true);
			break;
		default:
			RadioButton radio_ALL =(RadioButton) dialog.findViewById(R.id.radioAll);
			radio_ALL.setChecked(true);
			
			break;
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An anonymous HashMap subclass filled by instance-initializer blocks and rebuilt
				// on every click. Each entry maps a radio view ID to a command that writes its
				// KASO code: radioAll -1, radioGsm 1, radioWifi 2, radioName 3.
				Map<Integer, Command> commands = new HashMap<Integer, DialogBuilder.Command>() {
					class RadioAllCommand implements Command {
						public void execute() {
							Preference preference = new Preference(context);
							preference.writeInt("KASO", -1);

						}
					}

					{
						put(R.id.radioAll, new RadioAllCommand());
					}

					{
						class RadioGSMCommand implements Command {
							public void execute() {
								Preference preference = new Preference(context);
								preference.writeInt("KASO", 1);
							}
						}
						put(R.id.radioGsm, new RadioGSMCommand());

					}

					{
						class RadioWIFICommand implements Command {
							public void execute() {
								Preference preference = new Preference(context);
								preference.writeInt("KASO", 2);
							}
						}
						put(R.id.radioWifi, new RadioWIFICommand());

					}
					{
						class RadioNameCommand implements Command {
							public void execute() {
								Preference preference = new Preference(context);
								preference.writeInt("KASO", 3);
							}
						}
						put(R.id.radioName, new RadioNameCommand());

					}

				};
				// getCheckedRadioButtonId gives -1 when nothing is checked, and -1 has no entry;
				// the preset above checks one button when the dialog opens.
				Command command = commands.get(radioSortGroup
						.getCheckedRadioButtonId());
				// Saving before perform means the listener runs with the new sort code already
				// stored.
				command.execute();
				listener.perform();
				dialog.dismiss();
			}

		});
		return dialog;
		
	}
	
	
	
	public static Dialog disableExcludedAppsDialog(final Context context, final SettingsFragmentNewApi settings){
		
		// Built on the settings fragment's activity, while the message string comes from the
		// passed context.
		demoInfo = new AlertDialog.Builder(settings.getActivity());

		demoInfo.setTitle("Warning");

		demoInfo.setMessage(context.getString(R.string.stop_counting_checkbox_txt_apps));

		demoInfo.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Declining unchecks stopCountingCheckBox and touches no preference.
						settings.stopCountingCheckBox.setChecked(false);

					}
				});

		demoInfo.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Confirming overwrites the MEA preference with an empty string, checks
						// the box and then disables excludeApps.
						Preference options = new Preference(context);

						options.writeString("MEA", "");
						settings.stopCountingCheckBox.setChecked(true);
						settings.excludeApps.setEnabled(false);

					}
				});
		return demoInfo.create();
	}
	
	
	

	public static Dialog getInfoDemoDialog(final Context context) {
		demoInfo = new AlertDialog.Builder(context);

		demoInfo.setTitle("Available in PRO");

		demoInfo.setMessage("Available in PRO version !!!");

		// An AlertDialog button closes the dialog on its own, so an empty handler just dismisses.
		demoInfo.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		demoInfo.setPositiveButton("Buy Pro",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Opens this package's store listing through a market details URI, started
						// from the passed context.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("market://details?id=com.elreNia"));
						context.startActivity(i);
					}
				});
		return demoInfo.create();

	}
	
	public static Dialog getWarningPlanExceedInSettingsDialog(final Context context, final String msg) {
		demoInfo = new AlertDialog.Builder(context);

		// The title comes from a string resource; msg is shown as given, and Close only dismisses.
		demoInfo.setTitle(context.getApplicationContext().getString(R.string.info_title_msg));

		demoInfo.setMessage(msg);
		
		demoInfo.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
					
				});
		return demoInfo.create();
		
	}

	// warning shown when the application is not an original copy
	public static Dialog getDemoDialog(final Context context) {
		// Replaces the shared static context kept by any earlier call.
		appContext = context;
        demoBuilder = new AlertDialog.Builder(
				context);
		demoBuilder.setTitle("Warning");
		demoBuilder.setMessage(
						"System detected that this is NOT original application. "
								+ "Functionality from pro version have been disabled. "
								+ "If you like this application please buy it on Google Play. "
								+ "If you bought this application and have this message please contact with me support@counter-app.example");
		// Not cancelable, so Back or a tap outside cannot close it; only the Cancel button does.
		demoBuilder.setCancelable(false);

		demoBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
       
		return demoBuilder.create();

	}

	public static Dialog getLastChangesDialog(final Context appContext) {

		DialogBuilder.appContext = appContext;
		String lastChangesLabel;
		Preference options = new Preference(appContext);
		String kka = options.readString("KKA");
		String kdex = options.readString("KDEX");
		// Operator precedence groups this as (trial package and both KKA and KDEX empty and KDST
		// later than now) or not activated. Either case gets the full custom dialog, while an
		// activated install outside that trial window falls to the short alert below.
		if (appContext.getApplicationContext().getPackageName()
				.equals("com.mobileCounterTrial")
				&& kka.equals("")
				&& kdex.equals("")
				&& options.readLong("KDST") > (new Date())
						.getTime()
				|| !ServiceStub.aktywowano(appContext)) {
			lastChangesLabel = "\n Recent changes: \n\nVersion 4.0\n-Improvments for new devices\n";
			// The expiry text is checked before the trial-period text, so an unactivated trial
			// package gets only the expiry notice; a non-trial package that is not activated gets
			// neither.
			if (!ServiceStub.aktywowano(appContext)
					&& appContext.getApplicationContext().getPackageName()
							.equals("com.mobileCounterTrial")) {
				lastChangesLabel = lastChangesLabel
						+ "\n\n TRIAL VERSION HAS EXPIRED!!!."
						+

						"\n\n You can buy Pro version on Google Play or you can still use lite"
						+ " version without options available in PRO.";

			} else if (appContext.getApplicationContext().getPackageName()
					.equals("com.mobileCounterTrial")) {
				lastChangesLabel = lastChangesLabel
						+ "\n\n PRO VERSION IS AVAILABLE FOR 1 WEEK, SO EVERYONE CAN TRY PRO VERSION BEFORE BUY."
						+ " After this period only basic functionality will be available.";

			}

			// The feature list is appended in every case that reaches this branch.
			lastChangesLabel = lastChangesLabel
					+

					"\n\nWHAT IN PAID VERSION:\n\n"
					+ " -New widgets 2X1(WIFI, transfer limits, billing period - screenshots in market) \n"
					+ " -New widgets 1X1(GSM, WIFI, transfer limits, billing period - screenshots in market)"
					+ " \n -New layouts for notification (limit transfer, mobile, billing period) \n"
					+ " -New statistics for app traffic \n -Transfer used by application (req. android>2.1) \n"
					+ " -Export/Import transfer to SD card \n -Billing period calculation \n"
					+ " -Option to not counting sent transfer \n" +

					"-Option to set alerts when transfer limit less than... (in MB, in days)  \n"
					+ " -Option to enable vibration when transfer limit will be exceeded \n"
					+ "-Show icon in notification only when enable GSM/WIFI  \n"
					+ " -Set first day in week (Saturday, Sunday, Monday)  \n"
					+ "-Set expiration period in days, weeks, months\n"
					+ "-Option to count separately transfer for one WIFI SSID e.g to count hotspot traffic \n"
					+ "-New statistics (for billing period, WIFI SSID) \n"
					+ "-Separate counting for roaming data \n"
					+ "-Option to disable counting for definied period \n"
					+ "-Option to add not used transfer from last period to next \n"
					+ "\n" +

					"Please visit http://counter-site.example/ to see comparation between lite and pro version";

			// A custom layout with five buttons and an image; each handler below starts an
			// activity from the passed context, except Button01, which only dismisses.
			final Dialog informationDialog = new Dialog(appContext);
			informationDialog.setContentView(R.layout.maindialoglite);
			informationDialog.setTitle("About");
			informationDialog.setCancelable(true);

			final TextView txt = (TextView) informationDialog
					.findViewById(R.id.TextView01);
			txt.setText(lastChangesLabel);
			final ImageView stg = (ImageView) informationDialog
					.findViewById(R.id.ImageView01);
			stg.setImageResource(R.drawable.stg);
			stg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("market://details?id=org.example.stg"));
					appContext.startActivity(i);

				}
			});
			final Button button1 = (Button) informationDialog
					.findViewById(R.id.Button01);
			button1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					informationDialog.dismiss();
				}
			});

			final Button button = (Button) informationDialog
					.findViewById(R.id.Button02);
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Whatever handles this activate pick intent receives the device ID, read
					// through CheckIdDevice, in the extra named ID.
					Intent a = new Intent(Intent.ACTION_PICK, Uri
							.parse("code://activate"));
					a.putExtra("ID", CheckIdDevice.getInstance()
							.getDeviceID(appContext));
					appContext.startActivity(a);
				}
			});

			final Button button2 = (Button) informationDialog
					.findViewById(R.id.Button03);
			button2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("market://details?id=com.mobileCounter"));
					appContext.startActivity(i);

				}
			});

			final Button button4 = (Button) informationDialog
					.findViewById(R.id.Button04);
			button4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("market://details?id=com.elreNia"));
					appContext.startActivity(i);

				}
			});

			final Button button3 = (Button) informationDialog
					.findViewById(R.id.Button05);
			button3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("http://counter-site.example/what-in-pro-version"));
					appContext.startActivity(i);

				}
			});

			return informationDialog;

		} else if (ServiceStub.aktywowano(appContext)) {

			// Reached only for an activated install outside the first condition; it shows just the
			// changes text, with Cancel and Rate buttons.
			lastChangesBuilder = new AlertDialog.Builder(appContext);

			lastChangesBuilder.setTitle("About");

			lastChangesBuilder.setMessage("\n Recent changes: \n\nVersion 4.0\n-Improvments for new devices\n");

			lastChangesBuilder.setCancelable(false);

			lastChangesBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			lastChangesBuilder.setNeutralButton("Rate",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("https://market.android.com/details?id=com.mobileCounter"));
							// Reads the static appContext when clicked, not the parameter, so a
							// later getDemoDialog or getFilterDialog call changes which context
							// starts the rating page.
							DialogBuilder.appContext.startActivity(i);

						}
					});
			return lastChangesBuilder.create();

		}
		return null;

	}

	public void onReturn() {
	}

	/**
	 * Also stores the context in the static appContext field, replacing any earlier one.
	 */
	public static Dialog getFilterDialog(final Context context, final IListener callBack) {
		appContext = context;
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.appfilter);
		dialog.setTitle(context.getString(R.string.menu_filter_app));
		dialog.setCancelable(true);

		final SeekBar period = (SeekBar) dialog
				.findViewById(R.id.filter_days);
		// Progress 0 to 29 stands for 1 to 30 days: 0 shows the today label, and 4, for example,
		// shows 5 days.
		period.setMax(29);
		final TextView text = (TextView) dialog
				.findViewById(R.id.filter_desc);
		final Preference options = new Preference(context);

		int progress = options.readInt("KAPSD");

		if (progress > 0) {
			text.setText("" + (progress + 1) + " "
					+ context.getString(R.string.notification_days));
		} else {
			text.setText(context.getString(R.string.today));
		}

		// A negative stored value is not passed to the bar, which keeps its layout position while
		// the label reads today.
		if (progress >= 0) {
			period.setProgress(progress);
		}

		period.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Same label rule as on open, so the text follows the bar while it is dragged.
				if (progress > 0) {
					text.setText("" + (progress + 1) + " "
							+ context.getString(R.string.notification_days));
				} else {
					text.setText(context.getString(R.string.today));
				}

			}

		});
		Button button = (Button) dialog.findViewById(R.id.Button_filter);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Preference options = new Preference(context);
				// Saves the chosen day offset and writes -1 to KNFA, so both values are stored
				// before the callback runs.
				options.writeInt("KAPSD", period.getProgress());
				options.writeInt("KNFA", -1);
				callBack.perform();
				dialog.dismiss();
			}

		});
		return dialog;
	}
    
	
	
	public static Dialog getGooglePlusDialog(final Context context){
		final Dialog dialog =  	new Dialog(context);
		dialog.setContentView(R.layout.googleplus);
		dialog.setTitle("What's new");
		dialog.setCancelable(true);
		final Button button = (Button) dialog.findViewById(R.id.google);
		Button button2 = (Button) dialog.findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// The dialog closes first, and then the store page is started from the passed
				// context.
				dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.mobileCounterPremium"));
				
				context.startActivity(i);
			}

		});
		
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				dialog.dismiss();
			}

		});
		return dialog;
		
	}

}
