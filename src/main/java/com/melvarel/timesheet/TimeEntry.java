/*
 * Runs the screen where one time record is created, edited or copied, then stored through
 * ProjectStore. onCreate wires the views, fills pause, arrive and leave from shared preferences,
 * builds the project slots and preselects one, and loads the task list. onResume then overwrites
 * the fields from the stored record when the "state" extra is "edit" or "copy". The pickers write
 * the dateYear through endMinute fields and refresh the button texts, which validation and saving
 * read. validateInput stops at the first failing check; otherwise it inserts or updates the record
 * and finishes with a result intent for the time tab.
 */
package com.melvarel.timesheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melvarel.android.picker.CustomDatePicker;
import com.melvarel.android.picker.CustomTimePicker;
import com.melvarel.android.picker.PickerDialog;
import com.melvarel.android.picker.TimePickerDialog;
import com.melvarel.timesheet.filter.ProjectTaskAdapters;
import com.melvarel.timesheet.model.ListItem;
import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.ui.TaskDialog;
import com.melvarel.timesheet.view.RowBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This activity handles time entries.
 */
public class TimeEntry extends AbstractActivity implements EntrySelectionListener {
	
	/**
	 * Picker state. The month is zero-based as Calendar gives it; updateDateText adds one when it
	 * builds dateText.
	 */
	private int dateYear;
	private int dateMonth;
	private int dateDay;
	/**
	 * Hour and minute seed the time pickers; they are parsed from the button text or set by the
	 * picker listeners.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	private Button dateButton;
	private Button arriveButton;
	private Button leaveButton;
	private Button saveButton;
	private Button discardButton;
	private EditText pauseField;
	private EditText expenseField;
	private EditText mileageField;
	private EditText commentField;
	/**
	 * Kept in "yyyy-MM-dd" form, which validateDate checks and the saved record stores; the date
	 * button shows a reformatted copy.
	 */
	private String dateText;
	/**
	 * 0 means no stored record: the project preselection loop then skips the stored record's
	 * project.
	 */
	private long timeId = 0;
	/**
	 * Only "edit" makes saveEntry update; "copy", "none" and null all insert a new record.
	 */
	private String editMode = "none";
	/**
	 * Stays null until onResume first loads the stored record, so later resumes leave the user's
	 * edits alone.
	 */
	private TimeRecord savedEntry = null;
	private Spinner projectSpinner;
	/**
	 * Each row holds a project id in column 0, parsed as an int, and its label in column 1.
	 */
	private CharSequence[][] projectOptions = null;
	private static Timesheet application;
	/**
	 * Index into slots that setupProjectSpinner selects first.
	 */
	private long selectedProjectPosition = 0;
	/**
	 * Set by the spinner listener; insertEntry and updateEntry take the project id from it.
	 */
	private IdLabel selectedSlot;
	private IdLabel[] slots;
	private TimeRecord timeEntry = null;
	protected ListAdapter taskAdapter;
	protected ArrayList<Task> tasks;

	private SelectEntryDialog entryPresenter = null;
	private TextView taskTitleView;
	private ImageView taskListButton;
	private ImageView taskNewButton;
	private LinearLayout taskLayout;
	/**
	 * Stays 0 until showTask receives a non-null task, so a record saved without a chosen task
	 * carries task id 0.
	 */
	private long taskId = 0L;

	/** Called when the activity is first created. */ 
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		TimesheetUtils.applyLocale(getBaseContext());
		setTheme(TimesheetUtils.getThemeResource(this));
		
		// Held in a static field; read here for the ads flag and in the project preselection for
		// the filter project id.
		application = (Timesheet) getApplicationContext();
		
		setContentView(R.layout.time_entry);
		setTitle(R.string.ui_time_title);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RowBuilder builder = new RowBuilder(inflater);
		// The dialog reports a choice back through this activity's onEntrySelected methods.
		entryPresenter = new SelectEntryDialog(builder, this);
		
		// A missing "state" extra leaves editMode as "none", and a missing "timeId" leaves 0, which
		// saveEntry and onResume treat as a new entry.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			editMode = extras.getString("state");
			timeId = extras.getLong("timeId");
		}
		
    	projectSpinner = (Spinner) findViewById(R.id.project_list);
		dateButton = (Button) findViewById(R.id.date_entry);
		arriveButton = (Button) findViewById(R.id.arrive_entry);
		leaveButton = (Button) findViewById(R.id.leave_entry);		
		pauseField = (EditText) findViewById(R.id.pause_entry);
		expenseField = (EditText) findViewById(R.id.expense_entry);
		mileageField = (EditText) findViewById(R.id.mileage_entry);
		taskTitleView = (TextView)findViewById(R.id.data);
		taskListButton = (ImageView)findViewById(R.id.entity_list);
		taskNewButton = (ImageView)findViewById(R.id.entity_new);
		taskLayout = (LinearLayout) findViewById(R.id.entity_layout);
		commentField = (EditText) findViewById(R.id.comment_entry);
		AdView adView = (AdView) findViewById(R.id.adView);
		// Create an ad request, check if ads are turned on
        if(application.isAdsEnabled()){
        	adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
     		// Initiate a generic request to load it with an ad
     		adView.loadAd(adRequest);	
        }else{
        	adView.setVisibility(View.GONE);
        	adView.setEnabled(false);
        }

		taskLayout.setOnClickListener(this);
		taskListButton.setOnClickListener(this);
		taskNewButton.setOnClickListener(this);
		
		// The expense field also accepts '+' and '-', while mileage below does not; validateInput
		// still checks both with isNumeric.
		NumberKeyListener expKeyListener = new NumberKeyListener() {
		    public int getInputType() {
		        return android.text.InputType.TYPE_CLASS_PHONE;
		    }		    
		    @Override
			protected char[] getAcceptedChars() {		       
		        char[] numberChars = {'0','1','2','3','4','5','6','7','8','9','.',',', '+','-'};
		        return numberChars;
		    }};
		 
		expenseField.setKeyListener(expKeyListener);
		
		NumberKeyListener milKeyListener = new NumberKeyListener() {
		    public int getInputType() {
		        return android.text.InputType.TYPE_CLASS_PHONE;
		    }		    
		    @Override
			protected char[] getAcceptedChars() {		       
		        char[] numberChars = {'0','1','2','3','4','5','6','7','8','9','.',','};
		        return numberChars;
		    }};
		 
		mileageField.setKeyListener(milKeyListener);
		// Clearing the error as soon as the text changes removes the message set by validateInput
		// or validateTimes once the user edits the field.
		mileageField.addTextChangedListener(new TextWatcher() {
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    		mileageField.setError(null);	    		
	    	} 
	    	public void afterTextChanged(Editable s) {}
	    });		
		pauseField.addTextChangedListener(new TextWatcher() {
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    		pauseField.setError(null);	    		
	    	} 
	    	public void afterTextChanged(Editable s) {}
	    });

		// Restore preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		pauseField.setText(settings.getString(getString(R.string.key_pause_preference), ""));
		arriveButton.setText(settings.getString(getString(R.string.key_arrive_time_preference), ""));
		// The stored text must split into an hour part and a minute part at indices 0 and 1, or
		// parseInt throws and onCreate fails.
		if (arriveButton.length() != 0) {
			String[] timeFields = TimesheetUtils.splitTimeParts(arriveButton.getText().toString());
			startHour = Integer.parseInt(timeFields[0]);
			startMinute = Integer.parseInt(timeFields[1]);
		}
		leaveButton.setText(settings.getString(getString(R.string.key_leave_time_preference), ""));
		if (leaveButton.length() != 0) {
			String[] timeFields = TimesheetUtils.splitTimeParts(leaveButton.getText().toString());
			endHour = Integer.parseInt(timeFields[0]);
			endMinute = Integer.parseInt(timeFields[1]);
		}
		
		// Populate projects
		projectOptions = ProjectStore.getProjectOptions();
		// Fetched even for a new record, but the loop checks timeId != 0 before it reads the
		// project id, so nothing from it is used then.
		timeEntry = ProjectStore.getEntry(timeId);
		
		if(projectOptions.length > 0) {
			slots = new IdLabel[projectOptions.length];
			boolean entryMatch = false;
			for (int id = 0; id< projectOptions.length; id++) {				
				slots[id] = new IdLabel(Integer.parseInt(projectOptions[id][0].toString()), projectOptions[id][1].toString());
				slots[id].setPosition(id);
				// entryMatch keeps the first slot whose id equals the stored record's project.
				if (!entryMatch && timeId != 0 && slots[id].getId() == timeEntry.getProjectId()) {
					selectedProjectPosition = id;
					entryMatch = true;
				}
			}
			/* Select project in preferred order */
			if (!entryMatch) {
				if (TimesheetPreferences.getProjectPreference(this) == 0) {
					selectedProjectPosition = 0;
				} else if (TimesheetPreferences.getProjectPreference(this) == 1) {
					selectedProjectPosition = findSlotPosition(TimesheetPreferences.getLastProject(this));
				} else if (TimesheetPreferences.getProjectPreference(this) == 2) {
					selectedProjectPosition = findSlotPosition(TimesheetPreferences.getDefaultProjectPreference(this));
				} else if (TimesheetPreferences.getProjectPreference(this) == 3) {
					selectedProjectPosition = findSlotPosition(application.getFilterProjectId());
				}
			}
		} else {
			// With no projects, a single unlabeled slot with id 0 keeps the spinner usable, so a
			// saved record gets project id 0.
			slots = new IdLabel[1];
			slots[0] = new IdLabel(0, "");
		}
		
		setupProjectSpinner();
		
		//Date button with date picker dialog
		dateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				        
				showDialog(DATE_DIALOG_ID);
			}
		});

        //Start time button with time picker dialog
		arriveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				        
				showDialog(START_TIME_DIALOG_ID);
			}
		});

		//End time button with time picker dialog
		leaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				        
				showDialog(END_TIME_DIALOG_ID);
			}
		});
						
        //Save button
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Check for valid input, saving finishes the activity
				validateInput();
			}
		});
		
		//Discard button
		discardButton = (Button) findViewById(R.id.discard);
		discardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				discard();
			}
		});

    	//Set start, end time and date
		initDate();
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// onEntrySelected uses the chosen dialog position as an index into this list.
		tasks = TaskStore.getTasks(true);

        taskAdapter = ProjectTaskAdapters.createAdapter(this, tasks);

	}
	
	private void initDate() {
		// Get the current date
		Calendar cal = Calendar.getInstance();
		// The year comes from the year preference, falling back to the current year, while month
		// and day are today's; a stored year other than the current one gives today's month and
		// day in that year.
		dateYear = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear()));
		dateMonth = cal.get(Calendar.MONTH);
		dateDay = cal.get(Calendar.DAY_OF_MONTH);
		updateDateText();
		if (arriveButton.getText().equals("")) {
			startHour = cal.get(Calendar.HOUR_OF_DAY);
			startMinute = cal.get(Calendar.MINUTE);
			updateArriveText();
		}
		if (leaveButton.getText().equals("")) {
			endHour = cal.get(Calendar.HOUR_OF_DAY);
			endMinute = cal.get(Calendar.MINUTE);
			updateLeaveText();
		}
	}
	
	/**
	 * Scans every slot, so the last match wins; an id that matches no slot, such as the filter
	 * value -1, returns 0, which is the first project.
	 */
	private long findSlotPosition(long projectId) {
		long position = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].getId() == projectId) {
				position = slots[i].getPosition();
			}
		}
		return position;
	}

	/**
	 * Passed to showDialog by the three buttons and matched in onCreateDialog.
	 */
	static final private int DATE_DIALOG_ID = 0;
	static final private int START_TIME_DIALOG_ID = 1;
	static final private int END_TIME_DIALOG_ID = 2;		

	/** Fills the projectSpinner and tracks the selected project */
	public void setupProjectSpinner() {
		ArrayAdapter <IdLabel> adapter = new ArrayAdapter<IdLabel>(this,
	      android.R.layout.simple_spinner_item, slots);
	    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    projectSpinner.setAdapter(adapter);
	    projectSpinner.setSelection((int)selectedProjectPosition);
	    projectSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    		selectedSlot = (IdLabel) projectSpinner.getSelectedItem();
	    	    selectedSlot.setPosition(id);
	    	  }
	    	  public void onNothingSelected(AdapterView<?> parent) {}
	    });
	}
	
	//Handle the back-Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back-button preference is on, back means save: valid input is saved and the
        // activity finishes. Returning false on invalid input keeps the screen open with the error
        // showing.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					getString(R.string.key_checkbox_back_preference), false) 
					&& keyCode == KeyEvent.KEYCODE_BACK) {
        	if (validateInput()) {
        		return super.onKeyDown(keyCode, event);
        	} else {
        		return false;
        	}
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	//Listener for the date picker dialog
	private PickerDialog.OnDateSetListener mDateSetListener =
		new PickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(CustomDatePicker view, int year, 
								int monthOfYear, int dayOfMonth) {
			dateYear = year;
			dateMonth = monthOfYear;
			dateDay = dayOfMonth;
			updateDateText();
		}
	};
	
	//Listener for the time picker dialog
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(CustomTimePicker view, int hourOfDay, int minutes) {
			startHour = hourOfDay;
			startMinute = minutes;
			updateArriveText();
		}
	};
	
	//Listener for the time picker dialog
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(CustomTimePicker view, int hourOfDay, int minutes) {
			endHour = hourOfDay;
			endMinute = minutes;
			updateLeaveText();
		}
	};	
	
	/** Create dialogs */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time each id is shown and then reuses the dialog, so
		// the pickers start from the values current at their first opening. The time pickers run
		// in 24-hour mode.
		switch (id) {
			case DATE_DIALOG_ID:
				return new PickerDialog(this,
					mDateSetListener, dateYear, dateMonth, dateDay);				
			case START_TIME_DIALOG_ID:
				return new TimePickerDialog(this,
					mStartTimeSetListener, startHour, startMinute, true);
			case END_TIME_DIALOG_ID:
				return new TimePickerDialog(this,
					mEndTimeSetListener, endHour, endMinute, true);
		}
		return null;
	}

	/** Discard entry and return to time list */
	private void discard() {
		// Nothing is written to the store; the result intent carries only the "tab" extra.
		TimesheetUtils.showShortToast(this, R.string.discarding);
	    Intent data = new Intent(this, Tab.class)
	    	.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    data.putExtra("tab", "time");
	    setResult(RESULT_OK, data);
		finish();		
	}
	
	/** Validates the input and saves the entry if it is valid */
	private boolean validateInput() {
		
		// Empty expense and mileage fields pass these checks. Each failing check shows its own
		// message, and the first failure ends the run without saving.
		if (!TimesheetUtils.isNumeric(expenseField.getText().toString()) && expenseField.getText().length() != 0) {	    	
    		expenseField.setError(getText(R.string.only_numbers));
    		return false;
		} else if (!TimesheetUtils.isNumeric(mileageField.getText().toString()) && mileageField.getText().length() != 0) {	    	
    		mileageField.setError(getText(R.string.only_numbers));
    		return false;
		} else if (!validateDate()) {
			return false;
		} else if (!TimesheetUtils.isValidTime(this, arriveButton.getText().toString())) {
			return false;
		} else if (!TimesheetUtils.isValidTime(this, leaveButton.getText().toString())) {
			return false;
		} else if (!validateTimes()) {
			return false;	
		} else {
			saveEntry();					
		}	
		return true;
	}
	
	/** Validates input for work/pause time intervals */
	private boolean validateTimes() {
		boolean validNumberFormat = true;
		boolean validTimes = true;
		try {
			// Times are compared in seconds and the pause, entered in minutes, is multiplied by
			// 60.
			int arriveTime = TimesheetUtils.parseTimeToSeconds(arriveButton.getText().toString());
			int leaveTime = TimesheetUtils.parseTimeToSeconds(leaveButton.getText().toString());
			int breakTime;
			if (pauseField.getText().toString().equals("")) {
				breakTime = 0;
			} else {
				breakTime = Integer.parseInt(pauseField.getText().toString()) * 60;
			}
			// Equal arrive and leave times skip the pause check. Example: arrive 22:00 (79200) and
			// leave 06:00 (21600) give 21600 + 86400 - 79200 = 28800 seconds; a 30-minute pause
			// (1800) fits. A pause exactly equal to the span still passes.
			if (arriveTime != leaveTime) {
				if (leaveTime > arriveTime) {
					if (leaveTime - arriveTime < breakTime) {
						validTimes = false;					
					} else {
						validTimes = true;
					}
				} else {
					// leave time is on the next day (86400 seconds per day)
					if (leaveTime + 86400 - arriveTime < breakTime) {
						validTimes = false;					
					} else {
						validTimes = true;
					}						
				}
			} else {
				validTimes = true;
			}
			if (!validTimes)
				pauseField.setError(getText(R.string.time_negative));
		} catch (NumberFormatException e) {
			validNumberFormat = false;
		}
    	if (!validNumberFormat) {
			pauseField.setError(getText(R.string.pause_format));
    	}
    	return validNumberFormat && validTimes;
	}
	
	/** Validates input for date fields */
	private boolean validateDate() {
		boolean validDate = false;
		String date = dateText;
		boolean correctFormat = false;
		// SimpleDateFormat is lenient by default and would accept values such as month 13, so
		// separators and field ranges are checked separately. Years must be 2009 or later. Days
		// are only checked against 1 to 31, not per month.
		if (date.length() == 10) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    	try {
	    		df.parse(date);
	    		correctFormat = true;
				if (date.charAt(4) != '-' || date.charAt(7) != '-') correctFormat = false;
				if (Integer.parseInt(date.substring(0,4)) < 2009) correctFormat = false;
				if (Integer.parseInt(date.substring(5,7)) < 1 || Integer.parseInt(date.substring(5,7)) > 12) correctFormat = false;
				if (Integer.parseInt(date.substring(8,10)) < 1 || Integer.parseInt(date.substring(8,10)) > 31) correctFormat = false;
		    	validDate = correctFormat;
	    	} catch (java.text.ParseException e) {	    		
	    		// the date stays invalid
	    	} catch (NumberFormatException e) {	
	    		// the date stays invalid
	    	}
    	}
    	// One popup covers every failure, whether length, separators, parsing or range.
    	if (!validDate) {
    		TimesheetUtils.showPopupDialog(this, R.string.date_format);
    	}
    	return validDate;
	}
	
	/** Update the date in the button */
	private String updateDateText() {
		// addAndPadNumber(dateMonth, 1) turns the zero-based month into the calendar month, so
		// month index 2 becomes "03"; the day is passed with 0 added.
		dateText = dateYear
				+ "-" + TimesheetUtils.addAndPadNumber(dateMonth, 1)
				+ "-" + TimesheetUtils.addAndPadNumber(dateDay, 0);
		dateButton.setText(TimesheetUtils.reformatDate(dateText, this));
		return TimesheetUtils.reformatDate(dateText, this);		
	}

	/** Update the start time in the button */
	private String updateArriveText() {
		// Builds the "HH:mm" text that validateTimes and splitTimeParts read back, for example 9
		// and 5 give "09:05".
		String time = TimesheetUtils.padTwoDigits(startHour)
				+ ":" + TimesheetUtils.padTwoDigits(startMinute);
		arriveButton.setText(time);
		return time;
	}

	/** Update the end time in the button */
	private String updateLeaveText() {
		String time = TimesheetUtils.padTwoDigits(endHour)
				+ ":" + TimesheetUtils.padTwoDigits(endMinute);
		leaveButton.setText(time);
		return time;
	}
	
	/** Insert or update entry */
	private void saveEntry() {
		// The null check comes first because a missing "state" extra leaves editMode null.
		if (editMode != null && editMode.compareTo("edit")==0) {
			updateEntry(timeId);
		} else {
			insertEntry();
		}
	}

	/** Insert new entry and return to time list */
	private void insertEntry() {
		Calendar cal = TimesheetUtils.getWeekCalendar(this);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

   		// The week key is the week-start text for dateText followed by its week number. The
   		// project comes from the spinner selection and the task from taskId.
   		TimeRecord timeEntry = new TimeRecord(dateText, arriveButton.getText().toString(),
   				leaveButton.getText().toString(), pauseField.getText().toString(),
   				expenseField.getText().toString(), mileageField.getText().toString(),
   				commentField.getText().toString(), 
   				TimesheetUtils.formatWeekStart(this, dateText, cal, dateFormat) + TimesheetUtils.getWeekNumber(this, dateText), selectedSlot.getId(), taskId);   
        ProjectStore.insert(timeEntry);
		
	    // Storing the project lets the "last project" preselection (preference 1) choose it next
	    // time.
	    TimesheetPreferences.saveLastProject(getApplicationContext(), 
	    		timeEntry.getProjectId());
		TimesheetUtils.showShortToast(this, R.string.saving);
	    Intent data = new Intent(this, Tab.class)
	    		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // The result intent carries the project id and the tab so the list screen can show the
	    // saved record.
	    data.putExtra("projectId", timeEntry.getProjectId());
	    data.putExtra("tab", "time");
	    setResult(RESULT_OK, data);
		finish();
	}
	
	/** Update existing entry and return to time list */
	private void updateEntry(long id) {
		Calendar cal = TimesheetUtils.getWeekCalendar(this);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

   		// Builds the record the same way as insertEntry, then overwrites the row with this id.
   		TimeRecord timeEntry = new TimeRecord(dateText, arriveButton.getText().toString(),
   				leaveButton.getText().toString(), pauseField.getText().toString(),
   				expenseField.getText().toString(), mileageField.getText().toString(),
   				commentField.getText().toString(), 
   				TimesheetUtils.formatWeekStart(this, dateText, cal, dateFormat) + TimesheetUtils.getWeekNumber(this, dateText), selectedSlot.getId(), taskId);
        ProjectStore.update(id, timeEntry);
				
	    TimesheetPreferences.saveLastProject(getApplicationContext(), timeEntry.getProjectId());
		TimesheetUtils.showShortToast(this, R.string.updating);
	    Intent data = new Intent(this, Tab.class)
	    		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    data.putExtra("projectId", timeEntry.getProjectId());
	    data.putExtra("tab", "time");
	    setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An edited or copied entry is loaded on the first resume only, so the fields typed and the
		// task made in the task dialog stay on return.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			editMode = extras.getString("state");
			timeId = extras.getLong("timeId");
		}
		// For a copy, initDate below resets the date text to today in the preferred year and keeps
		// the arrive and leave already on the buttons, so only pause, comment, expense, mileage
		// and task come from the stored record.
		if (savedEntry == null && editMode != null && (editMode.compareTo("edit")==0 || editMode.compareTo("copy")==0)) {
			savedEntry = ProjectStore.getEntry(timeId);
			dateText = savedEntry.getDate();
			dateButton.setText(TimesheetUtils.reformatDate(dateText, this));
			if (editMode.compareTo("copy")==0) {
				initDate();
			} else {
				arriveButton.setText(savedEntry.getArrive());
				leaveButton.setText(savedEntry.getLeave());
			}
			pauseField.setText(savedEntry.getPause());
			commentField.setText(savedEntry.getComment());
			expenseField.setText(savedEntry.getExpense());
			mileageField.setText(savedEntry.getMileage());
			selectTask(savedEntry.getTaskId());
			// These values only seed the date picker.
			if (savedEntry.getDate().length() != 0) {
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 					
				try {
					Date date = formatter.parse(savedEntry.getDate());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					dateYear = cal.get(Calendar.YEAR);
					dateMonth = cal.get(Calendar.MONTH);
					dateDay = cal.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					// A parse failure is only logged and leaves the date picker fields as they
					// were.
					Log.e("TimeEntry", e.getMessage(), e);
				}
			}
			if (savedEntry.getArrive().length() != 0) {
				String[] timeFields = TimesheetUtils.splitTimeParts(savedEntry.getArrive());
				startHour = Integer.parseInt(timeFields[0]);
				startMinute = Integer.parseInt(timeFields[1]);
			}
			// When leave is empty or equals arrive, the leave button is rewritten from endHour and
			// endMinute, which come from the leave preference or the current time. For example, a
			// stored 08:00 to 08:00 record shows the default leave time.
			if (savedEntry.getLeave().length() != 0 &&
					!savedEntry.getArrive().equals(savedEntry.getLeave()) &&
					!savedEntry.getLeave().equals("")) {
				String[] timeFields = TimesheetUtils.splitTimeParts(savedEntry.getLeave());
				endHour = Integer.parseInt(timeFields[0]);
				endMinute = Integer.parseInt(timeFields[1]);
			} else {
				updateLeaveText();
			}
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code 3: a new task was created
		if (data != null && requestCode == 3 ) {
			// The list is reloaded so that selectTask can find the newly created task; a result
			// without "_id" gives -1 and changes nothing else.
			tasks = TaskStore.getTasks(true);
			// get item id from result
			long id = data.getLongExtra("_id", -1);
			if (id != -1){
        		selectTask(id);
				taskAdapter = ProjectTaskAdapters.createAdapter(this, tasks);				
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The task row and the list icon open the chooser with the current task preselected; the
		// new icon starts TaskDialog with request code 3, handled in onActivityResult.
		int viewId = v.getId();
		if (viewId == R.id.entity_list || viewId == R.id.entity_layout) {
	        if(taskAdapter.getCount()>0){
	        	int pos = ListItem.indexOf(tasks, taskId);
                entryPresenter.showChoice(this, R.id.title, R.string.ui_task_title, taskAdapter,  pos);
            } else {
                TimesheetUtils.showShortToast(this, R.string.ui_task_no_tasks);
            }			
		} else if (viewId == R.id.entity_new) {
	        Intent intent = new Intent(this, TaskDialog.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(intent, 3);
		}
	}
	
	@Override
    public void onEntrySelected(int dialogId, int choice) {
        // choice is a position in tasks; other dialog ids are ignored.
        if (dialogId == R.id.title) {
            showTask(tasks.get(choice));	
        }
    }
	
	 /**
	  * Selections reported as a long id are not acted on.
	  */
	 @Override
	 public void onEntrySelected(int dialogId, long choice) {
    }

	protected void selectTask(long id){
		// If no task matches the id, showTask ignores the null, so the previous title and taskId
		// stay.
		Task task = ListItem.find(tasks, id);
        showTask(task);
	}
	
	private void showTask(Task task) {
        if(task!=null){
			taskTitleView.setText(task.title);
			taskId = task.id;	
        }
	}
	
}
