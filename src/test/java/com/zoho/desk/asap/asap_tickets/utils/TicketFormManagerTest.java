/*
 * Robolectric tests of TicketFormManager that cover its initialization gate, its per-department
 * field storage, its value validators, its condition comparisons and expression evaluator,
 * callback delivery, cache clearing and channel icons. The manager, the draft store, the session
 * cache and the database are process-wide singletons, so setUp resets the manager state that tests
 * change, and clearCaches is checked against rows and entries that the test puts in first. Log
 * output is read back through ShadowLog under the SDK's tag.
 */
package com.zoho.desk.asap.asap_tickets.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketField;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase;
import com.zoho.desk.asap.asap_tickets.repository.TicketDraftStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketFormManagerTest {

	/**
	 * The manager is the shared singleton, so anything a test stores would still be there in later
	 * tests unless setUp clears it.
	 */
	private final TicketFormManager manager = TicketFormManager.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Setting the flag directly lets the setters run without a full SDK init.
		manager.initialized = true;
		manager.departmentFieldNames.clear();
		manager.departmentPreFillFields.clear();
		manager.createTicketCallback = null;
		// Starts the API core so that getPrefUtil is non-null when the tests read or write the
		// department id.
		ZohoDeskAPIImpl.init(context);
	}

	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZohoDeskPortalSDK");
		// Returns null when nothing has been logged under the tag, which is what the check at 308
		// relies on.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void gateLogsAndStoresNothingUntilInitialized() {
		assertSame(manager, TicketFormManager.getInstance());
		manager.initialized = false;
		assertFalse(manager.isInitialized());
		assertEquals("Zoho Desk Portal Tickets SDK is not yet initDesk.", lastLog());
		// While the manager is uninitialized, both setters must return without storing anything,
		// even when a department id is configured.
		manager.setTicketFieldsForDepartment(Arrays.asList("subject"), "7", 1);
		ZohoDeskAPIImpl.getInstance().getPrefUtil().setDepartmentId("7");
		manager.setTicketFields(Arrays.asList("subject"), 1);
		assertTrue(manager.departmentFieldNames.isEmpty());
	}

	@Test
	public void storesFieldsPerDepartmentByChannel() {
		manager.setTicketFieldsForDepartment(Arrays.asList("subject"), "7", 1);
		List<String> names = Arrays.asList("email", "phone");
		manager.setTicketFieldsForDepartment(names, "7", 1);
		// The second call replaces the first list for department 7 with the same list object, not
		// a copy.
		assertSame(names, manager.departmentFieldNames.get("7"));

		List<PreFillTicketField> preFill = Arrays.asList(new PreFillTicketField("subject", "Hello"));
		manager.setTicketFieldsForDepartment(preFill, "7", 2);
		assertSame(preFill, manager.departmentPreFillFields.get("7"));

		// Channel 1 stores field names and channel 2 stores pre-fill fields, while channel 3
		// stores in neither map.
		manager.setTicketFieldsForDepartment(Arrays.asList("x"), "8", 3);
		assertFalse(manager.departmentFieldNames.containsKey("8"));
		assertFalse(manager.departmentPreFillFields.containsKey("8"));

		manager.setTicketFieldsForDepartment(null, "9", 1);
		assertEquals("Trying to set an empty list to Ticket fields List", lastLog());
		// Clearing the log means the next assertion can only pass if the empty-list call logs
		// again, rather than finding the message left by the null call.
		ShadowLog.clear();
		manager.setTicketFieldsForDepartment(Collections.emptyList(), "9", 2);
		assertEquals("Trying to set an empty list to Ticket fields List", lastLog());
		assertFalse(manager.departmentPreFillFields.containsKey("9"));
	}

	@Test
	public void setTicketFieldsUsesConfiguredDepartment() {
		manager.setTicketFields(Arrays.asList("subject"), 1);
		// With no department id in preferences, the call only logs and stores nothing.
		assertEquals("ASAP Mobile add-on is configured for all departments. So, you need to specify the department Id.", lastLog());
		assertTrue(manager.departmentFieldNames.isEmpty());

		ZohoDeskAPIImpl.getInstance().getPrefUtil().setDepartmentId("42");
		List<String> names = Arrays.asList("subject");
		manager.setTicketFields(names, 1);
		assertSame(names, manager.departmentFieldNames.get("42"));
	}

	@Test
	public void indexOfFieldFindsFirstMatch() {
		List<PreFillTicketField> fields = Arrays.asList(new PreFillTicketField("email", "a@b.c"),
				new PreFillTicketField("subject", "one"), new PreFillTicketField("subject", "two"));
		// Two entries are named subject, and the first one at index 1 wins over index 2, while a
		// missing name gives -1.
		assertEquals(1, TicketFormManager.indexOfField(fields, "subject"));
		assertEquals(-1, TicketFormManager.indexOfField(fields, "phone"));
	}

	@Test
	public void buildRequestParamsSkipsNullAttachmentsAndPicksKeyByChannel() {
		HashMap<Integer, ASAPAttachmentUploadResponse> attachments = new HashMap<>();
		attachments.put(0, new Gson().fromJson("{\"id\":\"up1\"}", ASAPAttachmentUploadResponse.class));
		// The null upload at key 1 is skipped, so only up1 and up2 end up in the id array, in key
		// order.
		attachments.put(1, null);
		attachments.put(2, new Gson().fromJson("{\"id\":\"up2\"}", ASAPAttachmentUploadResponse.class));

		HashMap<String, Object> params = TicketFormManager.buildRequestParams("Hi", attachments, 1);
		assertEquals("Hi", params.get("content"));
		JsonArray ids = (JsonArray) params.get("attachmentIds");
		assertEquals("[\"up1\",\"up2\"]", ids.toString());
		assertFalse(params.containsKey("uploads"));

		// Channel 2 puts the same array under "uploads" instead of "attachmentIds".
		params = TicketFormManager.buildRequestParams("Hi", attachments, 2);
		assertEquals(ids, params.get("uploads"));
		assertFalse(params.containsKey("attachmentIds"));
	}

	@Test
	public void validatorsAcceptGoodValuesAndRejectBadOnes() {
		assertTrue(TicketFormManager.isValidDate("24-12-2026"));
		assertFalse(TicketFormManager.isValidDate("Christmas"));
		assertTrue(TicketFormManager.isValidDateTime("2026-12-24T10:30:00.000Z", true));
		// With the flag true only the ISO-style timestamp passes, and with it false the
		// day-month-year form with AM/PM passes.
		assertFalse(TicketFormManager.isValidDateTime("24-12-2026 10:30 AM", true));
		assertTrue(TicketFormManager.isValidDateTime("24-12-2026 10:30 AM", false));
		assertTrue(TicketFormManager.isValidDecimal("12.5", 2));
		assertTrue(TicketFormManager.isValidDecimal("12", 2));
		// These are rejected for three decimal places when two are allowed, for a missing integer
		// part, and for a minus sign.
		for (String bad : new String[]{"12.555", ".5", "-1"}) {
			assertFalse(bad, TicketFormManager.isValidDecimal(bad, 2));
		}

		TicketField field = new Gson().fromJson("{\"apiName\":\"subject\",\"type\":\"Text\",\"maxLength\":5}", TicketField.class);
		assertTrue(TicketFormManager.isWithinMaxLength(field, "12345"));
		assertNull(lastLog());
		// A length of 5 equals maxLength and passes, but 6 fails and logs the field name and type.
		assertFalse(TicketFormManager.isWithinMaxLength(field, "123456"));
		assertEquals("subject field is Text. The given value exceeds the Maximum length.", lastLog());
	}

	@Test
	public void textAndNumericConditions() {
		assertEquals(1, TicketFormManager.compareText("is", "abc", "abc"));
		assertEquals(1, TicketFormManager.compareText("isn't", "abd", "abc"));
		// An empty value doesn't count as "isn't" anything, and at 321 an empty value doesn't
		// count as "doesn't contain" either.
		assertEquals(0, TicketFormManager.compareText("isn't", "", "abc"));
		assertEquals(1, TicketFormManager.compareText("starts with", "abc", "ab"));
		assertEquals(1, TicketFormManager.compareText("ends with", "abc", "bc"));
		assertEquals(0, TicketFormManager.compareText("contains", "abc", "x"));
		assertEquals(0, TicketFormManager.compareText("doesn't contain", "", "x"));
		assertEquals(1, TicketFormManager.compareText("doesn't contain", "abc", "x"));
		assertEquals(1, TicketFormManager.compareText("is empty", "", null));
		// An operator that isn't recognised gives 0 rather than an error.
		assertEquals(0, TicketFormManager.compareText("unknown", "a", "a"));

		assertEquals(1, TicketFormManager.compareNumeric(">", "10", "9.5"));
		// "2" and "2.0" compare as the same number, so "<>" gives 0, and a non-numeric operand
		// also gives 0 for "<>".
		assertEquals(0, TicketFormManager.compareNumeric("<>", "2", "2.0"));
		assertEquals(0, TicketFormManager.compareNumeric("<>", "abc", "2"));
		// "is" still matches two equal non-numeric strings.
		assertEquals(1, TicketFormManager.compareNumeric("is", "abc", "abc"));
	}

	@Test
	public void dateConditions() {
		String f = "dd-MM-yyyy";
		assertEquals(1, manager.compareDates("is", "05-01-2026", "05-01-2026", "", f));
		// With an empty comparison value, a date from 2000 is still expected to count as "is
		// before".
		assertEquals(1, manager.compareDates("is before", "01-01-2000", "", "", f));
		assertEquals(0, manager.compareDates("is", "garbage", "05-01-2026", "", f));
		assertEquals(1, manager.compareDates("between", "06-01-2026", "05-01-2026", "07-01-2026", f));
		// The bounds are exclusive, so 05 against 05..07 is not between, and at 341 07 against
		// 05..07 counts as not between.
		assertEquals(0, manager.compareDates("between", "05-01-2026", "05-01-2026", "07-01-2026", f));
		assertEquals(0, manager.compareDates("between", "05-01-2026", "04-01-2026", "04-01-2026", f));
		assertEquals(1, manager.compareDates("not between", "07-01-2026", "05-01-2026", "07-01-2026", f));
		assertEquals(1, manager.compareDates("is not empty", "06-01-2026", "", "", f));
	}

	@Test
	public void evaluateExpressionHonoursParenthesesAndLeftToRight() {
		ArrayList<Integer> results = new ArrayList<>(Arrays.asList(1, 1, 0));
		// With results {1,1,0} this evaluates left to right, as (1 or 1) and 0, which is false;
		// only the brackets at 349 group "2 and 3" first.
		assertFalse(TicketFormManager.evaluateExpression("1 or 2 and 3", results));
		assertTrue(TicketFormManager.evaluateExpression("1 or (2 and 3)", results));
		assertTrue(TicketFormManager.evaluateExpression("(3 or 1) and 2", results));
		// Each number is a 1-based index into the results, so "3" reads the third entry, 0.
		assertFalse(TicketFormManager.evaluateExpression("3", results));

		ArrayList<Integer> eleven = new ArrayList<>(Collections.nCopies(11, 0));
		eleven.set(9, 1);
		// Only index 9 is set, so this is true only if "10" is read as one number, condition 10,
		// and not as 1 followed by 0.
		assertTrue(TicketFormManager.evaluateExpression("1 or 10", eleven));
	}

	@Test
	public void notifyTicketResultReachesTheCallback() {
		Ticket ticket = new Ticket();
		ZDPortalException exception = new ZDPortalException("failed");
		// With no callback set, notifying must not throw.
		manager.notifyTicketResult(ticket, exception);

		List<Object> received = new ArrayList<>();
		manager.createTicketCallback = new ZDPortalCallback.CreateTicketCallback() {
			@Override
			public void onTicketCreated(Ticket created) {
				received.add(created);
			}

			@Override
			public void onException(ZDPortalException e) {
				received.add(e);
			}
		};
		manager.notifyTicketResult(ticket, null);
		manager.notifyTicketResult(null, exception);
		// A non-null ticket goes to onTicketCreated, and a null ticket with an exception goes to
		// onException, in call order.
		assertEquals(Arrays.asList(ticket, exception), received);
	}

	@Test
	public void clearCachesEmptiesTablesAndCaches() {
		DeskTicketsDatabase database = DeskTicketsDatabase.getInstance(context);
		SQLiteDatabase db = database.getWritableDatabase();
		String[] tables = {DeskTicketsDatabase.TABLE_TICKETS, DeskTicketsDatabase.TABLE_TICKET_THREADS, DeskTicketsDatabase.TABLE_TICKET_CONVERSATIONS};
		for (String table : tables) {
			ContentValues row = new ContentValues();
			row.put("id", "1");
			row.put("data", "{}");
			db.insert(table, null, row);
		}
		TicketDraftStore store = TicketDraftStore.getInstance(context);
		// The old LiveData is kept so the test can confirm that clearCaches puts in a new instance
		// instead of keeping this one.
		MutableLiveData<List<Ticket>> oldLiveData = store.ticketsLiveData;
		store.ticketsCache.put("1", new Ticket());
		store.ticketDetailsCache.put("1", new Ticket());
		store.threadsCache.put("1", "thread");
		store.conversationsCache.put("1", "conversation");
		store.ticketFieldsCache.put("7", new ArrayList<>());
		SessionCache.getInstance(context).put("token", "abc");

		// One call must empty all three tables, every map in the draft store and the session
		// cache.
		TicketFormManager.clearCaches(context);

		for (String table : tables) {
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		}
		assertTrue(store.ticketsCache.isEmpty() && store.ticketDetailsCache.isEmpty() && store.threadsCache.isEmpty()
				&& store.conversationsCache.isEmpty() && store.ticketFieldsCache.isEmpty());
		assertNotNull(store.ticketsLiveData);
		assertNotSame(oldLiveData, store.ticketsLiveData);
		assertTrue(SessionCache.getInstance(context).isEmpty());
	}

	@Test
	public void channelIconsLoadAndUnknownChannelsGetMinusOne() {
		for (String channel : new String[]{"Phone", "Twitter", "Email", "Facebook", "Web", "Chat", "Forums", "Feedback Widget"}) {
			assertNotNull(channel, context.getDrawable(TicketFormManager.getChannelIcon(channel)));
		}
		// Unknown channels and null both map to -1 instead of a drawable id.
		assertEquals(-1, TicketFormManager.getChannelIcon("Fax"));
		assertEquals(-1, TicketFormManager.getChannelIcon(null));
	}
}
