// Stand-in for ShareSDK's Platform: no sign-in app runs here. The account store (getDb) is in
// memory and shared by every instance of a platform name. showUser reports a cancel when no
// token is stored, else a completion.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private static final Map<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();
	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		synchronized (DBS) {
			PlatformDb db = DBS.get(getName());
			if (db == null) {
				db = new PlatformDb();
				DBS.put(getName(), db);
			}
			return db;
		}
	}

	public boolean isValid() {
		String token = getDb().getToken();
		return token != null && token.length() > 0;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		if (isValid()) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		} else {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	public void removeAccount() {
		getDb().clear();
	}
}
