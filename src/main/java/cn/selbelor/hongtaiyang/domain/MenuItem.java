/*
 * Declares no fields or methods; it carries only its type.
 */
package cn.selbelor.hongtaiyang.domain;

public class MenuItem {
}
