/*
 * Declares text, hint and title accessors, plus visibility, checked and enabled queries, for a
 * view that shows text.
 */
package ru.calbeto.taxi.driver.view;

public interface TextHolder
{
	public void setText2(CharSequence text);
	public void setHint(CharSequence text);
	public void clear();
	
	public void setTitle(CharSequence title);

	public boolean isVisible();

	public boolean isChecked();

	public boolean isEnabled();
	
	public String getText3();

	String getHint();

	String getTitle();
}
