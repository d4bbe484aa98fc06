/*
 * A command message whose type is cmd and whose name is play; it carries no other field.
 */
package tv.belsario.sync.message;

public class PlayMessage extends SyncMessage {

    public PlayMessage() {
        super("cmd", "play");
    }
}
