package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.Model.ActionsAgent;
import com.lenovo.safecenter.Model.LogsAgent;
import com.lenovo.safecenter.Model.TransactionController;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.services.HealthScanner;
import com.syteza.safecenter.R;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

/**
 * Binds one function card (funccard_item) to its FunctionItem and turns its buttons into the
 * host's handler messages: 10 deal with a prompt card, 15 card data changed, 17 app lock,
 * 23 black-block settings. Other cards run FunctionItem.operate and record their click time
 * under "<item key>_clicktime", which FunctionCardManager reads to stop showing them.
 */
public class FunctionCardItemViewHolder {
    public static final int MSG_START_DEAL_PROMPT = 10;
    public static final int MSG_REFRESH_OPTITEM = 15;
    public static final int MSG_START_APP_LOCK = 17;
    public static final int MSG_BLACK_BLOCK = 23;

    private final Context mContext;
    private final Handler mHandler;
    private LogsAgent mLogsAgent;
    private FunctionItem mPromptItem;

    public FunctionCardItemViewHolder(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setLogsAgent(LogsAgent logsAgent) {
        mLogsAgent = logsAgent;
    }

    public void generateView(final FunctionItem item, View view) {
        ((ImageView) view.findViewById(R.id.funccard_icon)).setImageDrawable(item.getIconDrawable());
        ((TextView) view.findViewById(R.id.funccard_title)).setText(item.getTitleText());
        ((TextView) view.findViewById(R.id.funccard_disp)).setText(item.getDispText());
        Button button = view.findViewById(R.id.funccard_btn);
        button.setText(item.getBtnText());
        button.setEnabled(item.getBtnEnable());
        button.setOnClickListener(v -> onButtonClick(item));
        view.findViewById(R.id.funccard_later).setOnClickListener(v -> onLaterClick(item));
    }

    private void onButtonClick(FunctionItem item) {
        if ("promptopt".equals(item.getCardKey())) {
            mPromptItem = item;
            send(MSG_START_DEAL_PROMPT, item);
        } else if ("applock".equals(item.getItemKey())) {
            SafeCenterSharedPrefs.putLongValue(mContext, "applock_clicktime", System.currentTimeMillis());
            send(MSG_START_APP_LOCK, item);
        } else if ("blackblock".equals(item.getItemKey())) {
            send(MSG_BLACK_BLOCK, item);
        } else {
            SafeCenterSharedPrefs.putLongValue(mContext, item.getItemKey() + "_clicktime", System.currentTimeMillis());
            item.operate(mContext);
            if (mLogsAgent != null) {
                mLogsAgent.refreshLogs();
            }
            send(MSG_REFRESH_OPTITEM, item);
        }
    }

    /** "Later": counts the postponements of this card and when the last one was. */
    private void onLaterClick(FunctionItem item) {
        String key = item.getItemKey();
        int count = SafeCenterSharedPrefs.getIntValue(mContext, key + "_later_click_count", 0);
        SafeCenterSharedPrefs.putIntValue(mContext, key + "_later_click_count", count + 1);
        SafeCenterSharedPrefs.putLongValue(mContext, key + "_later_click_time", System.currentTimeMillis());
        send(MSG_REFRESH_OPTITEM, item);
    }

    private void send(int what, FunctionItem item) {
        Message msg = mHandler.obtainMessage(what, item);
        mHandler.sendMessage(msg);
    }

    /** Deals with the prompt card last tapped: optimizes memory or viruses, or opens its screen. */
    public void handleModeClick(Fragment fragment) {
        final FunctionItem item = mPromptItem;
        if (item == null) {
            return;
        }
        final int key = item.getHealthKey();
        if (key == HealthKey.KEY_SCAN_RUNNING_APP_PROCESS || key == HealthKey.KEY_KILL_VIRUS) {
            new Thread(() -> HealthScanner.getInstance(mContext).clickOptimize(key), "FuncCard_optimize").start();
        }
        TransactionController controller = getController();
        if (controller == null) {
            return;
        }
        ActionsAgent actions = new ActionsAgent(fragment.requireActivity(), controller);
        if (key == HealthKey.KEY_SPACE) {
            actions.gotoDeepClean();
        } else if (key == HealthKey.KEY_BOOT_SPEED_APP) {
            actions.gotoAutoRunManager();
        }
        controller.getFunctionCardManager().removeItem(item);
    }

    /** Rebuilds the card data after a card changed it. */
    public void handlePowerClick(Fragment fragment) {
        TransactionController controller = getController();
        if (controller != null) {
            controller.getFunctionCardManager().refreshData();
        }
    }

    /**
     * The app's shared controller; the Application is reached by reflection, as the modules reach
     * it (ReflectUtils, SafeCenterSharedPrefs). Null when the Application has none.
     */
    private TransactionController getController() {
        Object app = mContext.getApplicationContext();
        try {
            return (TransactionController) app.getClass().getMethod("getTransactionControllerOrCreate").invoke(app);
        } catch (Exception e) {
            return null;
        }
    }
}
