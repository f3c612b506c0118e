/*
 * Tests the workbench and app-list screens after a real login. setUp lands on MainActivity. apps()
 * waits until a list has been filled from the server, names() flattens the adapter's items into
 * labels, and tap() clicks a row by label and returns its item. The tests check the grid layout,
 * app launches and their tracking, a favourite that survives a restart, name search in both modes,
 * and the RFID history with and without a server.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.smart.manufacture.adapter.MicroAppAdapter;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    /**
     * Made fresh for each test in setUp and stopped in tearDown, together with the main screen it
     * logged into.
     */
    private AppRunner runner;
    private MainActivity main;

    @Before
    public void setUp() {
        runner = new AppRunner();
        main = runner.loginToMain("zhangwei", "zw123456");
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** The workbench list of the activity, once the server has answered. */
    private static RecyclerView apps(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Either condition counts as the server's answer having arrived: the all_apps header label
        // among the items, or more than three items.
        AppRunner.waitFor(() -> names(list).contains(activity.getString(R.string.all_apps)) || list.getAdapter().getItemCount() > 3);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (MicroListViewItem item : ((MicroAppAdapter) list.getAdapter()).getmData()) {
            // Banner items carry no name of their own, so they appear as "banner" in the flattened
            // list.
            names.add(item.isBanner() ? "banner" : item.getName());
        }
        return names;
    }

    private static MicroListViewItem tap(RecyclerView list, String name) {
        // lastIndexOf is used because a name can appear twice, once among the favourites and once
        // under its module. In the expected list, the app at index 2 is listed again at index 8,
        // and the last copy is the one tapped.
        int position = names(list).lastIndexOf(name);
        AppRunner.row(list, position).performClick();
        // The item is read after the click at the position found before it, so the list must not
        // reorder in between.
        return ((MicroAppAdapter) list.getAdapter()).getmData().get(position);
    }

    @Test
    public void workbenchShowsBannerFavouritesAddCellAndModulesFiveToARow() {
        RecyclerView list = apps(main);

        // The first nine labels are the banner, the favourites header, three favourites, the add
        // cell, the all-apps header, a module header and that module's first app.
        assertEquals(List.of("banner", "我的常用", "生产报工", "RFID绑定", "扫码入库", "添加", "全部应用", "生产管理", "生产报工"),
                names(list).subList(0, 9));
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Five spans: an app cell (position 2) takes one span and a header (position 7) takes all
        // five, so headers sit alone on a row and apps go five to a row.
        assertEquals(5, grid.getSpanCount());
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(5, grid.getSpanSizeLookup().getSpanSize(7));
    }

    @Test
    public void appsOpenTheirScreensAndAreTracked() {
        RecyclerView list = apps(main);

        // First a native screen, then an app whose opened screen shows its own app id. Both opens
        // are tracked, and the second tracked record's appletId is that app's id.
        tap(list, "RFID绑定");
        assertTrue(runner.settle() instanceof ScanNFCActivity);
        runner.back();
        MicroListViewItem item = tap(list, "工单查询");

        Activity app = runner.settle();
        assertTrue(AppRunner.visibleTexts(app).contains(item.getAppId()));
        // Tracking reaches the server asynchronously, so the test waits for two records before
        // reading index 1.
        AppRunner.waitFor(() -> runner.server.tracked().size() == 2);
        assertEquals(item.getAppId(), runner.server.tracked().get(1).get("appletId").getAsString());
    }

    @Test
    public void addedFavouriteShowsOnTheWorkbenchAndStaysAfterARestart() {
        tap(apps(main), "添加");
        Activity edit = runner.settle();
        assertTrue(edit instanceof EditAppListActivity);
        // The edit list is ready once it shows an added section and no all-apps header.
        RecyclerView editList = apps(edit);
        AppRunner.waitFor(() -> names(editList).contains("已添加") && !names(editList).contains("全部应用"));

        // In edit mode a tap adds the app: it moves into the added section ahead of the first
        // module header, and a success toast is shown.
        tap(editList, "工单查询");
        AppRunner.waitFor(() -> names(editList).indexOf("工单查询") < names(editList).indexOf("生产管理"));
        assertEquals(edit.getString(R.string.add_app_success), ShadowToast.getTextOfLatestToast());
        runner.back();
        // Back on the main screen, the new favourite sits before the add cell. After restart, the
        // fresh main screen shows it in the same place, so the change is kept across runs.
        RecyclerView list = apps(main);
        AppRunner.waitFor(() -> names(list).indexOf("工单查询") < names(list).indexOf("添加"));

        runner.restart();
        RecyclerView restarted = apps(runner.toMain());
        assertTrue(names(restarted).indexOf("工单查询") < names(restarted).indexOf("添加"));
    }

    @Test
    public void searchMatchesAppNamesOnlyAndOpensTheApp() {
        // Only waits for the list to load before the search is opened.
        apps(main);
        main.findViewById(R.id.rightImage).performClick();
        Activity search = runner.settle();
        EditText etSearch = search.findViewById(R.id.etSearch);
        RecyclerView results = search.findViewById(R.id.mRecyclerView);

        // Search matches app names only. A word found only in a module name gives no rows and
        // shows llEmpty, while one found in three app names gives three rows and hides it.
        etSearch.setText("管理");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.llEmpty).getVisibility());
        etSearch.setText("扫码");
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.llEmpty).getVisibility());

        // Tapping the third result opens H5ContainerActivity.
        AppRunner.row(results, 2).performClick();
        assertTrue(runner.settle() instanceof H5ContainerActivity);
    }

    @Test
    public void searchInEditModeAddsAndRemovesFavourites() {
        // Search opened from edit mode gives each result an action button that toggles between add
        // and remove. Each press waits for the server's reply, after which the toast and the
        // button's text both change.
        tap(apps(main), "添加");
        Activity edit = runner.settle();
        apps(edit);
        edit.findViewById(R.id.rightImage).performClick();
        Activity search = runner.settle();
        ((EditText) search.findViewById(R.id.etSearch)).setText("扫码出库");
        RecyclerView results = search.findViewById(R.id.mRecyclerView);

        assertEquals(search.getString(R.string.add), action(results).getText().toString());
        action(results).performClick();
        AppRunner.waitFor(AppRunner::replied);
        assertEquals(search.getString(R.string.add_app_success), ShadowToast.getTextOfLatestToast());
        assertEquals(search.getString(R.string.remove), action(results).getText().toString());
        action(results).performClick();
        AppRunner.waitFor(AppRunner::replied);
        assertEquals(search.getString(R.string.remove_app_success), ShadowToast.getTextOfLatestToast());
        assertEquals(search.getString(R.string.add), action(results).getText().toString());
    }

    private static TextView action(RecyclerView results) {
        // With a single matching app, row 0 holds the searched app and tvAction is its add/remove
        // button.
        return AppRunner.row(results, 0).findViewById(R.id.tvAction);
    }

    @Test
    public void rfidHistoryListsTheUsersBindingsOrTellsTheFailure() {
        RecyclerView list = apps(main);
        tap(list, "RFID绑定");
        Activity scan = runner.settle();
        scan.findViewById(R.id.flHistory).performClick();
        Activity history = runner.settle();
        RecyclerView rows = history.findViewById(R.id.mRecyclerView);
        // History loads asynchronously. Once rows appear there must be exactly two, and the
        // logged-in user's name shows among the texts.
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(AppRunner.visibleTexts(history).contains("zhangwei"));
        runner.back();

        // With the server stopped, opening history again shows a toast with the failure prefix and
        // leaves the list empty.
        runner.server.stop();
        scan.findViewById(R.id.flHistory).performClick();
        RecyclerView failed = runner.settle().findViewById(R.id.mRecyclerView);
        AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取绑定历史失败："));
        assertEquals(0, failed.getAdapter().getItemCount());
    }
}
