/*
 * Builds a ColorStateList from a selector XML resource. The public entry skips to the root
 * element, the tag check requires it to be a selector, and the item loop reads each direct item
 * child through the attribute helper. Each item's color is scaled by its alpha factor, and its
 * state spec is collected beside it. Colors and specs grow in parallel arrays through d, stay in
 * document order, and are copied to exact length at the end.
 */
package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a ColorStateList from a selector XML resource whose item children each give a color, an
 * optional alpha factor and a set of states.
 */
final class a {
	// Scales the alpha channel of the color by the given factor.
	private static int a(int color, float alphaFactor) {
		// The alpha is rounded after scaling, e.g. alpha 255 with factor 0.5 gives 127.5, stored
		// as 128.
		return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaFactor));
	}

	/**
	 * Parses a whole selector document from the parser's current position. The theme may be null;
	 * the helper then reads attributes without theme resolution.
	 */
	public static ColorStateList a(Resources resources, XmlPullParser parser,
			Resources.Theme theme) throws IOException, XmlPullParserException {
		// attrs is a view of the parser itself, so this one object yields each item's attributes
		// as the parser reaches that item; it is therefore passed down rather than rebuilt per
		// item.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		int type;
		// Values 2 and 1 are XmlPullParser START_TAG and END_DOCUMENT, so this skips to the root
		// element; a document with no element ends at END_DOCUMENT and throws below.
		do
			type = parser.next();
		while ((type != 2) && (type != 1));
		if (type != 2)
			throw new XmlPullParserException("No start tag found");
		return a(resources, parser, attrs, theme);
	}

	private static ColorStateList a(Resources resources, XmlPullParser parser,
			AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
		String tagName = parser.getName();
		if (!tagName.equals("selector"))
			throw new XmlPullParserException(
					parser.getPositionDescription() + ": invalid color state list tag " + tagName);
		return b(resources, parser, attrs, theme);
	}

	private static TypedArray a(Resources resources, Resources.Theme theme,
			AttributeSet attrs, int[] styleable) {
		// Without a theme, theme attribute references in the items cannot be resolved.
		if (theme == null)
			return resources.obtainAttributes(attrs, styleable);
		return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
	}

	/**
	 * Walks the events after the selector's start tag and turns each direct item child into one
	 * color and one state spec at the same index. On return the parser sits at the selector's end
	 * tag or at the end of the document.
	 */
	private static ColorStateList b(Resources resources, XmlPullParser parser,
			AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
		// Items are direct children of the selector, one level below its start tag.
		int innerDepth = 1 + parser.getDepth();
		// Room for 20 items before the first growth; appending the 21st makes d grow both arrays
		// to 40, since d.a(20) returns 20 * 2.
		int initialCapacity = 20;
		int[][] stateSpecs = new int[initialCapacity][];
		int[] colors = new int[stateSpecs.length];
		int count = 0;
		while (true) {
			int type = parser.next();
			if (type == 1)
				break;
			int depth = parser.getDepth();
			// Value 3 is END_TAG, so this stops at the selector's own closing tag.
			if ((depth < innerDepth) && (type == 3))
				break;
			// Elements nested deeper than the selector's children are skipped, as are tags other
			// than "item".
			if ((type == 2) && (depth <= innerDepth) && (parser.getName().equals("item"))) {
				// Each item is read with the ColorStateListItem styleable and resolved against the
				// theme when one is given.
				TypedArray itemAttributes = a(resources, theme, attrs, R.styleable.ColorStateListItem);
				// Fallback color used when an item has no android:color.
				int baseColor = itemAttributes.getColor(R.styleable.ColorStateListItem_android_color, -65281);
				// A factor of 1.0 leaves the color as it is when neither alpha attribute is
				// present.
				float alphaFactor = 1.0F;
				// android:alpha takes precedence over the app's own alpha attribute when both are
				// set.
				if (itemAttributes.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
					int alphaIndex = R.styleable.ColorStateListItem_android_alpha;
					alphaFactor = itemAttributes.getFloat(alphaIndex, 1.0F);
				} else if (itemAttributes.hasValue(R.styleable.ColorStateListItem_alpha)) {
					int alphaIndex = R.styleable.ColorStateListItem_alpha;
					alphaFactor = itemAttributes.getFloat(alphaIndex, 1.0F);
				}
				// Both the color and the factor are read before recycling; itemAttributes must not
				// be used after this call.
				itemAttributes.recycle();
				int attributeCount = attrs.getAttributeCount();
				// Sized to all attributes as an upper bound, since the color and alpha attributes
				// take no slot. For example, color, state_pressed="true" and state_enabled="false"
				// give 3 slots with 2 filled: the pressed id and the negated enabled id.
				int[] stateSpec = new int[attributeCount];
				int stateCount = 0;
				int index = 0;
				for (;;) {
					if (index >= attributeCount)
						break;
					int stateResource = attrs.getAttributeNameResource(index);
					// Every attribute other than the color and the two alphas is taken as a state.
					if ((stateResource != android.R.attr.color) && (stateResource != android.R.attr.alpha)
							&& (stateResource != R.attr.alpha)) {
						int nextStateCount = stateCount + 1;
						// Read with a default of false, so an attribute that does not resolve to
						// true ends up negated below.
						boolean enabled = attrs.getAttributeBooleanValue(index, false);
						stateSpec[stateCount] = stateResource;
						// A state set to false is stored as the negated attribute id.
						if (!enabled)
							stateSpec[stateCount] = (-stateSpec[stateCount]);
						stateCount = nextStateCount;
					}
					index++;
				}
				// Cuts the spec to the states actually found; an item with no states matches any
				// state.
				int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
				// For example, an opaque color with factor 0.5 comes out with alpha 128; the color
				// and the spec are then appended at index count.
				int color = a(baseColor, alphaFactor);
				if (count != 0) {
					int length = trimmedStateSpec.length;
				}
				// The helpers may return a new, larger array, so the result must be reassigned;
				// item order is kept, and ColorStateList uses the first spec that matches.
				colors = d.a(colors, count, color);
				stateSpecs = (int[][]) d.a(stateSpecs, count, trimmedStateSpec);
				count += 1;
			}
		}
		// Copies to exact-length arrays; a selector without items gives an empty list.
		int[] resultColors = new int[count];
		int[][] resultStateSpecs = new int[count][];
		System.arraycopy(colors, 0, resultColors, 0, count);
		System.arraycopy(stateSpecs, 0, resultStateSpecs, 0, count);
		return new ColorStateList(resultStateSpecs, resultColors);
	}
}
