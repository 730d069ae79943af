/*
 * Builds a plain-text ACTION_SEND intent, wraps it in a system chooser with no title and starts
 * it. NEW_TASK is set on the chooser because that is the intent actually started, and it lets a
 * non-activity context start it.
 */
package ru.calbeto.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Передача текста другим приложениям через стандартный выбор "Поделиться".
 */
public final class ShareUtils {

	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
