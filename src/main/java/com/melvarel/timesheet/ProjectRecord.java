package com.melvarel.timesheet;

import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The values of one row of the project table; the row id is kept by the caller.
 */
@Getter
@RequiredArgsConstructor
public class ProjectRecord {
	private final String title;
	private final String rate;
	private final int otType;
	private final String otLevel;
	private final String otRate;
	private final int color;
	private final String vat;
	private final String mileageRate;
	private final String target;
	private final String comment;
	private final Date creationDate = new Date();
}
