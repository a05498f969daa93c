package com.dalvetix;

import com.tm.signal2.SignalSample;

/**
 * Holds one test's speeds, ping figures, ratings and feedback values on top of the inherited
 * signal sample. Setters store their values without any checks.
 *
 * One row of the Speedtest table: filesize = getRating (download bytes), speed = download kbps,
 * network = getNetworkName, date = the timestamp, min/avg/max/stddev = ICMP ping (high part) and
 * HTTP ping (low part), filesize_upload = getConnectionTypeLevel (upload bytes), speed_upload =
 * upload kbps, website = getOperator (page URL), website_size (kB), website_time (ms), the three
 * feedback values and networkdetail = getNetworkDetail (the network type, "mobile" or "wlan").
 * The location and the expanded flag of a history row are the inherited lat/lon and flag.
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
	  private String networkType = "";
	  private String networkName = "";
	  private double minHigh;
	  private double minLow;
	  private double avgHigh;
	  private double downloadAvgLow;
	  private double stddevLow;
	  private double httpPingMax;
	  private int websiteSize;
	  private int websiteTime;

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

	  public final int getDownloadSpeed() {
	    return (int) downloadSpeed;
	  }

	  public final int getUploadSpeed() {
	    return (int) uploadSpeed;
	  }

	  public final double getPingDownload() {
	    return pingDownloadSpeed;
	  }

	  public final double getPingUpload() {
	    return pingUploadSpeed;
	  }

	  public final double getPingDownloadSpeed() {
	    return pingDownloadSpeed;
	  }

	  public final double getPingUploadSpeed() {
	    return pingUploadSpeed;
	  }

	  public final int getSpeed() {
	    return getDownloadSpeed();
	  }

	  public final void setSpeed(int speed) {
	    setDownloadSpeed(speed);
	  }

	  public final int getSpeedUpload() {
	    return getUploadSpeed();
	  }

	  public final void setSpeedUpload(int speed) {
	    setUploadSpeed(speed);
	  }

	  public final String getNetworkType() {
	    return networkType;
	  }

	  public final void setNetworkType(String type) {
	    this.networkType = type;
	  }

	  public final String getNetworkDetail() {
	    return getNetworkType();
	  }

	  public final void setNetworkDetail(String type) {
	    setNetworkType(type);
	  }

	  /**
	   * The SSID on Wi-Fi, the network subtype on mobile.
	   */
	  public final String getNetworkName() {
	    return networkName;
	  }

	  public final void setNetworkName(String name) {
	    this.networkName = name;
	  }

	  public final long getDate() {
	    return getTimestamp();
	  }

	  public final void setDate(long date) {
	    setTimestamp(date);
	  }

	  public final double getLatitude() {
	    return getLat();
	  }

	  public final void setLatitude(double latitude) {
	    setLat(latitude);
	  }

	  public final double getLongitude() {
	    return getLon();
	  }

	  public final void setLongitude(double longitude) {
	    setLon(longitude);
	  }

	  /**
	   * ICMP ping minimum (ms).
	   */
	  public final double getMinHigh() {
	    return minHigh;
	  }

	  public final void setMinHigh(double min) {
	    this.minHigh = min;
	  }

	  /**
	   * HTTP ping minimum (ms).
	   */
	  public final double getMinLow() {
	    return minLow;
	  }

	  public final void setMinLow(double min) {
	    this.minLow = min;
	  }

	  /**
	   * ICMP ping average (ms).
	   */
	  public final double getAvgHigh() {
	    return avgHigh;
	  }

	  public final void setAvgHigh(double avg) {
	    this.avgHigh = avg;
	  }

	  /**
	   * HTTP ping average (ms).
	   */
	  public final double getDownloadAvgLow() {
	    return downloadAvgLow;
	  }

	  public final void setDownloadAvgLow(double avg) {
	    this.downloadAvgLow = avg;
	  }

	  /**
	   * HTTP ping standard deviation (ms).
	   */
	  public final double getStddevLow() {
	    return stddevLow;
	  }

	  public final void setStddevLow(double stddev) {
	    this.stddevLow = stddev;
	  }

	  /**
	   * HTTP ping maximum (ms).
	   */
	  public final double getHttpPingMax() {
	    return httpPingMax;
	  }

	  public final void setHttpPingMax(double max) {
	    this.httpPingMax = max;
	  }

	  /**
	   * The ICMP ping minimum, weighed against getSecondaryPing by SpeedTestHelper.isDownloadFaster.
	   */
	  public final double getPrimaryPing() {
	    return getMinHigh();
	  }

	  /**
	   * The HTTP ping minimum.
	   */
	  public final double getSecondaryPing() {
	    return getMinLow();
	  }

	  /**
	   * kB received during the website test.
	   */
	  public final int getWebsiteSize() {
	    return websiteSize;
	  }

	  public final void setWebsiteSize(int size) {
	    this.websiteSize = size;
	  }

	  /**
	   * Load time of the website test (ms).
	   */
	  public final int getWebsiteTime() {
	    return websiteTime;
	  }

	  public final void setWebsiteTime(int time) {
	    this.websiteTime = time;
	  }

	  /**
	   * The website test's rate in kbit/s, 0 without a load time. For example, 500 kB in 2000 ms
	   * give 2000.
	   */
	  public final int getWebRate() {
	    return websiteTime > 0 ? (int) (websiteSize * 8000L / websiteTime) : 0;
	  }

	  public final int getFeedbackDownload() {
	    return getDownloadFeedback();
	  }

	  public final void setFeedbackDownload(int feedback) {
	    setDownloadFeedback(feedback);
	  }

	  public final int getFeedbackUpload() {
	    return getUploadFeedback();
	  }

	  public final void setFeedbackUpload(int feedback) {
	    setUploadFeedback(feedback);
	  }

	  public final int getFeedbackPing() {
	    return getPingFeedback();
	  }

	  public final void setFeedbackPing(int feedback) {
	    setPingFeedback(feedback);
	  }
	}
