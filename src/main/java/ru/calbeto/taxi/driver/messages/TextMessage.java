/*
 * Wraps one string as a status item; that string is both the label and the id handed to a new
 * ClientSignFragment.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.ClientSignFragment;

public final class TextMessage extends Message2 {

    String text;

    /**
     * The argument is stored unchanged and used for both purposes.
     */
    public TextMessage(String signId){
	this.text = signId;
    }
    
    
    @Override
    public BaseFragment getItem(){
	ClientSignFragment cscf = new ClientSignFragment();
	cscf.setClientSignId(text);
	return cscf;
    }
    
    
    @Override
    public String getLabel(){
	return text;
    }
    
    @Override
    public boolean isSelectable(){
	return true;
    }
    
}
