package com.zoho.desk.asap.asap_tickets.utils;

/**
 * A ticket field to pre-fill on the form: the field's API name and the value to put in it.
 */
public class PreFillTicketField {

	private final String fieldApiName;
	/**
	 * Typed Object, so a value of any type can be given; this class never checks it.
	 */
	private final Object fieldValue;

	public PreFillTicketField(String fieldApiName, Object fieldValue) {
		this.fieldApiName = fieldApiName;
		this.fieldValue = fieldValue;
	}

	public String getFieldApiName() {
		return fieldApiName;
	}
}
