package com.dalvetix;

import com.tm.signal2.SignalSample;

/**
 * Holds one test's speeds, ping figures, ratings and feedback values on top of the inherited
 * signal sample. Setters store their values without any checks.
 */
public final class SpeedTestResult2 extends SignalSample {

	  private double downloadSpeed;
	  private double uploadSpeed;
	  private double pingDownloadSpeed;
	  private double pingUploadSpeed;
	  private int rating;
	  private double pingValue;
	  private double pingJitter;
	  /**
	   * Null until setShareUrl is called.
	   */
	  private String shareUrl;
	  /**
	   * Starts as an empty string rather than null, so getOperator returns null only after
	   * setOperator(null).
	   */
	  private String operator = "";
	  private int connectionTypeLevel;
	  /**
	   * The feedback values are 0 until set.
	   */
	  private int uploadFeedback = 0;
	  private int downloadFeedback = 0;
	  private int pingFeedback = 0;
	  private int downloadRating;
	  private int uploadRating;

	  public final int getRating() {
	    return rating;
	  }

	  public final void setRating(int rating) {
	    this.rating = rating;
	  }

	  public final void setDownloadSpeed(double downloadSpeed) {
	    this.downloadSpeed = downloadSpeed;
	  }

	  public final void setOperator(String operator) {
	    this.operator = operator;
	  }

	  public final int getConnectionTypeLevel() {
	    return connectionTypeLevel;
	  }

	  public final void setConnectionTypeLevel(int connectionTypeLevel) {
	    this.connectionTypeLevel = connectionTypeLevel;
	  }

	  public final void setUploadSpeed(double uploadSpeed) {
	    this.uploadSpeed = uploadSpeed;
	  }

	  public final void setShareUrl(String url) {
	    this.shareUrl = url;
	  }

	  public final String getOperator() {
	    return operator;
	  }

	  public final void setPingDownloadSpeed(double pingDownloadSpeed) {
	    this.pingDownloadSpeed = pingDownloadSpeed;
	  }

	  public final void setDownloadRating(int rating) {
	    this.downloadRating = rating;
	  }

	  public final int getDownloadRating() {
	    return downloadRating;
	  }

	  public final void setPingUploadSpeed(double pingUploadSpeed) {
	    this.pingUploadSpeed = pingUploadSpeed;
	  }

	  public final void setUploadRating(int rating) {
	    this.uploadRating = rating;
	  }

	  public final int getUploadRating() {
	    return uploadRating;
	  }

	  public final void setPingValue(double value) {
	    this.pingValue = value;
	  }

	  public final void setDownloadFeedback(int feedback) {
	    this.downloadFeedback = feedback;
	  }

	  public final int getDownloadFeedback() {
	    return downloadFeedback;
	  }

	  public final void setPingJitter(double jitter) {
	    this.pingJitter = jitter;
	  }

	  public final void setUploadFeedback(int feedback) {
	    this.uploadFeedback = feedback;
	  }

	  public final int getUploadFeedback() {
	    return uploadFeedback;
	  }

	  public final void setPingFeedback(int feedback) {
	    this.pingFeedback = feedback;
	  }

	  public final int getPingFeedback() {
	    return pingFeedback;
	  }

	  public final String getShareUrl() {
	    return shareUrl;
	  }

	  public final double getDownloadSpeed() {
	    return downloadSpeed;
	  }

	  public final double getUploadSpeed() {
	    return uploadSpeed;
	  }

	  public final double getPingDownload() {
	    return pingDownloadSpeed;
	  }

	  public final double getPingUpload() {
	    return pingUploadSpeed;
	  }

	  public final double getPingDownloadSpeed() {
	    return pingValue;
	  }

	  public final double getPingUploadSpeed() {
	    return pingJitter;
	  }
	}
