/*
 * Stand-in for the browser's LiveConnect window of the LMS page that the applet runs in. It holds
 * only what the applet calls: getWindow and eval, and eval carries out the two SCORM 1.2 calls
 * doLMSGetValue and doLMSSetValue on values kept in memory. The learner's earlier data come in as
 * system properties named after the element, as -Dcmi.core.lesson_status=completed.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {

    // Unha soa xanela, a da páxina da LMS, cos valores gardados por elemento
    private static final JSObject xanela = new JSObject();
    private final Map<String, String> valores = new HashMap<>();

    private static final Pattern LER = Pattern.compile("doLMSGetValue\\(\"([^\"]*)\"\\)");
    // O valor vén entre comiñas ("completed", " ", "") ou sen elas (0, 12.0)
    private static final Pattern GARDAR = Pattern.compile("doLMSSetValue\\(\"([^\"]*)\",\\s*(?:\"([^\"]*)\"|([^\"()]*))\\)");

    public static JSObject getWindow(Applet applet) {
        return xanela;
    }

    /**
     * Only the two SCORM call shapes are understood. Any other script throws
     * IllegalArgumentException, whereas the real JSObject evaluates arbitrary JavaScript in the
     * page.
     */
    public Object eval(String s) {
        Matcher m = LER.matcher(s);
        if (m.matches()) {
            String valor = valores.get(m.group(1));
            return valor != null ? valor : System.getProperty(m.group(1), "");
        }
        m = GARDAR.matcher(s);
        if (m.matches()) {
            String valor = m.group(2) != null ? m.group(2) : m.group(3).trim();
            if (!valor.equals(valores.put(m.group(1), valor))) {
                System.out.println("LMS " + m.group(1) + " = " + valor);
            }
            return "true";
        }
        throw new IllegalArgumentException("JSObject.eval: " + s);
    }
}
