/*
 * Looks up a class by the name in the first argument and calls its public main method with the
 * remaining arguments. Before the call, it reads the manifest of the jar named by java.class.path
 * and replaces that property with the manifest's Class-Path entries. Lookup, manifest-read and
 * invocation errors print a message and exit with status 1.
 */
package com.mathworks.toolbox.parallel.invoker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class ManifestMainInvoker {
    private ManifestMainInvoker() {
    }

    public static void main(final String[] args) {

        if (args == null || args.length == 0) {
            System.err.println("No class provided to call the main method on.");
            System.exit(1);
        }

        final String className = args[0];
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.err.println("Unable to find the class " + className);
            System.exit(1);
        }

        Method method = null;
        try {
            // getMethod finds only a public main(String[]), including an inherited one.
            method = clazz.getMethod("main", String[].class);
        } catch (NoSuchMethodException e) {
            System.err.println("No main method in class " + className);
            System.exit(1);
        }

        // This runs after the class and method are resolved, so those lookups use the launch class
        // path.
        updateClassPathEnvironment();

        // For args {"a.B", "x", "y"} this gives {"x", "y"}; with only a class name it is an empty
        // array.
        final String[] realArgs = Arrays.copyOfRange(args, 1, args.length);

        try {
            // The array is wrapped in Object[] so it is passed as the single String[] parameter
            // rather than spread as varargs.
            method.invoke(null, new Object[]{realArgs});
        } catch (IllegalAccessException | InvocationTargetException e) {
            System.err.println("Error while trying to call main mathod");
            System.exit(1);
        }
    }

    private static void updateClassPathEnvironment() {
        // The class path is opened as one file, so it must be exactly one jar path.
        final String jarPath = System.getProperty("java.class.path");
        JarInputStream jarStream = null;
        try {
            jarStream = new JarInputStream(new FileInputStream(jarPath));
            Manifest manifest = jarStream.getManifest();

            final Attributes attributes = manifest.getMainAttributes();
            final String classPath = attributes.getValue("Class-Path");

            // The manifest separates class path entries with ' ', the Java
            // class path uses the platform path separator (':' or ';').
            System.setProperty("java.class.path", classPath.replaceAll(" ", File.pathSeparator));
        } catch (IOException e) {
            System.err.println("Unable to create jar input stream for " + jarPath);
            System.exit(1);
        } finally {
            if (jarStream != null) {
                try {
                    // Closing the JarInputStream also closes the wrapped FileInputStream.
                    jarStream.close();
                } catch (IOException e) {
                    System.err.println("Unable to close jar input stream for " + jarPath);
                    System.exit(1);
                }
            }
        }
    }
}
