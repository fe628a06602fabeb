/*
 * Keeps every recorded call in one list, in arrival order, until clear. Record, calls, all and
 * clear lock the class, so other threads can record while tests read copies.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine (a C/C++ library that these machines lack). The shadows in
 * this folder answer the app's native methods with plain values and record each call here, where
 * tests and the start runner read them.
 */
public final class Engine {

    /** One native call: the method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    private Engine() {
    }

    public static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call c : calls) {
            if (c.name.equals(name)) {
                found.add(c);
            }
        }
        return found;
    }

    public static synchronized List<Call> all() {
        return new ArrayList<Call>(calls);
    }

    public static int count(String name) {
        return calls(name).size();
    }

    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
