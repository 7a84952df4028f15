// Stand-in for the SDK's API core, which can't be had here: a response object that Gson fills.
package com.zoho.desk.asap.api.response;

public class ASAPAttachmentUploadResponse {

	private String id;

	public String getId() {
		return id;
	}
}
