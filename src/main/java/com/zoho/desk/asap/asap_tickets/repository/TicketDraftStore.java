package com.zoho.desk.asap.asap_tickets.repository;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketField;

import java.util.HashMap;
import java.util.List;

/**
 * In-memory ticket data, one store per process: tickets and their details keyed by ticket id,
 * threads and conversations keyed by ticket id, and ticket fields keyed by department id.
 */
public final class TicketDraftStore {

	/**
	 * Not final, so it can be replaced; anyone observing the old LiveData then stops getting
	 * updates.
	 */
	public MutableLiveData<List<Ticket>> ticketsLiveData = new MutableLiveData<>();
	public HashMap<String, Ticket> ticketsCache = new HashMap<>();
	public HashMap<String, Ticket> ticketDetailsCache = new HashMap<>();
	public HashMap<String, Object> threadsCache = new HashMap<>();
	public HashMap<String, Object> conversationsCache = new HashMap<>();
	public HashMap<String, List<TicketField>> ticketFieldsCache = new HashMap<>();
	private static TicketDraftStore instance;

	private TicketDraftStore() {
	}

	/**
	 * The context is not used. The first call creates the store and every later call returns that
	 * same store.
	 */
	public static TicketDraftStore getInstance(Context context) {
		if (instance == null) {
			instance = new TicketDraftStore();
		}
		return instance;
	}
}
