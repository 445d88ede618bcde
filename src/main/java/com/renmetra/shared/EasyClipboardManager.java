/*
 * Keeps a cached copy of the clipboard's text in a static field. renewTextOnPasteBoard refreshes
 * the cache, getText reads it, and setTextToPasteBoard writes plain text to the clipboard through
 * the application context. Every operation is static, so the lazily created singleton carries no
 * state.
 */
package com.renmetra.shared;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

public class EasyClipboardManager {
    /**
     * Creates the instance lazily, without synchronization; callers invoke it only for its side
     * effect.
     */
    public static EasyClipboardManager getInstance() {
        if (_instance == null){
            _instance = new EasyClipboardManager();
        }
        return _instance;
    }
    
    public static void setTextToPasteBoard(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) GlobalVariables.application.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", text);
            cmb.setPrimaryClip(clip);
        } catch (Exception Ex) {
            Log.e("setTextToPasteBoard", Ex.getLocalizedMessage());
        }
    }
    
    public static void renewTextOnPasteBoard() {
        try {
            ClipboardManager cmb = (ClipboardManager) GlobalVariables.application.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb.hasPrimaryClip()) {
                // Only the first clip item is read, and it is trimmed. A non-text item makes
                // getText return null, and the resulting exception is caught and logged, so the
                // cached value stays as it was.
                s_textOnPasteBoard = cmb.getPrimaryClip().getItemAt(0).getText().toString().trim();
            }
        } catch (Exception Ex) {
            Log.e("renewTextOnPasteBoard", Ex.getLocalizedMessage());
        }
    }
    
    public static String getText() {
        return s_textOnPasteBoard;
    }
    /**
     * Stays "" until a refresh finds a primary clip, and keeps its old value when the clipboard is
     * empty.
     */
    private static String s_textOnPasteBoard = "";
    private static EasyClipboardManager _instance = null;
}
