/*
 * Holds the editable warning settings of one alarm row: whether the warning is on, the threshold
 * as a percent shown on the seek bar, and whether sound is on. AlarmPageList fills it, loading the
 * sound flag from the limit's isLimitEnabled value.
 */
package com.tm.prefs.local.wizard.model;

public final class AlarmPage {

	final AlarmPageList owner;
	int percent;
	boolean enabled;
	boolean sound;

	public AlarmPage(AlarmPageList owner) {
		this.owner = owner;
	}

	public final void setPercent(int percent) {
		this.percent = percent;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final int getPercent() {
		return this.percent;
	}

	public final void setSound(boolean sound) {
		this.sound = sound;
	}

	public final boolean isSound() {
		return this.sound;
	}
}
