/*
 * Collects a three-character nickname or an eleven-digit phone number in a form shown over the
 * game canvas, choosing which by GameCanvas.screenState. getForm builds the form, its field and
 * its commands once and registers this object as listener. commandAction then checks the entry,
 * stores it, sets the matching MenuScreen flag, saves through RecordStorage and returns to the
 * full-screen canvas. A rejected entry only changes the field label, so the form stays up for
 * another try.
 */
package app.online;

import ball.GameCanvas;
import ball.MainMIDlet;
import ball.MenuScreen;
import ball.ScoreStore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class NameInputScreen implements CommandListener {

	private Form form;
	private TextField inputField;
	private Command backCommand;
	private Command okCommand;
	private MainMIDlet midlet;

	public NameInputScreen(MainMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void showDisplayable(Alert alert, Displayable displayable) {

		Display.getDisplay(midlet).setCurrent(displayable);
	}

	public final Form getForm() {
		// Built on the first call only, so the title and field follow screenState at that moment,
		// and later calls return the same form.
		if (form == null) {
			switch (GameCanvas.screenState) {
			case 3: 
				form = new Form("输入昵称", new Item[] { getInputField() }); 
				break;
			case 4: 
				form = new Form("输入手机号", new Item[] { getInputField() }); 
				break;
			}

			form.addCommand(getBackCommand());
			form.addCommand(getOkCommand());
			form.setCommandListener(this);
		}

		return form;
	}

	private TextField getInputField() {
		// State 3 gives a free-text field capped at 3 characters; state 4 gives a numeric field
		// capped at 11 digits.
		if (inputField == null)
			switch (GameCanvas.screenState) {
			case 3:
				inputField = new TextField("请输入3位数字、字母或数字字母组合昵称", null, 3, TextField.ANY);
				break;
			case 4:
				inputField = new TextField("请输入手机号", null, 11, TextField.NUMERIC);
				break;
			}
		return inputField;
	}

	private Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("返回", Command.EXIT, 0);
		}
		return backCommand;
	}

	private Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("确定", Command.OK, 0);
		}
		return okCommand;
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Commands from any other displayable are ignored.
		if (displayable == form) 
		{
			if (command == backCommand)
			{
				switch (GameCanvas.screenState) {
				case 11:
					// Leaving the name form before a name is accepted sends the canvas to screen 3
					// before it is shown again.
					if(!MenuScreen.nameAccepted)
					{
						MainMIDlet.gameCanvas.changeScreen(3);
					}
					break;
				}
				
				MainMIDlet.gameCanvas.setFullScreenMode(true);
				showDisplayable(null, MainMIDlet.gameCanvas);
			}
			else if (command == okCommand) {
				switch (GameCanvas.screenState) {
				case 4:
					inputField.setConstraints(TextField.PHONENUMBER);
					String phoneNumber = inputField.getString();
					// The field holds at most 11 characters, so only a full-length number passes;
					// a 10-digit entry only relabels the field.
					if (phoneNumber.length() == 11) {
						inputField.setLabel("号码输入成功");
						NetStatus.phone = inputField.getString();
						MenuScreen.phoneSaved = true;
						RecordStorage.saveRecord();
						// With the back command gone, the form offers only OK if it is shown
						// again.
						form.removeCommand(backCommand);
						MainMIDlet.gameCanvas.setFullScreenMode(true);
						showDisplayable(null, MainMIDlet.gameCanvas);
					} else {
						inputField.setLabel("号码输入失败");
					}

					break;
				case 11:
					inputField.setConstraints(TextField.ANY);
					String name = inputField.getString();
					int chCount = 0;
					if (name.length() == 3) {

						// Counts characters whose code lies from '0' through 'z' and stops at
						// three; "a1B" gives 3 and is accepted, while "ab!" gives 2 because '!' is
						// below '0'.
						for (int i = 0; i < name.length(); i++) {
							if (name.charAt(i) >= '0' && name.charAt(i) <= 'z')
								chCount++;
							if (chCount == 3)
								break;
						}
						if (chCount == 3) {
							inputField.setLabel("名称输入成功");
							ScoreStore.playerName = inputField.getString();
							ScoreStore.nameInput = inputField.getString();
							MenuScreen.nameAccepted = true;
							RecordStorage.saveRecord();
							form.removeCommand(backCommand);
							MainMIDlet.gameCanvas.setFullScreenMode(true);
							showDisplayable(null, MainMIDlet.gameCanvas);
						} else {
							inputField.setLabel("名称输入失败，请输入3位数字或字母昵称");
						}
					} else {
						inputField.setLabel("名称输入失败，请输入3位数字或字母昵称");
					}
					break;
				}
			}
		}
	}
}
