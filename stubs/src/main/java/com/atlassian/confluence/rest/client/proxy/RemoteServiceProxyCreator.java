// Stand-in for the wiki server's REST client type.
package com.atlassian.confluence.rest.client.proxy;

import com.atlassian.confluence.rest.client.AbstractRemoteService;
import com.atlassian.util.concurrent.Promise;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

/**
 * Turns a remote service, whose calls answer promises, into its blocking service interface: each
 * call goes to the remote method of the same name and parameters, and waits for its promise. A
 * call that answers an interface, such as a finder, is wrapped the same way.
 */
public class RemoteServiceProxyCreator {
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(AbstractRemoteService<T> remoteService) {
        Class<?> type = remoteService.getClass();
        while (type.getSuperclass() != AbstractRemoteService.class) {
            type = type.getSuperclass();
        }
        Class<T> serviceType = (Class<T>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        return wrap(serviceType, remoteService);
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> serviceType, Object remote) {
        return (T) Proxy.newProxyInstance(serviceType.getClassLoader(), new Class<?>[] {serviceType}, (proxy, method, args) -> {
            Method target = remote.getClass().getMethod(method.getName(), method.getParameterTypes());
            target.setAccessible(true);
            Object result;
            try {
                result = target.invoke(remote, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Promise) {
                return ((Promise<?>) result).claim();
            }
            return result != null && method.getReturnType().isInterface() ? wrap(method.getReturnType(), result) : result;
        });
    }
}
