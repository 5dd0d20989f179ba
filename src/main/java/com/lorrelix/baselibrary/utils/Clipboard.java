/*
 * Static wrappers around the system ClipboardManager; each method fetches the manager from the
 * given Context and then acts on the primary clip. The has-methods test the clip's MIME types
 * through hasMimeType. The copy overloads replace the whole primary clip with a one-item ClipData
 * of the matching kind. The getters read one item by index, and the no-index forms read item 0.
 * getText and getHtmlText fall back to an empty string on failure, while getUri and getIntent let
 * exceptions reach the caller.
 */
package com.lorrelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Clipboard {

    @SuppressLint("NewApi")
    public static boolean hasPrimaryClip(Context cxt) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        return cm.hasPrimaryClip();
    }

    @SuppressLint("NewApi")
    public static boolean hasMimeType(Context cxt, String mimeType) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // The description is null when the clipboard is empty, which gives false here.
        ClipDescription description = cm.getPrimaryClipDescription();
        return description != null && description.hasMimeType(mimeType);
    }

    @SuppressLint("NewApi")
    public static boolean hasHtmlText(Context cxt) {
        return hasMimeType(cxt, ClipDescription.MIMETYPE_TEXT_HTML);
    }

    @SuppressLint("NewApi")
    public static boolean hasText(Context cxt) {
        return hasMimeType(cxt, ClipDescription.MIMETYPE_TEXT_PLAIN);
    }

    @SuppressLint("NewApi")
    public static boolean hasIntent(Context cxt) {
        return hasMimeType(cxt, ClipDescription.MIMETYPE_TEXT_INTENT);
    }

    @SuppressLint("NewApi")
    public static boolean hasUri(Context cxt) {
        return hasMimeType(cxt, ClipDescription.MIMETYPE_TEXT_URILIST);
    }

    @SuppressLint("NewApi")
    public static void copy(Context cxt, String label, String text) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there before; the label is a description shown with the clip,
        // not part of its content.
        ClipData clip = ClipData.newPlainText(label, text);

        cm.setPrimaryClip(clip);
    }

    @SuppressLint("NewApi")
    public static void copy(Context cxt, String label, Intent intent) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newIntent(label, intent);

        cm.setPrimaryClip(clip);
    }

    @SuppressLint("NewApi")
    public static void copy(Context cxt, String label, String text, String htmlText) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // text is the plain form offered alongside htmlText for readers that do not handle HTML.
        ClipData clip = ClipData.newHtmlText(label, text, htmlText);

        cm.setPrimaryClip(clip);
    }

    @SuppressLint("NewApi")
    public static void copy(Context cxt, String label, Uri uri) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newRawUri(label, uri);

        cm.setPrimaryClip(clip);
    }

    @SuppressLint("NewApi")
    public static String getText(Context cxt, int index) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        String s = "";

        try {
            // A missing clip, an out-of-range index or an item without text all throw here and are
            // caught, so the result is "" rather than null.
            s = cm.getPrimaryClip().getItemAt(index).getText().toString();
        } catch (Exception e) {

        }

        return s;
    }

    @SuppressLint("NewApi")
    public static String getHtmlText(Context cxt, int index) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        String s = "";

        try {
            // Only exceptions fall back to ""; an existing item that has no HTML returns
            // getHtmlText's null unchanged.
            s = cm.getPrimaryClip().getItemAt(index).getHtmlText();
        } catch (Exception e) {

        }

        return s;
    }

    @SuppressLint("NewApi")
    public static Uri getUri(Context cxt, int index) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // Nothing is caught here, so with no primary clip or a bad index the exception reaches the
        // caller; an item without a URI yields null.
        return cm.getPrimaryClip().getItemAt(index).getUri();
    }

    @SuppressLint("NewApi")
    public static Intent getIntent(Context cxt, int index) {
        ClipboardManager cm = (ClipboardManager) cxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // Fails the same way as getUri: exceptions reach the caller, and an item with no Intent
        // yields null.
        return cm.getPrimaryClip().getItemAt(index).getIntent();
    }

    @SuppressLint("NewApi")
    public static String getText(Context cxt) {
        return getText(cxt, 0);
    }

    @SuppressLint("NewApi")
    public static String getHtmlText(Context cxt) {
        return getHtmlText(cxt, 0);
    }

    @SuppressLint("NewApi")
    public static Uri getUri(Context cxt) {
        return getUri(cxt, 0);
    }

    @SuppressLint("NewApi")
    public static Intent getIntent(Context cxt) {
        return getIntent(cxt, 0);
    }

}
