/*
 * Loads every class under a package from a jar and collects its public JUnit 4 test methods into a
 * TS. get_ts_from_jar walks the jar entries, loads each matching class through a loader over the
 * jar, and turns each qualifying method into a Test. The Test's name, ignore flag and attribute
 * list come from reflection, with attrOf reading the optional @Attribute.
 */
package com.pridetia.build;

import com.pridetia.common.Attribute;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Ignore;

/**
 * @ClassName: XMLGen
 * @Description: ts parser, reads the JUnit tests of a jar
 *
 */
public class XMLGen {

    /** every public @org.junit.Test method of the jar's classes under packageName */
    public static TS get_ts_from_jar(final String jarPath, final String packageName) {
        // The trailing slash keeps a sibling such as com/pridetia/testsuitesX from matching, while
        // classes in sub-packages still match.
        String prefix = packageName.replace('.', '/') + "/";
        List<Test> tests = new ArrayList<Test>();
        // The loader's parent is XMLGen's own loader, so org.junit.Test, Ignore and Attribute
        // resolve to the same classes the checks below compare against.
        try (JarFile jar = new JarFile(jarPath);
                URLClassLoader loader = new URLClassLoader(new URL[] { new File(jarPath).toURI().toURL() },
                        XMLGen.class.getClassLoader())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (!name.startsWith(prefix) || !name.endsWith(".class")) {
                    continue;
                }
                // Strips the six characters of ".class" and turns slashes into dots, so
                // com/pridetia/testsuites/demo/mms/Mms_Send.class loads as
                // com.pridetia.testsuites.demo.mms.Mms_Send.
                Class<?> cls = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                // Only methods the class itself declares are seen, so inherited test methods are
                // not collected, and their order is not fixed.
                for (Method m : cls.getDeclaredMethods()) {
                    if (Modifier.isPublic(m.getModifiers()) && m.isAnnotationPresent(org.junit.Test.class)) {
                        // An @Ignore on the class marks every test method of that class as
                        // ignored.
                        boolean ignore = m.isAnnotationPresent(Ignore.class) || cls.isAnnotationPresent(Ignore.class);
                        tests.add(new Test(cls.getName() + "#" + m.getName(), ignore, attrOf(m)));
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            // The wrapper keeps the jar path in its message, which XMLGenTest checks.
            throw new IllegalStateException("cannot read test suite " + jarPath, e);
        }
        return new TS(tests);
    }

    private static List<String> attrOf(final Method m) {
        List<String> attr = new ArrayList<String>();
        Attribute a = m.getAnnotation(Attribute.class);
        if (a != null) {
            attr.add(a.extSD().name());
            attr.add(a.sim_all().name());
            attr.add(a.sim1().name());
            attr.add(a.sim2().name());
            attr.add(a.otherRes().name());
        }
        return attr;
    }
}
