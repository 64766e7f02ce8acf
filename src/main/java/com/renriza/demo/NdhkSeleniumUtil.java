/*
 * Builds a Selenium WebDriver for Firefox or Chrome, either locally by pointing a system property
 * at a driver binary or on a remote server through RemoteWebDriver, with both paths sharing the
 * same option builders. Page steps then go through findElement, which maps a locator type string
 * to a By and waits for visibility, before executeStep types text or clicks. Callers must create
 * the driver and a WebDriverWait over it before running any step.
 */
package com.renriza.demo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class NdhkSeleniumUtil {

	/**
	 * create driver
	 * @param browserName： FireFox, Chrome
	 * @param headless : true/false
	 * @param browserPath : driver path 
	 * @param environment : 0: local, otherwise remote
	 * @param remoteUrl : remote server url
	 * @return the driver, or null if the remote url is malformed
	 */
	public static WebDriver createDriver(String browserName, boolean headless, String browserPath, String environment, String remoteUrl) {

		// Only the exact string "0" selects a local driver; any other value, including an empty
		// string, goes remote, and a null environment throws.
		if (environment.equals("0")) {

			switch (browserName.toUpperCase()) {
				case "FIREFOX":
					System.setProperty("webdriver.gecko.driver", browserPath);
					FirefoxOptions firefoxOption = getFirefoxOptions(headless);
					return new FirefoxDriver(firefoxOption);
				// Any browser name other than Firefox, compared case-insensitively, falls through
				// to Chrome.
				default:
					System.setProperty("webdriver.chrome.driver", browserPath);
					ChromeOptions option = getChromeOptions(headless);
					return new ChromeDriver(option);
			}

		} else {
			
			RemoteWebDriver driver = null;
			DesiredCapabilities dc;
			
			switch (browserName.toUpperCase()) {
				case "FIREFOX":
					FirefoxOptions firefoxOption = getFirefoxOptions(headless);
					dc = DesiredCapabilities.firefox();
					dc.setCapability("moz:firefoxOptions",firefoxOption);
					break;
				default:
					ChromeOptions option = getChromeOptions(headless);
					dc = DesiredCapabilities.chrome();
					dc.setCapability("goog:chromeOptions",option);
			}
			
			try {
				// On a malformed URL the stack trace is printed and null is returned, so callers
				// must check the result.
				driver = new RemoteWebDriver(new URL(remoteUrl), dc);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return driver;
		}		
	}

	public static ChromeOptions getChromeOptions(boolean headless) {
		
		Map<String, Object> prefsMap = new HashMap<String, Object>();

		ChromeOptions option = new ChromeOptions();
		// An empty map is attached as the "prefs" experimental option, so no browser preferences
		// are set.
		option.setExperimentalOption("prefs",prefsMap);
		option.addArguments("--test-type");
		option.addArguments("--disable-extensions");
		option.setHeadless(headless);
		option.addArguments("--no-sandbox");
		
		return option;
	}

	public static FirefoxOptions getFirefoxOptions(boolean headless) {
		FirefoxOptions option = new FirefoxOptions();
		option.setHeadless(headless);
		return option;
	}

	/**
	 * 根据名称类型，查找元素，并执行操作
	 * @param actionName : SET or CLICK
	 * @param byType : locator type, ex: NAME, ID
	 * @param value : text to send for SET
	 */
	public static void executeStep(WebDriverWait wait,WebDriver driver, String actionName, String byType, String byValue, String value) {

		WebElement element = findElement(wait,driver,byType,byValue);
		
		// Actions other than SET or CLICK are ignored, but the element has already been located
		// and waited for.
		switch(actionName.toUpperCase()) {
			case "SET" :
				element.sendKeys(value);
				break;
			case "CLICK" :
				element.click();
				break;
			
		}
		
	}

	public static WebElement findElement(WebDriverWait wait,WebDriver driver, String byType, String byValue) {
		
		By by;
		
		switch(byType.toUpperCase()) {
			case "NAME" :
				by = By.name(byValue);
				break;
			case "ID" :
				by = By.id(byValue);
				break;
			case "CSSSELECTOR" :
				by = By.cssSelector(byValue);
				break;
			case "XPATH" :
				by = By.xpath(byValue);
				break;
			case "CLASSNAME" :
				by = By.className(byValue);
				break;
			// Unknown locator types fall back to locating by id.
			default :
				by=By.id(byValue);
				break;
		}
		
		System.out.println("byType:" + byType + "------byValue" + byValue);
		
		// This blocks until the element is visible; if the wait runs out, until throws
		// TimeoutException and nothing is returned.
		wait.until(ExpectedConditions.visibilityOfElementLocated(by));

		// The element is looked up again after the wait instead of reusing the value until
		// returns.
		return driver.findElement(by);
	}

}
