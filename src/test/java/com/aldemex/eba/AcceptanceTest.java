/*
 * Acceptance tests for the work-order check screens, each run against the stub server from
 * AppTestBase: the waiting and accepted tabs, a failed load, passing and rejecting through the
 * reason screen, and the read-only view for orders the user may not check. Helpers log in, open
 * the check list, run a search and press buttons; ids turns any list into a comma-joined string of
 * order IDs for comparison.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.CheckOrder.EbaSearchCheckActivity;
import com.aldemex.eba.CheckOrder.EbaWorkorderCheckActivity;
import com.aldemex.eba.CheckOrder.WorkOrderCheckFrgment;
import com.aldemex.eba.MyWorkOrder.WorkOrderCompletedFrgment;
import com.aldemex.eba.MyWorkOrder.WorkOrderDetailActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.acitvity.EbaReasonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AcceptanceTest extends AppTestBase {

    @Test
    public void tabsListWaitingAndAcceptedOrders() throws Exception {
        EbaWorkorderCheckActivity checks = openChecks("wangwu");
        // With the stub data, wangwu's waiting tab holds o-6 and o-12, and the accepted tab holds
        // o-8.
        waitFor(() -> ids(checks, R.id.order_checklist).equals("o-6,o-12"));
        click(checks, R.id.checked);
        waitFor(() -> ids(checks, R.id.order_checklist).equals("o-8"));
        // back and forth quickly: the waiting tab's reply comes last and must not be shown
        answerNewestFirst(() -> {
            click(checks, R.id.nocheck);
            click(checks, R.id.checked);
        });
        // No waitFor is needed: answerNewestFirst returns only after every reply has been handled
        // on the main looper.
        assertEquals("o-8", ids(checks, R.id.order_checklist));
    }

    @Test
    public void failedLoadStopsWaiting() throws Exception {
        EbaMainActivity main = login("wangwu", "123456");
        // Stopped after login so that only the check list's own request fails.
        server.stop();
        click(main, R.id.check_work_order);
        EbaWorkorderCheckActivity checks = next(main, EbaWorkorderCheckActivity.class);
        waitForTip("读取验收工单数据失败！");
        // Besides the tip, the waiting indicators must be hidden and the list shown again.
        assertEquals(View.GONE, checks.findViewById(R.id.waitprogress).getVisibility());
        assertEquals(View.GONE, checks.findViewById(R.id.waittext).getVisibility());
        assertEquals(View.VISIBLE, checks.findViewById(R.id.order_checklist).getVisibility());
    }

    @Test
    public void passAndRejectMoveTheOrderAndRefreshTheList() throws Exception {
        EbaWorkorderCheckActivity checks = openChecks("wangwu");
        waitFor(() -> ids(checks, R.id.order_checklist).equals("o-6,o-12"));
        // Row 0 is o-6, so passing it should leave only o-12 in the waiting list.
        decide(open(checks, R.id.order_checklist, 0), R.id.checkorder, "合格");
        waitForTip("工单验收成功！");
        waitFor(() -> ids(checks, R.id.order_checklist).equals("o-12"));
        // o-12 is now row 0; rejecting it should empty the waiting list.
        decide(open(checks, R.id.order_checklist, 0), R.id.nocheckorder, "门仍异响");
        waitForTip("工单 拒绝验收操作成功！");
        // the refreshed list is empty too: wait until the reload's reply is what the adapter shows
        waitFor(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(checks, "adapter"), "list")
                == ReflectionHelpers.getField(checks, "noChecklist"));
        assertEquals("", ids(checks, R.id.order_checklist));
        // Locked on server.data because the server's threads change it while answering requests.
        synchronized (server.data) {
            assertEquals("5", server.data.order("o-6").State);
            assertEquals("合格", server.data.order("o-6").history.get(4).HandleNote);
            assertEquals("11", server.data.order("o-12").State);
            assertEquals("u-2", server.data.order("o-12").HandleUserID);
        }
    }

    @Test
    public void searchOpensOwnChecksForCheckingAndOthersReadOnly() throws Exception {
        EbaSearchCheckActivity search = search("wangwu");
        // Row 0 is o-6 (waiting) and opens the checking fragment; row 1 is o-8 (accepted) and
        // opens the read-only one.
        assertEquals(WorkOrderCheckFrgment.class, shown(open(search, R.id.searchlist, 0)));
        assertEquals(WorkOrderCompletedFrgment.class, shown(open(search, R.id.searchlist, 1)));
    }

    @Test
    public void nonCheckerCannotPass() throws Exception {
        EbaSearchCheckActivity search = search("zhangsan");
        assertEquals(WorkOrderCompletedFrgment.class, shown(open(search, R.id.searchlist, 0)));
        // The UI offers zhangsan no checking, so the detail screen is started directly with
        // checkstring "checkorder" to see the server refuse the pass.
        Intent intent = new Intent(search, WorkOrderDetailActivity.class).putExtra("checkstring", "checkorder")
                .putExtra("workinfo", (OrderModel) ((ListView) search.findViewById(R.id.searchlist)).getAdapter().getItem(0));
        decide(Robolectric.buildActivity(WorkOrderDetailActivity.class, intent).setup().get(), R.id.checkorder, "合格");
        waitForTip("工单验收失败，请重试！");
        synchronized (server.data) {
            // The order's state is still what it was before the refused pass.
            assertEquals("8", server.data.order("o-6").State);
        }
    }

    private EbaWorkorderCheckActivity openChecks(String user) throws Exception {
        EbaMainActivity main = login(user, "123456");
        click(main, R.id.check_work_order);
        return next(main, EbaWorkorderCheckActivity.class);
    }

    /** Searches handler 张三 in project 翠苑花园 (o-6 waiting, o-8 accepted). */
    private EbaSearchCheckActivity search(String user) throws Exception {
        // Opens the search screen from the check list's title button.
        EbaWorkorderCheckActivity checks = openChecks(user);
        click(checks, R.id.title_functionBtn);
        EbaSearchCheckActivity search = next(checks, EbaSearchCheckActivity.class);
        type(search, R.id.processor_edite, "张三");
        type(search, R.id.project_edit, "翠苑花园");
        click(search, R.id.seartch_btn);
        // The result list only becomes visible once the search reply has arrived.
        waitFor(() -> search.findViewById(R.id.searchlist).getVisibility() == View.VISIBLE);
        assertEquals("o-6,o-8", ids(search, R.id.searchlist));
        return search;
    }

    private static WorkOrderDetailActivity open(Activity list, int id, int position) throws Exception {
        // performItemClick drives the list's click listener, which should start the detail screen.
        shadowOf((ListView) list.findViewById(id)).performItemClick(position);
        return next(list, WorkOrderDetailActivity.class);
    }

    private static Class<?> shown(WorkOrderDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    /** Presses pass or reject, types the note on the reason screen and hands it back. */
    private static void decide(WorkOrderDetailActivity detail, int button, String note) throws Exception {
        click(detail, button);
        EbaReasonActivity reason = next(detail, EbaReasonActivity.class);
        type(reason, R.id.reason, note);
        click(reason, R.id.title_functionBtn);
        // The two screens are built separately, so the reason screen's result code and data are
        // delivered to the detail screen by hand.
        shadowOf(detail).receiveResult(reason.getIntent(), shadowOf(reason).getResultCode(),
                shadowOf(reason).getResultIntent());
    }

    private static String ids(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        StringBuilder sb = new StringBuilder();
        // An empty list yields an empty string, which the reject test compares against.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((OrderModel) list.getAdapter().getItem(i)).getOrderID());
        }
        return sb.toString();
    }
}
