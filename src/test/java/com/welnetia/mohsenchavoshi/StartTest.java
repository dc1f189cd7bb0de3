package com.welnetia.mohsenchavoshi;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import audioservice.AudioWebService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        for (String name : new String[]{"Bell", "Chime"}) {
            Files.write(new File(served.getRoot(), name + ".mp3").toPath(), new byte[]{1, 2, 3});
        }
        server = AudioWebService.start(served.getRoot(), AudioWebService.PORT);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void mainScreenListsTheServedAudios() {
        MainActivity main = AppHost.launch().get();
        assertEquals(Arrays.asList("Bell", "Chime"), AppHost.titles(main));
    }
}
