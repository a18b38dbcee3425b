// Stand-in host: the HTML pages that a browser reaches.
package standin.host;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/")
@Produces(MediaType.TEXT_HTML)
public class PageResource {
    private final Host host;

    PageResource(Host host) {
        this.host = host;
    }

    static String viewUrl(State.ContentRec content) {
        return "/pages/viewpage.action?pageId=" + content.id;
    }

    @GET
    public String root() {
        return "<!DOCTYPE html><html><head><title>Stand-in host</title></head><body></body></html>";
    }
}
