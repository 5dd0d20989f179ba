package com.lorrelix.softcenter.bean.meta;

/**
 * An entry of PopWindowMeta's list; nothing reads its content.
 */
public class PopItemMeta {
}
