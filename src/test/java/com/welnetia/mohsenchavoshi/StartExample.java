package com.welnetia.mohsenchavoshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher against the web service stand-in already
 * serving at WS_URL and prints the titles that the main screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity main = AppHost.launch().get();
        for (String title : AppHost.titles(main)) {
            System.out.println(title);
        }
    }
}
