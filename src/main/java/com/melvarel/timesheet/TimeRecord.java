package com.melvarel.timesheet;

import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The values of one row of the time table; the row id is kept by the caller.
 */
@Getter
@RequiredArgsConstructor
public class TimeRecord {
	private final String date;
	private final String arrive;
	private final String leave;
	private final String pause;
	private final String expense;
	private final String mileage;
	private final String comment;
	private final String week;
	private final long projectId;
	private final long taskId;
	private final Date creationDate = new Date();
}
