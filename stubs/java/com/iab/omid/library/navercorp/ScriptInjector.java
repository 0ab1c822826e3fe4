// Stand-in for the OM SDK's script injector (see Omid.java): puts the script, in a script tag, at the
// start of the markup's head (or html element, or the markup itself).
package com.iab.omid.library.navercorp;

public final class ScriptInjector {
    private ScriptInjector() {}

    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        String lower = html.toLowerCase();
        for (String open : new String[] {"<head", "<html"}) {
            int at = lower.indexOf(open);
            if (at >= 0) {
                int end = html.indexOf('>', at) + 1;
                return html.substring(0, end) + tag + html.substring(end);
            }
        }
        return tag + html;
    }
}
