// Stand-in for the SDK's API core, which can't be had here: only what this module calls.
package com.zoho.desk.asap.api.response;

public class Ticket {
}
