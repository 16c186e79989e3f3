package cm.cheer.hula.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.cheer.hula.login.LoginActivity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: sizes, dialogs, time and text conversions, distances,
 * image files and app/device state.
 */
public class HulaUtil {

	// ---------------------------------------------------------------- screen and dialogs

	/**
	 * dp to px, rounded: 10dp on a density-3 screen gives 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Asks the user to log in; confirming opens LoginActivity. The caller returns right after.
	 */
	public static void showLoginDialog(final Activity activity) {
		showDialog(activity, "提示", "请先登录", "确定", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
		}, null);
	}

	/**
	 * Called before super.onCreate. A non-null bundle means the process was killed and the system is
	 * recreating this screen while the app's singletons are empty: the bundle is cleared (so no
	 * fragments are restored) and the screen finishes, unwinding to HomeActivity.
	 */
	public static void CheckFinishActivity(Activity activity, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.clear();
			activity.finish();
		}
	}

	/**
	 * Modal dialog with a confirm button and, when cancelText is not null, a cancel button. Either
	 * button closes the dialog and then calls its listener, if any.
	 */
	public static void showDialog(Activity activity, String title, String message,
			String okText, String cancelText, final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (okListener != null)
					okListener.onClick(((AlertDialog) dialog).getButton(which));
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (cancelListener != null)
						cancelListener.onClick(((AlertDialog) dialog).getButton(which));
				}
			});
		}
		builder.create().show();
	}

	/**
	 * Shows a spinner dialog and returns it; the caller hides it when its reply arrives.
	 */
	public static ProgressDialog showPopWaiting(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** A button's word, set over or beside its icon: white on a dark band. */
	public static TextView wordLabel(Context context, String word) {
		TextView label = new TextView(context);
		label.setText(word);
		label.setTextSize(10);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0x88000000);
		return label;
	}

	/** The word 删除 beside the 40px delete button at a picked picture's top right corner. */
	public static void addDeleteLabel(Context context, RelativeLayout itemView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = 40;
		itemView.addView(wordLabel(context, "删除"), params);
	}

	/**
	 * Hides the soft keyboard. With an Activity the focused view's window is used; otherwise the window
	 * of the Activity behind the context (a view's) is used. A keyboard already hidden stays hidden.
	 */
	public static void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (context instanceof Activity) {
			View focusView = ((Activity) context).getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				return;
			}
		}
		Context base = context;
		while (base instanceof ContextWrapper && !(base instanceof Activity))
			base = ((ContextWrapper) base).getBaseContext();
		if (base instanceof Activity)
			imm.hideSoftInputFromWindow(((Activity) base).getWindow().getDecorView().getWindowToken(), 0);
	}

	// ---------------------------------------------------------------- time and strings

	/**
	 * Time relative to now: 刚刚, N分钟前, N小时前, 昨天, then MM-dd (yyyy-MM-dd for another year).
	 * A null date gives "".
	 */
	public static String timeDistance(Date date) {
		if (date == null)
			return "";
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 3600 * 1000L)
			return (diff / (60 * 1000L)) + "分钟前";
		if (diff < 24 * 3600 * 1000L)
			return (diff / (3600 * 1000L)) + "小时前";

		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
			return "昨天";
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd").format(date);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Toneless lower-case pinyin without separators: "篮球" gives "lanqiu". Latin letters and
	 * digits are kept (lower-cased); other characters are dropped, so the result can be part of a
	 * resource name.
	 */
	public static String getPinYin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				builder.append(c);
			} else if (c >= 'A' && c <= 'Z') {
				builder.append(Character.toLowerCase(c));
			} else {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (pinyins != null && pinyins.length > 0)
						builder.append(pinyins[0]);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Every match of regex in text, in order; an empty array when nothing matches.
	 */
	public static String[] regMatchAll2Array(String regex, String text) {
		ArrayList<String> matchAry = new ArrayList<String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			matchAry.add(matcher.group());
		}
		return matchAry.toArray(new String[matchAry.size()]);
	}

	public static boolean validateEmail(String email) {
		return email != null
				&& email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	}

	/**
	 * Whether the text is a phone-like number: digits with optional "-", "+", spaces and
	 * parentheses, and at least one digit.
	 */
	public static boolean isNumber(String text) {
		return text != null && text.matches("[0-9+\\-() ]+") && text.matches(".*[0-9].*");
	}

	/**
	 * Whole minutes from the given time to now.
	 */
	public static long minutesDiffTime(Date date) {
		return (System.currentTimeMillis() - date.getTime()) / (60 * 1000L);
	}

	/**
	 * The next full hour: at 14:25 this gives 15:00 today.
	 */
	public static Date getNextHour() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Compares only the time of day: negative when first is earlier, 0 when equal, positive when
	 * later. The date parts are ignored.
	 */
	public static int compareHourMinute(Date first, Date second) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(first);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(second);
		int m1 = c1.get(Calendar.HOUR_OF_DAY) * 60 + c1.get(Calendar.MINUTE);
		int m2 = c2.get(Calendar.HOUR_OF_DAY) * 60 + c2.get(Calendar.MINUTE);
		return m1 - m2;
	}

	/**
	 * The day of dayDate at the hour and minute of hourDate (seconds cleared).
	 */
	public static Date addDateToHour(Date dayDate, Date hourDate) {
		Calendar hour = Calendar.getInstance();
		hour.setTime(hourDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dayDate);
		calendar.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, hour.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The digits of a date or time string as a number: "2015-06-05" gives 20150605, "09:30" gives
	 * 930.
	 */
	public static int timeStringToInt(String timeStr) {
		return Integer.parseInt(timeStr.replaceAll("[^0-9]", ""));
	}

	/**
	 * Inverse of timeStringToInt for times: 930 gives "09:30".
	 */
	public static String intToTimeString(int time) {
		return String.format("%02d:%02d", time / 100, time % 100);
	}

	// ---------------------------------------------------------------- geo, files, images

	/**
	 * Great-circle distance in metres between two points, longitude first.
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		final double earthRadius = 6378137.0;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * earthRadius;
	}

	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Folder for files made for upload: /hula/temp on the SD card, or the app's temp folder when
	 * there is no card.
	 */
	private static File getTempDir() {
		File dir;
		if (checkSDCardAvailable()) {
			dir = new File(Environment.getExternalStorageDirectory(), "hula/temp");
		} else {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Writes the bitmap as a JPEG file for upload and returns its path, or null on failure.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File file = new File(getTempDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		return writeJpeg(bitmap, file, 90) ? file.getAbsolutePath() : null;
	}

	/**
	 * Writes the bytes to fileName in the upload folder and returns its path, or null on failure.
	 */
	public static String saveBytesToFile(byte[] bytes, String fileName) {
		File file = new File(getTempDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Saves the bitmap as a PNG at path, creating its folder; returns the file, or null on
	 * failure.
	 */
	public static File savePhotoToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
		return null;
	}

	/**
	 * Overwrites the file at path with the bitmap as a JPEG.
	 */
	public static void saveBitmapToPath(Bitmap bitmap, String path) {
		writeJpeg(bitmap, new File(path), 100);
	}

	/**
	 * Writes the bitmap to file as a JPEG of the given quality; false when the file could not be
	 * written.
	 */
	private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The rotation in degrees (0, 90, 180 or 270) stored in the photo's EXIF orientation.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * A copy of the bitmap turned clockwise by degree; the original is recycled.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	private static void closeQuietly(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------- app and device

	public static boolean networkIsConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The versionName as a number ("1.2" gives 1.2), or 0 when it cannot be read.
	 */
	public static Double getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? Double.valueOf(info.versionName) : Double.valueOf(0);
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * This app's package info, or null when it cannot be read.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
