// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.stateless;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.stateless.fixtures.AbstractFixture;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.pageobjects.elements.GlobalElementFinder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs a test class against the host: its static @Inject fields, and its superclasses', get the
 * tested product and the clients; its static @Fixture fields are made once before the class, and
 * those that a test names in @ResetFixtures anew before that test.
 */
public class ConfluenceStatelessTestRunner extends BlockJUnit4ClassRunner {
    public ConfluenceStatelessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            for (Field field : staticFields(testClass)) {
                if (field.isAnnotationPresent(Inject.class)) {
                    field.set(null, injectable(field.getType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new InitializationError(e);
        }
    }

    private static Object injectable(Class<?> type) {
        if (type == ConfluenceRpcClient.class) {
            return new ConfluenceRpcClient();
        }
        if (type == ConfluenceRestClient.class) {
            return new ConfluenceRestClient();
        }
        if (type == ConfluenceTestedProduct.class) {
            return ConfluenceTestedProduct.get();
        }
        if (type == GlobalElementFinder.class) {
            return ConfluenceTestedProduct.get().getFinder();
        }
        // In this stub only these four types can be injected. Any other static @Inject field makes
        // the constructor fail with this exception, whereas the framework's runner injects further
        // test components.
        throw new IllegalStateException("Nothing to inject of " + type);
    }

    private static List<Field> staticFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private AbstractFixture<?> fixture(Field field) {
        try {
            return (AbstractFixture<?>) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        Statement statement = super.classBlock(notifier);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                for (Field field : staticFields(getTestClass().getJavaClass())) {
                    if (field.isAnnotationPresent(Fixture.class)) {
                        fixture(field).create();
                    }
                }
                statement.evaluate();
            }
        };
    }

    @Override
    protected Statement withBefores(FrameworkMethod method, Object target, Statement statement) {
        Statement befores = super.withBefores(method, target, statement);
        ResetFixtures reset = method.getAnnotation(ResetFixtures.class);
        if (reset == null) {
            return befores;
        }
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                for (String name : reset.value()) {
                    Field field = getTestClass().getJavaClass().getDeclaredField(name);
                    field.setAccessible(true);
                    fixture(field).create();
                }
                befores.evaluate();
            }
        };
    }
}
