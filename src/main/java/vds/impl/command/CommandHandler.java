/*
 * Pairs a command string with a consumer that receives the query reply. Child handlers come from
 * further(), which here always returns a shared empty list.
 */
package vds.impl.command;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class CommandHandler {

    private static List<CommandHandler> empty = new LinkedList<>();

    public CommandHandler(String cmd, Consumer<String> consumer) {
        this.cmd = cmd;
        this.consumer = consumer;
    }

    public String cmd;
    private Consumer<String> consumer;


    public void accept(String response) {
        // A null consumer makes the reply be ignored silently.
        if (consumer != null) {
            consumer.accept(response);
        }
    }

    public List<CommandHandler> further() {
        // The same static list instance is returned for every handler.
        return empty;
    }

}
