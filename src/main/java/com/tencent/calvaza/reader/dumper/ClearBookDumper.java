/*
 * Registers a dump command named clearbook: with an argument it passes the trimmed first argument
 * to Commands.cleanup.handleCommand and prints a confirmation, otherwise it prints a usage line.
 */
package com.tencent.calvaza.reader.dumper;

import com.facebook.stetho.b.b_2;
import com.facebook.stetho.b.i;
import com.facebook.stetho.b.j;

import java.util.List;

public class ClearBookDumper implements j {

    @Override
    public String getName(){
        return "clearbook";
    }

    @Override
    public void dump(i dumpContext) throws b_2 {
        List<String> args = dumpContext.kC();
        if (args.size() > 0) {
            Commands.cleanup.handleCommand(args.get(0).trim());
            dumpContext.kA().print("bookId:" + args.get(0) + " cleaned.");
        }else {
            dumpContext.kB().print("Usage: clearbook [123456]");
        }
    }
}
