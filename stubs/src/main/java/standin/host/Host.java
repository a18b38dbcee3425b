// Stand-in host: the stand-in wiki server, started once per JVM on a free localhost port.
package standin.host;

import com.atlassian.event.api.EventPublisher;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;
import com.sun.jersey.spi.inject.SingletonTypeInjectableProvider;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.servlet.ServletContext;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.springframework.beans.factory.DisposableBean;

public class Host {
    private static Host instance;

    public final HostEventPublisher events = new HostEventPublisher();
    public final State state = new State(events);
    public final String baseUrl;
    /** Browser session id to username. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Map<String, List<Object>> restModules = new HashMap<>();

    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    private Host() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("The stand-in host cannot listen", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in host");
            thread.setDaemon(true);
            return thread;
        }));
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", container(List.of(new CreateDialogResource(this), new ContentResource(this), new PageResource(this)), Set.of(), null));
        server.start();
    }

    private static HttpHandler container(List<Object> resources, Set<Class<?>> perRequest, IoCComponentProviderFactory factory) {
        DefaultResourceConfig config = new DefaultResourceConfig(perRequest);
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        config.getSingletons().addAll(resources);
        config.getSingletons().add(new Json());
        config.getSingletons().add(new ExceptionMapper<State.Refused>() {
            @Override
            public Response toResponse(State.Refused e) {
                return Response.status(e.status).type("application/json")
                        .entity(Json.GSON.toJson(Map.of("statusCode", e.status, "message", e.getMessage()))).build();
            }
        });
        Map<String, Object> attributes = new ConcurrentHashMap<>();
        ServletContext servletContext = (ServletContext) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
                    // Only getAttribute and setAttribute act on this context; every other
                    // ServletContext method gives null, whereas a servlet container returns real
                    // values.
                    switch (method.getName()) {
                        case "getAttribute": return attributes.get(args[0]);
                        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                        default: return null;
                    }
                });
        config.getSingletons().add(new SingletonTypeInjectableProvider<Context, ServletContext>(ServletContext.class, servletContext) {});
        return ContainerFactory.createContainer(HttpHandler.class, config, factory);
    }

    /**
     * Installs a plugin, hosting each of its REST modules with a new resource for each request; a plugin installed again
     * replaces the old one, whose resources are destroyed.
     */
    public synchronized void installPlugin(State.PluginRec plugin) {
        state.installPlugin(plugin);
        for (State.Module module : plugin.modules) {
            if (!module.type.equals("rest")) {
                continue;
            }
            // A module is served only under its declared version here; the REST plugin module also
            // answers under "latest".
            String path = "/rest" + module.attrs.get("path") + "/" + module.attrs.get("version");
            List<Object> old = restModules.remove(path);
            if (old != null) {
                server.removeContext(path);
                old.stream().filter(DisposableBean.class::isInstance).forEach(resource -> {
                    try {
                        ((DisposableBean) resource).destroy();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            Set<Class<?>> types = new HashSet<>();
            for (Class<?> type : plugin.classes) {
                // The whole text of the module element counts as one package here, whereas a REST
                // module descriptor may list several package elements.
                if (type.isAnnotationPresent(Path.class) && (module.text.isEmpty() || type.getPackageName().equals(module.text))) {
                    types.add(type);
                }
            }
            List<Object> resources = Collections.synchronizedList(new ArrayList<>());
            restModules.put(path, resources);
            server.createContext(path, container(List.of(), types, new IoCComponentProviderFactory() {
                @Override
                public IoCComponentProvider getComponentProvider(Class<?> type) {
                    return !types.contains(type) ? null : new IoCInstantiatedComponentProvider() {
                        @Override
                        public Object getInstance() {
                            Object resource = newResource(type);
                            resources.add(resource);
                            return resource;
                        }

                        @Override
                        public Object getInjectableInstance(Object resource) {
                            return resource;
                        }
                    };
                }

                @Override
                public IoCComponentProvider getComponentProvider(ComponentContext context, Class<?> type) {
                    return getComponentProvider(type);
                }
            }));
        }
    }

    private Object newResource(Class<?> type) {
        try {
            try {
                // Only a constructor taking an EventPublisher, or one with no arguments, is used
                // here; the plugin framework injects any component that the plugin imports into a
                // resource's constructor.
                return type.getConstructor(EventPublisher.class).newInstance(events);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new State.Refused(400, "Cannot create the plugin's resource " + type.getName() + ": " + e);
        }
    }

    /** The user whom a request carries, by basic auth or by a browser session, or null for anonymous. */
    public State.UserRec caller(HttpHeaders headers) {
        String authorization = headers.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            // Wrong basic-auth credentials make the caller anonymous here, whereas Confluence
            // answers such a request with 401.
            return state.authenticate(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // The browser session travels in a cookie named session here, whereas Confluence uses the
        // servlet container's JSESSIONID cookie.
        Cookie session = headers.getCookies().get("session");
        String username = session == null ? null : sessions.get(session.getValue());
        State.UserRec user = username == null ? null : state.users.get(username);
        return user == null ? null : state.authenticate(user.name, user.password);
    }
}
