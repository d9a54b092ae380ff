/*
 * Exercises the app's local stores on real SQLite files under Robolectric. One group is the press,
 * mode and search-record helpers writing into the DBConfig.DB_NAME_ZYB database; the other is
 * CategoryDataBase and CityDataBase, which read a copied bundled database. Row counts are taken
 * straight from the file through rows(), so the helpers' own queries are not the only witness.
 * CategoryDataBase and CityDataBase keep static singletons; restart() clears them by reflection so
 * the next lookup opens anew. The "version" key in the default SharedPreferences decides whether
 * that open copies the bundled file again.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.db.CityDataBase;
import com.evlerio.zyb.bean.Category;
import com.evlerio.zyb.bean.Press;
import com.evlerio.zyb.bean.SearchRecord;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.CategoryDataBase;
import com.evlerio.zyb.db.DBConfig;
import com.evlerio.zyb.db.DynamicDBHelper;
import com.evlerio.zyb.db.ModeSettingDBHelper;
import com.evlerio.zyb.db.SearchRecordDBHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The local stores: the KJDB helpers over zyb.db and the bundled resdatabase.sqlite. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static <T> T bean(String json, Class<T> c) {
		// Gson fills the beans' fields by reflection and reads this JSON leniently, so unquoted
		// names and single-quoted values parse.
		return new Gson().fromJson(json, c);
	}

	private int rows(String table) {
		// Opens its own read-only connection, apart from the helpers, to count rows; table is
		// joined into the SQL, and every call here passes a DBConfig constant.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBConfig.DB_NAME_ZYB).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void pressesAreSavedFoundUpdatedAndDeleted() {
		DynamicDBHelper db = DynamicDBHelper.getInstance(app);
		db.createData(app);
		ArrayList<Press> presses = new ArrayList<>();
		// p2 is added before p1, but p1 has the smaller timestamp; queryPresses returning p1 first
		// shows ordering by timestamp ascending, not by insertion.
		presses.add(bean("{id:'p2',messageTitle:'停水通知',timestamp:2}", Press.class));
		presses.add(bean("{id:'p1',messageTitle:'开学通知',timestamp:1}", Press.class));
		db.saveAllPresses(presses);
		assertEquals(2, rows(DBConfig.TABLE_NAME_PRESS));
		assertEquals("p1", db.queryPresses().get(0).getId());
		assertTrue(db.isSavePress("p2"));
		assertFalse(db.isSavePress("p3"));

		// A fresh press reads with state false; updatePressById then changes state and keeps the
		// other fields, as the title check shows.
		Press read = db.queryOnePress("p2");
		assertFalse(read.isState());
		read.setState(true);
		db.updatePressById(read, "p2");
		assertTrue(db.queryOnePress("p2").isState());
		assertEquals("停水通知", db.queryOnePress("p2").getMessageTitle());

		db.deletePressById("p2");
		// A missing id gives null rather than an exception.
		assertNull(db.queryOnePress("p2"));
		db.deleteAllPresses();
		assertEquals(0, rows(DBConfig.TABLE_NAME_PRESS));
	}

	@Test
	public void modesAndRecordsComeNewestFirst() {
		ModeSettingDBHelper modes = ModeSettingDBHelper.getInstance(app);
		modes.createData(app);
		// With timestamps 100, 300 and 200, queryModes lists by timestamp descending, so s2 (300)
		// comes first.
		modes.saveMode(bean("{id:'s1',name:'市政府',timestamp:100}", Site.class));
		modes.saveMode(bean("{id:'s2',name:'一中',timestamp:300}", Site.class));
		modes.saveMode(bean("{id:'s3',name:'医院',timestamp:200}", Site.class));
		assertEquals(3, rows(DBConfig.TABLE_NAME_MODE_SETTING));
		Site first = modes.queryModes().get(0);
		assertEquals("s2", first.getId());
		first.setIsdefault(true);
		// Lowering s2 to 50 moves it last, giving s3 (200), s1 (100), s2 (50), so list.get(2) is
		// s2 and shows that isdefault was stored.
		first.setTimestamp(50);
		modes.updateModeById("s2", first);
		List<Site> list = modes.queryModes();
		assertEquals("s3", list.get(0).getId());
		assertTrue(list.get(2).isIsdefault());
		assertTrue(modes.isExistById("s1"));
		modes.deleteModeById("s1");
		assertFalse(modes.isExistById("s1"));
		modes.deleteAllModes();
		assertTrue(modes.queryModes().isEmpty());

		SearchRecordDBHelper records = SearchRecordDBHelper.getInstance(app);
		records.createData(app);
		// Saved in this order; queryRecord gives the last saved first, so 银行 heads the list, and
		// after it is deleted 学校 does.
		for (String key : new String[] {"医院", "学校", "银行"}) {
			SearchRecord r = new SearchRecord();
			r.setKey(key);
			records.saveOneRecord(r);
		}
		assertEquals(3, rows(DBConfig.TABLE_NAME_SEARCH_RECORD));
		assertEquals("银行", records.queryRecord().get(0).getKey());
		records.deleteRecord("银行");
		assertEquals("学校", records.queryRecord().get(0).getKey());
		records.deleteAllRecord();
		assertTrue(records.queryRecord().isEmpty());
	}

	/** Drops the singletons, as a new process would start without them. */
	@After
	public void restart() throws Exception {
		// The fields are private statics, hence setAccessible; setting them to null makes the next
		// getter open the database anew. Tests also call this at their start, since @After only
		// runs after a test.
		for (java.lang.reflect.Field f : new java.lang.reflect.Field[] {
				CategoryDataBase.class.getDeclaredField("categoryDataBase"),
				CityDataBase.class.getDeclaredField("cityDataBase")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void categoriesAreCopiedOncePerVersion() throws Exception {
		restart();
		CategoryDataBase db = CategoryDataBase.getCategoryDataBase(app);
		List<Category> codes = db.findCodes();
		// The bundled data gives six codes; code 11 has four entries starting with 1101, and an
		// unknown code gives an empty list rather than null.
		assertEquals(6, codes.size());
		assertEquals("政府机关", codes.get(0).getName());
		assertEquals(4, db.findCategoryByCode("11").size());
		assertEquals("1101", db.findCategoryByCode("11").get(0).getCode());
		assertEquals(7, db.findCompanies(2).size());
		assertTrue(db.findCategoryByCode("99").isEmpty());

		// After this delete and a reopen, findCodes is empty: while the stored version stays the
		// same, the copied file is kept as it is.
		db.executeSQL("delete from zyb_category where type > 0");
		db.close();
		restart();
		assertTrue(CategoryDataBase.getCategoryDataBase(app).findCodes().isEmpty());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit() writes synchronously, so the reopen below sees "0", copies the bundled file
		// again and stores "1".
		prefs.edit().putString("version", "0").commit();
		restart();
		assertEquals(6, CategoryDataBase.getCategoryDataBase(app).findCodes().size());
		assertEquals("1", prefs.getString("version", null));
	}

	@Test
	public void citiesAnswerTheirLookUps() throws Exception {
		restart();
		CityDataBase db = CityDataBase.getCityDataBase(app);
		assertEquals(106, db.findCityInfo().size());
		assertEquals(6, db.findCountyInfo(CityDataBase.BjsRegionId).size());
		// An id with no counties gives an empty list.
		assertTrue(db.findCountyInfo(81).isEmpty());
		// The three-argument assertEquals compares as floating point with zero tolerance; unknown
		// names and codes give 0, not an exception.
		assertEquals(33, db.findRegionIdByCityName("北京市"), 0);
		assertEquals(0, db.findRegionIdByCityName("火星"), 0);
		assertEquals(35, db.findRegionIdByCityCode("120100"), 0);
		assertEquals(0, db.findRegionIdByCityCode("999999"), 0);
		City city = db.findCityByCityCode("110100");
		assertEquals("北京市", city.getCityName());
		assertEquals(33, city.getRegionId(), 0);
		// An unknown city code gives null.
		assertNull(db.findCityByCityCode("999999"));
	}

	@Test
	public void aDatabaseCopyThatFailsIsMadeAgainOnTheNextStart() throws Exception {
		// a plain file where the databases folder goes, so the first copy can't be written
		File databases = new File(app.getFilesDir().getParentFile(), "databases");
		// createNewFile must succeed, so nothing named databases may exist yet in this test's data
		// folder.
		assertTrue(databases.createNewFile());
		restart();
		CategoryDataBase.getCategoryDataBase(app);
		CityDataBase.getCityDataBase(app);
		// The failed copy leaves version unset, so the next open tries the copy again.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("version", "0"));
		// Removing the blocking file and clearing the singletons lets both databases be created
		// and copied on the next open.
		assertTrue(databases.delete());
		restart();
		assertEquals(6, CategoryDataBase.getCategoryDataBase(app).findCodes().size());
		assertEquals(106, CityDataBase.getCityDataBase(app).findCityInfo().size());
	}
}
