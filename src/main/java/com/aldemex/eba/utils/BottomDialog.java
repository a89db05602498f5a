/*
 * Builds a confirmation panel that rises from the bottom of the screen for one work-order action,
 * chosen by an integer type, and sends that action to the server when the user confirms it. A
 * constructor stores the inflated layout, a context, the type and the one callback interface that
 * matches the calling screen. showDialogFromBottom then looks up the panel's widgets, lets one
 * Req_ method set texts, backgrounds and click handlers, and shows an AlertDialog pinned to the
 * bottom. The confirm button builds a JSON body from values held by EbaApplication and calls
 * loadInterfaceDate, whose listener reports the outcome to the stored callback. The type values 1
 * to 9 pair each request with its callback branch, so the type passed in must suit the constructor
 * used.
 */
package com.aldemex.eba.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.ReceiveAction;
import com.aldemex.eba.Action.ReceiveResult;
import com.aldemex.eba.MyWorkOrder.WorkOrderHoldFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderRceiveFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderRewardActivity;
import com.aldemex.eba.MyWorkOrder.WorkOrderStartFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderUnHoldFragment;
import com.aldemex.eba.R;
import com.aldemex.eba.application.EbaApplication;

import org.json.JSONException;
import org.json.JSONObject;

/* 对于从底部弹出的dialog进行统一处理, 来确定message以及button的执行操作*/
public class BottomDialog {
    /**
     * The caller's layout; it becomes the dialog's content view and is the source of every widget
     * lookup.
     */
    private View resourceView ;
    private View dialogView;
    /**
     * Passed to ReceiveAction each time a request is built.
     */
    private Context mcontext;
    /**
     * Each constructor sets at most one of these five callback fields and leaves the rest null,
     * and onError depends on that to notify only the caller's interface.
     */
    private WorkOrderRceiveFragment.ReceiveCallbacks mreceiveCallbacks;
    private WorkOrderHoldFragment.HoldCallbacks mholdCallbacks;
    private WorkOrderStartFragment.StartCallbacks mstartCallbacks;
    private WorkOrderUnHoldFragment.UnHoldCallbacks munholdCallbacks;
    private WorkOrderRewardActivity.WorkOrderReward_Callbacks m_RewardToCallbacks;

    /**
     * Selects both the panel content in showDialogFromBottom and the default for the callback
     * branch: 1 accept, 3 start, 5 hold, 7 unhold, 9 transfer, while 2, 4, 6 and 8 are rejects
     * from the receive, start, hold and unhold screens. Any other value leaves the texts and
     * buttons as the layout defines them.
     */
    private int mtype;

    /**
     * These widget fields stay null until showDialogFromBottom looks them up, and every Req_
     * method dereferences them, so that lookup must come first.
     */
    private RelativeLayout bottomalert;
    private TextView issuretext;
    private TextView warningText;
    private Button firstButton;
    private Button secondButton;

    /**
     * Only assigned when EbaApplication reports a current activity, and cancelDialog dereferences
     * it.
     */
    private AlertDialog dialog;


    //用于receive界面
    public BottomDialog(View resourceview, Context context, int type, WorkOrderRceiveFragment.ReceiveCallbacks receiveCallbacks) {
        this.resourceView = resourceview;
        this.mcontext = context;
        this.mtype = type;
        this.mreceiveCallbacks = receiveCallbacks;
        this.mholdCallbacks = null;
        this.mstartCallbacks = null;
        this.munholdCallbacks = null;
    }

    //用于hold界面
    public BottomDialog(View resourceview, Context context, int type, WorkOrderHoldFragment.HoldCallbacks holdCallbacks) {
        this.resourceView = resourceview;
        this.mcontext = context;
        this.mtype = type;
        this.mholdCallbacks = holdCallbacks;
        this.mreceiveCallbacks = null;
        this.mstartCallbacks = null;
        this.munholdCallbacks = null;
    }

    //用于start界面
    public BottomDialog(View resourceview, Context context, int type, WorkOrderStartFragment.StartCallbacks startcallbacks) {
        this.resourceView = resourceview;
        this.mcontext = context;
        this.mtype = type;
        this.mstartCallbacks = startcallbacks;
        this.mreceiveCallbacks = null;
        this.mholdCallbacks = null;
        this.munholdCallbacks = null;
    }

    //用于unhold界面
    public BottomDialog(View resourceview, Context context, int type, WorkOrderUnHoldFragment.UnHoldCallbacks unholdcallbacks) {
        this.resourceView = resourceview;
        this.mcontext = context;
        this.mtype = type;
        this.munholdCallbacks = unholdcallbacks;
        this.mreceiveCallbacks = null;
        this.mholdCallbacks = null;
        this.mstartCallbacks = null;
    }

    //用于reward界面
    public BottomDialog(View resourceview, Context context, int type, WorkOrderRewardActivity.WorkOrderReward_Callbacks rewardcallbacks) {
        this.resourceView = resourceview;
        this.mcontext = context;
        this.mtype = type;

        this.munholdCallbacks = null;
        this.mreceiveCallbacks = null;
        this.mholdCallbacks = null;
        this.mstartCallbacks = null;
        this.m_RewardToCallbacks = rewardcallbacks;
    }


    //用于处理接单dialog点击处理
    private void Req_AccepteOrder() {

        // An alpha of 80 out of 255 leaves the panel background about 31 percent opaque.
        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认接单吗？");
        this.warningText.setText("确认接单之后可以开始工单记录。");
        this.firstButton.setText("接单");
        this.firstButton.setBackgroundResource(R.drawable.nomalbutton);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "baf09c0e3aa644c5878e4155a0a5bed5";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "AcceptWorkOrder";

                // A JSONException from put is only printed, and the request still goes out with
                // whatever keys were added before it.
                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", "");
                    p.put("Reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                // Type 1 sends the reply to the accept branch of onSucceed, which calls
                // hasReceive.
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, 1);

            }
        });

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();

            }
        });
    }

    //用于处理退单Dialog点击处理
    private void Req_RejectOrder(final int callbackIndex) {

        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认退单吗？");
        this.warningText.setText("确认退单之后可以开始工单记录。");
        this.firstButton.setText("退单");
        // Unlike every other action, the confirm button here uses the cancelbutton background.
        this.firstButton.setBackgroundResource(R.drawable.cancelbutton);

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();

            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "baf09c0e3aa644c5878e4155a0a5bed5";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "RefundWorkOrder";

                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", "");
                    // For a reject, the handler note from EbaApplication goes into Reason and
                    // HandleNote is left empty; hold and unhold do the reverse.
                    p.put("Reason", EbaApplication.getInstance().getHandlerNote());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, callbackIndex);
            }
        });
    }

    //用于处理开始Dialog点击处理
    private void Req_StartOrder() {

        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认开始吗？");
        this.warningText.setText("确认开始之后可以开始工单记录。");
        this.firstButton.setText("开始");
        this.firstButton.setBackgroundResource(R.drawable.nomalbutton);

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "baf09c0e3aa644c5878e4155a0a5bed5";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "ProcessWorkOrder";

                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", "");
                    p.put("Reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                // 3 matches the start branch of onSucceed.
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, 3);

            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();

            }
        });
    }

    //用于处理挂起Dialog点击处理
    private void Req_HoldOrder() {

        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认挂起吗？");
        this.warningText.setText("确认挂起之后可以开始工单记录。");
        this.firstButton.setText("挂起");
        this.firstButton.setBackgroundResource(R.drawable.nomalbutton);

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();

            }
        });
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "baf09c0e3aa644c5878e4155a0a5bed5";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "HangUpWorkOrder";

                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", EbaApplication.getInstance().getHandlerNote());
                    p.put("Reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                // 5 matches the hold branch of onSucceed.
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, 5);

            }
        });
    }

    //用于处理取消挂起Dialog点击处理
    private void Req_ContinueOrder() {
        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认取消挂起吗？");
        this.warningText.setText("确认取消挂起之后可以开始工单记录。");
        this.firstButton.setText("取消挂起");
        this.firstButton.setBackgroundResource(R.drawable.nomalbutton);

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "baf09c0e3aa644c5878e4155a0a5bed5";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "UnLockHangWorkOrder";

                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", EbaApplication.getInstance().getHandlerNote());
                    p.put("Reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                // 7 matches the unhold branch of onSucceed.
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, 7);

            }
        });
    }

    //用于处理转单Dialog点击处理
    private void Req_RewardOrder() {

        bottomalert.getBackground().setAlpha(80);
        this.issuretext.setText("确认转单吗？");
        this.warningText.setText("");
        this.firstButton.setText("转单");
        this.firstButton.setBackgroundResource(R.drawable.nomalbutton);

        this.secondButton.setText("取消");
        this.secondButton.setBackgroundResource(R.drawable.nomalbutton);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelDialog();

            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //数据传到接口
                String tokenid = EbaApplication.getInstance().getMtokenID();
                String msgid = "3e7db575a9a9490daba4ab1bc712e2a4";
                String msgtime = "0001-01-01T00:00:00";
                String msgCode = "TransferOrder";

                JSONObject p = new JSONObject();
                try {
                    p.put("OrderID", EbaApplication.getInstance().getMorderID());
                    p.put("HandleUserID", EbaApplication.getInstance().getMuserID());
                    p.put("HandleNote", "");
                    // The target user must already be stored in EbaApplication before confirm is
                    // pressed, since it is read only at click time.
                    p.put("AllotUserID", EbaApplication.getInstance().getRewardToUserID());
                    p.put("Reason", EbaApplication.getInstance().getHandlerNote());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = p.toString();
                String language = "zh-CN";
                loadInterfaceDate(tokenid, msgid, msgtime, msgCode, jsonData, language, 9);

            }
        });
    }


    //展示BottomDialog
    public void showDialogFromBottom() {
        dialogView = resourceView;
        bottomalert = (RelativeLayout) resourceView.findViewById(R.id.bottomalert);
        //确认文本
        issuretext = (TextView) resourceView.findViewById(R.id.issuretext);
        //warning文本
        warningText = (TextView) resourceView.findViewById(R.id.warning);
        //第一个按钮
        firstButton = (Button) resourceView.findViewById(R.id.firstbutton);
        //第二个按钮
        secondButton = (Button) resourceView.findViewById(R.id.secondbutton);

        // The widgets belong to resourceView, so setting them before the dialog exists is enough;
        // the dialog then displays that same view.
        switch (mtype) {
            //接单event
            case 1:
                Req_AccepteOrder();

                break;
            //接单退单
            case 2:
                Req_RejectOrder(2);

                break;
            //开始event
            case 3:
                Req_StartOrder();

                break;
            //开始退单
            case 4:
                Req_RejectOrder(4);

                break;
            //挂起event
            case 5:
                Req_HoldOrder();

                break;
            //挂起退单
            case 6:
                Req_RejectOrder(6);

                break;
            //取消挂起event
            case 7:
                Req_ContinueOrder();

                break;
            //取消挂起退单
            case 8:
                Req_RejectOrder(8);

                break;
            //转单event
            case 9:
                Req_RewardOrder();

                break;
            default:
                break;
        }

        // AlertDialog.Builder needs an activity context for the dialog window, which is why the
        // stored mcontext is not used here.
        if (null != EbaApplication.getInstance().getActivity()) {
            //getActivity()返回当前的Activity
            dialog = new AlertDialog.Builder(EbaApplication.getInstance().getActivity())
                    .setView(dialogView)
                    .create();

            dialog.show();

            // The window is adjusted after show(): MATCH_PARENT width and WRAP_CONTENT height make
            // it span the screen and be only as tall as the panel, anchored to the bottom and
            // animated with mystyle.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            Window window = dialog.getWindow();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);// 显示在底部
            window.setWindowAnimations(R.style.mystyle);// 添加动画
        }
    }


    /**
     * Closes the dialog with cancel(). Every cancel button and every onSucceed branch calls it, so
     * it relies on showDialogFromBottom having created dialog.
     */
    public void cancelDialog() {
        dialog.cancel();
    }

    //加载接口信息
    public void loadInterfaceDate(String tokenid, String msgid, String msgtime, String msgCode, String jsonData, String language, final int type) {
        ReceiveAction action = new ReceiveAction("Custom", mcontext);
        action.setTokenID(tokenid);
        action.setMsgID(msgid);
        action.setMsgTime(msgtime);
        action.setMsgCode(msgCode);
        action.setJsonData(jsonData);
        action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication.getInstance().getMinor(),
                EbaApplication.getInstance().getBuild(), EbaApplication.getInstance().getRevision(),
                EbaApplication.getInstance().getMajorRevision(), EbaApplication.getInstance().getMinorRevision());

        action.setLanguage(language);
        action.setActionListener(new SoapAction.ActionListener<ReceiveResult>() {
            @Override
            public void onSucceed(ReceiveResult result) {

                // jsondata is parsed with Boolean.valueOf, which gives true only for the text
                // "true" in any letter case; null or any other text counts as failure, so "True"
                // means success but "1" does not.
                Boolean booleanResult = false;
                if (null != result.jsondata)
                    booleanResult = Boolean.valueOf(result.jsondata);

                // Each branch reports the outcome to its screen's callback and then closes the
                // dialog in both cases. A type outside 1 to 9 matches no branch, and the dialog
                // stays open.
                switch (type) {
                    //接单
                    case 1:
                        if (booleanResult) {

                            // Needs mreceiveCallbacks, which only the receive constructor sets, so
                            // type 1 must come from that constructor.
                            mreceiveCallbacks.hasReceive(true);
                            cancelDialog();
                        } else {
                            mreceiveCallbacks.hasReceive(false);
                            cancelDialog();
                        }
                        break;

                    //退单
                    case 2:
                        if (booleanResult) {

                            mreceiveCallbacks.hascancel(true);
                            cancelDialog();
                        } else {
                            mreceiveCallbacks.hascancel(false);
                            cancelDialog();
                        }
                        break;

                    //开始
                    case 3:
                        if (booleanResult) {

                            // Needs mstartCallbacks, which only the start constructor sets.
                            mstartCallbacks.hasStart(true);
                            cancelDialog();
                        } else {
                            mstartCallbacks.hasStart(false);
                            cancelDialog();
                        }
                        break;

                    //开始退单
                    case 4:
                        if (booleanResult) {

                            // The start screen's reject reports through hasStartCancel, not
                            // hasStart.
                            mstartCallbacks.hasStartCancel(true);
                            cancelDialog();
                        } else {
                            mstartCallbacks.hasStartCancel(false);
                            cancelDialog();
                        }
                        break;

                    //挂起
                    case 5:
                        if (booleanResult) {

                            // Needs mholdCallbacks, which only the hold constructor sets.
                            mholdCallbacks.hasHold(true);
                            cancelDialog();
                        } else {
                            mholdCallbacks.hasHold(false);
                            cancelDialog();
                        }
                        break;

                    //挂起取消
                    case 6:
                        if (booleanResult) {

                            // A reject from the hold screen reports through hasHoldcancel.
                            mholdCallbacks.hasHoldcancel(true);
                            cancelDialog();
                        } else {
                            mholdCallbacks.hasHoldcancel(false);
                            cancelDialog();
                        }
                        break;

                    //取消挂起
                    case 7:
                        if (booleanResult) {

                            // Needs munholdCallbacks, which only the unhold constructor sets.
                            munholdCallbacks.hasunHold(true);
                            cancelDialog();
                        } else {
                            munholdCallbacks.hasunHold(false);
                            cancelDialog();
                        }
                        break;

                    //取消挂起退单
                    case 8:
                        if (booleanResult) {

                            // A reject from the unhold screen reports through hasunHoldCancel.
                            munholdCallbacks.hasunHoldCancel(true);
                            cancelDialog();
                        } else {
                            munholdCallbacks.hasunHoldCancel(false);
                            cancelDialog();
                        }
                        break;

                    //转单
                    case 9:
                        if (booleanResult) {

                            // Needs m_RewardToCallbacks, which only the reward constructor sets.
                            m_RewardToCallbacks.hasReward(true);
                            cancelDialog();
                        } else {
                            m_RewardToCallbacks.hasReward(false);
                            cancelDialog();
                        }
                        break;
                }
            }

            // A failed request does not close the dialog. Each non-null callback gets its main
            // method with false (hasReceive, hasStart, hasHold, hasunHold or hasReward), whatever
            // the type, so a failed reject on the hold screen arrives as hasHold(false), not
            // hasHoldcancel(false).
            @Override
            public void onError(int resultCode) {
                if (null != mreceiveCallbacks)
                    mreceiveCallbacks.hasReceive(false);
                if (null != mstartCallbacks)
                    mstartCallbacks.hasStart(false);
                if (null != mholdCallbacks)
                    mholdCallbacks.hasHold(false);
                if (null != munholdCallbacks)
                    munholdCallbacks.hasunHold(false);
                if (null != m_RewardToCallbacks)
                    m_RewardToCallbacks.hasReward(false);
            }
        });
        // The listener is attached before submitAction, so it is in place before any reply can be
        // delivered.
        ProtocolManager.getProtocolManager().submitAction(action);
    }

}
