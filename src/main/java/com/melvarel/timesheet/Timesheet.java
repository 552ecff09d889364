/*
 * Application object holding state shared across screens: running totals fed by the add methods
 * and zeroed by resetTotals, filter and view settings, and feature flags. onCreate saves the
 * application context in a static field for getAppContext. getBilledAmount and getTotalVat combine
 * the totals according to four flags set by setExpense, setExpenseVat, setMileage and
 * setMileageVat. TimeEntry reads isAdsEnabled and getFilterProjectId from it.
 */
package com.melvarel.timesheet;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

/**
 * The Application class used to store the global state while the application is
 * in use.
 */
public class Timesheet extends Application implements Serializable {

	/**
	 * The application object holds state shared across screens, mostly running totals that
	 * resetTotals clears. extras is transient, so the Bundle is left out when the object is
	 * serialized. The field names are the saved form (timesheet.ser), so several keep an older
	 * name; the accessors say what each holds.
	 */
	private boolean active = true;

	/**
	 * Target difference, changed only by addTargetDifferenceSeconds and kept apart from work and
	 * overtime.
	 */
	private double totalSeconds = 0;
	
	private double workSeconds = 0;
	
	/**
	 * Overtime seconds, added by addOvertimeSeconds.
	 */
	private double breakSeconds = 0;
	
	/**
	 * Money totals: regularHours holds the normal amount, overtimeHours the overtime amount,
	 * travelSeconds the expenses, expenseHours the mileage amount; pauseSeconds holds mileage
	 * distance.
	 */
	private double regularHours = 0;
	
	private double overtimeHours = 0;
	
	private double travelSeconds = 0;
	
	private double pauseSeconds = 0;

	private double expenseHours = 0;

	/**
	 * VAT text stored by setVat; resetTotals leaves it unchanged.
	 */
	private String note = "";
	
	/**
	 * VAT totals: first on amounts from addVat, second on expenses from addExpenseVat, third on
	 * mileage from addMileageVat.
	 */
	private double firstSupplement = 0;
	
	private double secondSupplement = 0;
	
	private double thirdSupplement = 0;

	/**
	 * The filtered project; -1 means none. Passed to findSlotPosition in TimeEntry, -1 matches no
	 * slot and gives position 0.
	 */
	private long startTimeId = -1;
	
	/**
	 * Like the other filter fields set to -1, it holds -1 until a setter stores a value.
	 */
	private long endTimeId = -1;
	
	/**
	 * Filter mode, read through getFilterMode; the later startMinute, endHour, endMinute and
	 * status fields back getFilterCustom, getFilterWeek, getFilterMonth and getFilterYear.
	 */
	private int startDay = -1;
	
	private int startMonthOffset = 0;
	
	private int startHour = -1;

	private int startMinute = -1;

	private int endHour = -1;

	private int endMinute = -1;

	private String projectName = "";

	private String clientName = "";
	
	private String dateText = "";

	private String locationText = "";

	private int status = -1;

	private String tagOne = "";

	private String tagTwo = "";

	private String tagThree = "";

	private int counterOne = 0;

	private int counterTwo = 0;

	private String labelOne = "";

	private String labelTwo = "";

	private String labelThree = "";

	/**
	 * flagOne adds expenses, flagTwo expense VAT, flagThree mileage and flagFour mileage VAT into
	 * the billed and VAT totals.
	 */
	private boolean flagOne = false;

	private boolean flagTwo = false;

	private boolean flagThree = false;

	private boolean flagFour = false;

	/**
	 * False until setAdsEnabled is called; TimeEntry loads an ad only when this is true.
	 */
	private boolean adsEnabled;

	private boolean licensed = false;

	private boolean unlicensed = false;

	private boolean paid = false;

	/** 0 list, 1 day, 2 week, 3 month, 4 year */
	private int viewMode = 0;

	private boolean taskSelectable = false;

	private boolean selectableTasks = false;

	private transient Bundle extras;

	/**
	 * Static, so it is not part of the serialized object and is null until onCreate runs.
	 */
	private static Context appContext;

	public void onCreate(){
		super.onCreate();
		Timesheet.appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return Timesheet.appContext;
	}
	
	public void setActive(boolean check) {
		active = check;
	}

	public boolean isActive() {
		return active;
	}
	
	/** Returns the total of work and overtime seconds */	
	public double getTotalWorkSeconds() {
		return workSeconds + breakSeconds;
	}
	
	/**
	 * Dividing by 3600 converts seconds to hours, so 5400 work seconds give 1.5.
	 */
	public double getWorkHours() {
		return workSeconds / 60 / 60;
	}
	
	public double getOvertimeHours() {
		return breakSeconds / 60 / 60;
	}

	public double getTotalWorkHours() {
		return (workSeconds + breakSeconds) / 60 / 60;
	}

	public double getTotalAmount() {
		return regularHours + overtimeHours;
	}
	
	/**
	 * Normal amount, overtime amount and VAT on amounts are always included. flagOne adds expenses
	 * and flagThree the mileage amount; expense VAT is added only with flagOne and flagTwo,
	 * mileage VAT only with flagThree and flagFour. Example with flagOne and flagTwo set: 100 + 20
	 * + 22.8 VAT + 10 expenses + 1.9 expense VAT = 154.7.
	 */
	public double getBilledAmount() {
		if (flagOne && flagThree) {
			if (flagTwo && flagFour) {
				return regularHours + overtimeHours 
				+ firstSupplement + travelSeconds + expenseHours
				+ secondSupplement + thirdSupplement;
			} else if (flagTwo) {
				return regularHours + overtimeHours 
				+ firstSupplement + travelSeconds + expenseHours
				+ secondSupplement;				
			} else if (flagFour) {
				return regularHours + overtimeHours 
				+ firstSupplement + travelSeconds + expenseHours
				+ thirdSupplement;
			} else {
				return regularHours + overtimeHours 
				+ firstSupplement + travelSeconds + expenseHours;				
			}	
		}	else {
			if (flagOne) {
				if (flagTwo) {
					return regularHours + overtimeHours 
					+ firstSupplement + travelSeconds
					+ secondSupplement;					
				}	else {
					return regularHours + overtimeHours 
					+ firstSupplement + travelSeconds;					
				}
			} else if (flagThree) {
				if (flagFour) {
					return regularHours + overtimeHours 
					+ firstSupplement + expenseHours
					+ thirdSupplement;					
				}	else {
					return regularHours + overtimeHours 
					+ firstSupplement + expenseHours;					
				}
			}	else {
				return regularHours + overtimeHours 
				+ firstSupplement;				
			}
		}		
	}
	
	/** Adds to the difference to target, does not affect work and overtime */
	public void addTargetDifferenceSeconds(double added) {
		totalSeconds += added;
	}
	
	public double getTargetDifferenceSeconds() {
		return totalSeconds;
	}
	
	public double getTargetDifferenceHours() {
		return totalSeconds / 60 / 60;
	}
	
	/** Adds to work time */
	public void addWorkSeconds(double workAdded) {
		workSeconds += workAdded;
	}
	
	public double getWorkSeconds() {
		return workSeconds;
	}
	
	/** Adds to overtime */
	public void addOvertimeSeconds(double added) {
		breakSeconds += added;
	}

	public double getOvertimeSeconds() {
		return breakSeconds;
	}

	public void addNormalAmount(double added) {
		regularHours += added;
	}
	
	public double getNormalAmount() {
		return regularHours;
	}
	
	public void addOvertimeAmount(double added) {
		overtimeHours += added;
	}
	
	public double getOvertimeAmount() {
		return overtimeHours;
	}

	public void addExpense(double added) {
		travelSeconds += added;
	}

	public double getExpense() {
		return travelSeconds;
	}
	
	public void addMileageDistance(double added) {
		pauseSeconds += added;
	}

	public double getMileageDistance() {
		return pauseSeconds;
	}

	public void addMileageAmount(double added) {
		expenseHours += added;
	}
	
	public double getMileageAmount() {
		return expenseHours;
	}

	public void setVat(String value) {
		note = value;
	}
	
	public String getVat() {
		return note;
	}

	public double getTotalVat() {
		// Unlike getBilledAmount, these supplements depend on flagTwo and flagFour alone.
		if (flagTwo && flagFour) { 
			return firstSupplement
			+ secondSupplement + thirdSupplement;
		} else if (flagTwo) {
			return firstSupplement
			+ secondSupplement;			
		} else if (flagFour) {
			return firstSupplement
			+ thirdSupplement;
		} else {
			return firstSupplement;
		}
	}
	
	public void addVat(double value) {
		firstSupplement += value;
	}

	public void addExpenseVat(double value) {
		secondSupplement += value;
	}

	public void addMileageVat(double value) {
		thirdSupplement += value;
	}
	
	/**
	 * Zeroes each of the eleven double totals, including the target difference, and leaves the VAT
	 * text, filters, flags and view mode unchanged.
	 */
	public void resetTotals() {
		workSeconds = 0;
		breakSeconds = 0;
		regularHours = 0;
		overtimeHours = 0;
		firstSupplement = 0;
		secondSupplement = 0;
		thirdSupplement = 0;
		travelSeconds = 0;
		pauseSeconds = 0;
		expenseHours = 0;
		totalSeconds = 0;
	}

	public void setFilterProjectId(long startTimeId) {
		this.startTimeId = startTimeId;
	}

	public long getFilterProjectId() {
		return startTimeId;
	}
	
	public void setEndTimeId(long endTimeId) {
		this.endTimeId = endTimeId;
	}

	public long getEndTimeId() {
		return endTimeId;
	}
	
	public void setFilterMode(int startDay) {
		this.startDay = startDay;
	}
	
	public int getFilterMode() {
		return startDay;
	}
	
	public void setStartMonthOffset(int startMonthOffset) {
		this.startMonthOffset = startMonthOffset;
	}
	
	public int getStartMonthOffset() {
		return startMonthOffset;
	}
	
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartHour() {
		return startHour;
	}
	
	public void setFilterCustom(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getFilterCustom() {
		return startMinute;
	}
	
	public void setFilterWeek(int endHour) {
		this.endHour = endHour;
	}

	public int getFilterWeek() {
		return endHour;
	}
	
	public void setFilterMonth(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getFilterMonth() {
		return endMinute;
	}
	
	public void setWeekToDate(String projectName) {
		this.projectName = projectName;
	}

	public String getWeekToDate() {
		return projectName;
	}
	
	public void setWeekFromDate(String clientName) {
		this.clientName = clientName;
	}

	public String getWeekFromDate() {
		return clientName;
	}
	
	public void setCustomToDate(String dateText) {
		this.dateText = dateText;
	}

	public String getCustomToDate() {
		return dateText;
	}
	
	public void setCustomFromDate(String locationText) {
		this.locationText = locationText;
	}

	public String getCustomFromDate() {
		return locationText;
	}

	public void setFilterYear(int status) {
		this.status = status;
	}
	
	public int getFilterYear() {
		return status;
	}
	
	public void setPeriodLabel(String tagOne) {
		this.tagOne = tagOne;
	}

	public String getPeriodLabel() {
		return tagOne;
	}
	
	public void setAccountName(String tagTwo) {
		this.tagTwo = tagTwo;
	}

	public String getAccountName() {
		return tagTwo;
	}
	
	public void setTagThree(String tagThree) {
		this.tagThree = tagThree;
	}

	public String getTagThree() {
		return tagThree;
	}
	
	public void setRowCount(int counterOne) {
		this.counterOne = counterOne;
	}
	
	public int getRowCount() {
		return counterOne;
	}
	
	public void setDayCount(int counterTwo) {
		this.counterTwo = counterTwo;
	}
	
	public int getDayCount() {
		return counterTwo;
	}
	
	public void setFilterClause(String labelOne) {
		this.labelOne = labelOne;
	}

	public String getFilterClause() {
		return labelOne;
	}
	
	public void setWhereClause(String labelTwo) {
		this.labelTwo = labelTwo;
	}

	public String getWhereClause() {
		return labelTwo;
	}
	
	public void setTaskClause(String labelThree) {
		this.labelThree = labelThree;
	}

	public String getTaskClause() {
		return labelThree;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setAdsEnabled(boolean adsEnabled) {
		this.adsEnabled = adsEnabled;
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	/**
	 * Stores flagOne; with the other three setters below it controls which totals getBilledAmount
	 * and getTotalVat include.
	 */
	public void setExpense(boolean flagOne) {
		this.flagOne = flagOne;
	}

	public void setExpenseVat(boolean flagTwo) {
		this.flagTwo = flagTwo;
	}

	public void setMileage(boolean flagThree) {
		this.flagThree = flagThree;
	}

	public void setMileageVat(boolean flagFour) {
		this.flagFour = flagFour;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setUnlicensed(boolean unlicensed) {
		this.unlicensed = unlicensed;
	}

	public boolean isUnlicensed() {
		return unlicensed;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isPaid() {
		return paid;
	}

	/**
	 * Values follow the mapping on the field: 0 list through 4 year.
	 */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setTaskSelectable(boolean taskSelectable) {
		this.taskSelectable = taskSelectable;
	}

	public boolean isTaskSelectable() {
		return taskSelectable;
	}

	public void setSelectableTasks(boolean selectableTasks) {
		this.selectableTasks = selectableTasks;
	}

	public boolean hasSelectableTasks() {
		return selectableTasks;
	}

}
