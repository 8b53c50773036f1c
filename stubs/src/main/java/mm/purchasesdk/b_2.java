/*
 * Stand-in for the billing SDK (the real SDK can't be had here). It takes no money: initialisation
 * succeeds, and every purchase answers unpaid (401) unless code among the tests sets paid to true.
 * Both answers reach the listener later, through a Handler on the main looper.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
	public static final int INIT_OK = 100;
	public static final int PAID = 102;
	public static final int NOT_PAID = 401;

	/** Set only by tests. */
	public static boolean paid = false;

	private static b_2 instance;

	String appId;
	String appKey;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static b_2 a() {
		if (instance == null) {
			instance = new b_2();
		}
		return instance;
	}

	public void a(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void a(Context context, final a_2 listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.c(INIT_OK);
			}
		});
	}

	public void a(Context context, String payCode, final a_2 listener) {
		final int code = paid ? PAID : NOT_PAID;
		handler.post(new Runnable() {
			public void run() {
				listener.b(code);
			}
		});
	}

	public static String a(int code) {
		switch (code) {
		case INIT_OK:
			return "Billing ready";
		case PAID:
		case 104:
			return "Paid";
		case NOT_PAID:
			return "Not paid";
		default:
			return "Billing code " + code;
		}
	}
}
