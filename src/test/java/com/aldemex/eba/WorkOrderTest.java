/*
 * Exercises the work-order list and detail screens against the test server: per-tab lists, unread
 * marks, the detail's history and photo, and every state change. openOrders stores the main and
 * list screens in fields that tab, open and ids read, so each test calls it first. Actions follow
 * one pattern: press a button, fill the reason or transfer screen, pass its result back with
 * returnResult, press the dialog's first button in confirm, then wait for the server reply. Server
 * orders are read and changed under the lock on server.data, since the server thread writes them.
 * states() lists each history entry's state, so a whole lifecycle is checked in one string.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.MyWorkOrder.MyWorkorderActivity;
import com.aldemex.eba.MyWorkOrder.WorkOrderDetailActivity;
import com.aldemex.eba.MyWorkOrder.WorkOrderRewardActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.ebaserver.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class WorkOrderTest extends AppTestBase {

    private EbaMainActivity main;
    private MyWorkorderActivity orders;
    /**
     * Holds the dialog confirm last pressed, so the next confirm waits for a new dialog instead of
     * pressing the old one again.
     */
    private Dialog lastDialog;

    @Test
    public void tabsListOwnOrdersNewestFirstAndOpeningClearsUnreadMark() throws Exception {
        openOrders();
        assertEquals("o-1,o-2", ids());
        ListView list = (ListView) orders.findViewById(R.id.worklist);
        shadowOf(list).populateItems();
        // populateItems builds the row views so their unread markers can be read; only the first
        // order is unread.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.isview_red).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.isview_red).getVisibility());
        tab(R.id.completeing, "o-3,o-4,o-5,o-9");
        tab(R.id.completed, "o-6,o-7,o-8");
        open(R.id.hold, "o-1,o-2", 0);
        // Opening the order marks it viewed on the server, where the flag is the string "true".
        waitFor(() -> order("o-1").IsVeiw.equals("true"));
        // switching tabs quickly: the processing tab's reply comes last and must not be shown
        answerNewestFirst(() -> {
            click(orders, R.id.completeing);
            click(orders, R.id.completed);
        });
        assertEquals("o-6,o-7,o-8", ids());
        // a second visit lists through its own screen, not the first one's
        orders.finish();
        click(main, R.id.my_work_order);
        MyWorkorderActivity again = next(main, MyWorkorderActivity.class);
        assertSame(again, ReflectionHelpers.getField(((ListView) again.findViewById(R.id.worklist)).getAdapter(), "thisActivity"));
    }

    @Test
    public void detailShowsStateScreenHistoryAndPhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20x20 PNG is served at the photo path set on o-3, so the detail screen can download
        // and show it.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        synchronized (server.data) {
            server.data.files.put("image/p.jpg", png.toByteArray());
            server.data.order("o-3").NoRepairPhoto = "/image/p.jpg";
        }
        openOrders();
        WorkOrderDetailActivity detail = open(R.id.completeing, "o-3,o-4,o-5,o-9", 0);
        assertEquals("翠苑花园", text(detail.getWindow().getDecorView(), R.id.projecttext));
        assertEquals("运行异响", text(detail.getWindow().getDecorView(), R.id.faultdectext));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.title_functionBtn).getVisibility());
        ListView history = (ListView) detail.findViewById(R.id.orderhistory_list);
        waitFor(() -> history.getAdapter().getCount() == 3);
        shadowOf(history).populateItems();
        // The first history entry is the dispatch state, and the third is the processing step by
        // the assigned user.
        assertEquals("(派发)", text(history.getChildAt(0), R.id.statetext));
        assertEquals("张三", text(history.getChildAt(2), R.id.nametext));
        assertEquals("(处理中)", text(history.getChildAt(2), R.id.statetext));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.fault_pic)).getDrawable() != null);
        click(detail, R.id.fault_pic); // the photo cannot be stored here: nothing opens, nothing breaks
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void acceptStartHangUpUnhangAndCompleteMoveTheOrderOn() throws Exception {
        openOrders();
        WorkOrderDetailActivity detail = open(R.id.hold, "o-1,o-2", 0);
        // Accept moves the order to 3, start to 4, hang-up to 6 (hiding the finish button),
        // release to 7, and finish to 8.
        click(detail, R.id.receiveorder);
        confirm();
        waitForView(detail, R.id.startorder);
        assertEquals("3", order("o-1").State);
        click(detail, R.id.startorder);
        confirm();
        waitForView(detail, R.id.holdonorder);
        assertEquals("4", order("o-1").State);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.title_functionBtn).getVisibility());
        click(detail, R.id.holdonorder);
        reason(detail, "等配件");
        confirm();
        waitForView(detail, R.id.unholdonorder);
        assertEquals("6", order("o-1").State);
        assertEquals(View.GONE, detail.findViewById(R.id.title_functionBtn).getVisibility());
        click(detail, R.id.unholdonorder);
        reason(detail, "配件到了");
        confirm();
        waitForView(detail, R.id.holdonorder);
        assertEquals("7", order("o-1").State);
        click(detail, R.id.title_functionBtn);
        reason(detail, "修好了");
        waitFor(detail::isFinishing);
        Data.Order o = order("o-1");
        assertEquals("8", o.State);
        // Each action adds one history entry after the dispatch entry, so the hang-up note is at
        // index 3 and the finish note at index 5.
        assertEquals("1,3,4,6,7,8", states(o));
        assertEquals("等配件", o.history.get(3).HandleNote);
        assertEquals("修好了", o.history.get(5).HandleNote);
        // The finished order joins the completed tab.
        tab(R.id.completed, "o-1,o-6,o-7,o-8");
    }

    @Test
    public void refundClosesTheOrderAndTransferHandsItOver() throws Exception {
        openOrders();
        WorkOrderDetailActivity detail = open(R.id.hold, "o-1,o-2", 1);
        // A refund from the start screen sets state 2 and clears the handler, and the screen
        // closes.
        refund(detail, R.id.startcancelorder, "不在片区");
        assertEquals("2", order("o-2").State);
        assertEquals("", order("o-2").HandleUserID);
        assertEquals("不在片区", order("o-2").history.get(2).HandleNote);

        // The refunded order has left the pending tab, so only o-1 remains at row 0.
        detail = open(R.id.hold, "o-1", 0);
        transfer(detail, "王五更近");
        waitFor(detail::isFinishing);
        Data.Order o = order("o-1");
        assertEquals("u-3", o.HandleUserID);
        // A transfer adds one entry with state 12 and hands the order to the second user, so the
        // pending tab ends up empty.
        assertEquals("1,12", states(o));
        assertEquals("王五更近", o.history.get(1).HandleNote);
        tab(R.id.completeing, "o-3,o-4,o-5,o-9");
        tab(R.id.hold, "");
    }

    @Test
    public void refusedActionTipsAndKeepsOrderAndEmptyNoteIsSent() throws Exception {
        openOrders();
        WorkOrderDetailActivity detail = open(R.id.hold, "o-1,o-2", 0);
        synchronized (server.data) {
            // The server state is changed behind the screen, so the accept is refused: state and
            // history stay put, the accept button remains and the screen stays open.
            server.data.order("o-1").State = "3";
        }
        click(detail, R.id.receiveorder);
        confirm();
        waitForTip("接单失败！");
        assertEquals("3", order("o-1").State);
        assertEquals("1", states(order("o-1")));
        assertNotNull(detail.findViewById(R.id.receiveorder));
        assertFalse(detail.isFinishing());

        detail = open(R.id.completeing, "o-3,o-4,o-5,o-9", 0);
        click(detail, R.id.holdonorder);
        // An empty note is still sent and stored as an empty history note.
        reason(detail, "");
        confirm();
        waitForView(detail, R.id.unholdonorder);
        assertEquals("6", order("o-3").State);
        assertEquals("", order("o-3").history.get(3).HandleNote);
    }

    @Test
    public void eachStateScreenRefundsAndOnlyAssigneeInFittingStateMayAct() throws Exception {
        openOrders();
        // Each refund uses the refund button of a different state screen, and each refunded order
        // drops out of the next expected list.
        refund(open(R.id.hold, "o-1,o-2", 0), R.id.cancelorder, "r1");
        refund(open(R.id.completeing, "o-3,o-4,o-5,o-9", 2), R.id.holdcancelorder, "r7");
        refund(open(R.id.completeing, "o-3,o-4,o-9", 1), R.id.unholdcancelorder, "r6");
        assertEquals("2,2,2", order("o-1").State + "," + order("o-5").State + "," + order("o-4").State);

        WorkOrderDetailActivity detail = open(R.id.completeing, "o-3,o-9", 0);
        synchronized (server.data) {
            // The order is reassigned to another user, so finishing is refused and the state stays
            // 4.
            server.data.order("o-3").HandleUserID = "u-2";
        }
        click(detail, R.id.title_functionBtn);
        reason(detail, "修好了");
        waitForTip("完成操作失败！");
        assertEquals("4", order("o-3").State);
        detail = open(R.id.hold, "o-2", 0);
        synchronized (server.data) {
            // In state 4 the order may not be transferred, so the handler stays the same.
            server.data.order("o-2").State = "4";
        }
        transfer(detail, "x");
        waitForTip("转单失败！");
        assertEquals("u-1", order("o-2").HandleUserID);
    }

    private void openOrders() throws Exception {
        main = login("zhangsan", "123456");
        click(main, R.id.my_work_order);
        orders = next(main, MyWorkorderActivity.class);
        // The list loads asynchronously; a non-empty list means the first reply has arrived.
        waitFor(() -> !ids().isEmpty());
    }

    private void tab(int id, String expected) throws Exception {
        click(orders, id);
        // Polls until the tab shows exactly the expected ids, which also waits out the reply for
        // the newly chosen tab.
        waitFor(() -> ids().equals(expected));
    }

    /** Shows a tab and opens its order at the given row. */
    private WorkOrderDetailActivity open(int tab, String expected, int row) throws Exception {
        tab(tab, expected);
        ListView list = (ListView) orders.findViewById(R.id.worklist);
        // Rows must exist as views before performItemClick can click one.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        return next(orders, WorkOrderDetailActivity.class);
    }

    /** The order ids the list shows, in order. */
    private String ids() {
        ListView list = (ListView) orders.findViewById(R.id.worklist);
        StringBuilder sb = new StringBuilder();
        // Reads the adapter, not the row views, so rows off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((OrderModel) list.getAdapter().getItem(i)).getOrderID());
        }
        return sb.toString();
    }

    /** Types a note into the reason screen the detail screen opened and hands its result back. */
    private void reason(WorkOrderDetailActivity detail, String note) throws Exception {
        EbaReasonActivity r = next(detail, EbaReasonActivity.class);
        type(r, R.id.reason, note);
        click(r, R.id.title_functionBtn);
        returnResult(detail, r);
    }

    private void refund(WorkOrderDetailActivity detail, int button, String note) throws Exception {
        click(detail, button);
        reason(detail, note);
        confirm();
        waitFor(detail::isFinishing);
    }

    /** Picks the second user of the transfer screen and confirms the hand-over. */
    private void transfer(WorkOrderDetailActivity detail, String note) throws Exception {
        click(detail, R.id.workorder_rewardto);
        WorkOrderRewardActivity reward = next(detail, WorkOrderRewardActivity.class);
        Spinner users = (Spinner) reward.findViewById(R.id.userlist);
        // Users load from the server; the test waits for both before choosing the second one.
        waitFor(() -> users.getAdapter().getCount() == 2);
        users.setSelection(1);
        type(reward, R.id.reason, note);
        click(reward, R.id.title_functionBtn);
        returnResult(detail, reward);
        confirm();
    }

    private static void returnResult(Activity detail, Activity from) {
        // The started screen must already have set its result and finished. receiveResult then
        // delivers that result to the detail screen's onActivityResult, matched by the intent that
        // started it.
        assertTrue(from.isFinishing());
        shadowOf(detail).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Presses the first button of the bottom dialog that is shown next. */
    private void confirm() throws Exception {
        // Waits for a dialog that differs from the last one pressed and is showing, so a
        // still-open previous dialog is never pressed twice.
        waitFor(() -> ShadowDialog.getLatestDialog() != lastDialog && ShadowDialog.getLatestDialog().isShowing());
        lastDialog = ShadowDialog.getLatestDialog();
        lastDialog.findViewById(R.id.firstbutton).performClick();
        // The dialog closes when its button handler runs, which marks the step as handled before
        // the caller waits for the reply.
        waitFor(() -> !lastDialog.isShowing());
    }

    private static void waitForView(final Activity a, final int id) throws Exception {
        // Each state has its own layout; the next state's button appearing shows that the reply
        // was applied.
        waitFor(() -> a.findViewById(id) != null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Data.Order order(String id) {
        // The order is looked up under the same lock the server thread uses.
        synchronized (server.data) {
            return server.data.order(id);
        }
    }

    /**
     * Joins each history entry's state in order, for example "1,3,4,6,7,8"; an order with no
     * history gives an empty string.
     */
    private static String states(Data.Order o) {
        StringBuilder sb = new StringBuilder();
        for (Data.History h : o.history) {
            sb.append(sb.length() > 0 ? "," : "").append(h.State);
        }
        return sb.toString();
    }
}
