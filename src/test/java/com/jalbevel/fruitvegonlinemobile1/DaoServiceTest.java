/*
 * Checks DaoService.executeService, which takes a table name, an operation word, an entity and
 * optional ExtraParams, and returns an untyped Object that each call casts. Each test first runs
 * AppFlow.reset, so getInstance builds a new helper on the fresh app files Robolectric gives each
 * test. The database therefore starts from its seeded rows every time.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DaoService.executeService on the app's database, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DaoServiceTest {

    private DaoService dao;

    @Before
    public void freshDatabase() throws Exception {
        // This has to come before getInstance, otherwise the static instance kept from an earlier
        // test would be returned.
        AppFlow.reset();
        dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstOpenSeedsTheSettingRows() {
        AppSetting shop = (AppSetting) dao.executeService("AppSetting", "get", new BaseEntity(1L), null);
        PrintSettings printer = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
        assertEquals("Rs.", shop.getCurrency());
        assertEquals("ESC/POS - Epson", printer.getPrintMethod());
        // count yields a Long: 7L is boxed to Long here, so an Integer 7 would fail this equality
        // check.
        assertEquals(7L, dao.executeService("BaseUnit", "count", new BaseEntity(), null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void insertGetFindCountUpdateDelete() {
        for (String name : new String[] {"Fruits", "Vegetables"}) {
            Category category = new Category();
            category.setCategoryName(name);
            dao.executeService("Category", "insert", category, null);
        }
        assertEquals(2L, dao.executeService("Category", "count", new Category(), null));

        Category search = new Category();
        search.setCategoryName("Vegetables");
        ExtraParams all = new ExtraParams();
        all.setMaxrecord(10);
        // find matches on the field set in search, here categoryName, and returns at most
        // maxrecord results; only Vegetables matches.
        List<Category> found = (List<Category>) dao.executeService("Category", "find", search, all);
        assertEquals(1, found.size());
        Category vegetables = found.get(0);

        vegetables.setCategoryName("Greens");
        dao.executeService("Category", "update", vegetables, null);
        Category stored = (Category) dao.executeService("Category", "get", vegetables, null);
        assertEquals("Greens", stored.getCategoryName());

        dao.executeService("Category", "delete", stored, null);
        // get on a deleted row returns null instead of throwing.
        assertNull(dao.executeService("Category", "get", stored, null));
        assertEquals(1L, dao.executeService("Category", "count", new Category(), null));
    }

    @Test
    public void refusesACallWithEveryParameterMissing() {
        // Bad calls come back as JSON strings, not exceptions. An empty table name with a null
        // operation gives one message, and an unknown table gives the plain error, so callers must
        // check the type before casting.
        assertEquals("{\"result\":\"Parameter invalid.\"}", dao.executeService("", null, null, null));
        assertEquals("{\"result\":\"error\"}", dao.executeService("NoSuchTable", "count", new BaseEntity(), null));
    }
}
