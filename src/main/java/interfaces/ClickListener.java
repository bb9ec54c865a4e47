package interfaces;

import game.GameButton;

/**
 * Button click callback with the button's checked state and generated-event flag.
 */
public interface ClickListener 
{
	public void OnClick(GameButton hButton, boolean bChecked, int iUserData, boolean bGeneratedEvent);
}
