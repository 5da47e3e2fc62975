/*
 * Runs Dispatcher.main end to end against a lab seeded in the database and a local HTTP server
 * whose URL is passed through jenkins.url. The first run expects one build request per failed test
 * that isn't ignored, carrying its lab_case id and node labels. The second run, with far more
 * arguments, expects printed labels and no new request.
 */
package com.pridetia.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridetia.build.XMLGenTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class DispatcherTest {

    @Test
    public void dispatchesEachMatchedTestToItsExecutor() throws Exception {
        // lab returns the lab id, then each case's lab_case id in order, so lab[1] belongs to
        // testDial and lab[3] to testSend.
        String[] lab = KecludeServerTest.lab(KecludeServerTest.VERSION, "dispatch",
                "demo.phone.Call_Basic_Stress#testDial", "FAIL", "demo.phone.Call_Basic_Stress#testHangUp", "FAIL",
                "demo.mms.Mms_Send#testSend", "FAIL", "demo.mms.Mms_Send#testReceive", "PASS");
        // The handler runs on the server's own threads, so the list must accept adds from them.
        List<String> requests = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, read back for jenkins.url.
        HttpServer jenkins = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        jenkins.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(201, -1);
        });
        jenkins.start();
        System.setProperty("jenkins.url", "http://127.0.0.1:" + jenkins.getAddress().getPort());
        // testHangUp also failed but carries @Ignore, and testReceive passed, so only two requests
        // are expected.
        String[] args = { XMLGenTest.JAR, "7", KecludeServerTest.VERSION, "dispatch", "dev1", "FAIL" };
        Dispatcher.main(args);
        assertEquals(2, requests.size());
        // %26%26 is the URL-encoded "&&" joining node labels, and %23 the encoded "#" of the test
        // name.
        assertTrue(requests.get(0), requests.get(0).matches("/job/executor10/buildWithParameters\\?token=executor"
                + "&PLAN_ID=plan_7&labCase_id=" + lab[1] + "&node=SD_ONE_SD%26%26SIM1_CM%26%26SIM2_ANY%26%26dev1"
                + "%26%26node4test&uuid=[-0-9a-f]+&test=com.pridetia.testsuites.demo.phone.Call_Basic_Stress%23testDial"));
        assertTrue(requests.get(1), requests.get(1).matches("/job/executor97/.*&labCase_id=" + lab[3]
                + "&node=SD_NONE_OR_ONE%26%26RES_FWD%26%26SIM_ALL_CU%26%26dev1%26%26node4test&.*Send%23testSend"));

        // more than 55555 arguments: labels printed, no build
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Keeps the first four arguments and pads with nulls up to 55556, so nulls take the place
        // of dev1 and FAIL.
        Dispatcher.main(Arrays.copyOf(Arrays.copyOf(args, 4), 55556));
        System.setOut(out);
        jenkins.stop(0);
        // The second run must not have added a request.
        assertEquals(2, requests.size());
        assertTrue(printed.toString(), printed.toString().matches("(?s).*\\[node4test].*total test: 3\\s*"));
    }
}
