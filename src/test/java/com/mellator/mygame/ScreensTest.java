/*
 * Runs the app's screens under Robolectric against the local game server that ServerTestBase
 * starts, and checks what each screen shows from the server's answers and which screen it starts
 * next. Most tests begin with loggedIn(), so each works with a fresh registered user whose wallet
 * the tests expect to read 1000. Games, rates, results and contact details come from the shared
 * operator data. Server answers are delivered on the main looper, so any check that depends on one
 * goes through waitUntil or row. The helpers lay out a list to reach its rows, read a row's text,
 * and take the next started Intent while checking its target screen.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class ScreensTest extends ServerTestBase {

    /** Waits for the list's adapter, lays the list out and returns its row at position. */
    static View row(RecyclerView list, int position) throws Exception {
        waitUntil(() -> list.getAdapter() != null);
        // Nothing lays the list out in this test, so it is measured and laid out at a fixed 480 by
        // 1600 pixels. Without this the RecyclerView has no child rows and findViewByPosition
        // finds nothing. The height must be large enough to hold every position a test asks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Lets work posted to the main looper during layout run before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null for a position that is not laid out, and the caller's next findViewById then
        // fails with a NullPointerException.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The view under id must be a TextView inside that row, or the lookup or the cast fails.
     */
    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so each call consumes one started
        // screen; a second call for one click gets null and fails on getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The three rows are expected to be an open market, a closed one with a full result, and one
     * that is not working. The Play extras below show the open row's hours run from 00:00:00 to
     * 23:59:59, so it is open whenever the test runs.
     */
    @Test
    public void marketsListGamesWithTimesResultsAndPlay() throws Exception {
        loggedIn();
        MyGamesActivity markets = open(MyGamesActivity.class);
        assertEquals("1000", text(markets, R.id.wallet));
        RecyclerView list = markets.findViewById(R.id.recyclerView);
        View open = row(list, 0), closed = row(list, 1), off = row(list, 2);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Morning Star", text(open, R.id.gameTitle));
        assertEquals("12:00 AM", text(open, R.id.openTime));
        assertEquals("11:59 PM", text(open, R.id.closeTime));
        assertEquals("123*6", text(open, R.id.gameScore));
        assertTrue(open.findViewById(R.id.playNowButton).isEnabled());
        assertEquals(View.VISIBLE, open.findViewById(R.id.refreshIcon).getVisibility());
        assertEquals("550*02*679", text(closed, R.id.gameScore));
        assertEquals(View.GONE, closed.findViewById(R.id.refreshIcon).getVisibility());
        assertFalse(closed.findViewById(R.id.playNowButton).isEnabled());
        assertFalse(off.findViewById(R.id.playNowButton).isEnabled());
        assertEquals(markets.getString(R.string.marketClose), text(off, R.id.closeTitle));

        // Play passes the server's raw times and the game id, not the 12-hour text the row shows.
        open.findViewById(R.id.playNowButton).performClick();
        Intent play = started(markets, GameOptionActivity.class);
        assertEquals("00:00:00", play.getStringExtra("OPEN"));
        assertEquals("23:59:59", play.getStringExtra("CLOSE"));
        assertEquals(1, play.getIntExtra("ID", 0));

        // A refresh installs a new adapter rather than updating the old one, so the wait compares
        // identity with the adapter held before the click.
        RecyclerView.Adapter first = list.getAdapter();
        open.findViewById(R.id.refreshIcon).performClick();
        waitUntil(() -> list.getAdapter() != first);

        RecyclerView.Adapter second = list.getAdapter();
        // baseUrl is swapped only around the click, so only that refresh request goes to
        // NO_SERVER, and restoring it before waiting keeps later requests on the server. The test
        // still requires the list to end up with a new adapter after the failed request.
        markets.baseUrl = NO_SERVER;
        row(list, 0).findViewById(R.id.refreshIcon).performClick();
        markets.baseUrl = markets.getString(R.string.baseUrl);
        waitUntil(() -> list.getAdapter() != second);
    }

    /**
     * The language preference is written before the screen opens, and the test expects the
     * notification in Hindi.
     */
    @Test
    public void notificationShowsInLanguageAndStaysDismissed() throws Exception {
        loggedIn();
        prefs().edit().putString("LANGUAGE", "hindi").commit();
        MyGamesActivity markets = open(MyGamesActivity.class);
        // The notification arrives with a server answer, so the title stays empty until that
        // answer is delivered.
        waitUntil(() -> text(markets, R.id.notificationTitle).length() > 0);
        assertEquals("स्वागत है", text(markets, R.id.notificationTitle));
        assertEquals("हर दिन नए बाज़ार", text(markets, R.id.notificationDescription));
        // Dismissing is expected to hide the layout at once, with no answer waited for.
        markets.findViewById(R.id.notificationDismiss).performClick();
        assertEquals(View.GONE, markets.findViewById(R.id.notificationLayout).getVisibility());

        // LIKES is cleared so that seeing it written again as 12 marks when the new screen has
        // finished loading. A visibility check made before that could pass only because nothing
        // had arrived yet.
        prefs().edit().remove("LIKES").commit();
        MyGamesActivity again = open(MyGamesActivity.class);
        waitUntil(() -> prefs().getInt("LIKES", 0) == 12);
        // The dismissal is remembered, so a new screen keeps the same notification hidden.
        assertEquals(View.GONE, again.findViewById(R.id.notificationLayout).getVisibility());

        // With NOTI_ID replaced by 3, the test expects the notification to be shown again and the
        // preference to hold 7 afterwards.
        prefs().edit().putInt("NOTI_ID", 3).remove("LIKES").commit();
        MyGamesActivity newer = open(MyGamesActivity.class);
        waitUntil(() -> prefs().getInt("LIKES", 0) == 12);
        assertEquals(View.VISIBLE, newer.findViewById(R.id.notificationLayout).getVisibility());
        assertEquals(7, prefs().getInt("NOTI_ID", 0));
    }

    /**
     * Builds the Intent that the markets screen sends on Play, with the same OPEN, CLOSE and ID
     * extras checked above, so option screens can be opened without going through the list.
     */
    static Intent game(String open, String close) {
        return new Intent(RuntimeEnvironment.getApplication(), GameOptionActivity.class)
                .putExtra("OPEN", open).putExtra("CLOSE", close).putExtra("ID", 1);
    }

    /**
     * Open and close are equal at midnight, which leaves no span between them. Here the test
     * expects both sangam buttons enabled and BETWEEN false; the next test uses the full-day span
     * and expects the opposite.
     */
    @Test
    public void gameOptionsShowRatesAndOpenBidScreens() throws Exception {
        loggedIn();
        GameOptionActivity options = open(GameOptionActivity.class, game("00:00:00", "00:00:00"));
        // All rates come in one server answer, so waiting for the full rate is enough before the
        // others are read.
        waitUntil(() -> text(options, R.id.fullValue).equals("x10000"));
        assertEquals("x9.5", text(options, R.id.singleValue));
        assertEquals("x95", text(options, R.id.doubleValue));
        assertEquals("x150", text(options, R.id.singlePattiValue));
        assertEquals("x300", text(options, R.id.doublePattiValue));
        assertEquals("x1000", text(options, R.id.triplePattiValue));
        assertEquals("x1000", text(options, R.id.halfValue));
        assertEquals(options.getString(R.string.wallet) + " 1000", text(options, R.id.wallet));
        assertTrue(options.findViewById(R.id.halfSangamButton).isEnabled());

        // Each click is followed by started, which consumes its Intent, so the three screens are
        // checked in the order they were clicked.
        options.findViewById(R.id.regularButton).performClick();
        Intent regular = started(options, RegularGameActivity.class);
        assertEquals(1, regular.getIntExtra("ID", 0));
        assertFalse(regular.getBooleanExtra("BETWEEN", true));
        options.findViewById(R.id.halfSangamButton).performClick();
        assertEquals(1, started(options, HalfSangamActivity.class).getIntExtra("ID", 0));
        options.findViewById(R.id.fullSangamButton).performClick();
        assertEquals(1, started(options, FullSangamActivity.class).getIntExtra("ID", 0));
    }

    /**
     * No user is logged in, because these checks depend only on the times in the Intent and not on
     * any server answer.
     */
    @Test
    public void gameOptionsBetweenOpenAndCloseDisableSangams() throws Exception {
        GameOptionActivity options = open(GameOptionActivity.class, game("00:00:00", "23:59:59"));
        assertFalse(options.findViewById(R.id.halfSangamButton).isEnabled());
        assertFalse(options.findViewById(R.id.fullSangamButton).isEnabled());
        options.findViewById(R.id.regularButton).performClick();
        assertTrue(started(options, RegularGameActivity.class).getBooleanExtra("BETWEEN", false));
    }

    @Test
    public void gameTypeButtonsOpenOptionsForThatGame() throws Exception {
        // Reuses game()'s extras with GameTypeActivity as the target, and each button is expected
        // to forward them unchanged to GameOptionActivity.
        Intent intent = game("10:00:00", "12:00:00").setClass(RuntimeEnvironment.getApplication(), GameTypeActivity.class);
        GameTypeActivity types = open(GameTypeActivity.class, intent);
        for (int id : new int[]{R.id.singleTitleButton, R.id.jodiButton, R.id.singlePattiButton, R.id.doublePattiButton}) {
            types.findViewById(id).performClick();
            Intent options = started(types, GameOptionActivity.class);
            assertEquals("10:00:00", options.getStringExtra("OPEN"));
            assertEquals("12:00:00", options.getStringExtra("CLOSE"));
            assertEquals(1, options.getIntExtra("ID", 0));
            // Opening the forwarded Intent checks that the option screen can start from it.
            open(GameOptionActivity.class, options);
        }
    }

    /**
     * Expects Morning Star without a close result, whose missing part shows as asterisks, and a
     * second game with its full result. Both are dated today in dd-MM-yyyy because the server
     * dates its results on the day it started.
     */
    @Test
    public void resultsListTodaysResults() throws Exception {
        loggedIn();
        ResultActivity results = open(ResultActivity.class);
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // row() lays the list out on every call, so rows can be fetched in any order.
        View declared = row(list, 1), pending = row(list, 0);
        assertEquals("Morning Star", text(pending, R.id.gameName));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(pending, R.id.createdTime));
        assertEquals("123", text(pending, R.id.openValue));
        assertEquals("***", text(pending, R.id.closeValue));
        assertEquals("6*", text(pending, R.id.closeTitle));
        assertEquals("679", text(declared, R.id.closeValue));
        assertEquals("02", text(declared, R.id.closeTitle));
        assertEquals(View.GONE, results.findViewById(R.id.noRecords).getVisibility());
    }

    @Test
    public void resultsWithoutRecordsShowNoRecordsText() throws Exception {
        // Copies the operator data with an empty results list into a temporary file that is
        // removed when the JVM exits.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/operator.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("results", new JsonArray());
        File noResults = File.createTempFile("operator", ".json");
        noResults.deleteOnExit();
        Files.write(noResults.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The shared server is stopped first to free GameServer.PORT, and the static field is
        // replaced so that stopServer stops the new one.
        server.stop();
        server = new GameServer(GameServer.PORT, noResults.getPath());
        server.start();
        try {
            loggedIn();
            ResultActivity results = open(ResultActivity.class);
            waitUntil(() -> results.findViewById(R.id.noRecords).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, results.findViewById(R.id.recyclerView).getVisibility());
        } finally {
            server.stop();
            startServer();
        }
    }

    @Test
    public void guessorShowsTitleAndBalance() throws Exception {
        loggedIn();
        GuessorActivity guessor = open(GuessorActivity.class);
        assertEquals(guessor.getString(R.string.guessor), text(guessor, R.id.headerTitle));
        assertEquals("1000", text(guessor, R.id.wallet));
    }

    @Test
    public void contactUsShowsDetailsAndCopiesNumbers() throws Exception {
        loggedIn();
        ContactUsActivity contact = open(ContactUsActivity.class);
        // Contact details are loaded from the server, and the test takes the IFSC text as the sign
        // that the whole answer is shown.
        waitUntil(() -> text(contact, R.id.accountIFSC).equals("MYGM0001234"));
        assertEquals("9000000001", text(contact, R.id.whatsappNumber));
        assertEquals("MyGame Payments", text(contact, R.id.accountName));
        assertEquals("001122334455", text(contact, R.id.accountNumber));
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // copies and numbers are matched by index. Each copy button is expected to put its value
        // as the first item of the clipboard's primary clip, replacing the previous one.
        int[] copies = {R.id.whatsappCopy, R.id.paytmCopy, R.id.phonePayCopy, R.id.googlePayCopy, R.id.upiCopy};
        String[] numbers = {"9000000001", "9000000002", "9000000003", "9000000004", "mygame@upi"};
        for (int i = 0; i < copies.length; i++) {
            contact.findViewById(copies[i]).performClick();
            assertEquals(numbers[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void headerMenuOpensEachScreen() throws Exception {
        // The order must match the popup menu's items, because item i is clicked and screens[i] is
        // expected to start.
        Class<?>[] screens = {MyGamesActivity.class, ResultActivity.class, TransactionHistoryActivity.class,
                GuessorActivity.class, ContactUsActivity.class, SettingsActivity.class};
        GuessorActivity guessor = open(GuessorActivity.class);
        for (int i = 0; i < screens.length; i++) {
            // The menu is opened again each round and the newest popup is taken, since the
            // listener is called on that popup's items.
            guessor.findViewById(R.id.menu).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The item's click listener is invoked directly instead of tapping the popup.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            started(guessor, screens[i]);
        }
    }

    @Test
    public void withoutNetworkLoadingScreenShowsDialogAndSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyGamesActivity markets = open(MyGamesActivity.class);
        assertEquals(markets.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Gives any request that was sent time to answer before the main looper is run, so a null
        // adapter afterwards shows that no list was loaded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) markets.findViewById(R.id.recyclerView)).getAdapter());
        // Robolectric starts each test with empty preferences, so 0 means the screen stored no
        // LIKES.
        assertEquals(0, prefs().getInt("LIKES", 0));
    }
}
