import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form that writes a comment on the game server's board, or registers a name there, and shows
 * the server's answer.
 */
public final class PostScreen implements CommandListener {
    private boolean comment;
    private int statusIndex;

    private Form form;
    private TextField nameField;
    private TextField messageField;

    private Command sendCommand;
    private Command backCommand;

    /**
     * A comment takes a name and a message, a registration a name alone.
     */
    public PostScreen(boolean comment) {
        this.comment = comment;
        this.statusIndex = -1;

        this.form = new Form(comment ? Config.texts[21] : Config.texts[22]);
        this.nameField = new TextField(Config.texts[24], new String(), 64, TextField.ANY);
        this.form.append(this.nameField);
        if (comment) {
            this.messageField = new TextField(Config.texts[25], new String(), 255, TextField.ANY);
            this.form.append(this.messageField);
        }

        this.sendCommand = new Command(Config.texts[26], Command.OK, 1);
        this.backCommand = new Command(Config.texts[4], Command.BACK, 2);
        this.form.addCommand(this.sendCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);

        NDGE.display.setCurrent(this.form);
    }

    /**
     * Send shows the answer in a status line that the next answer replaces: the server's reply
     * (texts[28] when it is empty), texts[27] for a registration, texts[18] on failure.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c.equals(this.sendCommand)) {
            String answer;
            if (this.comment) {
                answer = WebClient.postComment(Config.serverUrl, this.nameField.getString(), this.messageField.getString());
                answer = (answer == null) ? Config.texts[28] : Cipher.decode(answer);
            } else {
                answer = WebClient.addEntry(this.nameField.getString()) ? Config.texts[27] : Config.texts[18];
            }

            if (this.statusIndex != -1) {
                this.form.delete(this.statusIndex);
            }

            this.statusIndex = this.form.append(answer);
        } else if (c.equals(this.backCommand)) {
            NDGE.gameCanvas.refresh(true, false);
            NDGE.display.setCurrent(NDGE.gameCanvas);
        }
    }
}
