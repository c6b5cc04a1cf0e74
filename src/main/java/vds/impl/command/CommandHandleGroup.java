/*
 * Keeps an ordered list of command handlers and runs them as queries. applyQuerier walks the list
 * depth-first: each command gets "?" appended and is sent through the caller's function. The reply
 * goes to that handler, and the handler's further() children are then processed the same way
 * before moving to the next sibling.
 */
package vds.impl.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class CommandHandleGroup {

    private List<CommandHandler> commands;

    public CommandHandleGroup() {
        this.commands = new ArrayList<>();
        this.clear();
    }

    public boolean add(String cmd, Consumer<String> consumer) {
        return this.commands.add(new CommandHandler(cmd, consumer));
    }

    public boolean add(CommandHandler e) {
        return this.commands.add(e);
    }

    public boolean addAll(Collection<? extends CommandHandler> c) {
        return this.commands.addAll(c);
    }

    /**
     * Returns the live list, so changes made through it change this group.
     */
    public List<CommandHandler> getCommands() {
        return commands;
    }

    public void clear() {
        this.commands.clear();
    }

    public void applyQuerier(Function<String, String> func) {
        this.recursiveApplyQuerier(func, this.commands);
    }

    private void recursiveApplyQuerier(Function<String, String> func, List<CommandHandler> commands) {

        for (CommandHandler command : commands) {
            // For example, a handler with cmd "X" is queried as "X?". Exceptions thrown by func
            // itself are not caught and stop the whole walk.
            String response = func.apply(command.cmd + "?");
            // A failing handler is logged and skipped so that the remaining commands and its
            // children still run.
            try {
                command.accept(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<CommandHandler> furtherCommands = command.further();
            // The children are queried right after their parent, before the parent's next sibling.
            recursiveApplyQuerier(func, furtherCommands);
        }
    }
}
