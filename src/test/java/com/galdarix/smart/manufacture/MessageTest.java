/*
 * Opens the 消息 tab after logging in and checks the message group list. It covers the unread
 * badges, what tapping a category opens, and the drop in the badge once a category is read. It
 * also checks that getCategoryDatas picks a different call by the group icon passed in. setUp
 * waits for all nine rows to load, so every test starts from the full list held in groups.
 */
package com.galdarix.smart.manufacture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.CategoryDataEntity;
import com.galdarix.smart.manufacture.http.HttpServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private AppRunner runner;
    private MainActivity main;
    /**
     * This is the RecyclerView inside the swipe refresh layout, not the one on any list screen
     * opened later.
     */
    private RecyclerView groups;

    @Before
    public void setUp() {
        runner = new AppRunner();
        main = runner.loginToMain("zhangwei", "zw123456");
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        groups = main.findViewById(R.id.mSwipeRefreshLayout).findViewById(R.id.mRecyclerView);
        // waitFor polls because the groups load asynchronously. Nine rows are three headers, each
        // followed by its two categories.
        AppRunner.waitFor(() -> groups.getAdapter().getItemCount() == 9);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    // rows: 0 待办, 1 工单审批, 2 设备报修, 3 通知, 4 系统通知, 5 质量预警, 6 已办, 7 工单审批, 8 设备报修

    @Test
    public void groupsShowCategoriesWithUnreadCountsButNotForHandled() {
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.containsAll(List.of("待办", "工单审批", "通知", "系统通知", "2", "已办")));
        // Row 2 has unread messages and shows a badge. Row 5 has none and its badge is hidden.
        assertEquals(View.VISIBLE, AppRunner.row(groups, 2).findViewById(R.id.tvBadge).getVisibility());
        assertEquals(View.GONE, AppRunner.row(groups, 5).findViewById(R.id.tvBadge).getVisibility());
        // 已办 设备报修 has an unread message, yet shows no count
        assertEquals(View.GONE, AppRunner.row(groups, 8).findViewById(R.id.tvBadge).getVisibility());
    }

    @Test
    public void notifyCategoryOpensItsMicroAppWithTheCategory() {
        // A notice category opens its micro-app directly, with no message list between.
        AppRunner.row(groups, 4).performClick();

        List<String> texts = AppRunner.visibleTexts(runner.settle());
        assertTrue(texts.contains("2022021510570000"));
        // The query passes the category as child_name and child_id=21.
        assertTrue(texts.contains("query: child_name=%E7%B3%BB%E7%BB%9F%E9%80%9A%E7%9F%A5&child_id=21"));
    }

    @Test
    public void todoCategoryListsItsMessagesAndTheButtonOpensTheMessagesApplet() {
        // A 待办 category opens a message list whose title is the category name.
        AppRunner.row(groups, 1).performClick();
        Activity list = runner.settle();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        assertEquals("工单审批", list.getTitle().toString());
        List<String> texts = AppRunner.visibleTexts(list);
        assertTrue(texts.containsAll(List.of("工单WO20240301待审批", "计划员王强提交", "待审批", "处理")));
        // The 处理 button on a row opens the messages applet with that row's message id in the
        // query.
        AppRunner.row(rows, 0).findViewById(R.id.tvHandle).performClick();
        texts = AppRunner.visibleTexts(runner.settle());
        assertTrue(texts.contains("2021092309330000"));
        assertTrue(texts.contains("query: message_id=m1101"));
    }

    @Test
    public void readingACategoryLowersTheBadgeAfterRefresh() {
        // Opening the category marks its messages read.
        AppRunner.row(groups, 1).performClick();
        RecyclerView rows = runner.settle().findViewById(R.id.mRecyclerView);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        runner.back();

        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // Switching to another tab and back reloads the counts. The badge falls from 4 (待办 1 + 1,
        // 通知 2) to 3 once one 待办 category is read.
        bar.selectTab(1);
        bar.selectTab(0);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("3"));
        assertFalse(AppRunner.visibleTexts(main).contains("4"));
    }

    @Test
    public void groupIconChoosesTheCall() {
        // The icon passed in picks the call. With the same category id 12, ic_handling and
        // ic_handled return different messages.
        assertEquals(List.of("注塑机3号报修"), subjects(R.drawable.ic_handling, "12"));
        assertEquals(List.of("系统升级通知", "安全生产月活动"), subjects(R.drawable.ic_message, "21"));
        assertEquals(1, subjects(R.drawable.ic_handled, "12").size());
        assertFalse(subjects(R.drawable.ic_handled, "12").equals(subjects(R.drawable.ic_handling, "12")));
    }

    private static List<String> subjects(int icon, String categoryId) {
        // The result is held in an AtomicReference because subscribe may call back off the test
        // thread. waitFor polls until it is set.
        AtomicReference<ApiResult<List<CategoryDataEntity>>> result = new AtomicReference<>();
        HttpServiceManager.getInstance().getCategoryDatas(icon, categoryId).subscribe(result::set);
        AppRunner.waitFor(() -> result.get() != null);
        List<String> subjects = new ArrayList<>();
        for (CategoryDataEntity message : result.get().getData()) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }
}
