/*
 * Adds nothing to BaseFragment; subclasses implement the same abstract hooks.
 */
package cn.selbelor.hongtaiyang.framework;


public abstract class BaseFragmentContainer extends BaseFragment {
}
