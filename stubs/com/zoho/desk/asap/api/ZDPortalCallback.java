// Stand-in for the SDK's API core, which can't be had here: only what this module calls.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.Ticket;

public interface ZDPortalCallback {

	interface CreateTicketCallback {
		void onTicketCreated(Ticket ticket);

		void onException(ZDPortalException exception);
	}
}
