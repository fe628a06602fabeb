package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start runner: starts the app as the host does, lets it run past its 3 s splash and prints
 * what it did, then pauses and destroys the activity and prints that too.
 * Run with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        Engine.clear();
        Host host = Host.start();
        System.out.println("started " + host.activity().getClass().getName() + ", cover shown: " + host.coverShown());
        host.run(4000);
        System.out.println("after 4 s: run level " + Host.runLevel() + ", cover shown: " + host.coverShown());
        print("engine calls while running", summary());
        Engine.clear();
        host.finish();
        System.out.println("after destroy: run level " + Host.runLevel());
        print("engine calls on pause and destroy", summary());
    }

    private static Map<String, Integer> summary() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Engine.Call call : Engine.all()) {
            Integer n = counts.get(call.name);
            counts.put(call.name, n == null ? 1 : n + 1);
        }
        return counts;
    }

    private static void print(String title, Map<String, Integer> counts) {
        System.out.println(title + ":");
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Engine.Call last = Engine.last(e.getKey());
            System.out.println("  " + e.getKey() + " x" + e.getValue() + (last.args.length > 0 ? "  last " + last : ""));
        }
    }
}
