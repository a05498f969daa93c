/*
 * Wraps a SharedPreferences.Editor so that writes made with a missing editor, or with a null or
 * empty key, are logged instead of applied. Each instance takes one editor when constructed and
 * collects writes into it; nothing is stored until commit is called.
 */
package com.tm.prefs.local;

import android.content.SharedPreferences;

import com.zalrerix.monitoring.CoreMediator;

/**
 * adapter around SharedPreferences.Editor that reports invalid writes
 */
public final class PrefsEditor {
  private SharedPreferences.Editor editor;


  private SharedPreferences prefs;

  /**
   * Constructor
   */
  public PrefsEditor() {
    // The no-argument constructor edits the preferences returned by PrefStore; the other
    // constructor edits the given instance.
    prefs = PrefStore.getPreferences();
    editor = prefs.edit();
  }

  public PrefsEditor(SharedPreferences p) {
    prefs = p;
    editor = prefs.edit();
  }

  /**
   * Report null editor or missing key
   */
  private void reportNullEditor(String key, Object value) {
    // The exception is only built and logged, never thrown, so the caller carries on and the write
    // is dropped.
    final NullPointerException ex = new NullPointerException(
        "key or value have to be referenced - key: " + key + " value: " + value + " editor: " + this.editor);
    CoreMediator.logError(ex);
  }

  /**
   * Removing key
   */
  public final void remove(String key) {
    // Unlike the put methods, remove does nothing and reports nothing when the editor is missing
    // or the key is empty.
    if (editor != null && key.length() > 0) {
      editor.remove(key);
    }
  }

  public final void putFloat(String key, float value) {
    // Each put checks the editor first, then a null key, then an empty key; if any check fails,
    // the key, value and editor are logged and the write is skipped.
    if (editor == null || key == null || key.length() <= 0) {
      reportNullEditor(key, value);
    } else {
      editor.putFloat(key, value);
    }

  }

  /**
   * Writes int to config.
   */
  public final void putInt(String key, int value) {
    if (editor == null || key == null || key.length() <= 0) {
      reportNullEditor(key, value);
    } else {
      editor.putInt(key, value);
    }
  }

  /**
   * Writes long to config
   */
  public final void putLong(String key, long value) {
    if (editor == null || key == null || key.length() <= 0) {
      reportNullEditor(key, value);
    } else {
      editor.putLong(key, value);
    }

  }

  public final void putString(String key, String value) {
    if (editor == null || key == null || key.length() <= 0) {
      reportNullEditor(key, value);
    } else {
      editor.putString(key, value);
    }

  }

  /**
   * Writes boolean to config
   */
  public final void putBoolean(String key, boolean value) {

    if (editor == null || key == null || key.length() <= 0) {
      reportNullEditor(key, value);
    } else {

      editor.putBoolean(key, value);

    }

  }

  /**
   * writes all pending changes. <b>!! Has to be called at the end!!!</b>
   */
  public final boolean commit() {
    // Returns the editor's commit result, or false when there is no editor; false means no change
    // was written.
    boolean c = false;
    if (this.editor != null) {
      c = this.editor.commit();

    } else {
      new StringBuilder().append("can not commit ").append(System.currentTimeMillis());
    }
    return c;
  }
}
