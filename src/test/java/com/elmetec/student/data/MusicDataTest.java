/*
 * Checks the music data layer against the stub server by calling the MusicBusinessImpl singleton
 * directly on the test thread and asserting on the beans it returns. The catalog, book page, track
 * detail and search calls run without any login. The ownership test first marks a track bought on
 * the server and then logs in, so the student's token is in the prefs when the detail, pay,
 * library and paid-course calls run.
 */
package com.elmetec.student.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.bean.MusicListDetail;
import com.elmetec.student.bean.SearchData;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;

import org.junit.Test;

import java.util.ArrayList;

public class MusicDataTest extends DataTest {

    /**
     * Looked up on each call, so it returns whatever instance exists after BackendTest has reset
     * the singleton's static fields for this test.
     */
    private MusicBusiness music() {
        return MusicBusinessImpl.getInstance(context());
    }

    @Test
    public void catalogBookAndTrackDetail() throws Exception {
        ArrayList<CatalogHomeBean> groups = music().getCatalogHomeData();
        assertEquals("钢琴", groups.get(0).getCollection().getName());
        assertEquals(12, groups.get(0).getCataList().get(1).getBookId());
        assertEquals(2, music().getCatalogBanners().size());

        // Book 12, page 2 at 3 tracks per page, holds a single track. The book's list therefore
        // has 4 tracks, since 3 fill page 1 and 1 is left for page 2.
        MusicListDetail page2 = music().getMusicListDetail(12, 2, 3);
        assertEquals(1, page2.getPageData().getList().size());
        assertEquals("练习曲 No.4", page2.getPageData().getList().get(0).getTitle());
        assertEquals(30, page2.getCommData().getTotalGhostMoney());

        // No login has happened in this test, so paid track 4 comes back as needing money and not
        // bought.
        MusicDetail.DataBean paid = music().getMusicDetail2(4);
        assertTrue(paid.isNeedMoney());
        assertFalse(paid.isBuy());
        assertEquals(2, paid.getPhrases().size());
        assertEquals(3, paid.getPhrases().get(1).getParts().get(2).getType());
    }

    @Test
    public void searchFiltersByKeywordAndPagesTracks() throws Exception {
        // The last two arguments are read as page 2 at 3 per page. The one entry returned still
        // reports a total of 4 matching tracks, so the total counts every match, not just the
        // page.
        SearchData found = (SearchData) music().searchBookAndMusic("练习曲", 1, 100, 2, 3).get("searchData");
        assertEquals("钢琴练习曲集", found.getBooks().get(0).getName());
        assertEquals(1, found.getMbList().size());
        assertEquals(4, found.getMbList().get(0).getMusic().getTotal());
        SearchData none = (SearchData) music().searchBookAndMusic("xyz", 1, 100, 1, 20).get("searchData");
        assertEquals(0, none.getBooks().size() + none.getMbList().size());
    }

    @Test
    public void anOwnedTrackShowsAsBoughtForItsStudent() throws Exception {
        // markBought edits the server's record directly, so it must come before the calls below
        // for them to see track 5 as owned.
        markBought("13800000001", 5);
        login("13800000001");
        assertTrue(music().getMusicDetail2(5).isBuy());
        assertEquals(1, music().getBookPayDetail("5").getPayedMusicCount());
        assertEquals(1, music().getAllMyMusic(12, 1, 10).getPageData().getList().size());
        assertEquals("钢琴练习曲集", user().getPayCourses().get(0).getName());
    }
}
