/*
 * Supplies every screen with the shared preferences name, the server address read from resources
 * in onCreate, and a popup header menu that is wired up whenever a layout holding a menu view is
 * set. Picking a menu entry starts the matching screen by its index, and the entry past the last
 * screen runs logout, which drops the token and restarts at the login screen in a cleared task.
 * The other members are small helpers the forms share: a network check with its dialog, length
 * checks, Base64 encoding, asset reading and an open-hours check. Subclasses must call
 * super.onCreate before they use baseUrl, and must call setContentView with a layout id for the
 * menu to work.
 */
package com.mellator.mygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of every screen: the shared settings, the checks the forms use, and the header menu that
 * opens the main screens and logs out.
 */
public class BaseMenuActivity extends Activity {

    protected final String prefsName = "MyGamePrefs";
    /**
     * getClass() runs on the object being built, so each subclass gets its own simple name, such
     * as ChooseLanguageActivity, and not the name of this base class.
     */
    protected final String logTag = getClass().getSimpleName();
    protected final String authPrefix = "Bearer ";
    protected String baseUrl;

    /** Header menu entries, in order; the last one, without a screen, logs out. */
    private static final int[] MENU_TITLES = {R.string.markets, R.string.result, R.string.transaction_history,
            R.string.guessor, R.string.contactus, R.string.settings, R.string.logout};
    /**
     * Screens pair with MENU_TITLES by index and there is one fewer of them, so the item id equal
     * to MENU_SCREENS.length, which is 6, is the logout entry; a new screen needs its title at the
     * same position, before logout.
     */
    private static final Class<?>[] MENU_SCREENS = {MyGamesActivity.class, ResultActivity.class,
            TransactionHistoryActivity.class, GuessorActivity.class, ContactUsActivity.class, SettingsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in a field initializer because the activity's resources are not
        // reachable while the object is still being constructed; tests overwrite this value after
        // onCreate has run.
        baseUrl = getString(R.string.baseUrl);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload is hooked, and a layout with no view whose id is menu gets no
        // menu and no error.
        View menu = findViewById(R.id.menu);
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int i = 0; i < MENU_TITLES.length; i++) {
            // The item id and the order are both the array index, which onMenuItemClick then uses
            // to choose a screen.
            popup.getMenu().add(0, i, i, MENU_TITLES[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids 0 to 5 start a screen on top of this one, and id 6 logs out.
                if (item.getItemId() < MENU_SCREENS.length) {
                    startActivity(new Intent(BaseMenuActivity.this, MENU_SCREENS[item.getItemId()]));
                } else {
                    logout();
                }
                return true;
            }
        });
        popup.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means there is no active network; a network that exists but is not connected
        // also gives false.
        return info != null && info.isConnected();
    }

    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Forgets the token and brings back the login screen with nothing behind it. */
    public void logout() {
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.remove("TOKEN");
        // commit writes synchronously, so the token is already gone when the login screen starts.
        editor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they empty the task, so
        // back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public boolean isShorterThanTen(String text) {
        // Counts UTF-16 chars, and a null text throws NullPointerException.
        return text.length() < 10;
    }

    public boolean isLongerThanThree(String text) {
        return text.length() > 3;
    }

    public String encodeBase64(String text) {
        // NO_WRAP leaves out line breaks and the trailing newline, so the result is a single line.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Returns the asset's text, or "" when it cannot be read. */
    public String readAssetFile(String fileName) {
        try (InputStream in = getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the buffer is never
            // empty, so a return of 0 does not occur.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** True when the time of day now is from open up to close, both "HH:mm:ss". */
    public boolean isWithinTimeRange(String open, String close) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            // Formatting now and parsing it back keeps only the time of day, which puts now on the
            // same base day as the parsed open and close, so before() compares times alone.
            Date now = format.parse(format.format(new Date()));
            // Open is inclusive and close exclusive: with 09:00:00 to 11:00:00, both 09:00:00 and
            // 10:59:59 are inside and 11:00:00 is not; when close is not after open, as in
            // 22:00:00 to 02:00:00, no time of day is inside.
            return !now.before(format.parse(open)) && now.before(format.parse(close));
        } catch (ParseException e) {
            // A malformed open or close gives false.
            return false;
        }
    }
}
