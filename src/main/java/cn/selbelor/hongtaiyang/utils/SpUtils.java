/*
 * Wraps one SharedPreferences file, FILE_NAME opened in private mode, behind static helpers that
 * store and read values by their Java type, and lists the key names used with it. Every helper
 * goes through getDefaultSharedPreferences, which opens the file once and caches it. Every write
 * goes through SharedPreferencesCompat, which uses apply when it can be found and otherwise
 * commit.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class SpUtils {


    /**
     * Cached after the first call and shared by all helpers; the Context passed later is used only
     * while this is still null.
     */
    private static SharedPreferences sharedPreferences;

    public static final String FILE_NAME = "yishi_engineer_fileneme";   //配置文件名称
    public static final String TEMP_TOKEN = "temp_token";   //临时token
    public static final String PAY_ORDERNUM = "pay_order";   //支付的订单
    public static final String PAY_AMOUNT = "pay_amount";   //支付的金额
    public static final String PAY_MONEY = "paymoney";
    public static final String SEARCH_HISTORY = "search_history";   //搜索历史纪录
    public static final String Access_TOKEN = "access_token";   //用户的token
    public static final String USER_ID = "user_id";   //用户id
    public static final String USER_ID2 = "user_id2";   //用户id
    public static final String RONG_TOKEN = "rong_token";   //用户的融云token
    public static final String NOTICE_PROTOCOL = "notice_protocol";   //注册协议是否同意

    public static final String userId = "userId";
    public static final String userType = "userType";
    public static final String isAuthen = "isAuthen";
    public static final String mobile = "mobile";
    public static final String nickName = "nickName";
    public static final String ava = "ava";
    public static final String userAmount = "userAmount";
    public static final String lon = "lon";
    public static final String lat = "lat";
    public static final String huaweiVerify = "华为应用市场审核状态";

    public static final String THIRD_AVA = "weixin_ava";
    public static final String THIRD_NAME = "weixin_name";
    public static final String THIRD_OPENID = "weixin_openid";




    /**
     * 获取配置文件对象
     *
     * @param context
     * @return
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(FILE_NAME,
                    context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 保存键值对数据
     *
     * @param context 访问私有sharedPreferences存储系统的应用程序接口，文件操作对象
     * @param key     键
     * @param object  值---取数据的时候值的类型必须和保存的数据类型一致
     */
    public static void putData(Context context, String key, Object object) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
				/*
				 判断值得类型，都不是以上类型就按String类型进行存储
				 */
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        // With apply the new value is visible in memory at once while the disk write happens
        // later.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 根据传入的默认值判断调用哪个方法，没有值得时候返回默认值
     *
     * @param context       上下文信息
     * @param key           查询键
     * @param defaultObject 默认值
     * @return
     */
    public static Object getData(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getDefaultSharedPreferences(context);

        // The default's class picks the getter, so it must match what putData stored; per the
        // SharedPreferences contract, an Integer stored under the key read with a String default
        // throws ClassCastException. A null default, or one of any other type, returns null
        // without reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }


    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getString(key, defaultValue);
    }

    /**
     * 清空本地数据
     *
     * @param context
     */
    public static void clearData(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Removes every key in the file, tokens and user ids included, not only the ones named
        // above.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 移除某个对应值
     *
     * @param context
     * @param key
     */
    public static void removeValue(Context context, String key) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 判断当前文件编辑对象中是否包含key保存的记录
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean containsKey(Context context, String key) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences(context);
        return defaultSharedPreferences.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getAll();
    }

    /**
     * 优先使用 apply 提交，找不到时使用 commit
     */
    private static class SharedPreferencesCompat {

        /**
         * Looked up once when the class loads; null means apply was not found, and every write
         * then uses commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找 apply 方法
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }
		/**
		 * 如果找到则使用 apply 方法的提交方式，否则使用传统的 commit 方式
		 *
		 * @param editor
		 */
		
        public static void apply(SharedPreferences.Editor editor) {
            // A reflection failure is swallowed and falls through to commit, which writes
            // synchronously and whose result is ignored.
            try {
                if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
            } catch (IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
            }
            editor.commit();
        }
	}
}
