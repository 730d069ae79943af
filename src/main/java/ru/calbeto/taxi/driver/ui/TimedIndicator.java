/*
 * A timed value that is either a running time (kind 1) or a plain counter (kind 0), shown in
 * indicator rows. It is built from arguments or parsed by fromBytes. tick is then called
 * repeatedly and, for kind 1 in state 0, moves remaining by the corrected clock time elapsed since
 * lastTick: upward when direction is 0, downward otherwise. tick returns true when the value
 * crosses zero in its direction, and then also notifies the listener. When a listener is set, tick
 * also returns true if the formatted text changes. formatValue renders kind 1 as a duration and
 * kind 0 as a number, both passed through the optional converter.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import lombok.SneakyThrows;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.DoubleConverter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.HtmlParser;

public final class TimedIndicator {

	final int defaultColor = 0x0000;
	final int alertColor = 0xff0000;

	/**
	 * Default alarm percentage. fromBytes may replace it with an optional trailing byte.
	 */
	byte alarmPercent = 15; 
	public Vector items;
	public String subtitle;
	public String title;
	byte inverted;
	byte kind;
	
	/**
	 * Mirrors state as set by the constructor or setState. tick works only while it is 0.
	 */
	byte currentState;
	IndicatorListener listener;
	int normalColor;
	int signedColor;
	
	/**
	 * Milliseconds for kind 1 and a raw count for kind 0. The value is signed because it may pass
	 * through zero.
	 */
	long remaining;
	
	// Время последнего обновления, мсек
	long lastTick = 0;
	
	byte state;
	
	byte direction;
	
	DoubleConverter converter;
	
	public TimedIndicator() {
		items = new Vector();
	}
	
	/**
	 * Kind is assigned directly here, so the check in setKind is skipped. refreshTick must come
	 * after the field assignments because it reads kind and state.
	 */
	public TimedIndicator(byte type, String caption, long milleseconds, String subCaption, byte status, byte direction, byte invertedSign) {
		this();
		kind = type;
		this.title = caption;
		remaining = milleseconds;
		subtitle = subCaption;
		state = status;
		this.direction = direction;
		currentState = status;
		inverted = invertedSign;
		normalColor = signedColor = 0x0000;
		refreshTick();
		normalizeRemaining();
	}

	/**
	 * Starting at byte 4, the record holds: the kind, an 8-byte long, state, inverted, direction,
	 * a count followed by that many one-byte items, a count followed by that many byte-plus-int
	 * items, then title and subtitle each prefixed by a 2-byte length, and finally an optional
	 * alarm byte. Bytes 0 to 3 are not read. Kind and state values outside their ranges throw.
	 */
	public static final TimedIndicator fromBytes(byte[] data) {
		TimedIndicator answer = new TimedIndicator();

		byte rowType = ByteUtils2.byteAt(data, 4);
		answer.setKind(rowType);
		
		int offset = 5;
		long resting = ByteUtils2.readLong(data, offset, true);
		offset += 8;
		answer.remaining = resting;
		
		byte status = ByteUtils2.byteAt(data, offset++);
		answer.setState(status);
		
		byte invertedSign = ByteUtils2.byteAt(data, offset++);
		answer.setInverted(invertedSign);
		
	    byte dir = ByteUtils2.byteAt(data, offset++);
	    answer.setDirection(dir);
	    
	    byte itemKind = ByteUtils2.byteAt(data, offset++);
	    // The count is a signed byte, so 0 or any value above 127, which reads as negative, adds
	    // no items.
	    while (itemKind-- > 0) {
	    	ByteItem item = new ByteItem(ByteUtils2.byteAt(data, offset++));
	    	answer.items.addElement(item);
	    }
	    
	    itemKind = ByteUtils2.byteAt(data, offset++);
	    while (itemKind-- > 0) {
	    	// Each entry takes 5 bytes. offset++ steps past the byte first, then the int is read
	    	// at the new offset, which is why offset then advances by 4.
	    	ByteItem item = new ByteIntItem(ByteUtils2.byteAt(data, offset++), ByteUtils2.readInt(data, offset));
	    	answer.items.addElement(item);
	    	offset += 4;
	    }
	    
	    // A length of 0 or less means the string is absent, and the field stays null.
	    int caption = ByteUtils2.readShort(data, offset);
	    offset += 2;
	    if (caption > 0) {
	    	byte[] title = new byte[caption];
			System.arraycopy(data, offset, title, 0, title.length);			
    		answer.title = ByteUtils2.readString(title, true);
	    	offset += caption;
	    }
	    caption = ByteUtils2.readShort(data, offset);
	    offset += 2;
	    if (caption > 0) {
	    	byte[] title = new byte[caption];
			System.arraycopy(data, offset, title, 0, title.length);			
    		answer.subtitle = ByteUtils2.readString(title, true);
	    	offset += caption;
	    }

	    // Необязательный последний байт: процент тревоги
	    if (offset < data.length) {
	    	answer.alarmPercent = ByteUtils2.byteAt(data, offset);
	    	if (answer.alarmPercent > 100) {
	    		answer.alarmPercent = 100;
	    	} else if (answer.alarmPercent <= 0) {
	    		answer.alarmPercent = 30;
	    	}
	    }
	    
		// Starts the clock at parse time if this is a running time indicator, then moves a zero
		// value off zero.
		answer.refreshTick();
		answer.normalizeRemaining();
		return answer;
	}

	public final long advance(long delta) {
		// Direction 0 adds delta and any other value subtracts it. For example, remaining 5000
		// with delta 1000 gives 6000 or 4000.
		remaining += ((direction == 0) ? 1 : -1)*delta;
		return remaining;
	}

	/**
	 * Не даёт таймеру стоять на нулевом значении
	 */
	public void normalizeRemaining() {
		// Only kind 1 moves off zero: to +1 when direction is 0 and to -1 when it is 1. Other
		// directions, and counters, keep zero.
		switch (kind) {
			case 1: // время
				if ((remaining == 0) && (direction == 0)) {
					remaining = +1;
				} else if ((remaining == 0) && (direction == 1)) {
					remaining = -1;
				}
				break;
			case 0: // счётчик
				break;
		}
	}

	@SneakyThrows
	public final void setKind(byte kind) {
		switch (kind) {
			case 1:
			case 0:
				this.kind = kind;
				break;
			default:
				throw new Exception ("Не поддерживаемый тип индикатора: "+kind);
		}
	}
	public void addItem(byte kind, Integer value) {
		// Recreates the list if the public field was set to null.
		if (items==null) {
			items = new Vector();
		}
		ByteItem item = null;
		// A null value gives a plain ByteItem. Otherwise the Integer is unboxed into a
		// ByteIntItem.
		if (value == null) {
			item = new ByteItem(kind);
		} else {
			item = new ByteIntItem(kind, value);
		}
		items.addElement(item);
	}

	/**
	 * Позволяет указать цвет отображения числового значения
	 */
	public void setNormalColor(int color) {
		this.normalColor = color;
	}

	/**
	 * Позволяет указать преобразование отображаемого числового значения
	 */
	public final void setConverter(DoubleConverter converter) {
		this.converter = converter;
	}

	/**
	 * Позволяет указать владельца индикатора
	 */
	public void setListener(IndicatorListener listener) {
		this.listener = listener;
	}

	public final boolean tick(Context context) {
		// In any state other than 0 the method returns false without touching lastTick, so
		// setState(0) decides where counting resumes.
		if (currentState != 0) return false;
		
		if (this.kind == 1) {
			long now = DriverSettings.getInstance().getCorrectedTime();
			long previous = lastTick;
			// The first tick only records the time, so no jump is added for the span before it.
			if (previous == 0) {
				lastTick = now;
				return false;
			}
			lastTick = now;
			long delta = (now-previous);
			// The label is taken before advancing so that a change in the shown text can be
			// detected.
			String fmt0 = formatValue(context);
			long prev0 = remaining;
			long current = advance(delta);
			
			// This is a zero crossing in the counting direction. For example, remaining 500 with
			// direction 1 and delta 1000 gives -500 and fires the listener.
			if ((prev0 >= 0 && current < 0 && this.direction == 1) ||
					(prev0 <= 0 && current > 0 && this.direction == 0)) {
				if (this.listener != null) {
					listener.onIndicatorChanged(this);
	    		}	    		
	    	    return true;
			}
   	    	// Without a listener a text change is not reported. With one, any difference in the
   	    	// text, ignoring case, returns true.
   	    	if (this.listener != null) {
	    		String fmt1 = formatValue(context);
	    		if (((null==fmt0) && (null !=fmt1)) || ((null !=fmt0) && (null==fmt1))) {
		    	    return true;
	    		} else if (!fmt0.equalsIgnoreCase(fmt1)) {
		    	    return true;
	    		}
	    	}
		}
		return false;
	}

	/**
	 * The converter works on doubles, and its result is truncated toward zero back to a long.
	 */
	final long convert(long value) {
		if (this.converter != null) {
			Double f = new Double(value);
			return Long.valueOf((long) this.converter.convert(f)).longValue();
		} else {
			return value;
		}
	}

	public String formatValue(Context context) {
		String label;
		if (this.kind != 0) {
			long dt = 0;
			// When counting down, positive values are shifted up one minute, and when counting up,
			// negative values are shifted down one. For example, 30000 ms left counting down is
			// formatted from 90000.
			if ((this.direction == 1) && (remaining > 0)) {
				dt = 60000; // отображение минуты
			} else if ((this.direction == 0) && (remaining < 0)) {
				dt = -60000; // отображение минуты
			}
			label = FormatUtils.formatDuration(context, convert(remaining+dt), true);
		} else {
			// Counters are shown as the converted number in plain decimal.
			label = ""+convert(this.remaining);
		}
		return label;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	/**
	 * 
	 * Позволяет исключить из рассчета действие таймерных событий
	 * 
	 */
	final void refreshTick() {
		// Only a running time indicator resets lastTick, so time spent in other states is not
		// added on the next tick.
		if ((this.kind == 1) && (state == 0)) {
			lastTick = DriverSettings.getInstance().getCorrectedTime();
		}
	}

	@SneakyThrows
	public final void setState(byte state) {
		switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
				this.state = state;
				currentState = state;
				refreshTick();
				break;
			default:
				throw new Exception ("Не поддерживаемое состояние индикатора: "+state);
		}
	}

	public final byte getKind() {
		return kind;
	}

	public void setInverted(byte inverted) {
		this.inverted = inverted;
	}

	public final byte getSignBit() {
		// Returns 1 when inverted is 0, and 0 for any other value.
		return ((inverted == 0x00) ? (byte) 0x01 : (byte) 0x00);
	}

	public int getNormalColor() {
		// A value of 0 falls back to the R.color.indicator_normal resource id.
		return (normalColor != 0) ? normalColor : R.color.indicator_normal;
	}

	public int getSignedColor() {
		// Nothing in this class sets signedColor after construction, so this gives the
		// indicator_signed resource id unless other code assigns the field.
		return (signedColor != 0) ? signedColor : R.color.indicator_signed;
	}

	public byte getInverted() {
		return inverted;
	}

	public byte getCurrentState() {
		return currentState;
	}

	public CharSequence getTitleText() {
		// A null or empty title becomes empty text before HTML parsing.
		String text = FormatUtils.isEmptyString(title) ? "" : title;
		return HtmlParser.toSpannable(text);
	}

	public CharSequence getSubtitleText() {
		// A null or empty subtitle becomes empty text before HTML parsing.
		String text = FormatUtils.isEmptyString(subtitle) ? "" : subtitle;
		return HtmlParser.toSpannable(text);
	}

}
