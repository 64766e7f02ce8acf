/*
 * Holds an empty main method that does nothing when run.
 */
package com.renriza.demo;

public class TestSHA256 {

	public static void main(String[] args) {
		
	}

}
