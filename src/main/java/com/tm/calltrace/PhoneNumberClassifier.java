/*
 * Classifies a phone number as mobile or fixed line and as national or international, using two
 * JSON raw resources. "file2" lists numeric calling codes with their ISO country codes and fills
 * countryCodes; "ca" holds per-country FixedLine and Mobile regular expressions, parsed one
 * country at a time into rulesByCountry. classify normalizes the number, classifyNumber splits off
 * the calling code and picks candidate countries, and matchCountry tests the rest against each
 * candidate's patterns, setting the fields read through getLocationType and getTechnologyType.
 */
package com.tm.calltrace;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumberClassifier {
	private final String cacheFileName = "ca";
	private final String fallbackFileName = "file2";
	private static PhoneNumberClassifier instance = null;
	/**
	 * Serializes loadCountries.
	 */
	private Object lock = new Object();
	/**
	 * locationType is 1 national, 0 international, -1 unknown; technologyType is 1 mobile, 0 fixed
	 * line, -1 unknown; classify resets both.
	 */
	private int locationType = -1;
	private String locationName;
	private int technologyType = -1;
	private String technologyName;
	private Context context;
	/**
	 * Maps a numeric calling code to the list of ISO country codes that share it.
	 */
	private HashMap countryCodes;
	private HashMap rulesByCountry;
	/**
	 * Resource names whose bytes could not be read, or for "ca" could not be parsed as JSON;
	 * loading skips them from then on, for every country.
	 */
	private HashSet failedFiles;
	private String originalNumber;
	private String normalizedNumber;
	private String networkCountry;
	private String simCountry;
	/**
	 * First the device's SIM and network countries, whose rules loadCountries loads eagerly;
	 * classifyNumber later refills this same list with each number's candidates.
	 */
	private ArrayList candidateCountries;

	{
		this.rulesByCountry = new HashMap();
		this.locationName = "UNKNOWN";
		this.technologyName = "UNKNOWN";
		this.failedFiles = new HashSet();
		this.candidateCountries = null;
	}

	private PhoneNumberClassifier() {
		this.context = CoreMediator.getContext();
		loadCountries();
	}

	/**
	 * Created on first call; the constructor loads the calling-code table and the rules for the
	 * device's countries.
	 */
	public static PhoneNumberClassifier getInstance() {
		if (instance == null) {
			instance = new PhoneNumberClassifier();
		}
		return instance;
	}

	/**
	 * Builds a CountryRule for one ISO code, skipping codes already loaded. For each of FixedLine
	 * and Mobile present, FP gives the regex and iCC the calling code, the later type's iCC
	 * winning; a missing country key makes get throw, so nothing is stored.
	 */
	private void parseCountry(final JSONObject jsonObject,
			final String sCountryCode) {
		if (sCountryCode == null) {
			return;
		}
		if (rulesByCountry == null) {
			rulesByCountry = new HashMap(1);
		} else if (rulesByCountry.containsKey(sCountryCode)) {
			return;
		}
		if (jsonObject != null) {
			try {
				final JSONObject localJSONObject = (JSONObject) jsonObject
						.get(sCountryCode);
				if (localJSONObject != null) {
					final CountryRule localCountryRule = new CountryRule();
					Object localObject = null;
					ArrayList localArrayList = new ArrayList(2);
					localArrayList.add("FixedLine");
					localArrayList.add("Mobile");
					for (Iterator it = localArrayList.iterator(); it.hasNext();) {
						final String numberType = (String) it.next();
						final JSONObject localJSONObject1 = (JSONObject) localJSONObject
								.optJSONObject(numberType);
						if (localJSONObject1 != null) {
							final String patternString = localJSONObject1
									.getString("FP");
							localObject = localJSONObject1.getLong("iCC");
							localCountryRule.addPattern(numberType,
									new NumberPattern(patternString, ""));
						}
					}
					localCountryRule.setCountryIso(sCountryCode);
					if (localObject != null) {
						localCountryRule.setCountryCode((Long) localObject);
					}
					rulesByCountry.put(sCountryCode, localCountryRule);
					// The country joins countryCodes only under a calling code not listed yet, and
					// an existing list stays unchanged. This runs after the rule is stored, so if
					// countryCodes is null the exception is logged but the rule remains.
					if (localObject != null) {
						localCountryRule.setCountryCode((Long) localObject);
						if (!countryCodes.containsKey(localObject)) {
							localArrayList = new ArrayList(1);
							localArrayList.add(sCountryCode);
							countryCodes.put((Long) localObject, localArrayList);
						}
					}
				}
			} catch (Exception e) {
				CoreMediator.logError(e);
			}
		}
	}

	/**
	 * Expects the digits-only form made by classify, and returns false for a number shorter than 2
	 * characters or when a table is missing.
	 */
	private boolean classifyNumber(final String phoneNumber) {
		if (countryCodes == null || rulesByCountry == null)
			return false;
		if (phoneNumber == null || phoneNumber.length() < 2)
			return false;
		boolean internationalNumber = false;
		int numberStartIndex = -1;
		String sCC = "";
		long iCC = -2L;
		// International means a leading "00", or a '+' if a raw number is passed.
		if ((phoneNumber.charAt(0) == '0' && phoneNumber.charAt(1) == '0')
				|| phoneNumber.charAt(0) == '+') {
			internationalNumber = true;
		} else {
			internationalNumber = false;
		}
		// skips the leading access code, then looks for a known country code of up to three digits
		for (int currentDigitIndex = 0; currentDigitIndex < phoneNumber
				.length(); currentDigitIndex++) {
			if (numberStartIndex == -1) {
				if (phoneNumber.charAt(currentDigitIndex) != '0'
						&& phoneNumber.charAt(currentDigitIndex) != '+') {
					numberStartIndex = currentDigitIndex;
				}
			} else {
				// A national number has no calling code: at the second significant character the
				// whole number from its start becomes sCC, e.g. "0301234" gives "301234", and iCC
				// 0 selects the network country.
				if (!internationalNumber) {
					sCC = phoneNumber.substring(numberStartIndex);
					iCC = 0L;
					break;
				}
				if (currentDigitIndex - numberStartIndex > 3) {
					sCC = phoneNumber.substring(numberStartIndex);
					iCC = 0L;
					break;
				}
				// Candidate codes grow one digit at a time: for "0012345" the start is index 2 and
				// "1", "12", "123" are tried. On a match sCC is the rest after the code; with none
				// after three digits the number from its start is kept with iCC 0.
				final Long prefix = Long.parseLong(phoneNumber.substring(
						numberStartIndex, currentDigitIndex));
				if (countryCodes.containsKey(prefix)) {
					iCC = prefix;
					sCC = phoneNumber.substring(currentDigitIndex);
					break;
				}
			}
		}
		if (candidateCountries == null)
			candidateCountries = new ArrayList(); // not initialized
		candidateCountries.clear();
		// iCC still -2 means no significant digit was found or the number ended before a known
		// code, so the lookup below fails and false is returned.
		if (iCC == 0L) {
			candidateCountries.add(networkCountry);
		} else {
			if (!countryCodes.containsKey(Long.valueOf(iCC))) {
				return false;
			}
			final ArrayList countriesByCountryCode = ((ArrayList) countryCodes.get(Long.valueOf(iCC)));
			candidateCountries.addAll(countriesByCountryCode);
		}
		for (final Iterator currentCountry = candidateCountries.iterator(); currentCountry.hasNext();) {
			String sCountryCode = (String) currentCountry.next();
			// loadCountries loads every missing entry of candidateCountries, the list being
			// iterated here, so it covers this country too.
			if (sCountryCode != null && !rulesByCountry.containsKey(sCountryCode)) {
				loadCountries();
			}
			if (sCountryCode != null
					&& rulesByCountry.containsKey(sCountryCode)
					&& matchCountry(sCC, sCountryCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests the remainder against every pattern of the country as a full match. A match sets
	 * mobile for the "Mobile" type, compared case-insensitively, and fixed line otherwise; the
	 * location is national when the country equals the network country given to classify.
	 */
	private boolean matchCountry(
			final String remainingOfPhoneNumberAfterCountryCode,
			final String sCountryCode) {
		if (sCountryCode == null || remainingOfPhoneNumberAfterCountryCode == null)
			return false;
		boolean bMatched = false;
		if (rulesByCountry.containsKey(sCountryCode)) {
			final CountryRule countryRule = ((CountryRule) rulesByCountry.get(sCountryCode));
			for (final Iterator itPatternType = countryRule.getPatterns().keySet().iterator(); itPatternType.hasNext();) {
				final String sPatternType = (String) itPatternType.next();
				final String sRegex = ((NumberPattern) countryRule.getPatterns().get(sPatternType)).getPattern();
				final Pattern localPattern = sRegex == null ? null : Pattern.compile(sRegex);
				final Matcher localMatcher = localPattern == null ? null : localPattern.matcher(remainingOfPhoneNumberAfterCountryCode);
				if ((localMatcher == null ? false : localMatcher.matches())) {
					if (sPatternType.toUpperCase().equals("MOBILE")) {
						technologyType = 1;
						technologyName = "MOBILE";
					} else {
						technologyType = 0;
						technologyName = "FIXED_LINE";
					}
					bMatched = true;
				}
			}
		}
		if (technologyType != -1) {
			if (sCountryCode.equals(networkCountry)) {
				locationType = 1;
				locationName = "NATIONAL";
			} else {
				locationType = 0;
				locationName = "INTERNATIONAL";
			}
		}
		return bMatched;
	}

	/**
	 * Parses a JSON array of {iCC, sCC} objects, collecting ISO codes that share a calling code in
	 * one list, e.g. two entries with iCC 7 give 7 mapped to both. An exception keeps the entries
	 * read so far, and an array that fails to parse leaves countryCodes null, so a later classify
	 * tries loading again.
	 */
	private void loadCountryCodes(final String jsonString) {
		try {
			final JSONArray msisdnPrefixes = new JSONArray(jsonString);
			countryCodes = new HashMap(msisdnPrefixes.length());
			for (int currentPrefixIndex = 0; currentPrefixIndex < msisdnPrefixes.length(); currentPrefixIndex++) {
				final JSONObject currentMsisdnPrefix = (JSONObject) msisdnPrefixes.get(currentPrefixIndex);
				if (currentMsisdnPrefix != null) {
					final Long iCC = currentMsisdnPrefix.getLong("iCC");
					final String sCC = currentMsisdnPrefix.getString("sCC");
					if (iCC != null && sCC != null) {
						ArrayList countryCodeList = new ArrayList();
						if (countryCodes.containsKey(iCC)) {
							countryCodeList = (ArrayList) countryCodes.get(iCC);
							countryCodeList.add(sCC);
						} else {
							countryCodeList.add(sCC);
						}
						countryCodes.put(iCC, countryCodeList);
					}
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	/**
	 * Loads one country's rules from "ca", returning early when they are present. Each call reads
	 * and parses the whole resource, and parseCountry keeps only the requested code.
	 */
	private void loadCountry(final String sCountryCode) {
		if (sCountryCode == null) {
			return;
		}
		if (rulesByCountry == null) {
			rulesByCountry = new HashMap(1);
		} else {
			for (final Iterator countryCodeIterator = rulesByCountry.keySet()
					.iterator(); countryCodeIterator.hasNext();) {
				final String ctryCode = (String) countryCodeIterator.next();
			}
			if (rulesByCountry.containsKey(sCountryCode)) {
				return;
			}
		}
		final String sFileName = cacheFileName;
		try {
			if (failedFiles == null) {
				failedFiles = new HashSet();
			}
			if (failedFiles != null && !failedFiles.contains(sFileName)) {
				byte[] rawResourceBytes = NetworkUtils.readRawResource(context, sFileName);
				if (null == rawResourceBytes) {
					failedFiles.add(sFileName);
				} else {
					JSONObject rootJsonObject = null;
					try {
						rootJsonObject = CoreMediator.parseJson(rawResourceBytes);
					} catch (JSONException e) {
						CoreMediator.logError(e);
					}
					if (rootJsonObject != null) {
						parseCountry(rootJsonObject, sCountryCode);
					} else {
						failedFiles.add(sFileName);
					}
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	/**
	 * Reads the calling-code table only while countryCodes is null, fills candidateCountries on
	 * first use with the upper-cased SIM and network ISO codes, then loads rules for every
	 * candidate not yet present.
	 */
	private void loadCountries() {
		synchronized (lock) {
			if (this.countryCodes == null) {
				final String sFileName = fallbackFileName;
				try {
					if (failedFiles == null) {
						failedFiles = new HashSet();
					}
					if (failedFiles != null && !failedFiles.contains(sFileName)) {
						byte[] rawResourceBytes = NetworkUtils.readRawResource(
								context, sFileName);
						if (null == rawResourceBytes) {
							failedFiles.add(sFileName);
						} else {
							loadCountryCodes(new String(rawResourceBytes));
						}
					}
				} catch (Exception e) {
					CoreMediator.logError(e);
				}
			}
			if (rulesByCountry == null) {
				rulesByCountry = new HashMap();
			}
			if (candidateCountries == null) {
				candidateCountries = new ArrayList(2);
				final TelephonyManager tm = CoreMediator
						.getTelephonyManager();
				if (tm != null) {
					candidateCountries.add(tm.getSimCountryIso()
							.toUpperCase());
					candidateCountries.add(tm.getNetworkCountryIso()
							.toUpperCase());
				}
			}
			if (rulesByCountry != null && candidateCountries != null) {
				for (final Iterator<String> countryCodeIterator = this.candidateCountries.iterator(); countryCodeIterator.hasNext();) {
					final String ctryCode = (String) countryCodeIterator.next();
					if (!this.rulesByCountry.containsKey(ctryCode)) {
						loadCountry(ctryCode.toUpperCase());
					}
				}
			}
		}
	}

	/**
	 * Resets the results, normalizes the number, keeps both country codes for classifyNumber and
	 * matchCountry, and loads missing tables first; returns true only when some pattern matched.
	 */
	public final boolean classify(final String phoneNumber,
			final String myNetworkCountryCode, final String mySimCountryCode) {
		this.locationType = -1;
		this.locationName = "UNKNOWN";
		this.technologyType = -1;
		this.technologyName = "UNKNOWN";
		this.originalNumber = phoneNumber;
		// Keeps only the digits of the number; a leading '+' becomes "00"
		String msisdnString = null;
		// E.g. "+12 (34) 5-6" becomes "00123456"; a '+' after the first character is dropped.
		if (phoneNumber != null) {
			final StringBuilder sb = new StringBuilder(phoneNumber.length());
			int charIndex = 0;
			for (final char c : phoneNumber.toCharArray()) {
				final int value = Character.digit(c, 10);
				if (value != -1) {
					sb.append(value);
				} else if (charIndex == 0 && c == '+') {
					sb.append("00");
				}
				charIndex++;
			}
			msisdnString = sb.toString();
		}
		this.normalizedNumber = msisdnString;
		this.networkCountry = myNetworkCountryCode;
		this.simCountry = mySimCountryCode;
		boolean result = false;
		if (this.rulesByCountry == null || this.countryCodes == null) {
			loadCountries();
		}
		if (rulesByCountry != null && countryCodes != null) {
			result = classifyNumber(this.normalizedNumber);
		}
		new StringBuilder("Type: ").append(locationName)
				.append(" MyNwCountryCode: ").append(networkCountry)
				.append(" MySimCountryCode: ").append(simCountry);
		return result;
	}

	public final int getLocationType() {
		return this.locationType;
	}

	public final int getTechnologyType() {
		return this.technologyType;
	}
}
