package com.tm.calltrace;

import android.telephony.TelephonyManager;

import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.zalrerix.monitoring.CoreMediator;

/**
 * Class represents one raw CallEntry/CallLog entry in the call log content provider.
 */
public final class CallLogEntry {

	/**
	 * Log tag.
	 */
	private final String tag = "RO.CALL.LOG.ENTRY";
	/**
	 * Timestamp for the call start.
	 */
	private long timestampStart;
	/**
	 * The logType of the call
	 */
	private String logType;

    /**
     * Timestamp for the call end.
     */
    private long timestampEnd;
	
	/**
	 * Duration of the call event.
	 */
	private int duration;
	
	/**
	 * Type of the call event.
	 */
	private int type;
	
	/**
	 * Hashed value of the call event number.
	 */
	private String hashNumber;
	
	/**
	 * Captures if the hash number from this CLE is the same 
	 * as the previous CLE in the list
	 */
	private boolean sameMsisdn = false;
	
	/**
	 * Technology type of the called number, as classified.
	 */
	private long numberType = -1; 
	
	/**
	 * Location type of the called number (national or not), as classified.
	 */
	private long numberNational = -1; 
	
	/**
	 * The country of the associated sim-card.
	 */
	private String simCountryIso = null;
	/**
	 * The country of the associated network.
	 */
	private String networkCountryIso = null;
	
	/**
	 * String full call number, for classification purpose.
	 */
	private String fullNumber = null;
	
	/**
	 * Creates a new {@link CallLogEntry} entry.
	 * @param timestampStart the timestamp of the call event start time
	 * @param duration the duration of the call event
	 * @param type the type of the call event (missed, answered, etc)
	 * @param hashNumber the hashed number of the call event
	 */
	public CallLogEntry(final long timestampStart, final int duration, final int type, String hashNumber) {
		
		this.timestampStart = timestampStart;
		this.duration = duration;
		this.type = type;
		this.hashNumber = hashNumber;
        this.fullNumber = null;
        this.timestampEnd = -1;

	}
	
	/**
	 * Creates a new {@link CallLogEntry} entry.
	 * @param timestampStart The timestamp of the call event start time
	 * @param duration The duration of the call event
	 * @param type The type of the call event (missed, answered, etc.)
	 * @param hashNumber The hashed number of the call event
	 * @param fullNumber The full call number for classification
	 */
	public CallLogEntry(final long timestampStart, final int duration, final int type, String hashNumber, String fullNumber) {
		
		this.timestampStart = timestampStart;
		this.duration = duration;
		this.type = type;
		this.hashNumber = hashNumber;
        this.fullNumber = fullNumber;
        this.timestampEnd = -1;

        final TelephonyManager telManager = CoreMediator.getTelephonyManager();

		if (telManager != null) {
			simCountryIso = telManager.getSimCountryIso();
			networkCountryIso = telManager.getNetworkCountryIso();
		}

	}
	
	/**
	 * Returns if this {@link CallLogEntry} was already classified.
	 * @return boolean if it was already classified.
	 */
	private boolean isClassified(){
		return numberNational != -1 || numberType != -1;
	}
	
	public final long getTimestampStart() {
		return timestampStart;
	}

    /**
     * Sets the end timestamp of the call event
     * @param timestampEnd the ending time of the call
     */
	public final void setTimestampEnd(long timestampEnd){
		this.timestampEnd = timestampEnd;
	}

    /**
     * Sets the logType of the call
     * @param logType the log type of the call
     */
    public final void setLogType(String logType){
        this.logType = logType;
    }

	/**
	 * Appends itself to the given string builder.
	 * @param out the string builder.
	 */
	public final void appendTo(final StringBuilder out) {

		StringBuilder call = new StringBuilder();
		call.append("CLE{");
		call.append(CodecUtils.formatTimestamp(this.timestampStart));
		call.append("#");
		call.append(this.type);
		call.append("#");
		call.append(this.duration);
		call.append("#");
		call.append((this.sameMsisdn) ? "1" : "0");
		call.append("#");
		call.append(this.numberType);
		call.append("#");
		call.append(this.numberNational);
        if (this.timestampEnd != -1){
            call.append("#");
            call.append(CodecUtils.formatTimestamp(this.timestampEnd));
        }
		call.append("}");
        if (this.logType != null) {
            call.append("cl_logtype{" + this.logType + "}");
        }
		out.append(call.toString());
	}
	
	/**
	 * Sets the sameMsisdn flag if this CLE 
	 * number hash is the same 
	 * as the previous CLE hash in the list
	 */
	public final void setSameMsisdn(boolean sameMsisdn){
		this.sameMsisdn = sameMsisdn;
	}
	
	public final int getDuration() {
		return duration;
	}
	
	public final int getType() {
		return type;
	}
	
	public final String getHashNumber() {
		return hashNumber;
	}

    public final String getLogType() {
        return logType;
    }
	
	/**
	 * Tries to classify this CallLogEntry number.
	 */
	public final void classify(){
		
		new StringBuilder("Is CLE classified? ").append(isClassified());
		
		if(!isClassified()){
		
			if (fullNumber != null && networkCountryIso != null && simCountryIso != null) {
				
				if (PhoneNumberClassifier.getInstance().classify(fullNumber, networkCountryIso.toUpperCase(), simCountryIso.toUpperCase())) {
						
					numberNational = PhoneNumberClassifier.getInstance().getLocationType();
					numberType = PhoneNumberClassifier.getInstance().getTechnologyType();

				}
			}
			
		}
	} 
	
	public final void logDetails(){
		
		new StringBuilder("Timestamp init: ").append(DateFormatter.format(timestampStart)).append(" Timestamp end: ").append(DateFormatter.format(timestampEnd))
				.append(" Duration: ").append(duration).append(" s Type: ").append(type).append(" hash Number: ").append(hashNumber).append(" IsSameMsisdn: ").append(sameMsisdn)
				.append(" full Number: ").append(fullNumber).append(" Call number is national: ").append(numberNational)
				.append(" Call number type: ").append(numberType);
		
	}
}
