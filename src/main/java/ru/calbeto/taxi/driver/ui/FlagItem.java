package ru.calbeto.taxi.driver.ui;

public class FlagItem extends ListItem2 {

	public FlagItem(String title, String label, boolean selected) {
		super(title, label);
		// Field initializers run before the constructor body, so the passed flag wins over the
		// false default.
		this.checked = selected;
	}

	public boolean checked = false;

	/**
	 * A check row shows its name (the title); the text is its comment.
	 */
	@Override
	public String toString() {
		return getTitle();
	}

}
