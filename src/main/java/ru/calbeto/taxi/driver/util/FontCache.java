/*
 * Caches Typeface objects loaded from the assets "fonts/" folder, keyed by lower-cased file name,
 * behind a lazily created singleton. getInstance creates the instance and the map together, and
 * all access to them is synchronized on the class.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

	private static HashMap fontCache;

	private static FontCache instance;

	public static FontCache getInstance() {
		synchronized (FontCache.class) {
			if (instance == null) {
				instance = new FontCache();
				fontCache = new HashMap();
			}
			return instance;
		}
	}

	public Typeface getTypeface(Context context, String name) {
		try {
			// Lower-casing merges "Roboto.ttf" and "roboto.ttf" into one entry and also
			// lower-cases the asset path. A failed load is logged, returns null and is not cached,
			// so the next call tries again.
			name = name.toLowerCase();
			synchronized (FontCache.class) {
				Typeface font = null;
				if (!fontCache.containsKey(name)) {
					font = Typeface.createFromAsset(context.getResources()
							.getAssets(), "fonts/" + name +"");
					fontCache.put(name, font);
				} else {
					font = (Typeface) fontCache.get(name);
				}
				return font;
			}
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
		return null;
	}

}
