package ru.calbeto.taxi.driver.ui;

/**
 * Позволяет владельцу реагировать на событие "подсчитан" таймер
 */
public interface IndicatorListener {

	/**
	 * Called from tick when a running timer crosses zero in its counting direction.
	 */
	void onIndicatorChanged(TimedIndicator indicator);
	
}
