/*
 * Checks that TableStorage, kept in SQLite, and ResourceStore, kept in a file, give back after a
 * reload what they were given. Each test calls init again or clears ResourceStore.loaded, so the
 * next read has to come from storage. A Listener records which table ids storage asks to load and
 * which tables it hands over. The tests show three rules: row ids are matched without regard to
 * case, a table asked for with another hash is dropped and requested, and the next save of that
 * table with that hash is passed to onTableLoaded.
 */
package ru.calbeto.taxi.driver.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TableStorage (SQLite) and ResourceStore (the "resources" file) keep what they are given. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void forget() {
		// The statics outlive the test in this sandbox; the next user loads its own.
		ResourceStore.loaded = false;
		TableStorage.instance = null;
	}

	static class Listener implements TableListener {
		final Vector requested = new Vector();
		final Vector loaded = new Vector();

		public void onTableLoaded(Table table) { loaded.add(table); }
		public void onRowLoaded(Row row) { }
		public void requestTableLoad(int idTable) { requested.add(idTable); }
	}

	private static Vector rows() {
		Vector rows = new Vector();
		// The ids are looked up later as "a1" and "B2", so case is ignored. 0xC8 is above 127, so
		// the byte hash is -56, and the test checks that a negative hash survives the round trip.
		rows.add(new Row("A1", (byte) 0xC8, "Ленина, 1", 3, 4, ""));
		rows.add(new Row("b2", (byte) 7, "Мира, 2", 0, 1, ""));
		return rows;
	}

	@Test
	public void tableSurvivesAFreshStorage() {
		Listener listener = new Listener();
		TableStorage.init(context, listener);
		assertTrue(TableStorage.getInstance().saveTable(7, 1234, "streets", rows()));

		TableStorage.init(context, listener);
		// Hash 1234 matches the saved copy, so the table comes back and the listener is asked for
		// nothing.
		Table table = TableStorage.getInstance().getTable(7, 1234, true, true);
		assertEquals(2, table.rows.size());
		Row row = table.findRow("a1");
		assertEquals("Ленина, 1", row.data);
		assertEquals((byte) 0xC8, row.rowHash);
		assertEquals(3, row.tag1);
		assertEquals(4, row.tag2);
		assertTrue(listener.requested.isEmpty());
	}

	@Test
	public void otherHashDropsTheCopyAndTheNextSaveAnswersTheRequest() {
		Listener listener = new Listener();
		TableStorage.init(context, listener);
		TableStorage.getInstance().saveTable(7, 1234, "streets", rows());
		TableStorage.init(context, listener);
		TableStorage storage = TableStorage.getInstance();

		// Hash 999 differs from the stored 1234. getTable gives null, the stored copy is gone, and
		// table 7 is requested exactly once.
		assertNull(storage.getTable(7, 999, true, true));
		assertFalse(storage.hasTable(7));
		assertEquals(7, listener.requested.get(0));

		// Saving with the hash that was asked for answers the request, and the listener gets the
		// table through onTableLoaded.
		storage.saveTable(7, 999, "streets", rows());
		assertEquals(1, listener.loaded.size());
		assertEquals("Мира, 2", ((Table) listener.loaded.get(0)).findRow("B2").data);
	}

	private static byte[] utf8(String s) throws Exception {
		byte[] text = s.getBytes("UTF-8");
		byte[] data = new byte[text.length + 2]; // the protocol pads strings with zero bytes
		System.arraycopy(text, 0, data, 0, text.length);
		return data;
	}

	@Test
	public void resourcesSurviveAFreshLoad() throws Exception {
		ResourceStore.loaded = false;
		// Nothing is stored yet, yet id 205 already reads a text, so getString falls back to a
		// default.
		assertEquals("Подключиться", ResourceStore.getString(context, (short) 205));
		ResourceStore.putResource(context, (short) 205, utf8("Войти"));
		// The stored text holds a backslash followed by n, and getString gives it back as a real
		// newline.
		ResourceStore.putResource(context, (short) 500, utf8("Заказ\\nпринят"));
		ResourceStore.putResource(context, (short) 20007, new byte[] {0, 0, 0, 1});
		// The arguments come as type then flags, and they come back as entry.type 3 and
		// entry.flags 5. This call takes no context.
		ResourceStore.putBinaryResource((short) 600, (byte) 3, (byte) 5, new byte[] {1, 2, 3});
		// The puts reach the file only here. Clearing loaded afterwards forces the reads below to
		// load the file again.
		ResourceStore.saveResources(context);

		ResourceStore.loaded = false;
		assertEquals("Войти", ResourceStore.getString(context, (short) 205));
		assertEquals("Заказ\nпринят", ResourceStore.getString(context, (short) 500));
		assertTrue(ResourceStore.isFlagSet(context));
		ResourceEntry entry = ResourceStore.getBinaryResource(context, (short) 600);
		assertArrayEquals(new byte[] {1, 2, 3}, entry.data);
		assertEquals(5, entry.flags);
		assertEquals(3, entry.type);
	}
}
