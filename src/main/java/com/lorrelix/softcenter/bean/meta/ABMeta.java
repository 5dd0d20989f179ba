package com.lorrelix.softcenter.bean.meta;

/**
 * The A/B test configuration; nothing reads its content.
 */
public class ABMeta {
}
