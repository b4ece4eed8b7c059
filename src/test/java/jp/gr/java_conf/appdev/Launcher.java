package jp.gr.java_conf.appdev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host, and prints the texts on the playlist screen:
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        AppHost host = AppHost.launch();
        for (String text : host.screenTexts()) {
            System.out.println(text);
        }
    }
}
