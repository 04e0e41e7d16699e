/*
 * Stand-in for WebLogic's weblogic.security.auth.callback.URLCallback (no registry serves WebLogic): asks a callback handler for the URL of the server to log in to.
 */
package weblogic.security.auth.callback;

import javax.security.auth.callback.Callback;

public class URLCallback implements Callback {

    private final String prompt;
    private String url;

    public URLCallback(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
