/*
 * Drives the home screen under Robolectric against three stored diaries: two in March (one with an
 * empty title, one with emoji markup in its title) and one in January. Each test opens the screen
 * and reads what the expandable list shows. It does this by laying the list out and collecting its
 * child rows as text, so assertions follow the adapter's state after each click or text change.
 * The tests cover month grouping and its pinned header, the user's grouping and icon settings,
 * search, opening a diary, select-all, delete with its automatic backup, and export to text files.
 */
package com.welravio.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welravio.note.entity.NoteBook;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.view.QExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * Kept so tests can compare the ids the screen hands on, or check which diaries remain after a
     * delete.
     */
    private NoteBook march10, march5, january;

    @Before
    public void setUp() throws Exception {
        login();
        app.setLoginUser(null);
        // The diaries are created out of date order, so the expected rows show that the list sorts
        // newest first rather than keeping insertion order. The empty title of march5 is what
        // brings up the placeholder title.
        march10 = note("[s emoji=emoji_e415]三月A", "去公园", "2026-03-10 09:30");
        january = note("一月", "下雪了", "2026-01-20 20:00");
        march5 = note("", "没有标题的一天", "2026-03-05 12:00");
    }

    private HomeActivity open() {
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // runs any work the screen posted, so the list is filled before a test reads it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static QExpandableListView list(HomeActivity home) {
        QExpandableListView listView = home.findViewById(R.id.listView1);
        // Laying out on every call gives child views for the adapter's current contents. A height
        // of 2000 pixels fits every row these tests produce, so no row is left out of rows().
        layout(listView, 480, 2000);
        return listView;
    }

    /** The shown rows: group rows as "title|count", diary rows as their title. */
    private static List<String> rows(HomeActivity home) {
        QExpandableListView listView = list(home);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
            TextView count = row.findViewById(R.id.count_tv);
            rows.add(count == null ? title : title + "|" + count.getText());
        }
        return rows;
    }

    /**
     * A child index matches the flat position (groups and visible diaries counted together) only
     * while the list is scrolled to the top, which holds because no test scrolls it.
     */
    private static View row(HomeActivity home, int flatPosition) {
        return list(home).getChildAt(flatPosition);
    }

    private static String title(HomeActivity home) {
        return ((TopBar) home.findViewById(R.id.topBar1)).getTitleTv().getText().toString();
    }

    @Test
    public void listGroupsDiariesByMonthNewestFirst() throws Exception {
        HomeActivity home = open();
        // Both fields are private to the list, so reflection is the only way to reach the pinned
        // header it draws.
        Field headerField = QExpandableListView.class.getDeclaredField("mHeaderView");
        Field visibleField = QExpandableListView.class.getDeclaredField("mHeaderViewVisible");
        headerField.setAccessible(true);
        visibleField.setAccessible(true);
        View header = (View) headerField.get(home.findViewById(R.id.listView1));
        // the pinned header as the screen's own first layout left it
        assertTrue(header.findViewById(R.id.count_tv).getWidth() > 0);
        // Expected rows: the March group (expanded, count 2) with its diaries newest first and the
        // empty title shown as 无标题, then the January group with count 1, collapsed, so its diary
        // has no row.
        assertEquals(Arrays.asList("2026年03月|2", "[s emoji=emoji_e415]三月A", "无标题", "2026年01月|1"), rows(home));
        QExpandableListView listView = list(home);
        assertTrue(listView.isGroupExpanded(0));
        assertFalse(listView.isGroupExpanded(1));

        View first = row(home, 1);
        CharSequence shown = ((TextView) first.findViewById(R.id.tv_title)).getText();
        // The emoji markup stays in the text but must be covered by exactly one ImageSpan, so that
        // it is drawn as a picture.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        // The group header carries month and year, so the row shows only day and time: the 09:30
        // diary on the 10th gives 10日 09:30.
        assertEquals("10日 09:30", ((TextView) first.findViewById(R.id.date_tv)).getText().toString());
        // Mood and weather icons are shown with the user's settings as they are; the next test
        // turns them off.
        assertEquals(View.VISIBLE, first.findViewById(R.id.mood_iv).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.weather_iv).getVisibility());

        // After layout, the pinned header is visible and mirrors group 0's title and count.
        assertTrue((Boolean) visibleField.get(listView));
        assertEquals("2026年03月", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.count_tv)).getText().toString());
    }

    @Test
    public void listFollowsTheUsersGroupingAndIconSettings() throws Exception {
        // Saved before open() so that the screen reads the changed user when it is created.
        user.setListGroupPattern(app.getString(R.string.head_group_year_pattern));
        user.setDiaryMood(false);
        user.setDiaryWeather(false);
        app.getUserManager().saveUser(user);
        HomeActivity home = open();
        // With the year pattern, all three diaries fall into one group of 3, still newest first.
        assertEquals(Arrays.asList("2026年|3", "[s emoji=emoji_e415]三月A", "无标题", "一月"), rows(home));
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.mood_iv).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.weather_iv).getVisibility());
    }

    @Test
    public void searchKeepsMatchingTitlesOrContentsAndCloseClears() {
        HomeActivity home = open();
        EditText input = home.findViewById(R.id.et_input);
        // setText alone triggers filtering. 一月 matches only the January title, and its group comes
        // back with that diary row shown.
        input.setText("一月");
        assertEquals(Arrays.asList("2026年01月|1", "一月"), rows(home));
        // 公园 appears only in march10's content, so contents are searched as well as titles.
        input.setText("公园");
        assertEquals(Arrays.asList("2026年03月|1", "[s emoji=emoji_e415]三月A"), rows(home));
        home.findViewById(R.id.iv_close).performClick();
        assertEquals("", input.getText().toString());
        // Four rows again: the March group, its two diaries, and the collapsed January group.
        assertEquals(4, rows(home).size());
    }

    @Test
    public void tappingARowOpensThatDiaryWithTheListedIds() {
        HomeActivity home = open();
        ExpandableListView listView = list(home);
        // Flat position 2 is march5, the second diary row under the March group.
        listView.performItemClick(row(home, 2), 2, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), intent.getComponent().getClassName());
        // The array holds every listed diary in display order, including the one in the collapsed
        // January group. The index points at the tapped diary within that array: march5 sits at 1.
        assertArrayEquals(new String[] { march10.getId(), march5.getId(), january.getId() },
                intent.getStringArrayExtra("KEY_NOTOBOOK_IDS"));
        assertEquals(1, intent.getIntExtra("KEY_NOTOBOOK_INDEX", -1));
    }

    @Test
    public void deleteRemovesTheCheckedDiaryAfterAnAutoBackup() throws Exception {
        HomeActivity home = open();
        // bt_right switches to select mode, where the top-bar title counts the checked diaries.
        home.findViewById(R.id.bt_right).performClick();
        View deleteBtn = home.findViewById(R.id.delete_btn);
        assertEquals(home.getString(R.string.selected_items, 0), title(home));
        assertFalse(deleteBtn.isEnabled());

        // Expanding group 1 gives the January diary a row at flat position 4, after the March
        // group, its two diaries and the January group row.
        list(home).expandGroup(1);
        row(home, 4).findViewById(R.id.delete_cb).performClick();
        assertEquals(home.getString(R.string.selected_items, 1), title(home));
        assertTrue(deleteBtn.isEnabled());

        deleteBtn.performClick();
        confirm();
        assertNull(app.getNoteBookManager().findNoteBookById(january.getId()));
        assertNotNull(app.getNoteBookManager().findNoteBookById(march10.getId()));
        // Removing the only January diary also removes its group row.
        assertEquals(Arrays.asList("2026年03月|2", "[s emoji=emoji_e415]三月A", "无标题"), rows(home));
        assertEquals(home.getString(R.string.book_default_title), title(home));
        String[] backups = sdFile(app.getPackageName()
                + app.getString(R.string.backup_database_path)).list();
        // Exactly one file in the backup folder, named with the auto-backup suffix, shows the
        // delete wrote one automatic database backup.
        assertEquals(1, backups.length);
        assertTrue(backups[0].endsWith("_" + app.getString(R.string.auto_backup) + ".db"));
    }

    @Test
    public void selectAllChecksEveryRowAndCancelLeavesSelectMode() {
        HomeActivity home = open();
        home.findViewById(R.id.bt_right).performClick();
        TopBar topBar = home.findViewById(R.id.topBar1);
        // The first child of the top bar's right area acts as select-all. The count of 3 shows
        // that the diary in the collapsed January group is checked too.
        topBar.getRightLL().getChildAt(0).performClick();
        assertEquals(home.getString(R.string.selected_items, 3), title(home));
        home.findViewById(R.id.cancel_btn).performClick();
        assertEquals(home.getString(R.string.book_default_title), title(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.write_ll).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.delete_ll).getVisibility());
    }

    @Test
    public void exportWritesEachCheckedDiaryAsText() throws Exception {
        HomeActivity home = open();
        // bt_left starts export mode, which reuses the checkboxes and the delete button of select
        // mode.
        home.findViewById(R.id.bt_left).performClick();
        row(home, 1).findViewById(R.id.delete_cb).performClick();
        row(home, 2).findViewById(R.id.delete_cb).performClick();
        home.findViewById(R.id.delete_btn).performClick();
        confirm();
        File folder = sdFile(app.getPackageName()
                + app.getString(R.string.export_diary_path));
        String[] names = folder.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(names);
        // Files are named from the titles: the empty title becomes 无标题, and the emoji markup is
        // replaced by ？.
        assertArrayEquals(new String[] { "无标题.txt", "？三月A.txt" }, names);
        assertEquals(home.getString(R.string.handle_success, home.getString(R.string.export)),
                ShadowToast.getTextOfLatestToast());
        // Export leaves the diaries in place, including the unchecked one.
        assertNotNull(app.getNoteBookManager().findNoteBookById(january.getId()));
    }

    @Test
    public void writeAndMoreButtonsOpenTheirScreens() {
        HomeActivity home = open();
        home.findViewById(R.id.bt_write_diary).performClick();
        Intent write = shadowOf(home).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), write.getComponent().getClassName());
        // Unlike tapping a row, the write button sends no id array.
        assertNull(write.getStringArrayExtra("KEY_NOTOBOOK_IDS"));
        home.findViewById(R.id.bt_more).performClick();
        assertEquals(MoreActivity.class.getName(), next(home));
    }
}
