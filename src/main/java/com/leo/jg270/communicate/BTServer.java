/*
 * A thread subclass that adds no fields or methods to Thread.
 */
package com.leo.jg270.communicate;

public class BTServer extends Thread {
}
