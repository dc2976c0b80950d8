/*
 * Exercises three cache singletons against the Robolectric application's storage. Suggestions are
 * saved as a list and loaded back. Banners are stored with images, and built-in defaults return
 * once none remain. Response entries are kept per key. Saves are checked by polling because a
 * write may not be visible right away, and the content test also checks that removing an entry
 * leaves open a database handle held elsewhere.
 */
package com.jalrovex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.jalrovex.data.BannerInfo;
import com.jalrovex.data.CacheEntry;
import com.jalrovex.data.SuggestData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnolix.openaccount.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class CacheStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void suggestionsAreStoredAndLoadedBack() throws Exception {
        SuggestCache cache = SuggestCache.getInstance(app);
        SuggestData s = new SuggestData();
        s.setPdid("P1");
        s.setPdName("稳盈90天");
        s.setRate("8.5");
        s.setDeadLine("90");
        s.setOrder(true);
        s.setStartTime(1000L);
        s.setEndTime(2000L);
        s.setRemark("12");
        s.setLeftMoney("500");
        // The blank second item checks that unset fields come back at their defaults, such as
        // isOrder being false.
        cache.saveSuggestions(Arrays.asList(s, new SuggestData()));
        ArrayList<SuggestData> got = await(cache, 2);
        SuggestData r = got.get(0);
        // Six string fields are joined into one string, so a single mismatch shows all of them in
        // the failure.
        assertEquals("P1|稳盈90天|8.5|90|12|500", r.getPdid() + "|" + r.getPdName() + "|" + r.getRate()
                + "|" + r.getDeadLine() + "|" + r.getRemark() + "|" + r.getLeftMoney());
        assertTrue(r.isOrder());
        assertEquals(1000L, r.getStartTime());
        assertEquals(2000L, r.getEndTime());
        assertFalse(got.get(1).isOrder());
        // a new save replaces the stored list
        cache.saveSuggestions(Collections.singletonList(s));
        assertEquals("P1", await(cache, 1).get(0).getPdid());
    }

    /**
     * Polls every 50 ms, up to 100 times (about five seconds), until the loaded list has the
     * expected size; the final assert fails the test if it never does.
     */
    private static ArrayList<SuggestData> await(SuggestCache cache, int size) throws InterruptedException {
        ArrayList<SuggestData> list = cache.loadSuggestions();
        for (int i = 0; i < 100 && list.size() != size; i++) {
            Thread.sleep(50);
            list = cache.loadSuggestions();
        }
        assertEquals(size, list.size());
        return list;
    }

    @Test
    public void bannersAreStoredAndLoadedBackWithDefaultsWhenNoneStored() {
        // Initialised first because loading stored banners puts their images into this loader's
        // memory cache.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        BannerCache cache = BannerCache.getInstance(app);
        // With no banners stored, the cache returns two built-in ones, each with a drawable.
        ArrayList<BannerInfo> defaults = cache.loadBanners();
        assertEquals(2, defaults.size());
        assertNotNull(defaults.get(0).getBannerDrawable());

        BannerInfo banner = new BannerInfo();
        banner.setBannerUrl("http://127.0.0.1/a.html");
        // A tiny bitmap is enough, since the test only checks that the image reaches the image
        // cache.
        banner.setBannerImg(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        assertTrue(cache.insertBanner(banner));
        // The URL-to-id map supplies the row id that deleteByIds needs.
        Integer id = cache.getBannerUrlIds().get("http://127.0.0.1/a.html");
        assertNotNull(id);
        ArrayList<BannerInfo> loaded = cache.loadBanners();
        assertEquals(1, loaded.size());
        assertEquals("http://127.0.0.1/a.html", loaded.get(0).getBannerUrl());
        // the stored image is put into the image cache under the banner's key
        assertNotNull(ImageLoader.getInstance().getMemoryCache().get(loaded.get(0).getCacheKey()));

        // Ids are passed as a string; once the only stored banner is removed, the two defaults
        // come back.
        cache.deleteByIds("" + id);
        assertTrue(cache.getBannerUrlIds().isEmpty());
        assertEquals(2, cache.loadBanners().size());
    }

    @Test
    public void contentEntriesAreStoredAndRemovedWithoutClosingTheSharedDatabase() throws Exception {
        ContentCache cache = ContentCache.getInstance(app);
        // the database as another cache's thread holds it
        SQLiteDatabase shared = CacheDatabase.CacheOpenHelper.getInstance(app, "CaiYi.db").getWritableDatabase();
        assertNull(cache.getEntry("k"));
        cache.putEntry(new CacheEntry("k", "ETag", "v1", "<Resp code=\"1\"/>"));
        CacheEntry entry = cache.getEntry("k");
        // Same polling as await: up to 100 tries, 50 ms apart, until the new entry can be read.
        for (int i = 0; i < 100 && entry == null; i++) {
            Thread.sleep(50);
            entry = cache.getEntry("k");
        }
        // Header name, header value and content are joined with spaces and compared in one
        // assertion.
        assertEquals("ETag v1 <Resp code=\"1\"/>", entry.getHeaderName() + " " + entry.getHeaderValue() + " " + entry.getContent());
        cache.removeEntry("k");
        // Removal is checked without polling, so it must be visible as soon as removeEntry
        // returns.
        assertNull(cache.getEntry("k"));
        assertTrue(shared.isOpen());
    }
}
