/*
 * Exercises the regular, half sangam and full sangam bid screens against the test server: building
 * rows from the entry fields, the local checks that refuse rows, the family dialog, clearing, and
 * submitting with the wallet refresh. Screens open through openBids with the extras ID and
 * BETWEEN. Results are read back from the left and right tables and from each screen's bids JSON
 * array. submitAndExpectWallet waits for the success toast and the new wallet value, then checks
 * that the form was emptied; a new login starts the wallet at 1000.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BidsTest extends ServerTestBase {

    static <T extends Activity> T openBids(Class<T> screen, int gameId, boolean between) {
        // An ID of 0 stands for a missing game in
        // regularBetweenLocksCloseAndSubmitNeedsBidsAndGame.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ID", gameId).putExtra("BETWEEN", between));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String cell(TableLayout table, int row) {
        // Reads the first cell of a row; in the bid tables row 0 is a header, so the first bid is
        // row 1.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    static int rows(Activity activity) {
        // Subtracts one header row per table: 3 children on the left and 2 on the right give 3
        // bids.
        return ((TableLayout) activity.findViewById(R.id.leftTableLayout)).getChildCount()
                + ((TableLayout) activity.findViewById(R.id.rightTableLayout)).getChildCount() - 2;
    }

    /** Submits, waits for the server's status and the refreshed wallet. */
    static void submitAndExpectWallet(Activity activity, String wallet) throws Exception {
        click(activity, R.id.submitButton);
        waitUntil(() -> "Bids placed successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> text(activity, R.id.wallet).equals(wallet));
        // A successful submit must leave no rows and a total of "0".
        assertEquals(0, rows(activity));
        assertEquals("0", text(activity, R.id.myTotal));
    }

    @Test
    public void regularBidsFillBothTablesAndSubmitLowersWallet() throws Exception {
        loggedIn();
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, false);
        click(regular, R.id.twenty_layout);
        // The twenty chip must fill the amount field with 20.
        assertEquals("20", text(regular, R.id.amount_et));
        type(regular, R.id.number_et, "5");
        click(regular, R.id.addButton);
        type(regular, R.id.number_et, "45");
        click(regular, R.id.addButton);
        click(regular, R.id.ten_layout);
        type(regular, R.id.number_et, "120");
        click(regular, R.id.addButton);
        TableLayout left = regular.findViewById(R.id.leftTableLayout), right = regular.findViewById(R.id.rightTableLayout);
        // 5 and 120 land on the left marked with a star and 45 on the right; 20 + 20 + 10 gives
        // the total of 50, and 1000 − 50 leaves 950.
        assertEquals("5*", cell(left, 1));
        assertEquals("45", cell(right, 1));
        assertEquals("120*", cell(left, 2));
        assertEquals("50", text(regular, R.id.myTotal));
        submitAndExpectWallet(regular, "950");
    }

    @Test
    public void regularChecksShowErrorsAndAddNothing() throws Exception {
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, false);
        // Each case is a number, an amount and the field expected to carry the error: the four
        // numbers are refused with amount 10, and an empty or zero amount is refused on the amount
        // field.
        String[][] cases = {{"132", "10", "number_et"}, {"102", "10", "number_et"}, {"012", "10", "number_et"}, {"005", "10", "number_et"}, {"5", "", "amount_et"}, {"5", "0", "amount_et"}};
        for (String[] c : cases) {
            type(regular, R.id.number_et, c[0]);
            type(regular, R.id.amount_et, c[1]);
            click(regular, R.id.addButton);
            assertTrue(c[0], error(regular, c[2].equals("number_et") ? R.id.number_et : R.id.amount_et) != null);
            ((EditText) regular.findViewById(R.id.number_et)).setError(null);
            ((EditText) regular.findViewById(R.id.amount_et)).setError(null);
        }
        ((CheckBox) regular.findViewById(R.id.familyCheckBox)).setChecked(true);
        type(regular, R.id.number_et, "5");
        type(regular, R.id.amount_et, "10");
        click(regular, R.id.addButton);
        // With family on, 5 is refused as having no family.
        assertEquals(regular.getString(R.string.no_family_found), error(regular, R.id.number_et).toString());
        ((CheckBox) regular.findViewById(R.id.familyCheckBox)).setChecked(false);
        ((CheckBox) regular.findViewById(R.id.closeCheckBox)).setChecked(true);
        type(regular, R.id.number_et, "45");
        click(regular, R.id.addButton);
        // With close checked, 45 is refused as not playable.
        assertEquals(regular.getString(R.string.cannot_play), error(regular, R.id.number_et).toString());
        // None of the refused attempts may add a row or change the total.
        assertEquals(0, rows(regular));
        assertEquals("0", text(regular, R.id.myTotal));
    }

    /** Adds number with family on, checks the dialog's list and total, and presses OK. */
    static void addFamily(RegularGameActivity regular, String number, String members) {
        type(regular, R.id.number_et, number);
        click(regular, R.id.addButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TableLayout list = dialog.findViewById(R.id.tableLayout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The dialog table has no header, so reading starts at row 0 and the cells are joined
            // with commas.
            shown.append(i == 0 ? "" : ",").append(cell(list, i));
        }
        assertEquals(members, shown.toString());
        // Eight members at 10 each give 80.
        assertEquals("Total amount 80", ((TextView) dialog.findViewById(R.id.totalAmount)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
    }

    @Test
    public void regularFamilyAddsWholeFamilyAndClearEmptiesTables() throws Exception {
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, false);
        ((CheckBox) regular.findViewById(R.id.familyCheckBox)).setChecked(true);
        type(regular, R.id.amount_et, "10");
        addFamily(regular, "21", "12,17,21,26,62,67,71,76");
        addFamily(regular, "678", "123,128,137,178,236,268,367,678");
        // Two families of eight give 16 rows and 16 JSON bids, 160 in all; clear must empty the
        // tables, the total and the array.
        assertEquals(16, rows(regular));
        assertEquals("160", text(regular, R.id.myTotal));
        assertEquals(16, regular.bids.length());
        click(regular, R.id.clearButton);
        assertEquals(0, rows(regular));
        assertEquals("0", text(regular, R.id.myTotal));
        assertEquals(0, regular.bids.length());
    }

    @Test
    public void regularBetweenLocksCloseAndSubmitNeedsBidsAndGame() throws Exception {
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, true);
        CheckBox close = regular.findViewById(R.id.closeCheckBox);
        // BETWEEN true must check the close box and lock it.
        assertTrue(close.isChecked());
        assertFalse(close.isEnabled());
        click(regular, R.id.submitButton);
        // Submitting with no bids shows game_play_error and keeps the screen open.
        assertEquals(regular.getString(R.string.game_play_error), ShadowToast.getTextOfLatestToast());
        assertFalse(regular.isFinishing());
        RegularGameActivity noGame = openBids(RegularGameActivity.class, 0, false);
        click(noGame, R.id.submitButton);
        // With game id 0 and no bids the screen shows try_again and closes instead.
        assertEquals(noGame.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(noGame.isFinishing());
    }

    @Test
    public void halfSangamBothFormsAndSubmitLowersWallet() throws Exception {
        loggedIn();
        HalfSangamActivity half = openBids(HalfSangamActivity.class, 1, false);
        // The fifty chip gives each row 50, so two rows total 100 and the wallet drops from 1000
        // to 900.
        click(half, R.id.fifty_layout);
        type(half, R.id.number_et, "5");
        type(half, R.id.patti_et, "123");
        click(half, R.id.addButton);
        type(half, R.id.anotherPatti_et, "456");
        type(half, R.id.anotherNumber_et, "7");
        click(half, R.id.addAnotherButton);
        assertEquals("5*123", cell(half.findViewById(R.id.leftTableLayout), 1));
        assertEquals("456*7", cell(half.findViewById(R.id.rightTableLayout), 1));
        JSONObject first = half.bids.getJSONObject(0), second = half.bids.getJSONObject(1);
        // Each form keeps its typed order: the left row stores 5 as openNumber and 123 as
        // closeNumber, and the right row stores 456 and 7.
        assertEquals("5", first.getString("openNumber"));
        assertEquals("123", first.getString("closeNumber"));
        assertEquals("456", second.getString("openNumber"));
        assertEquals("7", second.getString("closeNumber"));
        assertEquals("100", text(half, R.id.myTotal));
        submitAndExpectWallet(half, "900");
    }

    @Test
    public void halfSangamChecksShowErrors() throws Exception {
        HalfSangamActivity half = openBids(HalfSangamActivity.class, 1, false);
        type(half, R.id.patti_et, "321");
        // One click with patti 321, no number and no amount must mark all three fields at once.
        click(half, R.id.addButton);
        assertEquals(half.getString(R.string.three_digit_input), error(half, R.id.patti_et).toString());
        assertEquals(half.getString(R.string.number_invalid), error(half, R.id.number_et).toString());
        assertEquals(half.getString(R.string.amount_invalid), error(half, R.id.amount_et).toString());
        // The second form refuses the two-digit patti 12 and a missing number.
        type(half, R.id.anotherPatti_et, "12");
        type(half, R.id.amount_et, "10");
        click(half, R.id.addAnotherButton);
        assertEquals(half.getString(R.string.three_digit_input), error(half, R.id.anotherPatti_et).toString());
        assertEquals(half.getString(R.string.number_invalid), error(half, R.id.anotherNumber_et).toString());
        assertEquals(0, rows(half));
        assertEquals(0, half.bids.length());
        ((EditText) half.findViewById(R.id.patti_et)).setError(null);
        type(half, R.id.number_et, "5");
        // 012 is refused even with a valid number and amount.
        type(half, R.id.patti_et, "012");
        click(half, R.id.addButton);
        assertEquals(half.getString(R.string.three_digit_input), String.valueOf(error(half, R.id.patti_et)));
        assertEquals(0, rows(half));
        type(half, R.id.patti_et, "123");
        // Eleven digits are typed, but the total shows 123456789, the first nine of them.
        type(half, R.id.amount_et, "12345678901");
        click(half, R.id.addButton);
        assertEquals("123456789", text(half, R.id.myTotal));
    }

    @Test
    public void fullSangamShowsDigitsAddsRowAndSubmitLowersWallet() throws Exception {
        loggedIn();
        FullSangamActivity full = openBids(FullSangamActivity.class, 1, false);
        type(full, R.id.openPatti_et, "123");
        // The digits of 123 sum to 6, and those of 456 sum to 15, whose last digit is 5; the row
        // then reads patti, both digits, patti.
        assertEquals("6", text(full, R.id.combinationTextLeft));
        type(full, R.id.closePatti_et, "456");
        assertEquals("5", text(full, R.id.combinationTextRight));
        click(full, R.id.hundred_layout);
        click(full, R.id.addButton);
        assertEquals("123*65*456", cell(full.findViewById(R.id.leftTableLayout), 1));
        assertEquals("100", text(full, R.id.myTotal));
        submitAndExpectWallet(full, "900");
    }

    @Test
    public void fullSangamChecksShowErrors() throws Exception {
        FullSangamActivity full = openBids(FullSangamActivity.class, 1, false);
        // 210 and the two-digit 45 are both refused, and the empty amount is marked too.
        type(full, R.id.openPatti_et, "210");
        type(full, R.id.closePatti_et, "45");
        click(full, R.id.addButton);
        assertEquals(full.getString(R.string.three_digit_input), error(full, R.id.openPatti_et).toString());
        assertEquals(full.getString(R.string.three_digit_input), error(full, R.id.closePatti_et).toString());
        assertEquals(full.getString(R.string.amount_invalid), error(full, R.id.amount_et).toString());
        assertEquals(0, rows(full));
        ((EditText) full.findViewById(R.id.openPatti_et)).setError(null);
        type(full, R.id.openPatti_et, "012");
        type(full, R.id.closePatti_et, "456");
        type(full, R.id.amount_et, "10");
        click(full, R.id.addButton);
        assertEquals(full.getString(R.string.three_digit_input), String.valueOf(error(full, R.id.openPatti_et)));
        assertEquals(0, rows(full));
    }

    @Test
    public void bidAboveBalanceIsRefusedAndKept() throws Exception {
        loggedIn();
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, false);
        // 1001 is one more than the starting 1000, so the row is added locally and refused only by
        // the server.
        type(regular, R.id.amount_et, "1001");
        type(regular, R.id.number_et, "7");
        click(regular, R.id.addButton);
        click(regular, R.id.submitButton);
        waitUntil(() -> "Error:  INSUFFICIENT_BALANCE".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the bid and its row stay, the wallet is unchanged and submit is
        // enabled again.
        assertEquals(1, regular.bids.length());
        assertEquals(1, rows(regular));
        assertEquals("1000", text(regular, R.id.wallet));
        assertTrue(regular.findViewById(R.id.submitButton).isEnabled());
    }

    @Test
    public void regularSubmitAndBalanceRefreshWithoutAnswerKeepScreen() throws Exception {
        loggedIn();
        RegularGameActivity regular = openBids(RegularGameActivity.class, 1, false);
        click(regular, R.id.ten_layout);
        type(regular, R.id.number_et, "7");
        click(regular, R.id.addButton);
        String baseUrl = regular.baseUrl;
        // With no answer the dialog must close, submit must be enabled again and the bid must be
        // kept.
        regular.baseUrl = NO_SERVER;
        click(regular, R.id.submitButton);
        waitUntilDialogCloses();
        assertTrue(regular.findViewById(R.id.submitButton).isEnabled());
        assertEquals(1, regular.bids.length());

        regular.baseUrl = baseUrl;
        click(regular, R.id.submitButton);
        // The address is switched back right after the click, so the submit still reaches the
        // server but the wallet refresh that follows gets no answer; the test expects the submit
        // address to be taken during the click.
        regular.baseUrl = NO_SERVER;
        waitUntil(() -> "Bids placed successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitUntilDialogCloses();
    }
}
