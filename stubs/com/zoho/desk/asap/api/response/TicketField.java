// Stand-in for the SDK's API core, which can't be had here: a response object that Gson fills.
package com.zoho.desk.asap.api.response;

public class TicketField {

	private String apiName;
	private String type;
	private int maxLength;

	public String getApiName() {
		return apiName;
	}

	public String getType() {
		return type;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
