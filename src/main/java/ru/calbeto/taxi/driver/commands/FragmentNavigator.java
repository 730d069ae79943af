/*
 * Contract through which a caller asks its host to display a BaseFragment.
 */
package ru.calbeto.taxi.driver.commands;

public interface FragmentNavigator {
    public void showFragment(BaseFragment fragment);
}
