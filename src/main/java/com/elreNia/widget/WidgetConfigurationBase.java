/*
 * Lets the user pick a rendering style and colors for one home-screen app widget, shows a live
 * bitmap preview, and on save stores the settings and pushes the rendered bitmap to that widget.
 * onCreate reads the widget kind from the bundle under WIDGET_NAME and the widget id from the
 * launching intent. It then wires the spinner, two seek bars and four color pickers so that each
 * change calls loadWidgetLayout and hands the new bitmap to the preview panel. loadWidgetLayout
 * maps the spinner position to a style class, feeds it the current colors, transparency and font
 * scale, and keeps the resulting bitmap and style class name in fields. The save handler renders
 * again from the selected position, writes the configuration through FileUtil, updates the widget
 * through AppWidgetManager and returns RESULT_OK with the widget id.
 */
package com.elreNia.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elreNia.R;
import com.elreNia.base.DialogBuilder;
import com.elreNia.base.WidgetUnit;
import com.elreNia.service.MobileCounterService;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.FileUtil;
import com.elreNia.util.Preference;

/**
 * All settings live in view fields that the anonymous listeners in onCreate read and write; the
 * only value taken from the saved-state bundle is the widget kind.
 */
public class WidgetConfigurationBase extends Activity {
	
	/**
	 * The spinner listener enables or disables this button depending on the demo check for the
	 * chosen position.
	 */
	protected Button save;
	protected Button cancel;
	
	// Element koloru w t³o
	protected Button colorBackgroundBtn;
	/**
	 * Passed to WidgetUnit as the background color; unlike the other three panels, onCreate gives
	 * it no starting color.
	 */
	private ColorPanelView backgroundColor;
	/**
	 * Label beside the transparency bar; it shows 100 minus the bar's progress.
	 */
	private TextView seekBarTextView;
	/**
	 * Starts at progress 100, and its raw progress, not the inverted label value, is what goes
	 * into WidgetUnit.
	 */
	private SeekBar transparency;

	// Pole pokazuj¹ce jak bêdzie wygl¹da³y liczby
	private WidgetPreviewPanel widgetPreviewPanel;
	/**
	 * Limited to 0..13 with a default of 6; getFontSize turns the progress into a scale factor.
	 */
	private SeekBar fontSize;

	protected Button colorAccentuatedBtn;
	/**
	 * Starts green; passed to WidgetUnit as the second color argument.
	 */
	private ColorPanelView accentuateColor;

	protected Button colorMainAccentuatedBtn;
	/**
	 * Starts red; passed to WidgetUnit as the first color argument.
	 */
	private ColorPanelView mainAccentuateColor;

	protected Button colorStandardBtn;
	/**
	 * Starts white; passed to WidgetUnit as the third color argument.
	 */
	private ColorPanelView standardColor;

	// Bitmapa na której rysujemy nasz widget
	private Bitmap widgetLayout;
		
	// Typ widgeta
	private String widgetType = "";

	// ArrayAdapter używany w ala "panel wyboru layoutu"
	protected ArrayAdapter widgetStyle;

	// Spinner z panelem wyboru
	protected Spinner widgetStyleSpinner;

	// Id widgeta
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	// Nazwa widgeta
	private String widgetClassName = "";

	// Klucz typu widgeta w Bundle
	protected String WIDGET_NAME = "T";
	
	public static final String WIDGET_ITEM_STANDARD_STYLE = "STANDARD";
	
	// Actual widget item
	private int actualWidgetItem;
	
	// Returns standard color
	public ColorPanelView getStandardColor() {
		return standardColor;
	}
	
	// Returns main color
	public ColorPanelView getMainAccentuateColor() {
		return mainAccentuateColor;
	}

	// Returns seconary color
	public ColorPanelView getAccentuateColor() {
		return accentuateColor;
	}

	// Returns background color
	public ColorPanelView getBackgroundColor() {
		return backgroundColor;
	}
	// Returns transparency level
	public SeekBar getTransparency() {
		return transparency;
	}
	
	// Return font size
	public float getFontSize() {
		// Maps the bar's progress through a fixed table: 0 gives 0.8, the default 6 gives 1.0, 10
		// gives 1.10 and 13 gives 1.25. The steps are uneven, about 0.02 to 0.03 in the middle and
		// 0.05 at both ends.
		float fontSizeF = 1;
		if (fontSize.getProgress() == 0) {
			fontSizeF = (float) 0.8;
		} else if (fontSize.getProgress() == 1) {
			fontSizeF = (float) 0.85;
		} else if (fontSize.getProgress() == 2) {
			fontSizeF = (float) 0.9;
		} else if (fontSize.getProgress() == 3) {
			fontSizeF = (float) 0.92;
		} else if (fontSize.getProgress() == 4) {
			fontSizeF = (float) 0.95;
		} else if (fontSize.getProgress() == 5) {
			fontSizeF = (float) 0.97;
		} else if (fontSize.getProgress() == 6) {
			fontSizeF = (float) 1;
		} else if (fontSize.getProgress() == 7) {
			fontSizeF = (float) 1.02;
		} else if (fontSize.getProgress() == 8) {
			fontSizeF = (float) 1.05;
		} else if (fontSize.getProgress() == 9) {
			fontSizeF = (float) 1.07;
		} else if (fontSize.getProgress() == 10) {
			fontSizeF = (float) 1.10;
		} else if (fontSize.getProgress() == 11) {
			fontSizeF = (float) 1.15;
		} else if (fontSize.getProgress() == 12) {
			fontSizeF = (float) 1.20;
		} else if (fontSize.getProgress() == 13) {
			fontSizeF = (float) 1.25;
		} else {
			// Any progress outside 0..13 falls back to the neutral scale 1.
			fontSizeF = 1;
		}
		return fontSizeF;
	}

	/**
	 * Views are looked up before the seek bar and color listeners are attached, because those
	 * listeners call loadWidgetLayout, which reads every color panel and both bars.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This string decides which branch of loadWidgetLayout runs and which demo limit applies.
		// The values it checks for are "WidgetConfiguration" and "WidgetConfigurationSmall"; any
		// other value leaves the preview bitmap unchanged.
		widgetType = savedInstanceState.getString(WIDGET_NAME);
		// Ustawiamy na FullScreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN
	   );
		// Comes after requestWindowFeature because Android requires window features to be
		// requested before content is set.
		setContentView(R.layout.widget_config);
		// Starts MobileCounterService with the application context as soon as the configuration
		// screen opens.
		MobileCounterService.startService(getApplicationContext());
		
		// Przyciski save/cancel
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		
		// Inicjalizujemy panel, który pokazuje nam jak bêdzia wygl¹da³ ten
		// widget
		widgetPreviewPanel = (WidgetPreviewPanel) findViewById(R.id.widget_preview);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		// With no extras, mAppWidgetId keeps INVALID_APPWIDGET_ID and the check below closes the
		// activity.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Without a valid id there is no widget to configure or report back to the host.
			finish();
		}
		
		// Tworzymy spinner
		widgetStyleSpinner = (Spinner) findViewById(R.id.spinner_widget_type);		
		// The widgetStyle adapter must already be assigned when this runs; its dropdown layout is
		// set before it is attached to the spinner.
		widgetStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		widgetStyleSpinner.setAdapter(widgetStyle);
	    
	    // Wersja demo pozwala tylko na podstawowe style
	    this.widgetStyleSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {  
	        public void onItemSelected(AdapterView<?> parent, 
	            View view, int position, long id) {
	        	// Renders the newly chosen style first so the preview gets the matching bitmap.
	        	loadWidgetLayout(position);
	        	widgetPreviewPanel.refreshWidget(widgetLayout);
	        	// Remembers the position so that later color, transparency and font changes render
	        	// this same style.
	        	actualWidgetItem = position;
	        	
	        	// In demo mode, meaning ServiceStub.aktywowano returns false, the full widget
	        	// allows only positions 0 and 1 and the small one only position 0. Picking
	        	// position 2 on the full widget, for example, still renders the preview but
	        	// disables save and shows the demo dialog.
	        	if (!ServiceStub.aktywowano(getApplicationContext()) && widgetType.equals("WidgetConfiguration") && position > 1) {
	        		save.setEnabled(false);
	    			DialogBuilder.getInfoDemoDialog(WidgetConfigurationBase.this).show();
	        	} else if (!ServiceStub.aktywowano(getApplicationContext()) && widgetType.equals("WidgetConfigurationSmall") && position > 0) {
	        		save.setEnabled(false);
	    			DialogBuilder.getInfoDemoDialog(WidgetConfigurationBase.this).show();
	        	} else {
	        		// Any allowed choice turns save back on, so returning from a locked style
	        		// makes saving possible again.
	        		save.setEnabled(true);
	        	}
	        }

	        public void onNothingSelected(AdapterView<?> parent) {  
	        }
	    });
		ArrayAdapter.createFromResource(
		        this, R.array.selected_style, android.R.layout.simple_spinner_item);

		// Inicjalizacja przycisków	
		colorBackgroundBtn = (Button) findViewById(R.id.widget_conf_btn_color_background);
		backgroundColor = (ColorPanelView) findViewById(R.id.widget_conf_color_background_view);

		transparency = (SeekBar) findViewById(R.id.widget_conf_seekbar_background);
		// Ustawiamy 0% transparentny
		transparency.setProgress(100);
		
		seekBarTextView = (TextView) findViewById(R.id.widget_conf_textview_background);
		// The literal 0 matches the label formula 100 - progress for the starting progress of 100.
		seekBarTextView.setText(getString(R.string.widget_conf_textview_background) + " " + String.valueOf(0));
		
		// Inicjalizuje seekbara od wielkosci czcionki
		fontSize = (SeekBar) findViewById(R.id.widget_conf_seekbar_fontsize);
		// Gives 14 positions, 0..13, one per entry in getFontSize's table; position 6 maps to
		// scale 1.0. No redraw happens because no listener is attached yet.
		fontSize.setMax(13);
		fontSize.setProgress(6);
		
		colorAccentuatedBtn = (Button) findViewById(R.id.widget_conf_btn_color_accentuated);
		accentuateColor = (ColorPanelView) findViewById(R.id.widget_conf_color_accentuated_view);
		accentuateColor.setColor(Color.GREEN);
		
		colorMainAccentuatedBtn = (Button) findViewById(R.id.widget_conf_btn_color_standard_bold);
		mainAccentuateColor = (ColorPanelView) findViewById(R.id.widget_conf_color_standardbold_view);
		mainAccentuateColor.setColor(Color.RED);
		
		colorStandardBtn = (Button) findViewById(R.id.widget_conf_btn_color_standard);
		standardColor = (ColorPanelView) findViewById(R.id.widget_conf_color_standard_view);
		standardColor.setColor(Color.WHITE);
		
		// Each move updates the label to the inverted value (progress 75 shows 25) and renders the
		// current style again with the new transparency.
		transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekBarTextView.setText(getString(R.string.widget_conf_textview_background) + " " + String.valueOf(100-progress));
				loadWidgetLayout(actualWidgetItem);
				widgetPreviewPanel.refreshWidget(widgetLayout);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		// Every step renders the style stored in actualWidgetItem again, using the new getFontSize
		// value.
		fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				loadWidgetLayout(actualWidgetItem);
				widgetPreviewPanel.refreshWidget(widgetLayout);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});

		// Otwiera kolorowanko :>
		colorBackgroundBtn.setOnClickListener(new Button.OnClickListener() {
			// The picker opens with the color stored under the preference key "dialog", or white
			// if none is stored. All four pickers read and write this same key, so each one opens
			// with the last color confirmed in any of them.
			public void onClick(View v) {
				final Context context = v.getContext();
		        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
		        		WidgetConfigurationBase.this);	
		        
		        final ColorPickerDialog d = new ColorPickerDialog(context, prefs.getInt("dialog", Color.WHITE));
		        d.setAlphaSliderVisible(true);
		         
		        // On Ok the color is stored under "dialog" with a synchronous commit, copied into
		        // the background panel, and the preview is rendered again.
		        d.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putInt("dialog", d.getColor());
		        		editor.commit();
		                backgroundColor.setColor(d.getColor());
		                loadWidgetLayout(actualWidgetItem);
		        		widgetPreviewPanel.refreshWidget(widgetLayout);
					}
		        });

		        // Cancel changes neither the panel nor the stored preference.
		        d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        	// Do nothing.
					}
		        });
		        d.show();
			}
		});
		
		// Same flow as the background picker, but the confirmed color goes to the standard text
		// panel.
		colorStandardBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
		        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
		        		WidgetConfigurationBase.this);	
		        
		        final ColorPickerDialog d = new ColorPickerDialog(context, prefs.getInt("dialog", Color.WHITE));		       
		        d.setAlphaSliderVisible(true);
		         
		        d.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putInt("dialog", d.getColor());
		        		editor.commit();
		                standardColor.setColor(d.getColor());
		                loadWidgetLayout(actualWidgetItem);
		        		widgetPreviewPanel.refreshWidget(widgetLayout);
					}
		        });

		        d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        	// Do nothing.
					}
		        });
		        d.show();
			}
		});
		
		// Same flow again; the confirmed color goes to the main accentuated panel, the first color
		// argument of WidgetUnit.
		colorMainAccentuatedBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
		        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
		        		WidgetConfigurationBase.this);	
		        
		        final ColorPickerDialog d = new ColorPickerDialog(context, prefs.getInt("dialog", Color.WHITE));		       
		        d.setAlphaSliderVisible(true);
		         
		        d.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putInt("dialog", d.getColor());
		        		editor.commit();
		                mainAccentuateColor.setColor(d.getColor());
		                loadWidgetLayout(actualWidgetItem);
		        		widgetPreviewPanel.refreshWidget(widgetLayout);
					}
		        });

		        d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        	// Do nothing.
					}
		        });
		        d.show();
			}
		});
		
		// Same flow again; the confirmed color goes to the accentuated panel, the second color
		// argument of WidgetUnit.
		colorAccentuatedBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
		        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
		        		WidgetConfigurationBase.this);	
		        
		        final ColorPickerDialog d = new ColorPickerDialog(context, prefs.getInt("dialog", Color.WHITE));		       
		        d.setAlphaSliderVisible(true);
		         
		        d.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putInt("dialog", d.getColor());
		        		editor.commit();
		                accentuateColor.setColor(d.getColor());
		                loadWidgetLayout(actualWidgetItem);
		        		widgetPreviewPanel.refreshWidget(widgetLayout);
					}
		        });
		      
		        d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
		        	// Do nothing.
					}
		        });
		        d.show();
			}
		});
		
	    // Listener do save button
		save.setOnClickListener(new Button.OnClickListener() {
			// Saves the configuration, updates the placed widget and then closes this screen with
			// the result the widget host expects.
			public void onClick(View v) {
				Context context = WidgetConfigurationBase.this;

				// A "TWTO" value of exactly "Y" makes a tap on the widget open the app; any other
				// value, including null, makes the tap send a refresh broadcast.
				String widgetOn = (new Preference(WidgetConfigurationBase.this)).readString("TWTO");
				// Every style uses the widget_standard layout; only the bitmap placed in
				// ImageView01 differs between styles.
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
				
				// Save the whole stuff
				int widgetStyle = widgetStyleSpinner.getSelectedItemPosition();
				// Renders again from the spinner's current position so that widgetClassName, read
				// next, names the style actually being saved.
				loadWidgetLayout(widgetStyle);
				WidgetUnit widget = new WidgetUnit(
						widgetClassName, 
						mAppWidgetId, 
						getMainAccentuateColor().getColor(),
						getAccentuateColor().getColor(),
		        		getStandardColor().getColor(),
		        		getBackgroundColor().getColor(),
		        		getTransparency().getProgress(),
		        		getFontSize());
				// The configuration is written before the widget is updated.
				FileUtil.saveWidgetConfiguration(widget, context);
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);				
		
				// Check if widget clicked runs standard, or smart application
				if (widgetOn != null && widgetOn.compareTo("Y") == 0) {
				    // The explicit component is the package name plus ".MobileCounter", and
				    // setAction replaces the MAIN action given to the constructor with
				    // ACTION_WIDGET_OPEN.
				    Intent launchSmart = new Intent("android.intent.action.MAIN", null);
				    launchSmart.setAction(MobileCounterWidgetBase.ACTION_WIDGET_OPEN);
				    launchSmart.addCategory("android.intent.category.LAUNCHER");
				    launchSmart.setComponent(new ComponentName(
				    		context.getApplicationContext().getPackageName(), 
				    		context.getApplicationContext().getPackageName() + ".MobileCounter"
				    		));	
			    	// A PendingIntent fired from the home screen has no calling activity task, so
			    	// the activity is started in a new task.
			    	launchSmart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					views.setOnClickPendingIntent(
							R.id.widget,
							PendingIntent.getActivity(context.getApplicationContext(), 0, launchSmart, 0));
					views.setImageViewBitmap(R.id.ImageView01, widgetLayout);
					
					// Initiate widget update
					if (mAppWidgetId >= 0) {
						appWidgetManager.updateAppWidget(mAppWidgetId, views); 
		        	}
				  } else {
			        // Here a tap on the widget sends the ACTION_WIDGET_REFRESH broadcast to
			        // MobileCounterWidget instead of opening an activity.
			        Intent launchIntent = new Intent(WidgetConfigurationBase.this, MobileCounterWidget.class);
			        launchIntent.setAction(MobileCounterWidgetBase.ACTION_WIDGET_REFRESH);
			        views.setOnClickPendingIntent(
			        		R.id.widget,
							PendingIntent.getBroadcast(context.getApplicationContext(), 0, launchIntent, 0));
					views.setImageViewBitmap(R.id.ImageView01, widgetLayout); 
					
					if (mAppWidgetId >= 0) {
						appWidgetManager.updateAppWidget(mAppWidgetId, views); 
					}
				  }
				
				    // The app widget host reads RESULT_OK together with EXTRA_APPWIDGET_ID from a
				    // configuration activity to know the widget was configured.
				    Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);	
					finish();
			}
		});		
		
		// Zamkniecie bez zapisu
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives the default RESULT_CANCELED
				// and nothing is written.
				finish();
			}
		});
	}
	
	// metoda od panelu wyboru layoutu
	private void loadWidgetLayout(int widgetItemNumber) {
		// Picks a style table by widgetType: the full widget has styles 0..8 and the small one
		// 0..3, and each default branch repeats that table's position 0. Every case builds a
		// WidgetUnit from the current panels and bars, lets the style object render it, and stores
		// the bitmap and class name. If widgetType matches neither table, both fields keep their
		// previous values.
		if (widgetType.equals("WidgetConfiguration")) {
			// Czyli wybrany zostal widget normalny
			switch (widgetItemNumber) {
				case 0: {
					// The style name given to WidgetUnit matches the class constructed just below.
					WidgetUnit widget = new WidgetUnit("StyleDayMonthGSM12", 
													this.mAppWidgetId,
													this.getMainAccentuateColor().getColor(),
													this.getAccentuateColor().getColor(),
									        		this.getStandardColor().getColor(),
									        		this.getBackgroundColor().getColor(),
									        		this.getTransparency().getProgress(),
									        		this.getFontSize());
					// The style object gets this activity as context plus the unit, and its
					// getWidgetLayout bitmap replaces the previous preview.
					StyleDayMonthGSM12 widget12 = new StyleDayMonthGSM12(this, widget);
					widgetLayout = widget12.getWidgetLayout();
					// The save handler later passes this class name to WidgetUnit and FileUtil.
					widgetClassName = widget12.getClassName();
					break;
				}
				case 1: {
					WidgetUnit widget = new WidgetUnit("StyleElapsed12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleElapsed12 widgetBar = new StyleElapsed12(this, widget);
				    widgetLayout = widgetBar.getWidgetLayout();
				    widgetClassName = widgetBar.getClassName();
				    break;
				}
				// Position 2 is the first full-widget style that demo mode locks.
				case 2: {
					WidgetUnit widget = new WidgetUnit("StyleElapsed12Circle",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleElapsed12Circle widgetBar = new StyleElapsed12Circle(this, widget);
				    widgetLayout = widgetBar.getWidgetLayout();
				    widgetClassName = widgetBar.getClassName();
				    break;
				}
				case 3: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthWIFI12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthWIFI12 widgetFractions = new StyleDayMonthWIFI12(this, widget);
				    widgetLayout = widgetFractions.getWidgetLayout();
				    widgetClassName = widgetFractions.getClassName();
				    break;
				}
				case 4: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthGSMWIFI12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthGSMWIFI12 widgetSimple = new StyleDayMonthGSMWIFI12(this, widget);
				    widgetLayout = widgetSimple.getWidgetLayout();
				    widgetClassName = widgetSimple.getClassName();
				    break;
				}
				case 5: {
					WidgetUnit widget = new WidgetUnit("StyleAccountGSMPeriod12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleAccountGSMPeriod12 widgetNetworkPeriod = new StyleAccountGSMPeriod12(this, widget);
				    widgetLayout = widgetNetworkPeriod.getWidgetLayout();
				    widgetClassName = widgetNetworkPeriod.getClassName();
				    break;
				}
				// Positions 6 and 7 use the ICS-prefixed style classes.
				case 6: {
					WidgetUnit widget = new WidgetUnit("ICSStyleDayMonthGSM12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					ICSStyleDayMonthGSM12 widgetICS = new ICSStyleDayMonthGSM12(this, widget);
				    widgetLayout = widgetICS.getWidgetLayout();
				    widgetClassName = widgetICS.getClassName();
				    break;
				}
				case 7: {
					WidgetUnit widget = new WidgetUnit("ICSStyleDayMonthWIFI12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					ICSStyleDayMonthWIFI12 widgetICS = new ICSStyleDayMonthWIFI12(this, widget);
				    widgetLayout = widgetICS.getWidgetLayout();
				    widgetClassName = widgetICS.getClassName();
				    break;
				}
				// Position 8 is the last full-widget style; higher positions use the default
				// branch.
				case 8: {
					WidgetUnit widget = new WidgetUnit("StyleTodayElapsed12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleTodayElapsed12 widgetToday = new StyleTodayElapsed12(this, widget);
				    widgetLayout = widgetToday.getWidgetLayout();
				    widgetClassName = widgetToday.getClassName();
				    break;
				}
				// Any other position renders the same style as position 0, so the preview always
				// gets a bitmap.
				default: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthGSM12",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthGSM12 widget12 = new StyleDayMonthGSM12(this, widget);
					widgetLayout = widget12.getWidgetLayout();
					widgetClassName = widget12.getClassName();
					break;
				}
			}
		} else if (widgetType.equals("WidgetConfigurationSmall")) {
			// Czyli wybrany zostal widget Small
			switch (widgetItemNumber) {
				// Position 0 is the only small-widget style allowed in demo mode.
				case 0: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthGSM11",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthGSM11 widgetBar = new StyleDayMonthGSM11(this, widget);
					widgetLayout = widgetBar.getWidgetLayout();
					widgetClassName = widgetBar.getClassName();
					break;
				}
				case 1: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthWIFI11",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthWIFI11 widgetWIFI = new StyleDayMonthWIFI11(this, widget);
				    widgetLayout = widgetWIFI.getWidgetLayout();
				    widgetClassName = widgetWIFI.getClassName();
				    break;
				}
				case 2: {
					WidgetUnit widget = new WidgetUnit("StyleElapsedGSM11",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleElapsedGSM11 widgetElapsed = new StyleElapsedGSM11(this, widget);
				    widgetLayout = widgetElapsed.getWidgetLayout();
				    widgetClassName = widgetElapsed.getClassName();
				    break;
				}
				// Position 3 is the last small-widget style; higher positions use the default
				// branch.
				case 3: {
					WidgetUnit widget = new WidgetUnit("StyleAccountGSM11",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleAccountGSM11 widgetAccountGSM = new StyleAccountGSM11(this, widget);
				    widgetLayout = widgetAccountGSM.getWidgetLayout();
				    widgetClassName = widgetAccountGSM.getClassName();
				    break;
				}
				// Any other small-widget position falls back to the position 0 style.
				default: {
					WidgetUnit widget = new WidgetUnit("StyleDayMonthGSM11",
							this.mAppWidgetId,
							this.getMainAccentuateColor().getColor(),
							this.getAccentuateColor().getColor(),
			        		this.getStandardColor().getColor(),
			        		this.getBackgroundColor().getColor(),
			        		this.getTransparency().getProgress(),
			        		this.getFontSize());
					StyleDayMonthGSM11 widgetBar = new StyleDayMonthGSM11(this, widget);
					widgetLayout = widgetBar.getWidgetLayout();
					widgetClassName = widgetBar.getClassName();
					break;
				}
			}
		}		
	}
}
