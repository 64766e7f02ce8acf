/*
 * Tests NdhkSeleniumUtil against a local HTML page in headless Chrome and Firefox, both as local
 * drivers and through a chromedriver or geckodriver server started on a free port. Each test
 * stores its driver, and any server process it starts, in fields that tearDown releases after the
 * test. Most tests then call runSteps, which drives the page through executeStep and checks the
 * text it shows. The Firefox tests are skipped on machines that are not x86-64.
 */
package com.renriza.demo;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

public class NdhkSeleniumUtilTest {

	/**
	 * Resolved against the working directory, so the tests expect to run from the project root.
	 */
	static final String PAGE = new File("src/test/resources/page.html").toURI().toString();
	static final String CHROMEDRIVER = "/usr/bin/chromedriver";
	static final String GECKODRIVER = "target/geckodriver";

	WebDriver driver;
	Process server;

	@After
	public void tearDown() {
		// The driver quits before the server is destroyed, because a remote driver ends its
		// session by talking to that server.
		if (driver != null) driver.quit();
		if (server != null) server.destroy();
	}

	/** Types a text by name, clicks the button by id, and reads back the text the page shows. */
	void runSteps() {
		driver.get(PAGE);
		// This Selenium constructor takes the timeout in seconds.
		WebDriverWait wait = new WebDriverWait(driver, 5);
		NdhkSeleniumUtil.executeStep(wait, driver, "set", "name", "q", "hello");
		NdhkSeleniumUtil.executeStep(wait, driver, "Click", "id", "go", null);
		assertEquals("hello", driver.findElement(By.id("out")).getText());
	}

	void assertHeadlessChrome() {
		String userAgent = (String) ((JavascriptExecutor) driver).executeScript("return navigator.userAgent");
		assertTrue(userAgent, userAgent.contains("HeadlessChrome"));
	}

	Object firefoxHeadless() {
		return ((RemoteWebDriver) driver).getCapabilities().getCapability("moz:headless");
	}

	/** Starts a WebDriver server on a free localhost port and returns its URL once it listens. */
	URL startServer(String command) throws Exception {
		int port;
		// Port 0 lets the system choose a free port, and closing the socket frees that port so the
		// child process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder(command, "--port=" + port).inheritIO().start();
		// Tries up to 100 times at 100 ms intervals, so it waits about 10 seconds before giving
		// up.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return new URL("http://localhost:" + port);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException(command + " did not listen on " + port);
	}

	void assumeGeckodriver() {
		String arch = System.getProperty("os.arch");
		// A failed assumption skips the test instead of failing it.
		assumeTrue("no geckodriver for " + arch + ": it is served for x86-64 only",
				arch.equals("amd64") || arch.equals("x86_64"));
		// The file may lack its executable bit, so it is set before any test launches it.
		new File(GECKODRIVER).setExecutable(true);
	}

	@Test
	public void localChromeRunsHeadlessSteps() {
		driver = NdhkSeleniumUtil.createDriver("Chrome", true, CHROMEDRIVER, "0", null);
		assertTrue(driver instanceof ChromeDriver);
		assertHeadlessChrome();
		runSteps();
	}

	@Test
	public void findElementByEachLocatorType() {
		driver = NdhkSeleniumUtil.createDriver("Chrome", true, CHROMEDRIVER, "0", null);
		driver.get(PAGE);
		WebDriverWait wait = new WebDriverWait(driver, 1);
		assertEquals("go", NdhkSeleniumUtil.findElement(wait, driver, "CSSSELECTOR", "button.go").getAttribute("id"));
		assertEquals("q", NdhkSeleniumUtil.findElement(wait, driver, "XPATH", "//input").getAttribute("name"));
		assertEquals("go", NdhkSeleniumUtil.findElement(wait, driver, "CLASSNAME", "go").getAttribute("id"));
		// The locator type "LABEL" with the text "go" is expected to reach the button element.
		assertEquals("button", NdhkSeleniumUtil.findElement(wait, driver, "LABEL", "go").getTagName());

		NdhkSeleniumUtil.executeStep(wait, driver, "TYPE", "NAME", "q", "ignored");
		// The test expects a step typed "TYPE" to leave the field's value empty.
		assertEquals("", driver.findElement(By.name("q")).getAttribute("value"));

		long start = System.currentTimeMillis();
		try {
			NdhkSeleniumUtil.findElement(wait, driver, "ID", "hidden");
			fail("a hidden element was found");
		} catch (TimeoutException expected) {
			// The wait above is 1 second, so a hidden element should give a timeout well under 5
			// seconds.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void remoteChromeRunsHeadlessStepsAndMalformedUrlGivesNull() throws Exception {
		URL url = startServer(CHROMEDRIVER);
		driver = NdhkSeleniumUtil.createDriver("chrome", true, null, "1", url.toString());
		assertEquals(RemoteWebDriver.class, driver.getClass());
		assertHeadlessChrome();
		runSteps();
		// A URL with no scheme is expected to make createDriver return null.
		assertNull(NdhkSeleniumUtil.createDriver("chrome", true, null, "1", "localhost:4444"));
	}

	@Test
	public void localFirefoxRunsHeadlessSteps() {
		assumeGeckodriver();
		driver = NdhkSeleniumUtil.createDriver("FireFox", true, GECKODRIVER, "0", null);
		assertTrue(driver instanceof FirefoxDriver);
		assertEquals(true, firefoxHeadless());
		runSteps();
	}

	@Test
	public void remoteFirefoxRunsHeadlessSteps() throws Exception {
		assumeGeckodriver();
		URL url = startServer(GECKODRIVER);
		driver = NdhkSeleniumUtil.createDriver("firefox", true, null, "1", url.toString());
		assertEquals(RemoteWebDriver.class, driver.getClass());
		assertEquals(true, firefoxHeadless());
		runSteps();
	}
}
