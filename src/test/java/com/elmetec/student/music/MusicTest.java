/*
 * Robolectric tests of the music library, run against the test server held by BackendTest:
 * HomeActivity's library tab, the book screen, the track detail and phrase practice screens,
 * search and the purchase dialogs. library and book set the home, homeScreen and bookScreen
 * fields, so tests can later drive those screens through their lifecycles; titles reads the Music
 * entries of a screen's track list. The app loads on worker threads and posts results to the main
 * looper, so checks poll with waitFor. workersDone instead waits for those threads without running
 * the looper, which keeps their results queued until the test chooses to run them.
 */
package com.elmetec.student.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.R;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.music.DetailActivity;
import com.elmetec.student.activity.music.MusicActivity;
import com.elmetec.student.activity.music.MusicListDetailActivity;
import com.elmetec.student.activity.music.PhraseActivity;
import com.elmetec.student.activity.music.SearchActivity;
import com.elmetec.student.activity.music.buy.MusiBookBuyActivity;
import com.elmetec.student.bean.Music;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.web.WebDetailActivity;
import com.elmetec.student.widget.MyDialogFull;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.dialog.BookBuyDialog;
import com.elmetec.student.widget.dialog.MusicBuyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 21-29: the library from HomeActivity's library tab, on the stand-in's catalog.
 */
public class MusicTest extends BackendTest {

    /**
     * Set by library, or directly by a test that builds the home screen itself.
     */
    private HomeActivity home;
    /**
     * Controller of the current home screen, kept so a test can pause and destroy it.
     */
    private ActivityController<HomeActivity> homeScreen;
    /**
     * Controller of the book screen last opened by book, used to cycle it through pause, stop and
     * resume.
     */
    private ActivityController<MusicListDetailActivity> bookScreen;

    /** The app's start on the library tab, with the first group's covers shown. */
    private void library() {
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        // Switches to the library tab; its views may not exist until the tab has been created.
        home.findViewById(R.id.llCatalog).performClick();
        // More than one child in the cover row means the first group's covers are shown.
        waitFor(() -> home.findViewById(R.id.rvCatalog) != null && ((ViewGroup) home.findViewById(R.id.rvCatalog)).getChildCount() > 1);
    }

    /** The first group's book at `index`, opened from its cover. */
    private MusicListDetailActivity book(int index) {
        library();
        ((ViewGroup) home.findViewById(R.id.rvCatalog)).getChildAt(index).performClick();
        // The controller is kept in bookScreen for later lifecycle steps.
        bookScreen = nextController(home, MusicListDetailActivity.class);
        MusicListDetailActivity book = bookScreen.get();
        // The book counts as open once its track list shows at least one Music entry.
        waitFor(() -> titles(book).size() > 0);
        return book;
    }

    /** Waits for the app's worker threads without running the main looper, so their results stay queued. */
    private static void workersDone() throws InterruptedException {
        // Threads named Thread- plus a number are the ones the app starts without naming them; the
        // check repeats every 20 ms until none is alive.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("Thread-\\d+"))) {
            Thread.sleep(20);
        }
    }

    private static List<String> titles(Activity a) {
        ListView lv = a.findViewById(R.id.lvMusics);
        List<String> titles = new ArrayList<>();
        // The loop stops at once while the list is hidden, so a hidden list gives an empty result.
        for (int i = 0; i < lv.getAdapter().getCount() && lv.getVisibility() == View.VISIBLE; i++) {
            // Only Music entries count; any other kind of item in the adapter is skipped.
            if (lv.getAdapter().getItem(i) instanceof Music) {
                titles.add(((Music) lv.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    private static void tap(Activity a, int listId, int position) {
        ((ListView) a.findViewById(listId)).performItemClick(null, position, position);
    }

    private SearchActivity search(SearchActivity search, String word) {
        EditText content = search.findViewById(R.id.etContent);
        content.setText(word);
        // The keyboard's search action starts the search, as pressing search on the keyboard
        // would.
        content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is done once any of the three result areas is shown: books, music or nothing
        // found.
        waitFor(() -> search.findViewById(R.id.llBook).getVisibility() == View.VISIBLE
                || search.findViewById(R.id.llMusic).getVisibility() == View.VISIBLE
                || search.findViewById(R.id.llNone).getVisibility() == View.VISIBLE);
        return search;
    }

    /** Waits for the dialog of that type, tapping `view` again while the balance is still loading. */
    private static Dialog dialog(View view, Class<? extends Dialog> type) {
        // With a null view the loop only waits; otherwise each poll taps and idles, because a tap
        // made while the balance is still loading opens no dialog.
        waitFor(() -> {
            if (view != null) {
                view.performClick();
                ShadowLooper.idleMainLooper();
            }
            return type.isInstance(ShadowDialog.getLatestDialog());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void job21LibraryShowsGroupsCoversAndBanner() throws Exception {
        library();
        // The first group's name is shown.
        assertEquals("钢琴", text(home, R.id.tvCatalogName));
        waitFor(() -> home.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        // The refresh has ended once the loading view is gone and the catalog list is shown.
        waitFor(() -> home.findViewById(R.id.llLoading).getVisibility() == View.GONE
                && home.findViewById(R.id.lvCatalogs).getVisibility() == View.VISIBLE);

        // A library that found nothing is refreshed and left before the refresh ends: no crash.
        server.stop();
        // A new home screen with the server stopped, so the library finds nothing.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        quiesce();
        ((SwipeRefreshLayout.OnRefreshListener) homeScreen.get().getSupportFragmentManager().getFragments().get(1)).onRefresh();
        // Waiting for the threads without idling keeps the refresh's answer queued.
        workersDone();
        homeScreen.pause().stop().destroy();
        // The queued answer now runs against the destroyed screen; the test passes if this throws
        // nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job22BannerOpensItsPage() {
        library();
        // The banner's first child holds its pages.
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        WebDetailActivity web = next(home, WebDetailActivity.class);
        // The first page opens a web screen loaded with that banner's page.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/web/banner1.html"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.llRight).getVisibility());
    }

    @Test
    public void job23BookShowsTracksGalleryAndGroupSwitch() {
        // The book at cover index 1 of the first group.
        MusicListDetailActivity book = book(1);
        assertEquals(Arrays.asList("练习曲 No.1", "练习曲 No.2", "练习曲 No.3", "练习曲 No.4"), titles(book));
        assertEquals("钢琴练习曲集", text(book, R.id.tvExpired));
        assertEquals("30", text(book, R.id.tvAllMoney));
        ListView lv = book.findViewById(R.id.lvMusics);
        // Track row 1 shows the paid label.
        assertEquals("收费", text(lv.getAdapter().getView(1, null, lv), R.id.tvMusicBuy));
        // Stopping and restarting the screen must keep its tracks after the pending work settles.
        bookScreen.pause().stop().restart().start().resume();
        quiesce();

        // Tapping the title opens the dialog listing the groups.
        book.findViewById(R.id.tvTitle).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.catalogLv);
        groups.getAdapter().getView(1, null, groups).performClick();
        // Picking the second group loads its first book's two tracks.
        waitFor(() -> titles(book).equals(Arrays.asList("两只老虎", "送别")));
        assertEquals("小提琴", text(book, R.id.tvTitle));
        assertEquals("小提琴入门曲集", text(book, R.id.tvExpired));
        // Coming back to a free book after an unpaid one does not load it again.
        Object first = lv.getAdapter().getItem(1);
        // After the restart the adapter still holds the same object at row 1, so the free book was
        // not loaded again.
        bookScreen.pause().stop().restart().start().resume();
        quiesce();
        assertSame(first, lv.getAdapter().getItem(1));
    }

    /** A swipe to the next book while the first book's tracks still load shows the next book alone. */
    @Test
    public void bookSwipedWhileItsTracksLoadShowsTheNextBook() {
        library();
        final MusicListDetailActivity book;
        // The stand-in answers under its lock: holding it keeps both loads running until both are asked.
        synchronized (server) {
            ((ViewGroup) home.findViewById(R.id.rvCatalog)).getChildAt(0).performClick();
            // The book from cover 0 opens while the lock is held, so its track load cannot be
            // answered yet.
            book = next(home, MusicListDetailActivity.class);
            // Selecting item 1 asks for the next book before the first book's answer comes in.
            book.onItemSelected(book.findViewById(R.id.rvCatalogs), null, 1);
        }
        // Leaving the lock lets both loads finish; only the selected book's tracks and price may
        // remain.
        quiesce();
        assertEquals(Arrays.asList("练习曲 No.1", "练习曲 No.2", "练习曲 No.3", "练习曲 No.4"), titles(book));
        assertEquals("30", text(book, R.id.tvAllMoney));
    }

    @Test
    public void job24And25FreeTrackDetailAndPhrasePractice() {
        // A logged-in account, so a free track opens with no login prompt.
        loginAs("13800000002");
        // Book 0 is free, so no purchase dialog comes up.
        MusicListDetailActivity book = book(0);
        tap(book, R.id.lvMusics, 1);
        DetailActivity detail = next(book, DetailActivity.class);
        ListView phrases = detail.findViewById(R.id.lvPhrase);
        waitFor(() -> phrases.getAdapter().getCount() == 2 && phrases.getVisibility() == View.VISIBLE);
        // Nothing was started: no login or purchase screen for a free track.
        assertNull(shadowOf(detail).getNextStartedActivity());
        TextView speed = ((LandLayoutVideo) detail.findViewById(R.id.videoplayer)).getmChangeView();
        String before = speed.getText().toString();
        // Tapping the speed button changes its label.
        speed.performClick();
        assertNotEquals(before, speed.getText().toString());

        phrases.performItemClick(null, 0, 0);
        PhraseActivity phrase = next(detail, PhraseActivity.class);
        assertEquals("第1乐句  (1-4节)", text(phrase, R.id.tvPhrase));
        // The counter is split across two views: step 1 of 3 within the phrase.
        assertEquals("1/3", text(phrase, R.id.tvMolecular) + text(phrase, R.id.tvDenominator));
        // Three taps take the counter from 1/3 through 2/3 and 3/3, then on to the next phrase.
        for (int i = 0; i < 3; i++) {
            phrase.findViewById(R.id.llNext).performClick();
        }
        assertEquals("第2乐句  (5-8节)", text(phrase, R.id.tvPhrase));
        // Three more taps at the last phrase end the practice with the full-screen dialog.
        for (int i = 0; i < 3; i++) {
            phrase.findViewById(R.id.llNext).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogFull);
    }

    @Test
    public void job26SearchFindsBooksAndMusicAndOpensThem() {
        library();
        // The search icon on the library opens the search screen.
        home.findViewById(R.id.ivRight).performClick();
        SearchActivity search = search(next(home, SearchActivity.class), "练习曲");
        assertEquals(4, ((ListView) search.findViewById(R.id.lvMusic)).getAdapter().getCount());
        // Four hits leave the more row hidden.
        assertEquals(View.GONE, search.findViewById(R.id.llMore).getVisibility());
        tap(search, R.id.lvMusic, 3);
        // The hit at row 3 opens the track with musicId 7.
        assertEquals(7, shadowOf(search).getNextStartedActivity().getIntExtra("musicId", 0));
        tap(search, R.id.lvBook, 0);
        MusicListDetailActivity book = next(search, MusicListDetailActivity.class);
        // The book hit opens the book with its four tracks.
        waitFor(() -> titles(book).size() == 4);

        search(search, "xyz");
        // A word that matches nothing shows the no-music text.
        waitFor(() -> search.getString(R.string.none_search_music).equals(text(search, R.id.tvNone)));

        // Pulling to refresh with an empty field shows the hint and stops the spinner.
        ((EditText) search.findViewById(R.id.etContent)).setText("");
        SwipeRefreshLayout refresh = search.findViewById(R.id.srRefresh);
        // The spinner is turned on by hand, as a pull would, so the test can see it turned off.
        refresh.setRefreshing(true);
        search.onRefresh();
        // Refreshing with an empty field shows a hint toast instead of searching.
        waitForToast("请输入搜索内容");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void job27TrackPurchaseIsRefusedForTheBalance() {
        loginAs("13800000002");
        // Book 1 is paid; this account's balance is too low for it.
        MusicListDetailActivity book = book(1);
        tap(book, R.id.lvMusics, 1);
        DetailActivity detail = next(book, DetailActivity.class);
        // The purchase dialog opens on its own for a paid track, with no tap.
        Dialog buy = dialog(null, MusicBuyDialog.class);
        // With too little balance, the dialog's positive button offers a top-up.
        assertEquals("充值", ((TextView) buy.findViewById(R.id.tvPositive)).getText().toString());
        buy.findViewById(R.id.tvPositive).performClick();
        // The top-up button leads to the money screen.
        next(detail, MoneyHomeActivity.class);
    }

    @Test
    public void job28BookPurchaseAsksToLogInThenIsRefusedForTheBalance() throws Exception {
        // No login yet, so the buy tap asks to log in first.
        MusicListDetailActivity book = book(1);
        ActivityController<MusicListDetailActivity> list = bookScreen;
        book.findViewById(R.id.tvAllMoney).performClick();
        Intent login = shadowOf(book).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The book screen is paused and stopped, as when the login screen covers it.
        list.pause().stop();
        loginAs("13800000002");
        // The login result goes back to the book screen, which then resumes.
        shadowOf(book).receiveResult(login, Activity.RESULT_OK, new Intent());
        list.restart().start().resume();
        quiesce();
        // The tracks are still listed after coming back.
        assertEquals(4, titles(book).size());
        Dialog buy = dialog(book.findViewById(R.id.tvAllMoney), BookBuyDialog.class);
        assertEquals("充值", ((TextView) buy.findViewById(R.id.tvPositive)).getText().toString());
        // Three of the book's four tracks are charged.
        assertEquals("收费数量: 3", ((TextView) buy.findViewById(R.id.tvMusicTotal)).getText().toString());

        tap(book, R.id.lvMusics, 1);
        DetailActivity detail = next(book, DetailActivity.class);
        // The track's purchase dialog can lead to buying the whole book instead.
        dialog(null, MusicBuyDialog.class).findViewById(R.id.llCatalog).performClick();
        MusiBookBuyActivity buyBook = next(detail, MusiBookBuyActivity.class);
        waitFor(() -> "钢琴练习曲集".equals(text(buyBook, R.id.tvCatalogName)));
        // The buy tap is repeated until the balance refusal shows, since taps before the data
        // loads do nothing.
        waitFor(() -> {
            buyBook.findViewById(R.id.tvPositive).performClick();
            ShadowLooper.idleMainLooper();
            return "用户余额不够".equals(ShadowToast.getTextOfLatestToast());
        });
        // The refused purchase leaves the account with no bought books.
        assertTrue(server.student("13800000002").contains("\"boughtBooks\":[]"));
    }

    @Test
    public void job29MusicActivityListsACatalogAndOpensMusic() throws Exception {
        loginAs("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class);
        // The catalogs are fetched directly from the business singleton, first page of 20, and
        // handed over as the start screen would.
        intent.putExtra("catalogs", MusicBusinessImpl.getInstance(RuntimeEnvironment.getApplication()).getCatalogs(1, 20));
        // Index 1 picks which catalog opens first.
        intent.putExtra("catIndex", 1);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        waitFor(() -> titles(music).size() == 4);
        // Tapping catalog 0 loads that catalog's three tracks.
        tap(music, R.id.lvCatalogs, 0);
        waitFor(() -> titles(music).equals(Arrays.asList("小星星", "欢乐颂", "玛丽有只小羊羔")));
        tap(music, R.id.lvMusics, 2);
        // Track row 2 opens musicId 2.
        assertEquals(2, next(music, DetailActivity.class).getIntent().getIntExtra("musicId", 0));

        music.findViewById(R.id.ivRight).performClick();
        SearchActivity search = search(next(music, SearchActivity.class), "小提琴");
        tap(search, R.id.lvBook, 1);
        // The search screen's result is handed back by hand, and MusicActivity switches to the
        // chosen book.
        shadowOf(music).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> titles(music).equals(Arrays.asList("梁祝选段", "茉莉花")));
    }

    /** A book of the second group picked in search opens in that group: result extras, lookup, title. */
    @Test
    public void searchResultShowsTheChosenBookOfAnotherGroup() {
        // Book 0 is in the first group; the search below picks a book of the second.
        MusicListDetailActivity book = book(0);
        book.findViewById(R.id.ivRight).performClick();
        SearchActivity search = search(next(book, SearchActivity.class), "小提琴");
        tap(search, R.id.lvBook, 1);
        // The result must make the book screen switch group and book, shown by both the tracks and
        // the titles.
        shadowOf(book).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> titles(book).equals(Arrays.asList("梁祝选段", "茉莉花")));
        assertEquals("小提琴", text(book, R.id.tvTitle));
        assertEquals("小提琴进阶曲集", text(book, R.id.tvExpired));
    }

    /** Search opened before the library has loaded (offline) still opens a book. */
    @Test
    public void searchBeforeTheLibraryLoadedOpensABook() {
        // Offline, so the library loads nothing before search is opened.
        NetworkInfo online = network(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ivRight).performClick();
        // Back online before searching, so the search itself can reach the server.
        network(online);
        SearchActivity search = search(next(home, SearchActivity.class), "练习曲");
        tap(search, R.id.lvBook, 0);
        // A book can be opened even though the library never loaded.
        next(search, MusicListDetailActivity.class);
    }

    /** A logged-out user gets one login prompt for a paid track, and none on coming back. */
    @Test
    public void paidTrackAsksToLogInOnce() throws Exception {
        library();
        home.findViewById(R.id.ivRight).performClick();
        SearchActivity search = search(next(home, SearchActivity.class), "练习曲");
        // Music hit 0 is a paid track, opened here without a login.
        tap(search, R.id.lvMusic, 0);
        // The controller is kept to restart the detail screen later.
        ActivityController<DetailActivity> screen = nextController(search, DetailActivity.class);
        DetailActivity detail = screen.get();
        // The login prompt is checked once the track's loading has ended.
        waitFor(() -> detail.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Only one login screen was started.
        assertNull(shadowOf(detail).getNextStartedActivity());
        screen.pause().stop().restart().start().resume();
        quiesce();
        // Coming back to the screen starts no second login prompt.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
