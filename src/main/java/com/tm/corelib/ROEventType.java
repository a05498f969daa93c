/*
 * Two event kinds with no attached data: notification and questionnaire.
 */
package com.tm.corelib;

public enum ROEventType {
	NOTIFICATION, 
	QUESTIONNAIRE
}
