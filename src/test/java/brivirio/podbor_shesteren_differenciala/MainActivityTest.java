/*
 * Drives the main screen and its side screens under Robolectric, checking the gear search, sending
 * a row by SMS, reset, exit, the side menu and the saved gear and ratio lists. State passes
 * between screens through the "myset" shared preferences: flags() writes a gear selection that
 * later searches use, and List_Gears and List_Diffs save what the main screen reads back. search()
 * sets the angle picker, module field and ratio spinner, presses the search button and pumps the
 * main looper until the search ends, then rows() reads the result rows under the header.
 */
package brivirio.podbor_shesteren_differenciala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Groups 1 to 4 hold the teeth of A, C, B and D in the order shown, and group 5 holds the
     * signed delta; there are two spaces before the bar.
     */
    private static final Pattern ROW = Pattern.compile("(\\d+) \\+ (\\d+) / (\\d+) \\+ (\\d+)  \\| \u0394 (-?\\d+)");
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsMainScreen() throws Exception {
        // Resolves the activity from the launcher intent instead of naming it, so the manifest's
        // launcher filter is tested too.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Activity a = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertTrue(a instanceof MainActivity);
        assertEquals(45, ((MainActivity) a).np1.getMaxValue());
        assertEquals(59, ((MainActivity) a).np3.getMaxValue());
        // The first default ratio is selected, shown with six decimals.
        assertEquals("7.957750", ((Spinner) a.findViewById(R.id.spinner_main_diffs)).getSelectedItem());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertTrue(a.findViewById(R.id.et_modul) instanceof EditText);
        assertTrue(a.findViewById(R.id.listView) instanceof ListView);
    }

    @Test
    public void searchListsMatchesUnderHeaderBestFirst() throws Exception {
        MainActivity a = start();
        // Searches at 20 degrees, module 2, spinner position 2, using the default gear set.
        List<String> rows = rows(search(a, 20, "2", 2));
        assertEquals("A  +  C  /  B  +  D  |  \u0394", ((TextView) a.header.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(188, rows.size());
        // The expected ratio is 4·sin(angle)/module, here 2·sin 20° ≈ 0.68404.
        double c = 4 * Math.sin(Math.toRadians(20)) / 2;
        long last = 0;
        for (String row : rows) {
            Matcher m = ROW.matcher(row);
            assertTrue(row, m.matches());
            int gA = Integer.parseInt(m.group(1)), gC = Integer.parseInt(m.group(2));
            int gB = Integer.parseInt(m.group(3)), gD = Integer.parseInt(m.group(4));
            long delta = Long.parseLong(m.group(5));
            // A, B, C and D must all be different gears.
            assertEquals(row, 4, new HashSet<>(Arrays.asList(gA, gB, gC, gD)).size());
            // Each of the two gear pairs, A with B and C with D, must have at least 90 teeth in
            // total.
            assertTrue(row, gA + gB >= 90 && gC + gD >= 90);
            double d = c - (double) (gA * gC) / (gB * gD);
            // A tolerance of 0.00001 on the ratio means |delta| is at most 10, since delta is
            // counted in millionths.
            assertTrue(row, Math.abs(d) <= 0.00001);
            assertEquals(row, Math.round(d * 1000000), delta);
            // Rows are sorted by growing |delta|, best match first.
            assertTrue(row, Math.abs(delta) >= last);
            last = Math.abs(delta);
        }
        // The worst row sits exactly on the tolerance limit of 10.
        assertEquals(10, last);
    }

    @Test
    public void moduleTakesCommaAndNoMatchShowsToast() throws Exception {
        // Only 40, 48, 50 and 60 teeth are enabled; at 30 degrees and module 2 the target is
        // 4·0.5/2 = 1, and 40·60/(50·48) = 2400/2400 = 1 exactly.
        flags(40, 48, 50, 60);
        MainActivity a = start();
        List<String> rows = rows(search(a, 30, "2.0", 2));
        // All four orderings that give the ratio 1 and meet the 90-tooth sums are listed, each
        // with delta 0.
        assertEquals(Arrays.asList("40 + 60 / 50 + 48  | \u0394 0", "48 + 50 / 60 + 40  | \u0394 0",
                "50 + 48 / 40 + 60  | \u0394 0", "60 + 40 / 48 + 50  | \u0394 0"), rows);
        // A decimal comma in the module gives the same rows as a point.
        assertEquals(rows, rows(search(a, 30, "2,0", 2)));
        // At 0 degrees the target is 0, and no product of tooth counts comes within the tolerance,
        // so the list is empty and a toast reports it.
        assertTrue(rows(search(a, 0, "2", 2)).isEmpty());
        assertEquals(a.getString(R.string.ne_najdeno), ShadowToast.getTextOfLatestToast());
        // An empty module field yields no rows; only the list is checked here.
        assertTrue(rows(search(a, 30, "", 2)).isEmpty());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void tappingRowSendsItBySms() throws Exception {
        flags(40, 48, 50, 60);
        MainActivity a = start();
        ListView lv = search(a, 30, "2", 2);
        // Position 0 is the header, and tapping it starts nothing.
        tap(lv, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(lv, 1);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body holds the module, the angle as degrees, minutes and seconds, the header, then
        // the tapped row.
        assertEquals("Модуль: 2\nУгол: 30\u00B00'0''\nA  +  C  /  B  +  D  |  \u0394\n40 + 60 / 50 + 48  | \u0394 0",
                sms.getStringExtra("sms_body"));
        // With 40, 45, 54 and 60 at module 2.5 the target is 0.8, met by 40·54/(60·45) =
        // 2160/2700; the body shows the module as "2.5".
        flags(40, 45, 54, 60);
        tap(search(a, 30, "2.5", 2), 1);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").startsWith("Модуль: 2.5\n"));
    }

    @Test
    public void resetClearsFieldPickersAndList() throws Exception {
        flags(40, 48, 50, 60);
        MainActivity a = start();
        ListView lv = search(a, 30, "2", 2);
        click(a, R.string.sbros);
        assertEquals("", ((EditText) a.findViewById(R.id.et_modul)).getText().toString());
        assertEquals(0, a.np1.getValue());
        assertTrue(rows(lv).isEmpty());
    }

    @Test
    public void exitFinishes() {
        MainActivity a = start();
        click(a, R.string.vyhod);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sideMenuOpensScreensAndCloses() {
        MainActivity a = start();
        click(a, R.string.menu);
        assertTrue(a.slMenu.isMenuShowing());
        click(a, R.string.nabor_shesteren);
        assertEquals(List_Gears.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.string.peredatochnye_chisla);
        assertEquals(List_Diffs.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back closes the open menu without finishing the activity; the back press at the end,
        // with the menu closed, finishes it.
        back(a);
        assertFalse(a.slMenu.isMenuShowing());
        assertFalse(a.isFinishing());
        click(a, R.string.menu);
        click(a, R.string.zakryt);
        assertFalse(a.slMenu.isMenuShowing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedGearSetLimitsSearch() throws Exception {
        MainActivity a = start();
        click(a, R.string.menu);
        click(a, R.string.nabor_shesteren);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The gear list is built from the same intent the main screen started.
        List_Gears g = Robolectric.buildActivity(List_Gears.class, open).setup().get();
        GridView grid = g.findViewById(R.id.gridView);
        // 83 tooth counts, from 18 to 100, are all checked by default.
        assertEquals(83, grid.getCount());
        assertEquals(83, grid.getCheckedItemCount());
        click(g, R.string.snyat_vse);
        click(g, R.string.sohranit);
        // Saving with nothing checked shows a toast and keeps the screen open.
        assertEquals(g.getString(R.string.ne_vybrana_shesternya), ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
        for (int teeth : new int[]{40, 48, 50, 60}) {
            // Grid position is teeth − 18, because the grid starts at 18 teeth.
            grid.performItemClick(null, teeth - 18, teeth - 18);
        }
        click(g, R.string.sohranit);
        assertTrue(g.isFinishing());
        // A fresh List_Gears reads the saved selection back.
        grid = Robolectric.buildActivity(List_Gears.class, open).setup().get().findViewById(R.id.gridView);
        assertEquals(4, grid.getCheckedItemCount());
        assertTrue(grid.isItemChecked(60 - 18));
        click(a, R.string.zakryt);
        // The main screen's search now uses only the four saved gears.
        assertEquals(4, rows(search(a, 30, "2", 2)).size());
    }

    @Test
    public void ratioListEditsSpinner() {
        // The controller is kept so the main screen can be paused and resumed later, which reloads
        // its spinner.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.string.menu);
        click(main.get(), R.string.peredatochnye_chisla);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        List_Diffs d = Robolectric.buildActivity(List_Diffs.class, open).setup().get();
        ListView lv = d.findViewById(R.id.lv_diffs);
        assertEquals(5, lv.getCount());
        d.et_add.setText("8.1");
        click(d, R.string.dobavit);
        // The added ratio goes to the end of the list, formatted with six decimals.
        assertEquals("8.100000", lv.getItemAtPosition(5));
        // Pressing add again with the same field does not make the list longer.
        click(d, R.string.dobavit);
        assertEquals(6, lv.getCount());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы хотите удалить 7.957750 ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete the stored list is the remaining values, each followed by a space; this
        // happens before the save button is pressed.
        assertEquals("8.116894 4.000000 8.057226 5.305169 8.100000 ", prefs().getString("s_diff", null));
        click(d, R.string.sohranit);
        assertTrue(d.isFinishing());
        main.pause().resume();
        Spinner spinner = main.get().findViewById(R.id.spinner_main_diffs);
        assertEquals(5, spinner.getCount());
        assertEquals("8.100000", spinner.getItemAtPosition(4));

        // With a single stored ratio, a long press shows no delete dialog.
        prefs().edit().putString("s_diff", "4.000000 ").commit();
        ShadowAlertDialog.reset();
        lv = Robolectric.buildActivity(List_Diffs.class, open).setup().get().findViewById(R.id.lv_diffs);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsOpensSettingScreen() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingMain.class.getName(), open.getComponent().getClassName());
        SettingMain s = Robolectric.buildActivity(SettingMain.class, open).setup().get();
        click(s, R.string.nabor_shesteren);
        assertEquals(List_Gears.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.string.peredatochnye_chisla);
        assertEquals(List_Diffs.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.string.zakryt);
        assertTrue(s.isFinishing());
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("myset", Context.MODE_PRIVATE);
    }

    private void flags(int... teeth) {
        // The default string with every '1' changed to '0' gives an all-off string of the right
        // length; index teeth − 18 is then switched on for each count.
        char[] flags = new Gears().getDefString().replace('1', '0').toCharArray();
        for (int t : teeth) {
            flags[t - 18] = '1';
        }
        prefs().edit().putString("flags", new String(flags)).commit();
    }

    /** Taps the one shown view that carries the text. */
    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a label that appears twice fails the test instead of
        // clicking the wrong view; the message names the label.
        assertEquals(a.getString(text), 1, found.size());
        found.get(0).performClick();
    }

    /** Touches the list row at the position, as a finger does. */
    private static void tap(ListView lv, int position) {
        // getChildAt counts only visible rows, so the position is shifted by the first visible
        // one.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart make a short tap, not a long press.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock lets the click that the list posts after the touch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static ListView search(MainActivity a, int grad, String modul, int ratio) throws InterruptedException {
        a.np1.setValue(grad);
        EditText et = a.findViewById(R.id.et_modul);
        et.setText(modul);
        // Focusing the field and telling the shadow about it makes the field the current focus, as
        // it would be after typing.
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et);
        ((Spinner) a.findViewById(R.id.spinner_main_diffs)).setSelection(ratio);
        click(a, R.string.podobrat);
        View start = a.findViewById(R.id.button_start);
        // Polls for up to 12000 × 10 ms, about two minutes, sleeping and running queued
        // main-looper work until the start button is shown again, which marks the end of the
        // search.
        for (int i = 0; i < 12000 && start.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        return a.findViewById(R.id.listView);
    }

    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        // The adapter's indices include the header rows, so reading starts after them; a missing
        // adapter gives an empty list.
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount(); i++) {
            rows.add(ad.getItem(i).toString());
        }
        return rows;
    }
}
