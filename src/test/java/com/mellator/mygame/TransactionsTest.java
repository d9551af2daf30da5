/*
 * Places bids through the app's bid screens and checks the transaction history and each bid's
 * details screen against them. placeRegular and submit fill a bid screen with BidsTest's helpers
 * and wait for the success toast. chooseDate drives the history screen's date picker, and details
 * opens one history row and flattens its two tables into a list. The server lists a user's
 * transactions newest first, so the last bid placed is row 0.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TransactionsTest extends ServerTestBase {

    static void placeRegular(boolean close, String... numbers) throws Exception {
        // Each call opens a fresh regular bid screen, so several calls place several separate
        // bids.
        RegularGameActivity regular = BidsTest.openBids(RegularGameActivity.class, 1, false);
        ((CheckBox) regular.findViewById(R.id.closeCheckBox)).setChecked(close);
        // The debits checked below show that each number added after this click stakes 10, so two
        // numbers debit 20.
        BidsTest.click(regular, R.id.ten_layout);
        for (String number : numbers) {
            type(regular, R.id.number_et, number);
            BidsTest.click(regular, R.id.addButton);
        }
        submit(regular);
    }

    static void submit(android.app.Activity bids) throws Exception {
        // Clears earlier toasts so that a success toast from a previous bid cannot satisfy the
        // wait.
        ShadowToast.reset();
        BidsTest.click(bids, R.id.submitButton);
        // This text is the status the server returns for a placed bid.
        waitUntil(() -> "Bids placed successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void chooseDate(TransactionHistoryActivity history, Calendar day) {
        history.findViewById(R.id.dateButton).performClick();
        // Calendar's zero-based month fits DatePicker.updateDate, which takes the same.
        history.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        history.datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener and the work it posts before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsTransactionsAndFiltersByDate() throws Exception {
        loggedIn();
        // Two numbers at 10 each debit 20 from the opening 1000, which gives the 980 balance in
        // the bid row.
        placeRegular(false, "5", "45");
        TransactionHistoryActivity history = open(TransactionHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The bid is row 0 and the opening credit row 1, because the server adds each new
        // transaction at the front.
        View bid = ScreensTest.row(list, 0), credit = ScreensTest.row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        // There is one divider decoration, and the same check after the reload below shows that
        // reloading adds no second one.
        assertEquals(1, list.getItemDecorationCount());
        assertEquals("Bid on Morning Star", ScreensTest.text(bid, R.id.titleTextView));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), ScreensTest.text(bid, R.id.dateTextView));
        assertTrue(ScreensTest.text(bid, R.id.timeTextView).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals("0", ScreensTest.text(bid, R.id.creditTextView));
        assertEquals("20", ScreensTest.text(bid, R.id.debitTextView));
        assertEquals("980", ScreensTest.text(bid, R.id.balanceTextView));
        assertEquals(View.VISIBLE, bid.findViewById(R.id.nextarrow).getVisibility());
        assertEquals("Opening credit", ScreensTest.text(credit, R.id.titleTextView));
        assertEquals("1000", ScreensTest.text(credit, R.id.creditTextView));
        assertEquals(View.GONE, credit.findViewById(R.id.nextarrow).getVisibility());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        chooseDate(history, yesterday);
        // The date text is day-month-year without zero padding, and Calendar's month runs one
        // below the calendar month, hence the +1.
        assertEquals(yesterday.get(Calendar.DATE) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.YEAR), text(history, R.id.dateText));
        // The user was created today, so the server finds no transaction for yesterday.
        waitUntil(() -> history.findViewById(R.id.noRecords).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        chooseDate(history, Calendar.getInstance());
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, list.getItemDecorationCount());

        // The only requirement for the failed request is that its progress dialog closes.
        history.baseUrl = NO_SERVER;
        chooseDate(history, yesterday);
        waitUntilDialogCloses();
    }

    /** Opens the details of the history's row, returns the numbers of its two tables, left first. */
    static List<String> details(int position, String total) throws Exception {
        TransactionHistoryActivity history = open(TransactionHistoryActivity.class);
        ScreensTest.row(history.findViewById(R.id.recyclerView), position).findViewById(R.id.layout).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        // The controller is kept so that the details screen can be destroyed before returning.
        ActivityController<TransactionDetailsActivity> controller = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup();
        TransactionDetailsActivity details = controller.get();
        // The total is used as the sign that the bid's details have arrived.
        waitUntil(() -> text(details, R.id.totalText).equals(total));
        assertEquals("Morning Star", text(details, R.id.gameText));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(details, R.id.dateText));
        assertTrue(text(details, R.id.timeText).matches("\\d\\d:\\d\\d [AP]M"));
        // Morning Star's close value is not declared in the server's results, so the server gives
        // no result for the bid and the screen shows asterisks.
        assertEquals("***", text(details, R.id.resultText));
        List<String> numbers = new ArrayList<>();
        for (int table : new int[]{R.id.leftTableLayout, R.id.rightTableLayout}) {
            TableLayout layout = details.findViewById(table);
            // Row 0 of each table is its header and is skipped.
            for (int row = 1; row < layout.getChildCount(); row++) {
                numbers.add(BidsTest.cell(layout, row));
            }
            // A "|" ends each table, so an empty table still shows in the list.
            numbers.add("|");
        }
        controller.pause().stop().destroy();
        return numbers;
    }

    @Test
    public void bidDetailsShowEachBidAsItsScreenShowedIt() throws Exception {
        loggedIn();
        // Four bids are placed in this order, and the history lists them newest first, so
        // details(0) is the full sangam and details(3) the first regular bid. The totals follow
        // from 10 per entry: three numbers give 30, two give 20, the half sangam's two entries
        // give 20 and the full sangam's one gives 10.
        placeRegular(false, "5", "123", "45");
        placeRegular(true, "5", "123");
        HalfSangamActivity half = BidsTest.openBids(HalfSangamActivity.class, 1, false);
        BidsTest.click(half, R.id.ten_layout);
        type(half, R.id.number_et, "5");
        type(half, R.id.patti_et, "123");
        BidsTest.click(half, R.id.addButton);
        type(half, R.id.anotherPatti_et, "123");
        type(half, R.id.anotherNumber_et, "5");
        BidsTest.click(half, R.id.addAnotherButton);
        submit(half);
        FullSangamActivity full = BidsTest.openBids(FullSangamActivity.class, 1, false);
        BidsTest.click(full, R.id.ten_layout);
        type(full, R.id.openPatti_et, "123");
        type(full, R.id.closePatti_et, "456");
        BidsTest.click(full, R.id.addButton);
        submit(full);

        assertEquals(List.of("123*65*456", "|", "|"), details(0, "10"));
        assertEquals(List.of("5*123", "|", "123*5", "|"), details(1, "20"));
        assertEquals(List.of("*5", "|", "*123", "|"), details(2, "20"));
        assertEquals(List.of("5*", "45", "|", "123*", "|"), details(3, "30"));
    }
}
