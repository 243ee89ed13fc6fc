/*
 * Static helpers shared across the app: toasts, debug logging, unit and screen-size conversion,
 * popup setup, date and number formatting, package version lookup, asset reading and the two-link
 * agreement text shown at registration. Nothing here holds per-call state except the static debug
 * flags and the image-name counter. The toast methods take the same route: show directly when the
 * current thread is named "Main", otherwise hand a Runnable to ThreadUtils.runUIThread. The String
 * overloads of the number formatters parse first and then delegate to their double versions.
 */
package cn.selbelor.hongtaiyang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.framework.BaseApplication;

import com.yanzhenjie.nohttp.rest.Request;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

	/**
	 * Gates only outLog; log() checks the separate debug flag.
	 */
	static boolean ISDEBUG = true;

	/**
	 * Counter for getRandomName, pre-incremented before use, so the first name ends in 2.
	 */
	private static int index = 1;

	/**
	 * Decides by the manufacturer string alone, compared case-insensitively.
	 */
	public static boolean isMIUI() {
		if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
			return true;
		}
		return false;
	}

	/**
	 * Gates both log overloads.
	 */
	static  boolean debug=true;


	/**
	 * ctx is checked for null on both paths, so a null context shows nothing instead of throwing.
	 */
	public static void showToast(Context ctx, String showMsg) {
		if (Thread.currentThread().getName().equals("Main")) {
			if (ctx != null)
				Toast.makeText(ctx, showMsg, Toast.LENGTH_SHORT).show();
		} else {
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					if (ctx != null)
						Toast.makeText(ctx, showMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Same as the Context overload, but uses MyApplication.mInstance as the context, so nothing is
	 * shown until that field is set.
	 */
	public static void showToast(String showMsg) {
		if (Thread.currentThread().getName().equals("Main")) {
			if (MyApplication.mInstance != null)
				Toast.makeText(MyApplication.mInstance, showMsg, Toast.LENGTH_SHORT).show();
		} else {
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					if (MyApplication.mInstance != null)
						Toast.makeText(MyApplication.mInstance, showMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 应用字体颜色值，并进行拼接
	 */
	public static CharSequence getDoubleColorText(String text1, String text2, String ... colors) {
		// Builds an HTML string with font tags and lets Html.fromHtml turn it into styled text.
		// With colors {"#f00","#00f"}, text1 is red and text2 is blue. With one color, text1 stays
		// plain and text2 takes that color. With none, or more than two, text1 stays plain and
		// text2 is #333333.
		StringBuffer html = new StringBuffer();
		if (colors.length == 2) {
			html.append("<font color='");
			html.append(colors[0]);
			html.append("'>");
			html.append(text1);
			html.append("</font>");
		} else {
			html.append(text1);
		}

		if (colors.length == 1) {
			html.append("<font color='");
			html.append(colors[0]);
			html.append("'>");
			html.append(text2);
			html.append("</font>");
		} else if (colors.length == 2) {
			html.append("<font color='");
			html.append(colors[1]);
			html.append("'>");
			html.append(text2);
			html.append("</font>");
		}else {
			// 默认为333333的颜色
			html.append("<font color='#333333'>");
			html.append(text2);
			html.append("</font>");
		}
		return Html.fromHtml(html.toString());
	}

	public static void log(String text){
		if(debug)Log.e("hong_tai_yang",text);

	}

	/**
	 * Logs each parameter key with only its first value (index 0); any further values for the same
	 * key are not logged.
	 */
	public static void log(Request<String> request){
		if(debug)
			for (String key:request.getParamKeyValues().keySet()) {
				log(key+":"+request.getParamKeyValues().getValue(key,0));
			}

	}


	/**
	 * Like showToast(ctx, msg), but places the toast by the given Gravity with zero x and y
	 * offsets.
	 */
	public static void showToast(final Context ctx, final String showMsg, final int gravity) {
		if (Thread.currentThread().getName().equals("Main")) {
			if (ctx != null) {
				Toast toast = Toast.makeText(ctx, showMsg, Toast.LENGTH_SHORT);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		} else {
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					if (ctx != null) {
						Toast toast = Toast.makeText(ctx, showMsg, Toast.LENGTH_SHORT);
						toast.setGravity(gravity, 0, 0);
						toast.show();
					}
				}
			});
		}
	}

	public static int sp2px(Context ctx, float sp) {
		// The int cast truncates, so 10.7 px becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				sp, ctx.getResources().getDisplayMetrics());
	}

	public static int getWindowWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		return width;
	}

	public static int getWindowHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getHeight();
		return width;
	}

	public static int dip2px(Context ctx, float dip) {
		// 这个density 相当于 1.5、2.0 等 反正不是整数
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dip * scale + 0.5f);
	}

	public static PopupWindow getPopWindow(View view) {
		// Sizes the popup to its content. The final true makes the window focusable, so the
		// EditTexts inside can take input, and the input-method settings let the keyboard resize
		// the window.
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.setTouchable(true);
		return popWindow;
	}

	public static Context getContext() {
		return BaseApplication.mApplication;
	}

	/**
	 * 判断是否是正确的电话号码格式
	 */
	public static boolean isPhoneNumber(String str) {
		// Empty or null input is rejected before the regex runs.
		if (TextUtils.isEmpty(str))
			return false;
		// String.matches must match the whole string: 11 digits, starting with 1 and then 3, 5 or
		// 8, e.g. "13800000000" passes and "12800000000" fails.
		String regex = "1[358]\\d{9}";

		return str.matches(regex);
	}

	/**
	 * mContext must be an Activity, since it is cast; alpha ranges from 0 (transparent) to 1
	 * (opaque) and dims the whole window, for example behind a popup.
	 */
	public static void setBackAlpha(Context mContext, float alpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = alpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * Synchronized so concurrent callers each get their own counter value. The result is the
	 * literal IMG, an underscore, the date and time to the second, then the counter and ".jpg".
	 * Two names in the same second differ only by the counter.
	 */
	public synchronized static String getRandomName() {
		Date date = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ++index + ".jpg";
	}

	public static Date strtodate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Preset to the current time, so unparseable input returns "now" instead of null.
		Date d = new Date();
		try {
			d = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String getTime(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(str);
		return sdf.format(new Date());
	}

	public static String getTodayDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Returns seconds, not milliseconds: the parsed epoch millis are divided by 1000 and
	 * truncated, so 1500 ms gives 1. Null or empty dataFormat falls back to "yyyy-MM-dd HH:mm:ss";
	 * parse errors reach the caller.
	 */
	public static long getTodayDateTime(String time, String dataFormat) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(TextUtils.isEmpty(dataFormat) ? "yyyy-MM-dd HH:mm:ss" : dataFormat,
				Locale.getDefault());
		return formatter.parse(time).getTime() / 1000;
	}

	/**
	 * Zero short-circuits to "0.00" because "#.00" would print ".00".
	 */
	public static String get2Point(double number) {
		if (number == 0) {
			return "0.00";
		}

		DecimalFormat decimalFormat = new DecimalFormat("#.00");

		String number2 = decimalFormat.format(number);
		// "#.00" drops the integer zero: 0.5 formats as ".50" and becomes "0.50", and -0.25
		// formats as "-.25" and becomes "-0.25".
		if (number2.startsWith(".")) {
			number2 = "0" + number2;
		} else if (number2.startsWith("-.")) {
			number2 = "-0" + number2.substring(1);
		}

		return number2;

	}

	/**
	 * An unparseable or null string leaves number at 0, so the result is "0.00".
	 */
	public static String get2Point(String numberStr) {
		double number = 0;
		try {
			number = Double.parseDouble(numberStr);
			if (number == 0) {
				return "0.00";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return get2Point(number);

	}

	/**
	 * 0.5 formats as ".5" and gets a leading zero, giving "0.5"; 0 gives ".0" and then "0.0".
	 */
	public static String get1Point(double number) {
		DecimalFormat decimalFormat = new DecimalFormat("#.0");

		String number2 = decimalFormat.format(number);
		if (number2.startsWith(".")) {
			number2 = "0" + number2;
		}
		return number2;

	}

	/**
	 * Parse failures fall through with 0 and yield "0.0".
	 */
	public static String get1Point(String numberStr) {
		double number = 0;
		try {
			number = Double.parseDouble(numberStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return get1Point(number);

	}

	/**
	 * object must be non-null, since its simple class name prefixes the message.
	 */
	public static void outLog(Object object, String msg) {
		if (ISDEBUG)
			Log.v("log", object.getClass().getSimpleName() + "-->" + msg);
	}

	/**
	 * 返回当前程序版本号
	 */
	public static int getVersionCode(Context ctx) {
		// 1 is returned if the package lookup fails.
		int versionCode = 1;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 *
	 * @param context 上下文件
	 * @return 版本名称
	 */
	public static String getVersionName(Context context) {

		// Returns the empty string if the package lookup fails.
		String version = "";
		try {
			// 通过包管理器，获取指定包名的包信息
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	public static void hindKeyboard(Activity context) {
		// Hides the soft keyboard tied to the Activity's decor view window token, whichever view
		// has focus.
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(context.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * 读取area.txt
	 */
	public static String readAssetsTxt(Context ctx) {
		return readAssetsTxt(ctx, "area.txt");
	}

	/**
	 * 读取Assets下的txt文件的数据
	 *
	 * @param ctx      上下文
	 * @param fileName 文件名
	 */
	public static String readAssetsTxt(Context ctx, String fileName) {
		try {
			// Open the asset file.
			InputStream is = ctx.getAssets().open(fileName);

			// Read in the entire file. For large files, should use a loop with
			// a
			// fixed size buffer.
			byte[] buffer = new byte[is.available()];
			// A single read of is.available() bytes: the buffer is sized from that estimate and
			// filled in one call.
			is.read(buffer);
			is.close();

			// Return the UTF-8 file content as a string.
			return new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On IOException callers still get a String, this fixed message, in place of the file
		// contents.
		return "读取错误，请检查文件名";
	}

	/**
	 * 保留两位小数，不补0
	 */
	public static String get2PointNo0(double number) {
		// Unlike get2Point there is no leading-zero patch: 0.5 gives ".50" and 0 gives ".00".
		DecimalFormat decimalFormat = new DecimalFormat("#.00");

		String number2 = decimalFormat.format(number);
		return number2;
	}

    public static void setProtocol(final Activity mActivity, TextView tvProtocal) {
        // Joins four spans into "点击同意《用户协议》和《隐私政策》": the plain parts are grey (#666666), and the
        // two titles are orange (#F37600) and clickable.
        SpannableString s1 = new SpannableString("点击同意");
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s2 = new SpannableString("《用户协议》");
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the base link styling from super but removes the underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // flag 1 opens the user agreement and flag 2 (below) the privacy policy, both in
                // RegistProtocolActivity with agree set to false.
                mActivity.startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",1).putExtra("agree",false));
            }
        };
        s2.setSpan(span1, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s3 = new SpannableString("和");
        s3.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s4 = new SpannableString("《隐私政策》");
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                mActivity.startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",2).putExtra("agree",false));
            }
        };
        s4.setSpan(span2, 0, s4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s4.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), 0, s4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        tvProtocal.setText(builder.append(s1).append(s2).append(s3).append(s4));
        // Without LinkMovementMethod the ClickableSpans would never get taps.
        tvProtocal.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from flashing a background color.
        tvProtocal.setHighlightColor(Color.TRANSPARENT);
    }

}
