/*
 * Keeps an ongoing notification with the latest mobile downlink and uplink speeds in a custom
 * view: speed text and a needle per direction, a level icon, the network label and a time.
 * Listener callbacks drive it: onAdded feeds downlink readings, onRemoved uplink readings, and
 * onUpdate clears it. One lazily created instance is shared through getInstance. showSpeed builds
 * the view while a mobile network is connected, then stores each reading with its time and network
 * type in PrefStore, so a later call without readings can show them again.
 */
package com.tm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.tm.background.ProcessListener;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.prefs.local.PrefStore;
import com.dalvetix.SpeedTestActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SpeedNotification implements ProcessListener {

	static SpeedNotification instance;

	static int NOTIFICATION_ID = 115;

	private Context context;

	/**
	 * Null until showSpeed builds the view and again after cancel; updates apply only while it is
	 * set.
	 */
	Notification notification;

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	NotificationManager notificationManager;

	boolean needsRefresh = true;

	/**
	 * Last reading per direction, kept for the tap intent; null until that direction has had one.
	 */
	private static Integer downlinkSpeed = null;
	private static Integer uplinkSpeed = null;

	/**
	 * Counts enabled showSpeed calls; once it reaches 9 the next call cancels and rebuilds, so the
	 * notification is recreated every tenth call.
	 */
	private static int counter = 0;

	private SpeedNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static SpeedNotification getShared(Context context) {
		return getInstance(context);
	}

	public void cancel() {
		notification = null;
		notificationManager.cancel(NOTIFICATION_ID);
		counter = 0;
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable already has a bitmap and returns it; other drawables are drawn onto a
		// new ARGB_8888 bitmap of their intrinsic size.
		try {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				return bitmapDrawable.getBitmap();
			}
			int intrinsicWidth = drawable.getIntrinsicWidth();
			// Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects sizes
			// below 1, so each side is raised to 1.
			if (intrinsicWidth <= 0) {
				intrinsicWidth = 1;
			}
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (intrinsicHeight <= 0) {
				intrinsicHeight = 1;
			}
			bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} catch (Exception ex) {
			bitmap = null;
		} catch (Error ex) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * @return the downlinkLimit
	 */
	public static int getDownlinkLimit(int rat) {
		return getSpeedLimit(rat, 0);
	}

	public static String getRatLabel(int rat) {
		// Only GPRS, EDGE, the UMTS and HSPA family, and LTE get a label; any other type returns
		// "", leaving just the bracketed type name in showSpeed.
		String label = "";
		switch (rat) {

		case TelephonyManager.NETWORK_TYPE_GPRS:
			label = "2G";
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			label = "2.5G";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			label = "3G";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			label = "4G";
			break;
		}
		return label;
	}

	/**
	 * @return the uplinkLimit
	 */
	public static int getUplinkLimit(int rat) {
		return getSpeedLimit(rat, 1);
	}

	private Bitmap getLevelBitmap(int speedLevel, int direction) {

		// Picks one of eight drawables: direction 0 is download, any other upload; notification
		// style 1 picks the dark set and icon size 1 the large one.
		int iconStyle = PrefStore.getBgSpeedIconSize();

		int drawable = 0;
		if (direction == 0) {
			if (PrefStore.getBgSpeedNotificationStyle() == 1) {
				if (iconStyle == 1) {
					drawable = Drawable2.notification_speed_level_list_large_dark;
				} else {
					drawable = Drawable2.notification_speed_level_list_dark;
				}
			} else {
				if (iconStyle == 1) {
					drawable = Drawable2.notification_speed_level_list_large;
				} else {
					drawable = Drawable2.notification_speed_level_list;
				}
			}

		} else {
			if (PrefStore.getBgSpeedNotificationStyle() == 1) {
				if (iconStyle == 1) {
					drawable = Drawable2.notification_speed_level_list_large_dark_upload;
				} else {
					drawable = Drawable2.notification_speed_level_list_dark_upload;
				}
			} else {
				if (iconStyle == 1) {
					drawable = Drawable2.notification_speed_level_list_large_upload;
				} else {
					drawable = Drawable2.notification_speed_level_list_upload;
				}
			}
		}

		Drawable img = context.getResources().getDrawable(drawable);
		// The speed becomes the drawable level, so a level-dependent drawable shows the image for
		// that speed before it is turned into a bitmap.
		img.setLevel(speedLevel);
		return drawableToBitmap(img);
	}

	private PendingIntent buildPendingIntent(Integer downlinkSpeed,
			Integer uplinkSpeed, Integer rat, Long timeStamp) {
		Intent activityIntent = new Intent(context, SpeedTestActivity.class);
		// Marks the launch as coming from this notification; each other extra is added only when
		// it is known.
		activityIntent.putExtra("EXTRA_NOTIFICATION_SPEED_TEST",
				"EXTRA_NOTIFICATION_SPEED_TEST");
		if (downlinkSpeed != null)
			activityIntent
					.putExtra("EXTRA_DOWNLINK_SPEED_VALUE", downlinkSpeed);
		if (uplinkSpeed != null)
			activityIntent.putExtra("EXTRA_UPLINK_SPEED_VALUE", uplinkSpeed);
		if (rat != null)
			activityIntent.putExtra("EXTRA_SPEED_TEST_RAT", rat);
		if (timeStamp != null)
			activityIntent.putExtra("EXTRA_SPEED_TEST_TIME", timeStamp);

		// The current time cut to int is the request code, so each build gets its own
		// PendingIntent rather than updating an earlier one's extras.
		return PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), activityIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * @param limit
	 * @return the needle
	 */
	public static int getNeedleResource(int limit, int reading) {

		// Example: limit 7200 and reading 5000 give 500000 / 7200 = 69, step 6, needle 6; reading
		// 20000 gives 277, step 27, capped at 9. A negative reading falls to the default needle 0.
		// getSpeedLimit never returns 0, so the division is defined for its limits.
		int needlePercentage = (reading * 100) / limit;
		// one needle step per 10% of the limit, capped at the last step
		needlePercentage = (needlePercentage / 10);
		int rampValue = needlePercentage;
		if (rampValue > 9) {
			rampValue = 9;
		}
		int needle = 0;
		switch (rampValue) {
		case 0:
			needle = Drawable2.notification_needle_0;
			break;
		case 1:
			needle = Drawable2.notification_needle_1;
			break;
		case 2:
			needle = Drawable2.notification_needle_2;
			break;
		case 3:
			needle = Drawable2.notification_needle_3;
			break;
		case 4:
			needle = Drawable2.notification_needle_4;
			break;
		case 5:
			needle = Drawable2.notification_needle_5;
			break;
		case 6:
			needle = Drawable2.notification_needle_6;
			break;
		case 7:
			needle = Drawable2.notification_needle_7;
			break;
		case 8:
			needle = Drawable2.notification_needle_8;
			break;
		case 9:
			needle = Drawable2.notification_needle_8;
			break;
		default:
			needle = Drawable2.notification_needle_0;
			break;
		}
		return needle;

	}

	// bandwidth 0 is the downlink, any other value the uplink
	private static int getSpeedLimit(int rat, int bandwidth) {
		// Limits share the unit of the readings, which formatSpeed prints as kbps. Unlisted types
		// get 1000, and UMTS uses 384 in both directions.
		int speedLimit = 1000;

		switch (rat) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			if (bandwidth == 0) {
				speedLimit = 56;
			} else {
				speedLimit = 27;
			}
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			if (bandwidth == 0) {
				speedLimit = 237;
			} else {
				speedLimit = 110;
			}
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			speedLimit = 384;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			if (bandwidth == 0) {
				speedLimit = 7200;
			} else {
				speedLimit = 1450;
			}
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			if (bandwidth == 0) {
				speedLimit = 150000;
			} else {
				speedLimit = 50000;
			}
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			if (bandwidth == 0) {
				speedLimit = 28000;
			} else {
				speedLimit = 11000;
			}
			break;
		}
		return speedLimit;
	}

	public static String formatSpeed(int speed) {
		// Integer division truncates: 1999 gives "1 Mbps", 999 gives "999 kbps".
		if (speed >= 1000) {
			return (speed / 1000) + " Mbps";
		} else {
			return speed + " kbps";
		}
	}

	public static SpeedNotification getInstance(Context context) {
		// Created on the first call; the context passed on later calls is ignored.
		if (instance == null) {
			instance = new SpeedNotification(context);
		}
		return instance;
	}

	private static int getIconResource(int bandwidth) {

		// iconStyle is read from getBgSpeedIconSize and iconSize from getBgSpeedIconStyle. An
		// iconStyle of 1 picks the large set, an iconSize of 1 the dark one, and any pair other
		// than the first three returns the large dark drawable.
		int iconStyle = PrefStore.getBgSpeedIconSize();
		int iconSize = PrefStore.getBgSpeedIconStyle();

		if (bandwidth == 0) {
			if (iconStyle == 0 && iconSize == 0) {
				return Drawable2.notification_speed_level_list;
			} else if (iconStyle == 0 && iconSize == 1) {
				return Drawable2.notification_speed_level_list_dark;
			} else if (iconStyle == 1 && iconSize == 0) {
				return Drawable2.notification_speed_level_list_large;
			} else {
				return Drawable2.notification_speed_level_list_large_dark;
			}
		} else {
			if (iconStyle == 0 && iconSize == 0) {
				return Drawable2.notification_speed_level_list_upload;
			} else if (iconStyle == 0 && iconSize == 1) {
				return Drawable2.notification_speed_level_list_dark_upload;
			} else if (iconStyle == 1 && iconSize == 0) {
				return Drawable2.notification_speed_level_list_large_upload;
			} else {
				return Drawable2.notification_speed_level_list_large_dark_upload;
			}
		}
	}

	@Override
	public void onUpdate() {
		// The next showSpeed call after this builds the notification anew, with the counter back
		// at 0.
		cancel();
	}

	@Override
	public void onAdded(Integer[] speeds) {
		showSpeed(speeds, 0);
	}

	@Override
	public void onRemoved(Integer[] speeds) {
		showSpeed(speeds, 1);
	}

	// bandwidth 0 shows the downlink speed, any other value the uplink speed
	public void showSpeed(Integer[] speeds, int bandwidth) {
		try {
			// check if it is enabled
			if (!PrefStore.isSpeedNotification()
					|| !CoreMediator.getInstance().isEnabled()
					|| !PrefStore.isDisplayOn()) {
				return;
			}

			if (counter >= 9) {
				cancel();
			} else {
				counter++;
			}

			// Creating new Notification
			if (notification == null && NetworkUtils.isMobileNetworkConnected()) {
				int icon = Drawable2.ic_stat_notify_app_icon;
				CharSequence tickerText = "";

				long when = System.currentTimeMillis();
				notification = NotificationData.build(context, icon, tickerText, "", "",
						buildPendingIntent(null, null, null, null));
				notification.when = when;
				Bitmap icn = BitmapFactory.decodeResource(
						context.getResources(), Drawable2.ic_stat_notify_app_icon);
				// Assigns instead of ORing, so only FLAG_ONGOING_EVENT remains of the flags the
				// builder set.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				int layoutId = LayoutIds.custom_notification_layout;

				if (PrefStore.getBgSpeedNotificationStyle() == 0) {
					layoutId = LayoutIds.custom_notification_layout;
				} else {
					layoutId = LayoutIds.custom_notification_layout_light;
				}

				RemoteViews localView = new RemoteViews(context.getPackageName(),
						layoutId);
				// Starts with the wait text in both value fields and both needles at 0 until a
				// reading arrives.
				localView.setImageViewBitmap(ResourceIds.image, icn);

				localView.setTextViewText(ResourceIds.ulValue, context.getResources()
						.getString(StringIds.radioopt_speed_notif_wait));
				localView.setTextViewText(ResourceIds.dlValue, context.getResources()
						.getString(StringIds.radioopt_speed_notif_wait));
				localView.setImageViewResource(ResourceIds.tacho_needle_dl,
						Drawable2.notification_needle_0);
				localView.setImageViewResource(ResourceIds.tacho_needle_ul,
						Drawable2.notification_needle_0);
				localView.setTextViewText(ResourceIds.summary, context.getResources()
						.getString(StringIds.radioopt_speed_notif_title));
				localView.setTextViewText(ResourceIds.timestamp,
						timeFormat.format(new Date(System.currentTimeMillis())));
				notification.contentView = localView;
				notificationManager.notify(NOTIFICATION_ID, notification);
				needsRefresh = true;
			}

			// get timestamp
			long ts;
			// Fresh readings are timed now. Without readings the stored time is used, or now if
			// none is stored; the assignment in the condition runs only in that case, and either
			// path assigns ts.
			if ((speeds != null && speeds.length > 0)
					|| (ts = PrefStore.getBgSpeedTs()) <= 0) {
				ts = System.currentTimeMillis();
			}

			// get rat
			int rat;
			// Same pattern for the network type: fresh readings use the current type, a redisplay
			// the stored one unless it is 0 or less.
			if ((speeds != null && speeds.length > 0)
					|| (rat = PrefStore.getBgSpeedRat()) <= 0) {
				rat = NetworkUtils.getNetworkType(context);
			}
			// get speed
			if ((speeds == null || speeds.length <= 0)) {

				int speed = 0;
				if (bandwidth == 0) {
					speed = PrefStore.getBgSpeedDl();
				} else {
					speed = PrefStore.getBgSpeedUl();
				}
				if (speed > 0) {
					speeds = new Integer[1];
					speeds[0] = speed;
				}
			}

			if (notification != null && speeds != null && speeds.length > 0) {
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
						Drawable2.ic_stat_notify_app_icon);
				notification.contentView.setImageViewBitmap(ResourceIds.image, icon);

				// Only the last reading of the array is shown.
				int current = speeds[speeds.length - 1];

				if (bandwidth == 0) {

					downlinkSpeed = current;
					// Storing speed, time and type lets a later call without readings redraw this
					// value.
					PrefStore.setBgSpeedDl(downlinkSpeed);
					PrefStore.setBgSpeedTs(ts);
					PrefStore.setBgSpeedRat(rat);

					String speed = formatSpeed(current);
					int limit = getSpeedLimit(rat, 0);
					notification.contentView
							.setTextViewText(ResourceIds.dlValue, speed);
					notification.contentView
							.setImageViewResource(ResourceIds.tacho_needle_dl,
									getNeedleResource(limit, current));

					notification.icon = getIconResource(bandwidth);
					notification.iconLevel = current;

					Bitmap bmp = getLevelBitmap(current, bandwidth);
					if (bmp != null) {
						notification.contentView.setImageViewBitmap(
								ResourceIds.smallIcon, bmp);
					} else {
						notification.contentView.setImageViewResource(
								ResourceIds.smallIcon, Drawable2.splashscreen_logo);
					}

				} else {

					uplinkSpeed = current;
					PrefStore.setBgSpeedUl(uplinkSpeed);
					PrefStore.setBgSpeedTs(ts);
					PrefStore.setBgSpeedRat(rat);

					String speed = formatSpeed(current);
					int limit = getSpeedLimit(rat, 1);
					notification.contentView
							.setTextViewText(ResourceIds.ulValue, speed);
					notification.contentView
							.setImageViewResource(ResourceIds.tacho_needle_ul,
									getNeedleResource(limit, current));

					notification.icon = getIconResource(bandwidth);
					notification.iconLevel = current;

					Bitmap bmp = getLevelBitmap(current, bandwidth);
					if (bmp != null) {
						notification.contentView.setImageViewBitmap(
								ResourceIds.smallIcon, bmp);
					} else {
						notification.contentView.setImageViewResource(
								ResourceIds.smallIcon, Drawable2.splashscreen_logo);
					}

				}
				notification.contentView.setTextViewText(ResourceIds.summary, context
						.getResources().getString(
								StringIds.radioopt_speed_notif_title));
				String ratName = NetworkUtils.getNetworkTypeName(rat);

				// For LTE this reads "4G (" plus the name from NetworkUtils plus ")".
				String ratLabel = getRatLabel(rat) + " (" + ratName + ")";
				notification.contentView.setTextViewText(ResourceIds.rat, ratLabel);
				notification.contentView.setTextViewText(ResourceIds.timestamp,
						timeFormat.format(new Date(ts)));

				// when is refreshed on each update while the shown time stays at ts, the time of
				// the reading.
				notification.when = System.currentTimeMillis();
				// Carries the last downlink and uplink seen so far, null for a direction with no
				// reading yet.
				notification.contentIntent = buildPendingIntent(downlinkSpeed,
						uplinkSpeed, rat, ts);
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		needsRefresh = false;
	}

}
