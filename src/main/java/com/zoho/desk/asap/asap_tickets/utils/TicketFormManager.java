/*
 * Keeps the ticket-form settings for the host app in one lazily created instance. These are
 * per-department field-name lists and prefill-field lists, chosen by a channel number, plus a
 * callback for ticket-creation results. Static helpers check user input such as dates, decimals
 * and maximum length. compareText, compareNumeric and compareDates each reduce one display
 * condition to 1 or 0, and evaluateExpression combines those results through a parenthesised
 * and/or expression. The setters store nothing unless initialized is true. clearCaches empties the
 * local ticket tables and the in-memory draft caches.
 */
package com.zoho.desk.asap.asap_tickets.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketField;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.asap_tickets.R;
import com.zoho.desk.asap.asap_tickets.repository.TicketDraftStore;
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

public final class TicketFormManager {

	/**
	 * Read by isInitialized, and the setters below return without storing while it is false; it is
	 * only read, never set, in this class.
	 */
	public boolean initialized = false;
	public boolean ticketInProgress = false;
	public boolean debugEnabled = false;
	public ZDPTicketConfiguration ticketConfiguration;
	public ZDPortalCallback.CreateTicketCallback createTicketCallback;
	public HashMap<String, List<String>> departmentFieldNames = new HashMap<>(); // Ticket field names, keyed by department id
	public HashMap<String, List<PreFillTicketField>> departmentPreFillFields = new HashMap<>(); 	// PreFill fields data, keyed by department id
	private TimeZone timeZone = TimeZone.getDefault();
	private static TicketFormManager instance;

	private TicketFormManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TicketFormManager getInstance() {
		if (instance == null) {
			instance = new TicketFormManager();
		}
		return instance;
	}


	/**
	 * Replaces any earlier list for the department, and keeps the given list object itself rather
	 * than a copy.
	 */
	private void storeFieldNames(List<String> fieldNames, String departmentId) {

		departmentFieldNames.put(departmentId, fieldNames);
	}

	/**
	 * Empties the three ticket tables first, then the draft store's in-memory caches, then the
	 * session cache.
	 */
	static void clearCaches(Context context) {
		DeskTicketsDatabase deskTicketsDatabase = DeskTicketsDatabase.getInstance(context);
		deskTicketsDatabase.ticketsDAO()
				.deleteAll();
		deskTicketsDatabase.ticketThreadsDAO().deleteAll();
		deskTicketsDatabase.ticketConversationsDAO().deleteAll();
		TicketDraftStore draftStore = TicketDraftStore.getInstance(context);
		// A new MutableLiveData holds no value, so later readers of this field start empty;
		// observers still attached to the previous object are not told.
		draftStore.ticketsLiveData = new MutableLiveData<>();
		draftStore.ticketsCache.clear();
		draftStore.ticketDetailsCache.clear();
		draftStore.threadsCache.clear();
		draftStore.conversationsCache.clear();
		draftStore.ticketFieldsCache.clear();
		SessionCache.getInstance(context).clear();

	}

	/**
	 * Logs the message on every call made while not initialized, not only the first.
	 */
	public final boolean isInitialized() {
		if (!initialized) {
			ZohoDeskPortalSDK.Logger.checkAndLogMessage("Zoho Desk Portal Tickets SDK is not yet initDesk.");
		}
		return initialized;
	}

	/**
	 * Returns the position of the first field whose API name matches exactly, or -1 when none does
	 * or the list is empty; for fields named a and b, looking up b gives 1.
	 */
	public static int indexOfField(List<PreFillTicketField> allFields, String fieldApiName) {
		int i = 0;
		for (PreFillTicketField ticketField : allFields) {
			if (ticketField.getFieldApiName().equals(fieldApiName)) {
				return i;
			}
			i++;
		}
		return -1;
	}


	/**
	 * Like storeFieldNames: the department's previous prefill list is replaced by the given list
	 * object.
	 */
	private void storePreFillFields(List<PreFillTicketField> preFillFieldsList, String departmentId) {
		departmentPreFillFields.put(departmentId, preFillFieldsList);
	}

	/**
	 * Ids are added in the map's iteration order and null entries are skipped, and an empty map
	 * still yields an empty array. For example, {0 → response with id A, 1 → null} with channel 2
	 * gives content plus uploads [A]. Channel 1 uses the key attachmentIds and any other value
	 * uses uploads.
	 */
	public static HashMap<String, Object> buildRequestParams(String content, HashMap<Integer, ASAPAttachmentUploadResponse> attachments, int channel) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("content", content);
		JsonArray attachmentIds = new JsonArray();

		for (Integer i : attachments.keySet()) {
			if(attachments.get(i) != null) {
				attachmentIds.add(attachments.get(i).getId());
			}
		}
		params.put(channel == 1 ? "attachmentIds" : "uploads", attachmentIds);
		return params;
	}


	public static boolean isValidDate(String value) {
		// Strict: the day and month must be in range, and the whole value must be the date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		simpleDateFormat.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Checking the parse position rejects a valid date followed by extra characters, because
		// parsing stops before the end of the value.
		return simpleDateFormat.parse(value, position) != null && position.getIndex() == value.length();
	}

	/**
	 * Returns true when the chosen pattern parses without a ParseException, using the ISO form
	 * with literal T and Z when the flag is set.
	 */
	public static boolean isValidDateTime(String value, boolean iso8601Format) {
		try {
			if (iso8601Format) {
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(value);
			} else {
				new SimpleDateFormat("dd-MM-yyyy HH:mm a").parse(value);
			}
			return true;
		} catch(ParseException ex){
			return false;
		}
	}

	/**
	 * The value must be digits with an optional fraction of 1 to places digits. With places 2,
	 * "12.5" passes, while "12.345", ".5" and "-1" fail.
	 */
	public static boolean isValidDecimal(String value, int places){
		String regex = "^\\d+(\\.\\d{1,"+places+"})?$";
		return value.matches(regex);
	}

	/**
	 * Only a length strictly above the maximum fails, so with a maximum of 10, a value of 10
	 * characters passes.
	 */
	public static boolean isWithinMaxLength(TicketField ticketField, String currentValue) {
		if (currentValue.length()>ticketField.getMaxLength()){
			ZohoDeskPortalSDK.Logger.checkAndLogMessage(ticketField.getApiName() + " field is " + ticketField.getType() + ". The given value exceeds the Maximum length.");
			return false;
		}
		return true;
	}

	/**
	 * Fallback for the emptiness operators; any other operator text gives 0.
	 */
	private static int checkEmptyCondition(String opn, String actVal){
		switch(opn){
			case "is empty": return TextUtils.isEmpty(actVal)?1:0;
			case "is not empty":return TextUtils.isEmpty(actVal)?0:1;
		}
		return 0;
	}

	/**
	 * Matching is case-sensitive. isn't and doesn't contain give 0 for an empty actual value, so
	 * ("isn't", "", "x") gives 0. Operators not listed fall through to the emptiness check.
	 */
	public static int compareText(String opn, String actVal, String expVal){
		switch(opn){
			case "is":
			return actVal.equals(expVal)?1:0;
			case "isn't":
			return TextUtils.isEmpty(actVal)?0:!actVal.equals(expVal)?1:0;
			case "starts with":
			return actVal.startsWith(expVal)?1:0;
			case "ends with":
			return actVal.endsWith(expVal)?1:0;
			case "contains":
			return actVal.contains(expVal)?1:0;
			case "doesn't contain":
			return TextUtils.isEmpty(actVal)?0:!actVal.contains(expVal)?1:0;
		}
		return checkEmptyCondition(opn,actVal);
	}

	/**
	 * Both values are parsed as floats, and if either fails, every numeric operator gives 0. For
	 * example, (">", "10", "9.5") gives 1, and (">", "abc", "1") gives 0. Operators not listed go
	 * to compareText with the original strings.
	 */
	public static int compareNumeric(String opn, String actVal, String expVal){
		float expectedVal = 0;
		float actualVal = 0;
		boolean isParsed = true;
		try
		{
			expectedVal = Float.parseFloat(expVal);
			actualVal = Float.parseFloat(actVal);
		}
		catch(Exception e)
		{
			isParsed = false;
		}
		switch(opn){
			case ">":
			return isParsed?actualVal > expectedVal?1:0:0;
			case "<":
			return isParsed?actualVal < expectedVal?1:0:0;
			case "=":
			return isParsed?actualVal == expectedVal?1:0:0;
			case ">=":
			return isParsed?actualVal >= expectedVal?1:0:0;
			case "<=":
			return isParsed?actualVal <= expectedVal?1:0:0;
			case "<>":
			return isParsed?actualVal != expectedVal?1:0:0;
		}
		return compareText(opn, actVal, expVal);
	}

	public final int compareDates(String opn, String actVal, String val1, String val2, String format){
		long actualVal = 0,expVal1 = 0,expVal2 = 0;
		// The offset carries over to the second value when it is empty
		long offset = 0;
		boolean isParsed = true;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		try
		{
			Date val1Date = new Date();
			// The placeholder is matched ignoring case. It means now minus the zone's raw offset,
			// which excludes daylight saving; with a raw offset of +5:30, 19,800,000 ms are
			// subtracted. An empty val1 means now with no shift.
			if("${CURRENTTIME}".equalsIgnoreCase(val1)) {
				offset= timeZone.getRawOffset();
			}else if (!TextUtils.isEmpty(val1)) {
				val1Date = simpleDateFormat.parse(val1);
			}
			expVal1 = val1Date.getTime() - offset;
			Date val2Date = new Date();
			// When val2 is empty, the offset stays as val1 left it. An empty val2 after a "${CURRENTTIME}"
			// val1 is therefore shifted the same way.
			if("${CURRENTTIME}".equalsIgnoreCase(val2)) {
				offset= timeZone.getRawOffset();
			}else if (!TextUtils.isEmpty(val2)) {
				val2Date = simpleDateFormat.parse(val2);
				// A parsed val2 is never shifted, whatever val1 set.
				offset = 0;
			}
			expVal2 = val2Date.getTime() - offset;

			// The actual value is parsed last, so a parse failure in val1, val2 or here leaves
			// isParsed false and makes every listed operator give 0.
			actualVal = simpleDateFormat.parse(actVal).getTime();
		}
		catch(ParseException e)
		{
			isParsed = false;
		}

		switch(opn){
			case "is":
				return isParsed?actualVal == expVal1?1:0:0;
			case "isn't":
				return isParsed?actualVal != expVal1?1:0:0;
			case "is after":
				return isParsed?actualVal > expVal1?1:0:0;
			case "is before":
				return isParsed?actualVal < expVal1?1:0:0;
			case "between":
				// Both range checks need distinct bounds, or they give 0. between excludes both
				// ends and not between includes them. With bounds 100 and 200, 150 is between,
				// while 100 is not between.
				return expVal1 != expVal2?isParsed?actualVal > expVal1 && actualVal < expVal2?1:0:0:0;
			case "not between":
				return expVal1 != expVal2?isParsed?actualVal <= expVal1 || actualVal >= expVal2?1:0:0:0;
			// Matches when the actual value and the shifted current time format to the same text;
			// with dd-MM-yyyy this means the same day.
			case "CURRENTTIME":
				offset= timeZone.getRawOffset();
				// Compared at the format's precision, since the parsed value carries no finer part.
				return isParsed?simpleDateFormat.format(new Date(actualVal)).equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - offset)))?1:0:0;
		}
		// is empty and is not empty, and any unknown operator (which gives 0), are handled here.
		return checkEmptyCondition(opn,actVal);
	}

	/**
	 * Does nothing without a callback. A non-null ticket takes priority; otherwise the exception
	 * is passed on as given, even if it is null.
	 */
	public final void notifyTicketResult(Ticket ticket, ZDPortalException exception) {
		if (createTicketCallback == null) {
			return;
		}
		if (ticket != null) {
			createTicketCallback.onTicketCreated(ticket);
		} else {
			createTicketCallback.onException(exception);
		}
	}


	// Replaces each condition number with its 0/1 result, then evaluates the and/or expression
	public static boolean evaluateExpression(String expression, ArrayList<Integer> inputList) {
		// Condition numbers are 1-based, so condition 1 takes inputList.get(0). Only whole numbers
		// are replaced, so "1" leaves "10" alone.
		for (int i = 0; i < inputList.size(); i++) {
			// With 0/1 inputs, replacement runs from condition 1 upward and inserts only 0 or 1,
			// so no later pattern (2 and above) matches an inserted digit.
			expression = expression.replaceAll("(?<!\\d)" + (i + 1) + "(?!\\d)", String.valueOf(inputList.get(i)));
		}
		// Each word becomes one character, and the loop below ignores spaces and any other
		// characters.
		char[] arr = expression
				.replace("and", "&")
				.replace("or", "|")
				.toCharArray();
		// & and | have equal precedence and are reduced left to right, because each new operator
		// first reduces the pending ones back to the nearest open bracket. For example, "1 or 0
		// and 0" reduces 1|0 to true at the &, then true&0 to false, which is read as (1 or 0) and
		// 0.
		Stack<Boolean> operands = new Stack<>();
		Stack<Character> operators = new Stack<>();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == '1' || arr[i] == '0') {
				operands.push(arr[i] == '1');
			} else if (arr[i] == '(') {
				operators.push(arr[i]);
			} else if (arr[i] == ')') {
				// Reduces everything inside the brackets, then the pop below discards the matching
				// open bracket.
				while (operators.peek() != '(') {
					Boolean rhs = operands.pop();
					Boolean lhs = operands.pop();
					operands.push(applyLogicalOperator(operators.pop(), rhs, lhs));
				}
				operators.pop();
			} else if (arr[i] == '&' || arr[i] == '|') {
				while (!operators.isEmpty() && operators.peek() != '(' && operators.peek() != ')') {
					Boolean rhs = operands.pop();
					Boolean lhs = operands.pop();
					operands.push(applyLogicalOperator(operators.pop(), rhs, lhs));
				}
				operators.push(arr[i]);
			}
		}
		// Reduces whatever is still pending; the one operand left is the result.
		while (!operators.isEmpty()) {
			Boolean rhs = operands.pop();
			Boolean lhs = operands.pop();
			operands.push(applyLogicalOperator(operators.pop(), rhs, lhs));
		}
		return operands.pop();
	}

	/**
	 * The pop order hands over the right operand first; any character other than & or | gives
	 * false.
	 */
	private static boolean applyLogicalOperator(char op, boolean rhs, boolean lhs) {
		if (op == '&') {
			return lhs && rhs;
		}
		if (op == '|') {
			return lhs || rhs;
		}
		return false;
	}

	/**
	 * The department comes from the stored preference. Without one, the call only logs a message
	 * and stores nothing.
	 */
	public final void setTicketFields(List ticketFields, int channel) {
		if(getInstance().isInitialized()) {
			String departmentId = ZohoDeskAPIImpl.getInstance() != null && ZohoDeskAPIImpl.getInstance().getPrefUtil() != null ? ZohoDeskAPIImpl.getInstance().getPrefUtil().getDepartmentId() : null;
			if (!TextUtils.isEmpty(departmentId)) {
				setTicketFieldsForDepartment(ticketFields, departmentId, channel);
			} else {
				ZohoDeskPortalSDK.Logger.checkAndLogMessage("ASAP Mobile add-on is configured for all departments. So, you need to specify the department Id.");
			}
		}
	}

	/**
	 * Channel 1 stores the list as field names and channel 2 as prefill fields, and any other
	 * channel is ignored silently. Because the list is raw, the caller must pass strings for
	 * channel 1 and PreFillTicketField objects for channel 2.
	 */
	public final void setTicketFieldsForDepartment(List fieldsList, String departmentId, int channel) {

		if (getInstance().isInitialized()) {

			if (fieldsList==null || fieldsList.isEmpty()){
				ZohoDeskPortalSDK.Logger.checkAndLogMessage("Trying to set an empty list to Ticket fields List");
				return;
			}


			if (channel == 1) {
				storeFieldNames(fieldsList, departmentId);
			} else if (channel == 2) {
				storePreFillFields(fieldsList, departmentId);
			}
		}
	}

	/**
	 * Maps an exact, case-sensitive channel name to its drawable; null or an unknown name gives
	 * -1.
	 */
	public static int getChannelIcon(String channel) {
		if ("Phone".equals(channel)) {
			return R.drawable.ic_channel_telephone;
		} else if ("Twitter".equals(channel)) {
			return R.drawable.ic_channel_twitter;
		} else if ("Email".equals(channel)) {
			return R.drawable.ic_channel_mail;
		} else if ("Facebook".equals(channel)) {
			return R.drawable.ic_channel_facebook;
		} else if ("Web".equals(channel)) {
			return R.drawable.ic_channel_web;
		} else if ("Chat".equals(channel)) {
			return R.drawable.ic_channel_chat;
		} else if ("Forums".equals(channel)) {
			return R.drawable.ic_channel_forum;
		} else if ("Feedback Widget".equals(channel)) {
			return R.drawable.ic_channel_feedback_widget;
		}
		return -1;
	}
}
