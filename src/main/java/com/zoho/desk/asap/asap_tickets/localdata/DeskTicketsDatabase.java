/*
 * Keeps one SQLite helper per process for three tables (tickets, ticket threads and ticket
 * conversations), and each table gets a text id primary key and a text data column when the
 * database is first created. getInstance builds the helper lazily, and each accessor wraps a table
 * name in a TableDAO whose deleteAll clears that table through the helper's writable database.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The module's SQLite database: stored tickets, ticket threads and ticket conversations, each
 * row an id and its data.
 */
public final class DeskTicketsDatabase extends SQLiteOpenHelper {

	public static final String TABLE_TICKETS = "tickets";
	public static final String TABLE_TICKET_THREADS = "ticket_threads";
	public static final String TABLE_TICKET_CONVERSATIONS = "ticket_conversations";
	/**
	 * onCreate creates the tables in this order, and it runs only when the database file is first
	 * created.
	 */
	private static final String[] TABLES = {TABLE_TICKETS, TABLE_TICKET_THREADS, TABLE_TICKET_CONVERSATIONS};
	private static DeskTicketsDatabase instance;

	private DeskTicketsDatabase(Context context) {
		super(context, "desk_tickets.db", null, 1);
	}

	public static DeskTicketsDatabase getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's lets the helper outlive any
			// one Activity.
			instance = new DeskTicketsDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, data TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public TableDAO ticketsDAO() {
		return new TableDAO(TABLE_TICKETS);
	}

	public TableDAO ticketThreadsDAO() {
		return new TableDAO(TABLE_TICKET_THREADS);
	}

	public TableDAO ticketConversationsDAO() {
		return new TableDAO(TABLE_TICKET_CONVERSATIONS);
	}

	/**
	 * Access to one of the database's tables.
	 */
	public final class TableDAO {
		private final String table;

		TableDAO(String table) {
			this.table = table;
		}

		public void deleteAll() {
			// A null where clause removes every row, and getWritableDatabase opens the file and
			// runs onCreate first if the tables don't exist yet.
			getWritableDatabase().delete(table, null, null);
		}
	}
}
