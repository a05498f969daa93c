package com.tm.map;

/**
 * Plain state holder. Every setter only switches a flag on or sets the level; nothing here
 * switches a flag off again.
 */
public final class MapMarker {
	
	boolean locked = false;
	
	boolean paused = false; 
	
	boolean ready = false;
	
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
	
	public final void lock() {
		this.locked = true;
		}
	
	public final void pause() {
		this.paused = true;
		}
	
	public final void markReady() {
		this.ready = true;
		}
	}
