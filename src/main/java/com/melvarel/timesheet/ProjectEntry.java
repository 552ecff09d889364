/*
 * Builds an Android screen for entering a new project, or editing or copying a stored one: name,
 * rate, overtime type, level and rate, colour, VAT, mileage rate, target hours and comment.
 * onCreate wires the views, input filters, error-clearing watchers, the overtime spinner and the
 * colour swatch. onResume then reads "state" and "projectId" from the launching intent and, for
 * "edit" or "copy", fills the fields from ProjectStore. The save button and, when a preference is
 * set, the back key run validateInput, which stops at the first failing check or else builds a
 * ProjectRecord from the fields, otType and the paint colour. Saving and discarding both finish
 * with a RESULT_OK intent naming the "project" tab.
 */
package com.melvarel.timesheet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melvarel.timesheet.ui.ColorPickerDialog;

/**
 * Allow user to enter project details.
 * 
 */
public class ProjectEntry extends AbstractActivity implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Static, reassigned on every onCreate from the application context, and read only for the
	 * licensed and paid flags.
	 */
	private static Timesheet app;
	private EditText projectField;
	private TextView rateLabel;
	private EditText rateField;
	private Spinner otTypeSpinner;
	private EditText otRateField;
	private EditText otLevelField;
	private EditText targetField;
	private EditText mileageRateField;
	private EditText vatField;
	private EditText commentField;
	private ImageView colorSwatch;
	private Button saveButton;
	private Button discardButton;
	/**
	 * Holds the project colour: initPaint sets the default, onColorChanged replaces it, and its
	 * colour is what saveNewProject and updateProject store.
	 */
	private Paint paint;
	/**
	 * Set only in onResume when editing or copying; the fields are filled from it.
	 */
	private ProjectRecord projectRecord = null;
	/**
	 * Stays 0 unless onResume reads a "projectId" extra; updateProject uses it only in edit mode.
	 */
	private long projectId = 0;
	/**
	 * Starts as "none" but becomes whatever the "state" extra holds, which is null when that key
	 * is absent, so every comparison checks for null first.
	 */
	private String editMode = "none";

	/**
	 * Spinner position, read by applyOtType and validateInput: 1 and 2 need an overtime level and
	 * rate, while 0 and 3 need both fields empty.
	 */
	private int otType = 0;

	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
		TimesheetUtils.applyLocale(getBaseContext());
		// The theme is set before setContentView, because Android applies a theme only to views
		// inflated after it is set.
		setTheme(TimesheetUtils.getThemeResource(this));
      app = (Timesheet) getApplicationContext();
      setContentView(R.layout.project_entry);
      setTitle(R.string.ui_project_title);

      projectField = (EditText)findViewById(R.id.project_entry);
      rateLabel = (TextView) findViewById(R.id.rate);
      rateField = (EditText)findViewById(R.id.rate_entry);
      otTypeSpinner = (Spinner)findViewById(R.id.ot_type_list);
      otRateField = (EditText)findViewById(R.id.ot_rate_entry);
      otLevelField = (EditText)findViewById(R.id.ot_level_entry);
      colorSwatch = (ImageView)findViewById(R.id.rectangle);
      vatField = (EditText)findViewById(R.id.vat_entry);
      mileageRateField = (EditText)findViewById(R.id.mileage_rate_entry);
      targetField = (EditText)findViewById(R.id.target_entry);
      commentField = (EditText)findViewById(R.id.comment_entry);
      
      // Only licensed or paid users can edit the overtime, VAT, mileage and target fields; for
      // others they are disabled, though onResume can still fill them from a stored project.
      if (app.isLicensed() || app.isPaid()) {
		      otTypeSpinner.setEnabled(true);
		      otRateField.setEnabled(true);
		      otLevelField.setEnabled(true);
		      vatField.setEnabled(true);
		      mileageRateField.setEnabled(true);
		      targetField.setEnabled(true);
      } else {
		      otTypeSpinner.setEnabled(false);
		      otRateField.setEnabled(false);
		      otLevelField.setEnabled(false);
		      vatField.setEnabled(false);
		      mileageRateField.setEnabled(false);
		      targetField.setEnabled(false);
      }
      AdView adView = (AdView)findViewById(R.id.adView);
		// The ad view is shown and loaded only when isPaid is true; otherwise it is hidden and
		// disabled.
		if ( app.isPaid() ) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
			adView.setEnabled(false);
		}

		// Apply numeric key listener for VAT and rate entry
    NumberKeyListener numberKeyListener = new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				// Signs are accepted here so VAT can be entered as a signed value;
				// TYPE_CLASS_PHONE gives a phone-style keypad rather than a full keyboard.
				char[] numberChars =  {'0','1','2','3','4','5','6','7','8','9','.',',','+','-'};
				return numberChars;
			}
		};

		vatField.setKeyListener(numberKeyListener);

		// Apply numeric key listener with no symbols
    numberKeyListener = new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars =  {'0','1','2','3','4','5','6','7','8','9','.',','};
				return numberChars;
			}
		};

		rateField.setKeyListener(numberKeyListener);
		otRateField.setKeyListener(numberKeyListener);
		mileageRateField.setKeyListener(numberKeyListener);
	      
      // Clear error when field changes
      projectField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Clearing the error as soon as the text starts to change removes the message
				// validateInput set on this field; each watcher below does the same for its own
				// field.
				projectField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      rateField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				rateField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      otRateField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				otRateField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      otLevelField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				otLevelField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For overtime type 1 or 2, every change is written straight to the daily or
				// weekly preference, unvalidated, and applyOtType later reads it back as the
				// default level; setText calls from applyOtType and onResume also fire this
				// watcher.
				SharedPreferences prefs;
				SharedPreferences.Editor editor;

				switch(otType) {
				case 1:
					prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					editor = prefs.edit();
					editor.putString(getString(R.string.key_daily_ot_preference), otLevelField.getText().toString());
					// commit() writes synchronously, so the preference is stored before the next
					// keystroke is handled.
					editor.commit();
					break;
				case 2:
					prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					editor = prefs.edit();
					editor.putString(getString(R.string.key_weekly_ot_preference), otLevelField.getText().toString());
					editor.commit();
					break;
				default:
					break;
				}
			}
		});

      targetField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				targetField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      vatField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				vatField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      mileageRateField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mileageRateField.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

      
      saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateInput saves and finishes the screen itself when every check passes, so
				// the result needs no handling; on failure the screen stays open with one field's
				// error shown.
				if (validateInput()) {}
      	}
		});
		discardButton = (Button)findViewById(R.id.discard);
		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discardAndReturn();
      	}
		});
	      		
		setupOtTypeSpinner();		
		// initPaint must run before the swatch can be tapped, because openColorPicker and
		// onColorChanged use paint.
		initPaint();
		setupColorSwatch();

 		// keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

  }

	// Setup OT type spinner
	private void setupOtTypeSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
       this, R.array.ot_type, android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		// Apply the adapter to the spinner
		otTypeSpinner.setAdapter(adapter);
		otTypeSpinner.setSelection(otType);
		otTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    		// The spinner position is used directly as otType, so the order of R.array.ot_type
	    		// must match the 0 to 3 cases in applyOtType and validateInput.
	    		otType = position;
	    		applyOtType(otType);
			}
	
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	
	// Apply OT type and populate default OT level value for daily and weekly OT
	protected void applyOtType(int selection) {
		// The level defaults to empty and the rate label is reset on each call, so only case 3
		// leaves the daily-rate label and only cases 1 and 2 fill the level; any other selection
		// also empties it.
		String otLevelValue = "";
		rateLabel.setText(R.string.id_rate);
		
		switch(selection) {
		case 0:
			otRateField.setText("");
			break;
		case 1:
			// Daily overtime uses the saved daily level, or "08:00" if none has been stored.
			otLevelValue =  PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.key_daily_ot_preference), "08:00");
			break;
		case 2:
			otLevelValue =  PreferenceManager.getDefaultSharedPreferences(this)
			.getString(getString(R.string.key_weekly_ot_preference), "40:00");
			break;
		case 3:
			otRateField.setText("");
			rateLabel.setText(R.string.id_daily_rate);
			break;
		}
		// Any level typed earlier is overwritten, e.g. switching from type 1 with "09:30" to type
		// 0 empties the field so the empty-level rule for type 0 passes.
		otLevelField.setText(otLevelValue);
	}

	// Set up colour swatch, open palette when it is tapped
	private void setupColorSwatch() {
		Drawable drawable = getResources().getDrawable(R.drawable.rectangle);
		// The rectangle drawable is the swatch background until a colour is chosen or loaded,
		// which then replaces it with a plain colour.
		colorSwatch.setBackgroundDrawable(drawable);
		colorSwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openColorPicker();
			}
		});
	}

	// Open palette so user can select a colour
	private void openColorPicker() {
		// Clearing the transfer mode and forcing alpha to 0xFF hands the dialog an opaque colour;
		// e.g. 0x800065FF becomes 0xFF0065FF.
		paint.setXfermode(null);
		paint.setAlpha(0xFF);
		// Passing this as the listener makes the dialog report the chosen colour through
		// onColorChanged.
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, this , paint.getColor());
		colorPickerDialog.show();
	}
	
	// Initialise paint object
	private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // An opaque default, used when no colour is picked or loaded.
        paint.setColor(0xFF0065FF);
	}

	// Set background colour to that selected by user
	@Override
	public void onColorChanged(int color) {
		// Paint and swatch are kept in step, since the saved colour comes from paint, not from the
		// view.
		paint.setColor(color);
		colorSwatch.setBackgroundColor(color);
	}

	// Handle back key, validating and saving first when the back preference is set
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// See if the back preference is set
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        // With the preference off, which is the default, the back key leaves without saving
	        // and unsaved input is lost.
	        boolean checkOnBack = prefs.getBoolean(getString(R.string.key_checkbox_back_preference), false);	
        if (checkOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
        	// validate and save, exit only if validation succeeded
        	if (validateInput()) {
    			// The superclass handler runs only if validation, which has already saved,
    			// succeeds; otherwise false is returned and the screen stays with the error
    			// showing.
    			result = super.onKeyDown(keyCode, event);
            }
        } else {
        	// normal on-back behaviour																	
  			result = super.onKeyDown(keyCode, event);
  	    }
        return result;
    }	
	
	// Return to caller screen
	private void discardAndReturn() {
		// Show toast
		TimesheetUtils.showShortToast(this, R.string.discarding);
		// Returns the same RESULT_OK intent as a save, so the caller cannot tell discard from save
		// by the result code.
		Intent intent = new Intent(this, Tab.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab", "project");
		setResult(RESULT_OK, intent);
		this.finish();
}

	// Validate input and save project if valid
	private boolean validateInput() {
		// Checks run in a fixed order and the first failure sets an error on its field and returns
		// false, so only one error shows at a time: name, rate, number formats, overtime rules,
		// then target.
		boolean result = false;
		
		if (projectField.getText().length() == 0 ){
			projectField.setError(getText(R.string.empty_project));
			result = false;
		} else if (rateField.getText().length() == 0) {
			rateField.setError(getText(R.string.empty_rate));
			result = false;
		} else if (!TimesheetUtils.isNumeric(rateField.getText().toString()) && rateField.getText().length() != 0) {
			rateField.setError(getText(R.string.only_numbers));
			result = false;
		} else if (!TimesheetUtils.isNumeric(otRateField.getText().toString()) && otRateField.getText().length() != 0) {
			otRateField.setError(getText(R.string.only_numbers));
			result = false;
		} else if (!TimesheetUtils.isNumeric(mileageRateField.getText().toString()) && mileageRateField.getText().length() != 0) {
			mileageRateField.setError(getText(R.string.only_numbers));
			result = false;
		} else if (!TimesheetUtils.isNumeric(vatField.getText().toString()) && vatField.getText().length() != 0) {
			vatField.setError(getText(R.string.only_numbers));
			result = false;
		} else if (otType == 1 && otLevelField.getText().length() == 0) {
			otLevelField.setError(getText(R.string.empty_ot_level));
			result = false;
		} else if (otType == 1 && otRateField.getText().length() == 0) {
			otRateField.setError(getText(R.string.empty_ot_rate));
			result = false;
		} else if (otType == 2 && otLevelField.getText().length() == 0) {
			otLevelField.setError(getText(R.string.empty_ot_level));
			result = false;
		} else if (otType == 2 && otRateField.getText().length() == 0) {
			otRateField.setError(getText(R.string.empty_ot_rate));
			result = false;
		} else if (otType == 0 && otLevelField.getText().length() != 0) {
				otLevelField.setError(getText(R.string.not_empty_ot_level));
				result = false;
		} else if (otType == 0 && otRateField.getText().length() != 0) {
			otRateField.setError(getText(R.string.not_empty_ot_rate));
			result = false;
		} else if (otType == 3 && otLevelField.getText().length() != 0) {
			otLevelField.setError(getText(R.string.not_empty_ot_level));
			result = false;
		} else if (otType == 3 && otRateField.getText().length() != 0) {
			otRateField.setError(getText(R.string.not_empty_ot_rate));
			result = false;
		} else if (targetField.getText().length() == 0 || validateTargetTime()) {
				if (otType != 0 && otType != 3) {
					// Types 1 and 2 also need a valid level format before saving, e.g. type 1 with
					// "8:00" fails with the generic time format error.
					result = validateOtLevel();
					if (result)
						saveOrUpdate();
	
				} else {
					saveOrUpdate();
					result = true;
				}
		}

		return result;
	}

	// Save new or update existing project
	private void saveOrUpdate() {
		// Only "edit" updates the record with projectId; "copy", "none" and null all add a new
		// record, so a copy keeps the loaded values under a new entry.
		if (editMode != null && editMode.compareTo("edit") == 0) {
			updateProject(projectId);
		} else {
			saveNewProject();
		}
			
	}

	// Save project
	private void saveNewProject() {
		// The raw field text is passed as typed, e.g. a rate of "12,50" stays "12,50"; the colour
		// comes from paint, not the swatch view.
		ProjectRecord project = new ProjectRecord(
			projectField.getText().toString(),
			rateField.getText().toString(),
			otType, 
			otLevelField.getText().toString(),
			otRateField.getText().toString(),
			paint.getColor(),
			vatField.getText().toString(), 
			mileageRateField.getText().toString(),
			targetField.getText().toString(),
			commentField.getText().toString());

		// After adding, the screen returns the same tab intent as a discard, differing only in its
		// toast.
		ProjectStore.add(project);
		
		// Show toast
		TimesheetUtils.showShortToast(this, R.string.saving);
		// Return to caller screen
		Intent intent = new Intent(this, Tab.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab", "project");
		setResult(RESULT_OK, intent);
		this.finish();
	}	
	
	// Update existing project
	private void updateProject(long id) {
		ProjectRecord project = new ProjectRecord(
			projectField.getText().toString(),
			rateField.getText().toString(),
			otType, 
			otLevelField.getText().toString(),
			otRateField.getText().toString(),
			paint.getColor(),
			vatField.getText().toString(), 
			mileageRateField.getText().toString(),
			targetField.getText().toString(),
			commentField.getText().toString());

		// Replaces the stored project with this id with a new record built from the current
		// fields.
		ProjectStore.update(id, project);
		
		// Show toast
		TimesheetUtils.showShortToast(this, R.string.updating);
		// Return to caller screen
		Intent intent = new Intent(this, Tab.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab", "project");
		setResult(RESULT_OK, intent);
		this.finish();
	}	

	// Ensure OT level has valid format
	private boolean validateOtLevel()
	{
		// Checks do not stop at the first failure, so the last failing one sets the code; e.g.
		// type 1 "25:75" sets 2 for the hour, then 3 for the minutes, and the minutes message
		// shows.
		boolean result = true;
		String timeText = otLevelField.getText().toString();
		int errorNumber=0;
		// [h]h:mm  h2:mm h1
		if (timeText.length() == 5  && otType == 1) {
			try
			{
				if ( timeText.charAt(2) != ':' ) {
					errorNumber = 1;
				}
				// parseInt accepts a sign, so "-1:00" has its colon in place and parses to -1,
				// which the negative check turns into code 2.
				if ( Integer.parseInt(timeText.substring(0,2)) < 0 || Integer.parseInt(timeText.substring(0,2)) > 24) {
					errorNumber = 2;
				}
				if ( Integer.parseInt(timeText.substring(3,5)) < 0 || Integer.parseInt(timeText.substring(3,5)) > 59) {
					errorNumber = 3;
				}
				if ( Integer.parseInt(timeText.substring(0,2)) == 24  && Integer.parseInt(timeText.substring(3,5)) > 0  ) {
					errorNumber = 4;
				}
			}
			catch(NumberFormatException e)
			{
				// Non-digits such as "ab:cd" throw NumberFormatException, and code 9 replaces any
				// earlier code.
				errorNumber=9;
			}
		} else if (timeText.length() == 5 && otType == 2) {
			try
			{
				if ( timeText.charAt(2) != ':' ) {
					errorNumber = 1;
				}
				if ( Integer.parseInt(timeText.substring(0,2)) < 0 || Integer.parseInt(timeText.substring(0,2)) > 168) {
					errorNumber = 5;
				}
				if ( Integer.parseInt(timeText.substring(3,5)) < 0 || Integer.parseInt(timeText.substring(3,5)) > 59) {
					errorNumber = 3;
				}
				if ( Integer.parseInt(timeText.substring(0,2)) == 168  && Integer.parseInt(timeText.substring(3,5)) > 0  ) {
					errorNumber = 6;
				}
			}
			catch(NumberFormatException e)
			{
				errorNumber=9;
			}
		} else if (timeText.length() == 6  && otType == 2) {
			try
			{
				if ( timeText.charAt(3) != ':' ) {
					errorNumber = 1;
				}
				// In the six-character form "169:00" fails with code 5 and "168:30" with code 6,
				// while "168:00" passes.
				if ( Integer.parseInt(timeText.substring(0,3)) < 0 || Integer.parseInt(timeText.substring(0,3)) > 168) {
					errorNumber = 5;
				}
				if ( Integer.parseInt(timeText.substring(4,6)) < 0 || Integer.parseInt(timeText.substring(4,6)) > 59) {
					errorNumber = 3;
				}
				if ( Integer.parseInt(timeText.substring(0,3)) == 168  && Integer.parseInt(timeText.substring(4,6)) > 0  ) {
					errorNumber = 6;
				}
			}
			catch(NumberFormatException e)
			{
				errorNumber=9;
			}
		} else {
			errorNumber = 9;
		}
		// Codes 1 and 9 and any unknown code share the generic time_format message; the rest name
		// the part that failed.
		if (errorNumber > 0 ){
			result = false;
			switch(errorNumber) { 
				case 1: 
					otLevelField.setError(getText(R.string.time_format));
					break;
				case 2: 
					otLevelField.setError(getText(R.string.time_format_day_hh));
					break;
				case 3: 
					otLevelField.setError(getText(R.string.time_format_mi));
					break;
				case 4: 
					otLevelField.setError(getText(R.string.time_format_day_max));
					break;
				case 5: 
					otLevelField.setError(getText(R.string.time_format_week_hh));
					break;
				case 6: 
					otLevelField.setError(getText(R.string.time_format_week_max));
					break;
				case 9: 
					otLevelField.setError(getText(R.string.time_format));
					break;
				default: 
					otLevelField.setError(getText(R.string.time_format));
			}
		}
		return result;
	}

	// Ensure target hours has valid format
	private boolean validateTargetTime()
	{
		boolean result = true;
		// Called only when the target is not empty, and applies the daily rule: exactly "hh:mm"
		// from 00:00 to 24:00, so "7:30" fails with code 9.
		String timeText = targetField.getText().toString();
		// [h]h:mm
		int errorNumber=0;
		if ( timeText.length() == 5  ) {
			try
			{
				if ( timeText.charAt(2) != ':' ) {
					errorNumber = 1;
				}
				if ( Integer.parseInt(timeText.substring(0,2)) < 0 || Integer.parseInt(timeText.substring(0,2)) > 24) {
					errorNumber = 2;
				}
				if ( Integer.parseInt(timeText.substring(3,5)) < 0 || Integer.parseInt(timeText.substring(3,5)) > 59) {
					errorNumber = 3;
				}
				if ( Integer.parseInt(timeText.substring(0,2)) == 24  && Integer.parseInt(timeText.substring(3,5)) > 0  ) {
					errorNumber = 4;
				}
			}
			catch(NumberFormatException e)
			{
				errorNumber=9;
			}
		} else {
			errorNumber = 9;
		}
		if (errorNumber > 0 ){
			result = false;
			switch(errorNumber) { 
				case 1: 
					targetField.setError(getText(R.string.time_format));
					break;
				case 2: 
					targetField.setError(getText(R.string.time_format_day_hh));
					break;
				case 3: 
					targetField.setError(getText(R.string.time_format_mi));
					break;
				case 4: 
					targetField.setError(getText(R.string.time_format_day_max));
					break;
				case 9: 
					targetField.setError(getText(R.string.time_format));
					break;
				default: 
					targetField.setError(getText(R.string.time_format));
			}
		}
		return result;
	}

	// Get info from intent
	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read on every resume; a missing "state" key makes editMode null, and a
		// missing "projectId" gives 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			editMode = extras.getString("state");
			projectId = extras.getLong("projectId");
		}
		if (editMode != null && (editMode.compareTo("edit") == 0 || editMode.compareTo("copy") == 0))
				{
			// For edit or copy the fields are filled from the store again on each resume,
			// replacing any unsaved typing.
			projectRecord = ProjectStore.get(projectId);
			projectField.setText(projectRecord.getTitle());
			rateField.setText(projectRecord.getRate());
			// otType is set directly as well as through the spinner, because validateInput and the
			// record builders read the field.
			otType = projectRecord.getOtType();
			otTypeSpinner.setSelection(otType);
			otLevelField.setText(projectRecord.getOtLevel());
			otRateField.setText(projectRecord.getOtRate());
			// Going through onColorChanged puts the loaded colour into paint, so saving without
			// picking a new colour keeps it.
			onColorChanged(projectRecord.getColor());
			colorSwatch.setBackgroundColor(projectRecord.getColor());
			vatField.setText(projectRecord.getVat());
			mileageRateField.setText(projectRecord.getMileageRate());
			targetField.setText(projectRecord.getTarget());
			commentField.setText(projectRecord.getComment());
				}
	}

}
