// Stand-in for the wiki server's page objects: the tested product, which owns the browser.
package com.atlassian.confluence.webdriver.pageobjects;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.webdriver.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import java.io.File;
import java.lang.reflect.*;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.io.FileHandler;

import standin.host.Host;

public class ConfluenceTestedProduct {
    private static ConfluenceTestedProduct instance;
    private ChromeDriver driver;

    public static synchronized ConfluenceTestedProduct get() {
        if (instance == null) {
            instance = new ConfluenceTestedProduct();
        }
        return instance;
    }

    public GlobalElementFinder getFinder() {
        return new GlobalElementFinder();
    }

    /** Headless chromium, started on first use on a page of the host with a fresh profile, and quit when the JVM ends. */
    public synchronized ChromeDriver getDriver() {
        if (driver == null) {
            File profile = new File(System.getProperty("java.io.tmpdir"), "chromium-" + UUID.randomUUID());
            ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
                    "--user-data-dir=" + profile);
            ChromeDriver started = new ChromeDriver(
                    new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                started.quit();
                FileHandler.delete(profile);
            }));
            driver = started;
            driver.get(Host.get().baseUrl);
        }
        return driver;
    }

    public <P extends Page> P login(UserWithDetails user, Class<P> type, Object... args) {
        getDriver().get(Host.get().baseUrl + "/login.action");
        getFinder().find(By.name("os_username")).type(user.getUsername());
        getFinder().find(By.name("os_password")).type(user.getPassword());
        getFinder().find(By.id("loginButton")).click();
        Poller.waitUntilTrue("Not logged in as " + user.getUsername(), () -> !driver.getCurrentUrl().contains("login.action"));
        return visit(type, args);
    }

    public ViewPage loginAndView(UserWithDetails user, Content page) {
        return login(user, ViewPage.class, page);
    }

    public <P extends Page> P visit(Class<P> type, Object... args) {
        P page = construct(type, args);
        getDriver().get(Host.get().baseUrl + page.getUrl());
        return inject(page);
    }

    /** A page object of the current page, made with the constructor that takes the arguments. */
    public <P> P bind(Class<P> type, Object... args) {
        return inject(construct(type, args));
    }

    private static <P> P construct(Class<P> type, Object[] args) {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == args.length && IntStream.range(0, args.length).allMatch(i -> params[i].isInstance(args[i]))) {
                    return type.cast(constructor.newInstance(args));
                }
            }
            throw new IllegalArgumentException("No constructor of " + type + " takes the arguments given");
        } catch (ReflectiveOperationException e) {
            throw unwrap(e);
        }
    }

    /** Fills the @ElementBy and @Inject fields, then runs the @WaitUntil methods. */
    private <P> P inject(P page) {
        try {
            // Only fields marked @ElementBy or @Inject are filled, and an @Inject field gets
            // either the finder or this product; the library's page binder also runs @Init and
            // @ValidateState methods and fills @Inject fields from its own injector, which this
            // stub does not.
            for (Class<?> c = page.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ElementBy by = field.getAnnotation(ElementBy.class);
                    if (by != null || field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        // Only the annotation's className and cssSelector are read, and a
                        // non-empty className takes precedence; the library can also locate an
                        // element by the annotation's other attributes, such as id or xpath.
                        field.set(page, by == null ? field.getType() == GlobalElementFinder.class ? getFinder() : this
                                : new PageElement(by.className().isEmpty() ? By.cssSelector(by.cssSelector()) : By.className(by.className())));
                    }
                }
            }
            for (Method method : page.getClass().getMethods()) {
                if (method.isAnnotationPresent(WaitUntil.class)) {
                    method.invoke(page);
                }
            }
            return page;
        } catch (ReflectiveOperationException e) {
            throw unwrap(e);
        }
    }

    private static RuntimeException unwrap(ReflectiveOperationException e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }
}
