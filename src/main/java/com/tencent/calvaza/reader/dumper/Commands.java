/*
 * Runs text commands of the form "/name args" by matching the name to a constant of this enum.
 * exec takes the first constant whose name, with a leading slash and a trailing space, prefixes
 * the command. It logs the command and hands the trimmed rest to that constant's handleCommand.
 * config sets a feature from exactly two whitespace-separated tokens, and cleanup passes its
 * argument to clearBookData. Any exception thrown while handling makes exec return false.
 */
package com.tencent.calvaza.reader.dumper;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.util.WRLog;

import java.util.HashMap;

import moai.feature.Features;

public enum Commands {
    config {

        @Override
        public boolean handleCommand(String argsString) {
            // "key value" yields two tokens; any other count is rejected before Features.set is
            // tried.
            String[] args = argsString.split("\\s+");
            return (args.length == 2) && Features.set(args[0], args[1]);
        }

    },cleanup{

        @Override
        public boolean handleCommand(String argsString) {
            BookServiceKt.bookService().clearBookData(argsString);
            return true;
        }
    };

    private static final String TAG = "Commands";

    /**
     * Keyed by each constant's name(), so command names are case-sensitive and match the enum
     * spelling.
     */
    final static HashMap<String, Commands> commands = new HashMap<>();
    static {
        for (Commands command : values()) {
            commands.put(command.name(), command);
        }
    }

    public static boolean exec(final String cmd) {
        // The required trailing space means a bare "/config" with no arguments matches nothing and
        // exec returns false.
        Optional<String> commandName = FluentIterable.from(commands.keySet()).filter(new Predicate<String>() {
                    @Override
                    public boolean apply(String input) {
                        //noinspection ConstantConditions
                        return cmd.startsWith("/" + input + " ");
                    }
                }).first();

        if (!commandName.isPresent()) {
            return false;
        }

        WRLog.log(Log.INFO, TAG, "exec: " + cmd);

        try {
            // Skips the slash, the name and the space: in "/config a b" the name "config" has
            // length 6, so the text from index 8, "a b", is passed on.
            return commands.get(commandName.get()).handleCommand(cmd.substring(commandName.get().length() + 2).trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param args 命令参数
     * @return 是否成功执行命令
     */
    public abstract boolean handleCommand(String args);
}
