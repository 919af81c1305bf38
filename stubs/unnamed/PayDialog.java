// Stand-in for the payment service's pay dialog: it shows the message and a PAY button, and with
// no payment service to ask, the button always reports the payment as not made. Nothing is ever
// paid by it.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayDialog extends Dialog {

    public static final int NOT_PAID = 0;

    public interface OnResultListener {
        void onResult(int code, String message);
    }

    private OnResultListener listener;

    public PayDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The sdk asking is not needed here; type is the kind of payment, msg what it is for. */
    public void init(Object sdk, int type, String msg) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(getContext());
        text.setText(msg);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        layout.addView(text);
        TextView pay = new TextView(getContext());
        pay.setText("PAY");
        pay.setTextColor(Color.WHITE);
        pay.setTextSize(20);
        pay.setBackgroundColor(0xFF43A047);
        pay.setPadding(48, 24, 48, 24);
        pay.setGravity(Gravity.CENTER);
        pay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult(NOT_PAID, "payment type " + type + " not available");
            }
        });
        layout.addView(pay);
        setContentView(layout);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }
}
