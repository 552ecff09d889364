/*
 * Shows a dialog-styled activity where the user picks a date range (a week number, a month, or a
 * custom from/to pair) plus optional project and task criteria, and hands them back to the caller
 * as intent extras. onCreate restores the previous choice from the starting intent, builds the
 * project and task rows, wires the radios, week arrows, date pickers and buttons, then fills in
 * defaults from the configured calendar. The checked radio is recorded in radioSelection, and
 * okListener reads it to decide which range extras to write. Project and task criteria live in
 * filterStore, which is read from the intent and saved back into it. OK, Clear and Cancel finish
 * with RESULT_OK, 1 and RESULT_CANCELED respectively.
 */
package com.melvarel.timesheet.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvarel.android.picker.CustomDatePicker;
import com.melvarel.android.picker.PickerDialog;
import com.melvarel.timesheet.AbstractActivity;
import com.melvarel.timesheet.EntrySelectionListener;
import com.melvarel.timesheet.R;
import com.melvarel.timesheet.SelectEntryDialog;
import com.melvarel.timesheet.TimesheetUtils;
import com.melvarel.timesheet.filter.FilterKind;
import com.melvarel.timesheet.filter.ProjectTaskAdapters;
import com.melvarel.timesheet.filter.QueryFilter;
import com.melvarel.timesheet.model.ListItem;
import com.melvarel.timesheet.model.Project;
import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.view.RowBuilder;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnCheckedChangeListener for the three range radios, and EntrySelectionListener so
 * SelectEntryDialog can report project and task picks through the two onEntrySelected overloads.
 */
public class FilterDialog extends AbstractActivity implements OnCheckedChangeListener, EntrySelectionListener {

    private String weekFromDate;
    private String weekToDate;
    /**
     * Custom dates are kept as year-month-day strings that onCreate parses back by fixed offsets:
     * characters 0-4 are the year, 5-7 the month and 8-10 the day.
     */
    private String customFromDate;
    private String customToDate;
    private TextView projectView;
    private TextView taskView;
    private String emptyText;
    /**
     * Used as the component class of every result intent built by the OK, Clear and Cancel
     * listeners; it is set in onCreate.
     */
    private Class resultClass;
    protected SelectEntryDialog filterRowBinder;
    protected ArrayList<Project> projects;
    protected ArrayList<Task> tasks;
    RadioButton radioWeek, radioMonth, radioCustom;
    private TableLayout weekLayout, monthLayout, customLayout;
    private Spinner monthSpinner;
    private TextView fromDateView, minusView, toDateView;
    private EditText weekEntry;
    /**
     * Months here are zero-based, as Calendar.MONTH is; they are converted when the date string is
     * built and converted back when it is parsed.
     */
    private int customFromYear, customFromMonth, customFromDay, customToYear, customToMonth, customToDay;
    private Button fromButton = null;
    private Button toButton = null;
    /**
     * -1 means not chosen yet; onCreate replaces -1 in selectedWeek and selectedMonth with the
     * current week and month.
     */
    private int selectedWeek = -1;
    private int selectedMonth = -1;
    private int selectedCustom = -1;
    /**
     * 0 means week, 1 month, 2 custom and -1 none; okListener and clearListener copy this value
     * into the result.
     */
    private int radioSelection = -1;

    /**
     * Set only by showProject and showTask; these do not change filterStore.
     */
    private long projectId = 0;
    private long taskId = 0;
    /**
     * Replaced in onCreate by the criteria carried in the starting intent, and written back into
     * every OK or Clear result.
     */
    private QueryFilter filterStore = QueryFilter.empty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TimesheetUtils.getDialogThemeResource(this));
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.filter_dialog);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RowBuilder rowBinder = new RowBuilder(inflater);
        filterRowBinder = new SelectEntryDialog(rowBinder, this);
        emptyText = getString(R.string.filter_entity_missing);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        // Both rows must exist before showProjectFilter and showTaskFilter run further down,
        // because those calls set text on these views and find their clear buttons.
        projectView = filterRowBinder.createRow(layout, R.id.project, R.id.project_clear, R.string.ui_project_title_colon, R.string.no_filter);
        taskView = filterRowBinder.createRow(layout, R.id.task, R.id.task_clear, R.string.ui_task_title_colon, R.string.no_filter);

        // These keys are the ones okListener writes, so reopening the dialog restores the previous
        // choice. A bundle without "week" or "month" gives -1, so the current week or month
        // default further down applies.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedWeek = extras.getInt("week", -1);
            selectedMonth = extras.getInt("month", -1);
            // Unlike week and month, a missing "custom" extra gives 0, not -1, so the restore
            // branches further down depend only on whether the date strings are present.
            selectedCustom = extras.getInt("custom");
            weekFromDate = extras.getString("fromDateWeek");
            weekToDate = extras.getString("toDateWeek");
            customFromDate = extras.getString("fromDateCustom");
            customToDate = extras.getString("toDateCustom");
            // A bundle without "radioSelection" gives 0, so the week radio is checked.
            radioSelection = extras.getInt("radioSelection");
        }

        Intent intent = getIntent();
        if (intent != null) {
            resultClass = getIntent().getClass();
            // The criteria restored here are what the project and task rows display right away.
            filterStore = QueryFilter.fromIntent(intent);
            showProjectFilter();
            showTaskFilter();
        }

        weekLayout = (TableLayout) findViewById(R.id.week_layout);
        monthLayout = (TableLayout) findViewById(R.id.month_layout);
        customLayout = (TableLayout) findViewById(R.id.custom_layout);

        radioWeek = (RadioButton) findViewById(R.id.radio_week);
        radioWeek.setOnCheckedChangeListener(this);
        radioMonth = (RadioButton) findViewById(R.id.radio_month);
        radioMonth.setOnCheckedChangeListener(this);
        radioCustom = (RadioButton) findViewById(R.id.radio_custom);
        radioCustom.setOnCheckedChangeListener(this);

        // Checking a radio fires onCheckedChanged immediately, and that method shows and hides the
        // three layouts, so the layouts must be looked up above this point.
        if (radioSelection == 0) {
            radioWeek.setChecked(true);
        } else if (radioSelection==1) {
            radioMonth.setChecked(true);
        } else if (radioSelection==2){
            radioCustom.setChecked(true);
        }
            


        fromDateView = (TextView) findViewById(R.id.from_date);
        minusView = (TextView) findViewById(R.id.minus);
        toDateView = (TextView) findViewById(R.id.to_date);

        monthSpinner = (Spinner) findViewById(R.id.month_list);
        weekEntry = (EditText) findViewById(R.id.week_entry);

        // The watcher is attached before weekEntry gets its initial text, so the setText further
        // down already fills the from and to labels.
        watchWeekEntry();

        Button leftButton = (Button) findViewById(R.id.left_button);
        leftButton.setOnClickListener(prevWeekListener);

        Button rightButton = (Button) findViewById(R.id.right_button);
        rightButton.setOnClickListener(nextWeekListener);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(okListener);

        ImageButton clearFilterButton = (ImageButton) findViewById(R.id.clear_filter_button);
        clearFilterButton.setOnClickListener(clearListener);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);

        fromButton = (Button) findViewById(R.id.from_button);
        fromButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(0);
            }
        });

        toButton = (Button) findViewById(R.id.to_button);
        toButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(1);
            }
        });

        Calendar now = TimesheetUtils.getConfiguredCalendar(this);
        if (selectedWeek == -1) {
            selectedWeek = now.get(Calendar.WEEK_OF_YEAR);
        }
        if (selectedMonth == -1) {
            selectedMonth = now.get(Calendar.MONTH);
        }

        // Restores the saved string as it is: a month field of "03" becomes customFromMonth 2,
        // matching the zero-based months the picker is given.
        if ((customFromDate != null) && (selectedCustom != -1)) {
            customFromYear = Integer.parseInt(customFromDate.substring(0, 4));
            customFromMonth = Integer.parseInt(customFromDate.substring(5, 7)) - 1;
            customFromDay = Integer.parseInt(customFromDate.substring(8, 10));

            now.set(Integer.parseInt(customFromDate.substring(0, 4)), Integer.parseInt(customFromDate.substring(5, 7)), Integer.parseInt(customFromDate.substring(8, 10)));
            restoreFromDate();
        } else {
            // With nothing to restore, the year comes from the year preference, or from
            // TimesheetUtils.getCurrentYear() when that preference is unset, while the month and
            // day come from the calendar; updateFromDate then builds customFromDate.
            customFromYear = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear()));
            customFromMonth = now.get(Calendar.MONTH);
            customFromDay = now.get(Calendar.DAY_OF_MONTH);
            updateFromDate();
        }

        if ((customToDate != null) && (selectedCustom != -1)) {
            customToYear = Integer.parseInt(customToDate.substring(0, 4));
            customToMonth = Integer.parseInt(customToDate.substring(5, 7)) - 1;
            customToDay = Integer.parseInt(customToDate.substring(8, 10));

            now.set(Integer.parseInt(customToDate.substring(0, 4)), Integer.parseInt(customToDate.substring(5, 7)), Integer.parseInt(customToDate.substring(8, 10)));
            restoreToDate();
        } else {
            // Works the same way as the from-date default, so a fresh dialog starts with both
            // custom dates on the same day.
            customToYear = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear()));
            customToMonth = now.get(Calendar.MONTH);
            customToDay = now.get(Calendar.DAY_OF_MONTH);
            updateToDate();
        }

        // This setText triggers the watcher, which checks the week and shows its date range or the
        // invalid-week message.
        weekEntry.setText(Integer.toString(selectedWeek));

        // Runs last, so the spinner gets selectedMonth after the current-month default has been
        // applied.
        setupMonthSpinner();
    }

    /**
     * The months array index equals the zero-based month, so selectedMonth can be used as the
     * spinner position directly and the other way round.
     */
    public void setupMonthSpinner() {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, getResources().getTextArray(R.array.months));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(adapter);

        // This is set before the listener is attached, so this initial selection does not go
        // through the listener.
        monthSpinner.setSelection(selectedMonth);

        // watch the selection, so when it changes we can update
        monthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = position;
            }
        });
    }

    // change text when week changes
    private void watchWeekEntry() {

        // Each edit rereads the whole field. A non-numeric or empty entry throws in parseInt and
        // lands in the catch block, and selectedWeek then keeps its last parsed value.
        weekEntry.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // do we have a valid week number?
                try {
                    // Parsed before the check because isWeekValid reads selectedWeek.
                    selectedWeek = Integer.parseInt(weekEntry.getText().toString());

                    if (isWeekValid()) {
                        minusView.setText(" - ");

                        // The week's dates are computed against the year preference, not the
                        // calendar's current year.
                        String[] weekDates = TimesheetUtils.getFormattedWeekDates(getApplicationContext(),
                                Integer.parseInt(weekEntry.getText().toString()),
                                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear())));

                        fromDateView.setText(weekDates[0]);
                        toDateView.setText(weekDates[1]);
                    } else {
                        fromDateView.setText("");
                        // The message shows the allowed range, from the first week number to the
                        // number of weeks in the year.
                        minusView.setText(getText(R.string.no_valid_week).toString() + " "
                                + TimesheetUtils.getFirstWeekNumber(getApplicationContext())
                                + " - " + TimesheetUtils.getWeeksInYear(getApplicationContext()));
                        toDateView.setText("");
                    }
                } catch (Exception e) {
                    fromDateView.setText("");
                    minusView.setText(getText(R.string.no_valid_week).toString() + " "
                            + TimesheetUtils.getFirstWeekNumber(getApplicationContext())
                            + " - " + TimesheetUtils.getWeeksInYear(getApplicationContext()));
                    toDateView.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /** When the radio buttons get checked, use this to hide/show also */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only events where isChecked is true change anything, so the matching unchecked event
        // from the previous radio has no effect. Each branch shows one layout and hides the other
        // two.
        if (isChecked && buttonView.getId() == R.id.radio_week) {
            weekLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
            radioSelection = 0;
        } else if (isChecked && buttonView.getId() == R.id.radio_month) {
            monthLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
            radioSelection = 1;
        } else if (isChecked && buttonView.getId() == R.id.radio_custom) {
            customLayout.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
            radioSelection = 2;
        }
    }

    private boolean isWeekValid() {
        // Needs both range checks from TimesheetUtils and a non-empty field; the empty check
        // covers the case where selectedWeek still holds an older valid number.
        return ((TimesheetUtils.isWeekAtOrAfterFirst(this, selectedWeek) && TimesheetUtils.isWeekWithinYear(this, selectedWeek)
                && !weekEntry.getText().toString().equals("")));
    }

    /**
     * Builds the same string twice: the button shows it after reformatDate, and customFromDate
     * keeps the raw form that okListener returns and onCreate parses. The second argument of
     * addAndPadNumber is 1 for the zero-based month and 0 for the day, mirroring the -1 that
     * onCreate applies when parsing.
     */
    private void updateFromDate() {
        fromButton.setText(TimesheetUtils.reformatDate(customFromYear + "-" +
                TimesheetUtils.addAndPadNumber(customFromMonth, 1) + "-" +
                TimesheetUtils.addAndPadNumber(customFromDay, 0),
                getApplicationContext()));

        customFromDate = customFromYear + "-" +
                TimesheetUtils.addAndPadNumber(customFromMonth, 1) + "-" +
                TimesheetUtils.addAndPadNumber(customFromDay, 0);
    }

    /**
     * Shows the restored string without rebuilding it, so customFromDate stays exactly as it came
     * in.
     */
    private void restoreFromDate() {
        fromButton.setText(TimesheetUtils.reformatDate(customFromDate, getApplicationContext()));
    }

    private void updateToDate() {
        toButton.setText(TimesheetUtils.reformatDate(customToYear + "-" +
                TimesheetUtils.addAndPadNumber(customToMonth, 1) + "-" +
                TimesheetUtils.addAndPadNumber(customToDay, 0),
                getApplicationContext()));

        customToDate = customToYear + "-" +
                TimesheetUtils.addAndPadNumber(customToMonth, 1) + "-" +
                TimesheetUtils.addAndPadNumber(customToDay, 0);
    }

    private void restoreToDate() {
        toButton.setText(TimesheetUtils.reformatDate(customToDate, getApplicationContext()));
    }

    /**
     * Wraps around: if the first week number is 1 and the year has 52 weeks, pressing previous on
     * 1 gives 52, and on 10 it gives 9. Nothing happens while the entry is invalid.
     */
    private OnClickListener prevWeekListener = new OnClickListener() {
        public void onClick(View v) {
            if (isWeekValid()) {
                if (selectedWeek == TimesheetUtils.getFirstWeekNumber(getApplicationContext())) {
                    selectedWeek = TimesheetUtils.getWeeksInYear(getApplicationContext());
                } else {
                    selectedWeek--;
                }
                // This setText also fires the watcher, which recomputes the same labels.
                weekEntry.setText(Integer.toString(selectedWeek));

                String[] weekDates = TimesheetUtils.getFormattedWeekDates(getApplicationContext(),
                        Integer.parseInt(weekEntry.getText().toString()),
                        Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear())));
                fromDateView.setText(weekDates[0]);
                toDateView.setText(weekDates[1]);
            }
        }
    };

    /**
     * The mirror of prevWeekListener: with 52 weeks and a first week number of 1, next on 52 gives
     * 1.
     */
    private OnClickListener nextWeekListener = new OnClickListener() {
        public void onClick(View v) {
            if (isWeekValid()) {
                if (selectedWeek == TimesheetUtils.getWeeksInYear(getApplicationContext())) {
                    selectedWeek = TimesheetUtils.getFirstWeekNumber(getApplicationContext());
                } else {
                    selectedWeek++;
                }
                weekEntry.setText(Integer.toString(selectedWeek));

                String[] weekDates = TimesheetUtils.getFormattedWeekDates(getApplicationContext(),
                        Integer.parseInt(weekEntry.getText().toString()),
                        Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear())));
                fromDateView.setText(weekDates[0]);
                toDateView.setText(weekDates[1]);
            }
        }
    };

    private OnClickListener okListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), resultClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // If the week radio is checked but the week is invalid, no range extras are written at
            // all, while the criteria and radioSelection still are.
            if ((radioSelection == 0) && isWeekValid()) {
                intent.putExtra("week", selectedWeek);
                // The week range is computed here at OK time, and stored in the fields as well as
                // in the extras.
                String[] weekRange = TimesheetUtils.getWeekRangeByNumber(getApplicationContext(), selectedWeek);
                weekFromDate = weekRange[0];
                weekToDate = weekRange[1];
                intent.putExtra("fromDateWeek", weekFromDate);
                intent.putExtra("toDateWeek", weekToDate);
            } else if (radioSelection == 1) {
                // The month is sent zero-based, as the spinner position.
                intent.putExtra("month", selectedMonth);
            } else if (radioSelection == 2) {
                intent.putExtra("fromDateCustom", customFromDate);
                intent.putExtra("toDateCustom", customToDate);
            }

            // Criteria and radioSelection are added for every mode, so the caller can reopen the
            // dialog with the same state.
            filterStore.saveToIntent(intent);
            intent.putExtra("radioSelection", radioSelection);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private OnClickListener clearListener = new OnClickListener() {
        public void onClick(View v) {
            // Must run before radioSelection is put into the intent, so the caller receives -1.
            // filterStore is saved unchanged here.
            clearRadioSelection();

            Intent intent = new Intent(getApplicationContext(), resultClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            filterStore.saveToIntent(intent);
            intent.putExtra("radioSelection", radioSelection);
            // result code 1 tells the caller that the filter was cleared
            setResult(1, intent);
            finish();
        }
    };

    private OnClickListener cancelListener = new OnClickListener() {
        public void onClick(View v) {
            // Carries no extras; only the result code tells the caller nothing changed.
            Intent intent = new Intent(getApplicationContext(), resultClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private PickerDialog.OnDateSetListener fromDatePickerListener =
            new PickerDialog.OnDateSetListener() {

                // The values are stored as received, in the same form that onCreateDialog passes
                // back into the picker, and updateFromDate then refreshes both the button and
                // customFromDate.
                public void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    customFromYear = year;
                    customFromMonth = monthOfYear;
                    customFromDay = dayOfMonth;

                    updateFromDate();
                }
            };

    private PickerDialog.OnDateSetListener toDatePickerListener =
            new PickerDialog.OnDateSetListener() {

                public void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    customToYear = year;
                    customToMonth = monthOfYear;
                    customToDay = dayOfMonth;

                    updateToDate();
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        PickerDialog pd = null;
        switch (id) {
            case 0:
                pd = new PickerDialog(this, fromDatePickerListener, customFromYear, customFromMonth, customFromDay);
                break;

            case 1:
                pd = new PickerDialog(this, toDatePickerListener, customToYear, customToMonth, customToDay);
                break;
        }

        return pd;
    }

    private void showClearButton(TextView view) {
        findClearButton(view).setVisibility(View.VISIBLE);
    }

    private void hideClearButton(TextView view) {
        findClearButton(view).setVisibility(View.GONE);
    }

    private ImageView findClearButton(TextView view) {
        // Climbs two levels from the text view to the row layout and takes that row's last child,
        // so the row built by createRow must keep its clear image as the final child.
        LinearLayout row = (LinearLayout) view.getParent().getParent();
        return (ImageView) row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Processes the item returned by the entity editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request code 4 is the entity editor. The project list is reloaded so it includes an
            // entity that was just saved, and the "_id" it returned (-1 when absent) is then
            // selected.
            if (requestCode == 4) {
                projects = state.getProjects(true);

                long id = data.getLongExtra("_id", -1);
                if (id != -1) {
                    selectEntityById(id);
                }
            }
        }
    }

    /**
     * Handles click on project/task.
     */
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        // Stays -1 when no criterion exists for the tapped row, and is then passed to
        // ListItem.indexOf as the preselection lookup.
        long currentId = -1;

        final int id = v.getId();
        if (id == R.id.project) {
            ArrayList<Project> projectList = state.getProjects(false);
            ListAdapter adapter = ProjectTaskAdapters.createAdapter(this, projectList);

            // An empty list shows a toast instead of the choice menu.
            if (adapter.getCount() > 0) {
                // show choice menu based on list of projects
                QueryFilter.Criterion filter = filterStore.getCriterion(FilterKind.PROJECT);
                if (filter != null) {
                    currentId = filter.firstValueAsLong();
                }

                int position = ListItem.indexOf(projectList, currentId);
                filterRowBinder.showItemChoice(this, R.id.project, R.string.ui_project_title, adapter, position);
            } else {
                TimesheetUtils.showShortToast(this, R.string.ui_task_no_tasks);
            }

        } else if (id == R.id.project_clear) {
            clearFilter(FilterKind.PROJECT, projectView);

        } else if (id == R.id.task) {
            ArrayList<Task> taskList = state.getTasks(false);
            ListAdapter adapter = ProjectTaskAdapters.createAdapter(this, taskList);

            if (adapter.getCount() > 0) {
                // show choice menu based on list of tasks
                QueryFilter.Criterion filter = filterStore.getCriterion(FilterKind.TASK);
                if (filter != null) {
                    currentId = filter.firstValueAsLong();
                }

                int position = ListItem.indexOf(taskList, currentId);
                filterRowBinder.showItemChoice(this, R.id.task, R.string.ui_task_title, adapter, position);
            } else {
                TimesheetUtils.showShortToast(this, R.string.ui_task_no_tasks);
            }

        } else if (id == R.id.task_clear) {
            clearFilter(FilterKind.TASK, taskView);
        }
    }

    @Override
    public void onEntrySelected(int viewId, int itemIndex) {
        if (viewId == R.id.project) {
            showProject(projects.get(itemIndex));
        } else if (viewId == R.id.task) {
            showTask(tasks.get(itemIndex));
        }
    }

    private void clearFilter(String filterName, TextView view) {
        // Removes the criterion, then resets the row text and hides its clear button so the row
        // matches what is stored.
        filterStore.removeCriterion(filterName);
        view.setText(R.string.no_filter);
        hideClearButton(view);
    }

    protected void selectEntityById(long id) {
        // A null result from ListItem.find is ignored by showProject, so an unknown id leaves the
        // row as it was.
        showProject(ListItem.find(projects, id));
    }

    private void showProject(Project project) {
        if (project != null) {
            projectView.setText(project.title);
            projectId = project.id;
        }
    }

    private void showTask(Task task) {
        if (task != null) {
            taskView.setText(task.title);
            taskId = task.id;
        }
    }

    private <T extends ListItem> void showFilterEntity(String filterName, Class<T> entityClass, TextView view) {
        // The first value of the criterion is treated as an entity id. If the entity is not found,
        // emptyText is shown but the clear button stays, so the stale criterion can still be
        // removed.
        QueryFilter.Criterion criterion = filterStore.getCriterion(filterName);
        if (criterion != null) {
            ListItem entity = state.findEntity(entityClass, criterion.firstValueAsLong());
            if (entity != null) {
                view.setText(entity.title);
            } else {
                view.setText(emptyText);
            }
            showClearButton(view);
        } else {
            view.setText(R.string.no_filter);
            hideClearButton(view);
        }
    }

    private void showProjectFilter() {
        showFilterEntity(FilterKind.PROJECT, Project.class, projectView);
    }

    private void showTaskFilter() {
        showFilterEntity(FilterKind.TASK, Task.class, taskView);
    }

    @Override
    public void onEntrySelected(int viewId, long itemId) {
        if (viewId == R.id.project) {
            filterStore.addCriterion(QueryFilter.Criterion.equalTo(FilterKind.PROJECT, String.valueOf(itemId)));
            showProjectFilter();
        } else if (viewId == R.id.task) {
            filterStore.addCriterion(QueryFilter.Criterion.equalTo(FilterKind.TASK, String.valueOf(itemId)));
            showTaskFilter();
        }
    }
    
    //this method just clears the radios so that none of them are selected
    //done ahead of clear filter call
    private void clearRadioSelection() {
	// These unchecked events are ignored by onCheckedChanged, so the layouts keep their visibility
	// and radioSelection has to be reset by hand below.
	radioWeek.setChecked(false);
	radioMonth.setChecked(false);
	radioCustom.setChecked(false);
	radioSelection=-1; // since none of them are really selected right now
    }
}
