// Stand-in host: reads and writes the JSON bodies of the host and of its clients, through Gson.
package standin.host;

import com.google.gson.Gson;

import java.io.*;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.DefaultClientConfig;

@Provider
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class Json implements MessageBodyReader<Object>, MessageBodyWriter<Object> {
    public static final Gson GSON = new Gson();
    private static Client client;

    /** The one HTTP client of this JVM, reading and writing JSON through Gson. */
    public static synchronized Client client() {
        if (client == null) {
            DefaultClientConfig config = new DefaultClientConfig();
            config.getClasses().add(Json.class);
            client = Client.create(config);
        }
        return client;
    }

    private static boolean handles(Class<?> type) {
        // Gson maps fields by their Java names and ignores JAXB annotations such as XmlElement,
        // which the REST plugin module's JSON provider honours.
        return type != String.class && type != byte[].class && !InputStream.class.isAssignableFrom(type)
               && !Reader.class.isAssignableFrom(type) && !type.getName().startsWith("javax.ws.rs");
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return handles(type);
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> headers, InputStream in) {
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), genericType);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return handles(type);
    }

    @Override
    public long getSize(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return -1;
    }

    @Override
    public void writeTo(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> headers, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        GSON.toJson(o, writer);
        writer.flush();
    }
}
