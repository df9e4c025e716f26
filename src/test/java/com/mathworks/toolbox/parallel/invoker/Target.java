package com.mathworks.toolbox.parallel.invoker;

import java.util.Arrays;

/**
 * Class launched by the tests: prints its arguments and class path, and throws when given "fail".
 */
public class Target {
    public static void main(final String[] args) {
        if (args.length == 1 && args[0].equals("fail")) {
            throw new IllegalStateException();
        }
        System.out.println(Arrays.toString(args));
        System.out.println(System.getProperty("java.class.path"));
    }
}
