package com.tm.map;

/**
 * Plain state holder: the marker level and which speed-test popup features (share, delete,
 * history) are on. Every setter only switches a flag on or sets the level; nothing here switches
 * a flag off again.
 */
public final class MapMarker {
	
	boolean shareEnabled = false;
	
	boolean deleteEnabled = false; 
	
	boolean historyEnabled = false;
	
	boolean visible = false;

	int level = 0;
	
	public final void setLevel(int level) {
		this.level = level;
		}
	
	public final boolean isVisible() {
		return this.visible;
		}
	
	
	public final void show() {
		this.visible = true;
		}
	
	public final void enableShare() {
		this.shareEnabled = true;
		}
	
	public final void enableDelete() {
		this.deleteEnabled = true;
		}
	
	public final void enableHistory() {
		this.historyEnabled = true;
		}
	}
