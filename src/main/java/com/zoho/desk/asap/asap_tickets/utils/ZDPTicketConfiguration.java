package com.zoho.desk.asap.asap_tickets.utils;

/**
 * The ticket screen's configuration, as handed to TicketFormManager.
 */
public class ZDPTicketConfiguration {
}
