/*
 * Empty FileProvider subclass; all behaviour comes from FileProvider.
 */
package cn.selbelor.hongtaiyang.provider;

import androidx.core.content.FileProvider;

public class WxProvider extends FileProvider {
}
