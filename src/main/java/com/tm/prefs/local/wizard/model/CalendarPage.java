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

	public final int getDays() {
		return this.days;
	}

	public final void setDays(int days) {
		this.days = days;
	}
}
