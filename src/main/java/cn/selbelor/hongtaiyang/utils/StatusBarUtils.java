package cn.selbelor.hongtaiyang.utils;

/**
 * The same helpers as StatusBarUtil, under the name BaseActivity also uses.
 */
public class StatusBarUtils extends StatusBarUtil {
}
