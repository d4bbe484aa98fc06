/*
 * A command message whose type is cmd and whose name is pause; it carries no other field.
 */
package tv.belsario.sync.message;

public class PauseMessage extends SyncMessage {

    public PauseMessage() {
        super("cmd", "pause");
    }
}
