package com.tm.prefs.local.wizard.model;

/**
 * Billing period for one usage type. period is a zero-based spinner position. startDay and days
 * are one-based, so day 1 sits at spinner position 0.
 */
public final class CalendarPage {

	final CalendarPageList owner;
	private int period;
	private int startDay;
	private int days;

	public CalendarPage(CalendarPageList owner) {
		this.owner = owner;
	}

	public final int getPeriod() {
		return this.period;
	}

	public final void setPeriod(int period) {
		this.period = period;
	}

	public final int getStartDay() {
		return this.startDay;
	}

	public final void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	/**
	 * The start day as the limits store it: the week start (period 1) is stored 0-based, 0 being
	 * Sunday, the other start days 1-based like this page.
	 */
	public final int getStoredStartDay() {
		return this.period == 1 ? this.startDay - 1 : this.startDay;
	}

	/**
	 * Takes a stored start day; the period must be set first.
	 */
	public final void setStoredStartDay(int startDay) {
		this.startDay = this.period == 1 ? startDay + 1 : startDay;
	}

	public final int getDays() {
		return this.days;
	}

	public final void setDays(int days) {
		this.days = days;
	}
}
