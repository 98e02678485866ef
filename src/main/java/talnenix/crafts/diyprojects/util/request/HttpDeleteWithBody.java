package talnenix.crafts.diyprojects.util.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A DELETE that may carry an entity, which HttpDelete cannot.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public HttpDeleteWithBody() {
    }

    public HttpDeleteWithBody(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
