package com.elreNia;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elreNia.base.DataContext;
import com.elreNia.base.MasterDataContext;
import com.elreNia.gui.BaseView;
import com.elreNia.interfaces.IEntity;
import com.elreNia.interfaces.IService;
import com.elreNia.service.ServiceHandlerProxy;
import com.elreNia.util.Preference;

/**
 * Controller of the main screen: it holds the BaseView of the running MobileCounter and reloads
 * the entities that the network view draws. It also answers the font and date format settings for
 * every screen and widget.
 */
public class RootControler {

	/**
	 * Typefaces in the order of the "show_fonts" array; the settings page stores the chosen
	 * position under "KFS".
	 */
	private static final Typeface[] FONTS = new Typeface[] { Typeface.DEFAULT,
			Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE };

	private static RootControler rootControler;

	private BaseView baseView;
	private Context context;

	/**
	 * Receives the main screen's data from IService.requestMainActivityData. It runs on the main
	 * looper, so loadData may be called from any thread. The message carries the mobile ("M") and
	 * wireless ("W") entities in an IEntity array; an entity the message lacks is taken from
	 * DataContext, which the storage fills.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (baseView == null)
				return;
			IEntity mobile = null;
			IEntity wifi = null;
			if (msg.obj instanceof IEntity[]) {
				for (IEntity entity : (IEntity[]) msg.obj) {
					if (entity == null || entity.getType() == null)
						continue;
					if (entity.getType().equals("M"))
						mobile = entity;
					else if (entity.getType().equals("W"))
						wifi = entity;
				}
			}
			MasterDataContext masterDataContext = DataContext.getInstance(context);
			if (mobile == null)
				mobile = masterDataContext.initMobileEntity();
			if (wifi == null)
				wifi = masterDataContext.initWirelessEntity();
			baseView.setMobileEntity(mobile);
			baseView.setWifiEntity(wifi);
			baseView.invalidate();
		}
	};

	/**
	 * Binds to the BaseView of the running MobileCounter. With no MobileCounter there is no main
	 * screen, and loadData has nothing to do. Views belong to the main thread: made on another
	 * thread (the service's observers), the controller stays unbound, and MobileCounter.onCreate
	 * binds a new one once its layout stands.
	 */
	private RootControler() {
		MobileCounter mobileCounter = MobileCounter.getInstance();
		if (mobileCounter != null && Looper.myLooper() == Looper.getMainLooper()) {
			context = mobileCounter.getApplicationContext();
			baseView = (BaseView) mobileCounter.findViewById(R.id.baseview);
		}
	}

	public static RootControler getInstance() {
		return getInstance(false);
	}

	/**
	 * With renew true a new controller is bound to the running MobileCounter (its onCreate does
	 * this once its layout stands); with false the existing one is returned, made only when there
	 * is none.
	 */
	public static synchronized RootControler getInstance(boolean renew) {
		if (rootControler == null || renew) {
			rootControler = new RootControler();
		}
		return rootControler;
	}

	public BaseView getBaseView() {
		return baseView;
	}

	/**
	 * Asks the service for the main screen's entities; the handler sets them on the BaseView and
	 * redraws it.
	 */
	public void loadData() {
		if (baseView == null)
			return;
		IService service = ServiceHandlerProxy.getServiceHandler(context);
		if (service != null) {
			service.requestMainActivityData(handler);
		}
	}

	/**
	 * Sets the typeface chosen in the settings ("KFS", position in "show_fonts"). Nothing stored
	 * (-1) or an unknown position gives the default font.
	 */
	public static void reloadFont(Context context, Paint paint) {
		int font = new Preference(context).readInt("KFS");
		if (font < 0 || font >= FONTS.length)
			font = 0;
		paint.setTypeface(FONTS[font]);
	}

	/**
	 * Returns the SimpleDateFormat date pattern chosen in the settings ("KFFD", position in
	 * "formats"). Nothing stored (-1) or an unknown position gives the first pattern, the one the
	 * settings page shows for it.
	 */
	public static String reloadFormatDate(Context context) {
		String[] formats = context.getResources().getStringArray(R.array.formats);
		int format = new Preference(context).readInt("KFFD");
		if (format < 0 || format >= formats.length)
			format = 0;
		return formats[format];
	}
}
