/*
 * Reads the test suites from the jar named in the first argument, asks the KecludeServer for the
 * lab case IDs of a version and lab, and matches each returned test name against the loaded tests.
 * For every match, main turns the test's attribute list into node labels, and dispatch triggers a
 * parameterised Jenkins build through an HTTP GET. Jenkins is not called when skippedBuild is set.
 * Otherwise the executor job is chosen from the test's qualified name.
 */
package com.pridetia.exec;

import com.pridetia.build.TS;
import com.pridetia.build.Test;
import com.pridetia.build.XMLGen;
import com.pridetia.common.Attribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @ClassName: Dispatcher
 * @Description: controller of all session, including test suite init(ts parser),
 *               test plan generate(db connector), test exec(jenkins wrapper)
 * 
 * 
 */
public class Dispatcher {

    public static void main(final String[] args) {
        boolean skippedBuild = false;
        String deviceType = null;
        String resultFilter = null;
        // skippedBuild becomes true only when more than 55555 arguments are passed.
        if (args.length > 55555) {
            skippedBuild = true;
        }

        // Device type and result filter are read only when at least six arguments are given;
        // otherwise resultFilter stays null when passed to the server.
        if (args.length > 5) {
            deviceType = args[4];
            resultFilter = args[5];
        }

        TS rootTS = XMLGen.get_ts_from_jar(args[0],
                "com.pridetia.testsuites");
        String planID = args[1];
        List<Test> allTests = rootTS.getAllTest();

        KecludeServer server = KecludeServer.getInstance();
        String version_id = args[2];
        String lab_name = args[3];
        String Lab_Id = server.getLabId(version_id, lab_name);
        // caseid is looked up with the lab ID that the version ID and lab name resolve to, so the
        // three server calls must run in this order.
        Map<String, String> caseid = server.getTestCaseIdByLabId(Lab_Id, resultFilter);
        Map<String, String> testList = server.getDescByCaseId(caseid,
                args[0], "com.pridetia.testsuites");

        System.out.println("All tests begin_______________________________");
        for (Test t : allTests) {
            System.out.println(t.getQName());
        }
        System.out.println("All tests end_______________________________");

        Dispatcher dispatcher = new Dispatcher();
        int count = 0;
        // Each server entry is compared with every loaded test, so count rises once per name
        // match; ignored tests are reported again for every entry.
        for (Map.Entry<String, String> entry : testList.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            for (Test t : allTests) {
                if (t.isIgnore) {
                    System.out.println("skip ignored: " + t.getQName());
                    continue;
                }
                if (t.getQName().equalsIgnoreCase(value)) {
                    List<String> labels = dispatcher.attr2labels(t.getAttr());
                    if (deviceType != null) {
                        labels.add(deviceType);
                    }
                    // Every label list gets "node4test", so each test dispatched from main has at
                    // least one label.
                    labels.add("node4test");
                    dispatcher.dispatch(t, planID, labels, key, skippedBuild);
                    count++;
                }
            }
        }
        System.out.println("total test: " + count);
    }

    private void dispatch(final Test test, final String planID, final List<String> labels,
            final String labCaseId, final boolean skippedBuild) {

        System.out.println(Arrays.deepToString(labels.toArray()));

        // Labels are still printed when the build is skipped.
        if (skippedBuild) {
            return;
        }
        triggerJenkinsBuild(labels, planID, test.getQName(), labCaseId);
    }

    private void triggerJenkinsBuild(final List<String> labels, final String planID, final String test,
            final String labCaseId) {
        // The jenkins.url system property replaces the default base URL.
        String urlPrefix = System.getProperty("jenkins.url", "http://ci-server.example:9999") + "/job/executor";
        String urlSuffix = "/buildWithParameters";
        String[] param = test.split("\\.");
        // The qualified name must have at least six dot-separated segments: the fifth picks the
        // module and the sixth holds the class name, optionally followed by "#" and more.
        String model = param[4];
        String[] stresss = param[5].split("#")[0].split("_");
        String stress = null;
        // For a sixth segment "Foo_Bar_Stress#run", cutting at "#" gives "Foo_Bar_Stress",
        // splitting on "_" gives three parts, and stress becomes "Stress".
        if (stresss.length > 2) {
            stress = stresss[2];
        }
        // the executor job is chosen by test type / module
        if (stress != null && stress.equalsIgnoreCase("Stress")) {
            // A number is appended to the prefix as text, giving ".../job/executor10"; a stress
            // test takes this job whatever its module.
            urlPrefix += 10;
        } else if (model.equalsIgnoreCase("contact")) {
            urlPrefix += 99;
        } else if (model.equalsIgnoreCase("phone")) {
            urlPrefix += 98;
        } else if (model.equalsIgnoreCase("mms")) {
            urlPrefix += 97;
        } else if (model.equalsIgnoreCase("settings")) {
            urlPrefix += 96;
        } else {
            urlPrefix += 95;
        }
        String urlWithParams = urlPrefix + urlSuffix + "?token=executor";
        urlWithParams += "&PLAN_ID=plan_" + planID;
        urlWithParams += "&labCase_id=" + labCaseId;
        urlWithParams += "&node=";
        // "%26%26" is "&&" URL-encoded, so the node parameter forms one label expression that
        // requires every label.
        String and = "%26%26";
        for (String label : labels) {
            urlWithParams += label;
            urlWithParams += and;
        }
        // Removes the separator added after the last label.
        urlWithParams = urlWithParams.substring(0, urlWithParams.length() - and.length());
        urlWithParams += "&uuid=" + UUID.randomUUID().toString();
        // "#" is encoded as "%23" so the method part stays in the test value and is not read as a
        // URL fragment.
        urlWithParams += "&test=" + test.replace("#", "%23");

        try {
            this.post(urlWithParams);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void post(final String url) throws IOException {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        // For error statuses HttpURLConnection's getInputStream throws, so the IOException reaches
        // triggerJenkinsBuild and is printed there; the finally block still disconnects.
        int responseCode = con.getResponseCode();
        System.out.println("Sending 'GET' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
        } finally {
            con.disconnect();
        }
    }

    /**
     * attr is read by position: 0 SD card, 1 sim_all, 2 sim1, 3 sim2, 4 otherRes, so a non-empty
     * list needs five entries. For example, [NONE_OR_ONE, DEPENDS, CM, CU, NONE] gives
     * SD_NONE_OR_ONE, SIM1_CM and SIM2_CU.
     */
    private List<String> attr2labels(final List<String> attr) {
        List<String> labels = new ArrayList<String>();
        if (attr.size() == 0) {
            return labels;
        }
        labels.add("SD_" + attr.get(0));
        if (!attr.get(4).equals(Attribute.ResType.NONE.name())) {
            labels.add("RES_" + attr.get(4));
        }
        // Per-slot SIM labels are used only when sim_all is DEPENDS; any other value gives one
        // SIM_ALL label.
        if (attr.get(1).equals(Attribute.SIMType.DEPENDS.name())) {
            labels.add("SIM1_" + attr.get(2));
            labels.add("SIM2_" + attr.get(3));
        } else {
            labels.add("SIM_ALL_" + attr.get(1));
        }
        return labels;
    }
}
